/*
 * Reads the launcher intent that the manifest declares and runs that activity through setup. It
 * then takes the intent the launcher started and runs its target the same way, so the second
 * screen gets the extras the launcher put in. After the main looper drains, it prints the screen's
 * simple class name and walks its view tree for text.
 */
package com.belrodex.blocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start, not a test of a job: plays Android's part under Robolectric. It starts the launcher
 * activity that the manifest names, then the activity that the launcher asked for with the
 * launcher's intent, and prints that screen's name and the texts it shows, on a screen tall enough
 * for the whole list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(activityOf(launch), launch).setup();
        // Null if the launcher started nothing, and activityOf then fails.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityOf(next), next).setup().get();
        // Runs work posted during setup, such as dialogs and loaded rows, before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) throws ClassNotFoundException {
        // Needs an explicit intent whose class exists on the test classpath.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(View view) {
        // Empty TextViews are skipped, a TextView's children are never visited, and groups are
        // walked depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
