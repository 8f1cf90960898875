/*
 * Holds the state every screen reads from its launch intent, plus helpers built on it. A subclass
 * calls setContentLayout from its own onCreate, in place of super.onCreate. Only after that call
 * are appKey, isPremium, adLayout and the drawer wiring ready. Banner and interstitial requests
 * both go to AdNetwork under a placement built from appKey and the screen number. Banners land in
 * adLayout, while interstitials reach onAdLoaded, which a subclass overrides; the rate dialog and
 * the game launch need no other state.
 */
package com.belrodex.blocks.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belrodex.blocks.R;
import com.belrodex.blocks.pojos.Publicidad;
import com.google.android.material.navigation.NavigationView;

import stubs.AdNetwork;

/**
 * What the screens share: the extras, the layout and drawer, ads for users who are not premium,
 * the rate dialog and the game's launch.
 */
public class BaseActivity extends AppCompatActivity implements AdNetwork.Listener {

    private static final String MCPE_PACKAGE = "com.mojang.minecraftpe";

    /**
     * Null when the intent lacks APP_C_KEY, and the placement then starts with "null".
     */
    protected String appKey;
    protected boolean isPremium;
    protected String pendingAction = "";
    protected RelativeLayout adLayout;
    protected Typeface typeface = Typeface.DEFAULT_BOLD;
    private int screen;

    /**
     * Runs super.onCreate here, so it takes that call's place in a subclass's onCreate. The drawer
     * listener is set only when the layout has nav_view and the activity implements the listener.
     */
    protected void setContentLayout(Bundle savedInstanceState, int layout, int screen) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        this.screen = screen;
        appKey = getIntent().getStringExtra("APP_C_KEY");
        isPremium = getIntent().getBooleanExtra("IS_PREMIUM", false);
        adLayout = findViewById(R.id.ad);
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null && this instanceof NavigationView.OnNavigationItemSelectedListener) {
            navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) this);
        }
    }

    private String placement() {
        // For example, appKey "key" with screen 1 gives "key/1".
        return appKey + "/" + screen;
    }

    protected void loadBannerAd() {
        if (!isPremium) {
            AdNetwork.request(placement(), new AdNetwork.Listener() {
                @Override
                public void onAdLoaded(Publicidad ad) {
                    showAd(ad);
                }
            });
        }
    }

    protected boolean shouldShowInterstitial() {
        return !isPremium;
    }

    protected void showInterstitial() {
        // Does not check isPremium itself, so pair it with shouldShowInterstitial; the loaded ad
        // goes to this activity's onAdLoaded.
        AdNetwork.request(placement(), this);
    }

    /**
     * Empty here, so an interstitial is dropped unless a subclass overrides this.
     */
    @Override
    public void onAdLoaded(Publicidad ad) {
    }

    protected void showAd(Publicidad ad) {
        TextView view = new TextView(this);
        view.setText(ad.getText());
        // Needs a layout that has R.id.ad; the old view is removed so only the latest ad shows.
        adLayout.removeAllViews();
        adLayout.addView(view);
    }

    protected void openRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.rate_title));
        builder.setMessage(getString(R.string.rate_message));
        builder.setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
        // A null listener lets the later button simply close the dialog.
        builder.setNegativeButton(getString(R.string.later), null);
        builder.create().show();
    }

    protected boolean isMcpeInstalled() {
        return getPackageManager().getLaunchIntentForPackage(MCPE_PACKAGE) != null;
    }

    protected void launchMcpe() {
        // The launch intent is null when the game is missing, so check isMcpeInstalled first.
        startActivity(getPackageManager().getLaunchIntentForPackage(MCPE_PACKAGE));
    }
}
