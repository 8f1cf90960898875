/*
 * Exercises the skins screen against the local content server, which records every path it is
 * asked for. Tests wait on those recorded paths to see which preview the screen fetched. They wait
 * on toasts and on files in external storage to see a download finish. Non-premium users are
 * checked to be sent to subscribe instead.
 */
package com.belrodex.blocks;

import static com.belrodex.blocks.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.belrodex.blocks.activity.MainActivity;
import com.belrodex.blocks.activity.SkinsActivity;
import com.belrodex.blocks.activity.SplashActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SkinsActivityTest {

    /**
     * The path the screen requests for a preview, followed by the skin name.
     */
    private static final String PREVIEW = "/api/v1/skin/render/fullbody/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts the server once per run; later calls return at once.
        TestSupport.serveContent();
    }

    private SkinsActivity open(boolean premium) {
        Intent intent = new Intent(app, SkinsActivity.class).putExtra("APP_C_KEY", "key").putExtra("IS_PREMIUM", premium);
        return Robolectric.buildActivity(SkinsActivity.class, intent).setup().get();
    }

    private static void type(SkinsActivity activity, String name) {
        ((SearchView) activity.findViewById(R.id.searchview)).setQuery(name, false);
    }

    @Test
    public void previewFollowsTheTypedNameWithoutSpaces() throws Exception {
        SkinsActivity activity = open(true);
        // With no name typed yet, the preview is for "monster".
        waitFor(() -> TestSupport.REQUESTS.contains(PREVIEW + "monster"));
        type(activity, "big alex");
        // Spaces are removed, so "big alex" asks for "bigalex".
        waitFor(() -> TestSupport.REQUESTS.contains(PREVIEW + "bigalex"));
    }

    @Test
    public void premiumUserDownloadsTheSkinOthersAreAskedToSubscribe() throws Exception {
        open(false).findViewById(R.id.buttonDownload).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.description_suscribe), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Other activities may start before the splash, so starts are drained until the splash is
        // found.
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(SplashActivity.class.getName()));

        // Granted up front so the download runs without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SkinsActivity premium = open(true);
        // The file name also drops the space, so "ste ve" is saved as steve.png.
        type(premium, "ste ve");
        premium.findViewById(R.id.buttonDownload).performClick();
        waitFor(() -> app.getString(R.string.skin_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/steve.png").isFile());
    }

    @Test
    public void drawerOpensTheContentList() {
        SkinsActivity activity = open(true);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery_channels, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The premium flag passes on to the list.
        assertTrue(intent.getBooleanExtra("IS_PREMIUM", false));
    }
}
