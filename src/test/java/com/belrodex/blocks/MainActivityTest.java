/*
 * Drives the content list screen under Robolectric, opening it with the extras the launcher would
 * pass. It checks the catalogue grid, search, item taps, ads, dialogs and drawer entries, plus the
 * splash hand-off and the privacy page. The helpers idle the main looper so that work the screen
 * posts, such as ads, dialogs and delayed starts, has run before anything is asserted. Started
 * activities are read in order from the application shadow's queue.
 */
package com.belrodex.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrodex.blocks.activity.MainActivity;
import com.belrodex.blocks.activity.PrivacyPolicyActivity;
import com.belrodex.blocks.activity.SkinsActivity;
import com.belrodex.blocks.activity.SplashActivity;
import com.belrodex.blocks.activity.TextureDownloadActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.Billing;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity open(boolean premium) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("APP_C_KEY", "key").putExtra("IS_PREMIUM", premium);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets the banner, the welcome or rate dialog and the adapter's posted work run before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recyclerViewFilms);
    }

    /**
     * Submits the query, since the second argument is true, and returns how many rows the adapter
     * then has.
     */
    private static int submit(MainActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.searcher)).setQuery(query, true);
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity).getAdapter().getItemCount();
    }

    private Intent nextStarted() {
        // Idles first so that a start posted by the screen is queued; null means nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheListWithTheBillingAnswer() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getString(R.string.app_key), intent.getStringExtra("APP_C_KEY"));
        // The default is true so that a missing extra fails; Billing starts out non-premium.
        assertFalse(intent.getBooleanExtra("IS_PREMIUM", true));
        // Billing holds static state, so it is reset in finally to keep later tests on the
        // default.
        Billing.setPremium(true);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue(nextStarted().getBooleanExtra("IS_PREMIUM", false));
        } finally {
            Billing.setPremium(false);
        }
    }

    @Test
    public void catalogueFillsOneColumnInPortraitAndTwoInLandscape() {
        MainActivity activity = open(true);
        // The bundled catalogue has six items.
        assertEquals(6, list(activity).getAdapter().getItemCount());
        assertEquals(1, ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount());
        // Only activities created after this call see landscape, hence the second open.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(2, ((GridLayoutManager) list(open(true)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void searchFiltersByNameAndTappingAResultOpensItAfterTheInterstitial() {
        MainActivity activity = open(false);
        // Matching ignores case, so "WORLD" hits the two world items, and "castle world" matches
        // as one substring.
        assertEquals(2, submit(activity, "WORLD"));
        assertEquals(1, submit(activity, "castle world"));
        assertEquals(0, submit(activity, "nether"));
        assertEquals(1, submit(activity, "steve"));
        // An empty query matches any name, while a null name matches nothing.
        assertTrue(MainActivity.containsIgnoreCase("Steve Skin", ""));
        assertFalse(MainActivity.containsIgnoreCase(null, "steve"));

        // Drops earlier starts so the null check below sees only this tap.
        shadowOf(app).clearNextStartedActivities();
        // After the "steve" search, position 0 is the skin, though it is fourth in the catalogue.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        // A non-premium tap starts nothing at once; the detail screen opens only once the main
        // looper runs, which nextStarted does.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent intent = nextStarted();
        assertEquals(TextureDownloadActivity.class.getName(), intent.getComponent().getClassName());
        String json = intent.getStringExtra("JSON_TEXTURE");
        assertEquals("Steve Skin", JsonParser.parseString(json).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void premiumUserGetsTheWelcomeOnceNoAdsAndOpensItemsAtOnce() {
        MainActivity activity = open(true);
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        // The welcome dialog appears for a premium user.
        assertEquals(app.getString(R.string.premium_desc), ((TextView) welcome.findViewById(android.R.id.message)).getText().toString());
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No banner was loaded for a premium user.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad)).getChildCount());

        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity again = open(true);
        // Reopening shows no new dialog, so the welcome appears only once.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Position 1 of the unfiltered list is the world item. A premium tap opens it straight
        // away, with no idle, and passes the premium extra on.
        list(again).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getStringExtra("JSON_TEXTURE").contains("Sky Island World"));
        assertTrue(intent.getBooleanExtra("IS_PREMIUM", false));
    }

    @Test
    public void nonPremiumUserGetsABannerAndTheRateDialogThatOpensTheStore() {
        MainActivity activity = open(false);
        ViewGroup ad = activity.findViewById(R.id.ad);
        // The banner text ends in the placement: app key "key", a slash and screen number 1.
        assertTrue(((TextView) ad.getChildAt(0)).getText().toString().endsWith("key/1"));
        // Opening as non-premium showed the rate dialog as the latest one.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_message), ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The store link uses the app's own package name.
        assertEquals("market://details?id=com.belrodex.blocks", nextStarted().getDataString());
    }

    @Test
    public void eachDrawerEntryDoesItsJobAndClosesTheDrawer() {
        MainActivity activity = open(true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Opened without animation so that the close can be checked.
        drawer.openDrawer(GravityCompat.START, false);
        navigation.getMenu().performIdentifierAction(R.id.nav_gallery_skins, 0);
        assertEquals(SkinsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Five rounds of 200 ms with computeScroll let the drawer's close animation settle;
        // without them the drawer would still read as open.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is share_text with the package name appended.
        assertEquals(app.getString(R.string.share_text) + "com.belrodex.blocks", share.getStringExtra(Intent.EXTRA_TEXT));
        navigation.getMenu().performIdentifierAction(R.id.nav_policy, 0);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        int shown = ShadowDialog.getShownDialogs().size();
        navigation.getMenu().performIdentifierAction(R.id.nav_rate_me, 0);
        // The rate entry adds exactly one dialog.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        navigation.getMenu().performIdentifierAction(R.id.nav_gallery_channels, 0);
        // This entry names the screen already shown, so nothing starts.
        assertNull(nextStarted());
    }

    @Test
    public void privacyPolicyLoadsTheShippedPage() throws Exception {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        String address = app.getString(R.string.politica_de_privacidad);
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getJavaScriptCanOpenWindowsAutomatically());
        // The shipped address must start with the asset prefix, and open throws if the page is not
        // in assets.
        app.getAssets().open(address.substring("file:///android_asset/".length())).close();
    }
}
