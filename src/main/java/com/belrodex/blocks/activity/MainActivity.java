/*
 * Lists content items in a recycler grid loaded from ContentRepository, lets the user narrow them
 * by name from a search box, and opens a detail screen for a tapped item. A tap records the item's
 * position and a pending "VIEW_FILM" action. The detail screen then opens either at once or from
 * onAdLoaded after an interstitial, so both paths read shownFilms and selectedPosition. The
 * navigation drawer launches the skins, share, privacy and rate actions, and a one-time premium
 * dialog is remembered in the "C_PREFERENCES" shared preferences.
 */
package com.belrodex.blocks.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.belrodex.blocks.R;
import com.belrodex.blocks.pojos.ContentForMcpe;
import com.belrodex.blocks.pojos.Publicidad;
import com.content.list.adapter.FilmsAdapter;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    //RecyclerView Elements.
    private RecyclerView recyclerView;
    private FilmsAdapter adapter;
    /**
     * Complete list loaded in onCreate; a search that cannot reuse the previous result filters
     * this list.
     */
    private List<ContentForMcpe> films;
    /**
     * List currently bound to the adapter, either films or the last search result;
     * selectedPosition indexes into this list, not into films.
     */
    private List<ContentForMcpe> shownFilms;

    //Search View Elements
    private SearchView searchView;
    private String searchQuery;
    /**
     * Result of the last submitted search, kept so that a longer query containing the previous one
     * can filter it instead of the full list.
     */
    private List<ContentForMcpe> filteredFilms = new ArrayList<>();

    /**
     * Adapter position of the last tapped item, read by openFilmDetail, possibly only after an
     * interstitial has run.
     */
    private int selectedPosition = 0;

    /**
     * Reads the flag that markPremiumShown sets; it stays false until the premium dialog's OK
     * button has been tapped once.
     */
    private boolean isPremiumShown() {
        SharedPreferences sharedPreferences = getSharedPreferences("C_PREFERENCES", MODE_PRIVATE);
        return sharedPreferences.getBoolean("PREMIUM_SHOWED", false);
    }

    private void markPremiumShown() {
        SharedPreferences sharedPreferences = getSharedPreferences("C_PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PREMIUM_SHOWED", true);
        editor.apply();
    }

    /**
     * Case-insensitive substring test that tries every start offset from the last possible one
     * down to zero. Example: str "Castle" and searchStr "sTL" give length 3, i runs 3, 2, ... and
     * regionMatches succeeds at i = 2. A searchStr longer than str makes the start index negative,
     * so the loop never runs and the result is false.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (str == null || searchStr == null) return false;

        final int length = searchStr.length();
        if (length == 0)
            return true;

        for (int i = str.length() - length; i >= 0; i--) {
            if (str.regionMatches(true, i, searchStr, 0, length))
                return true;
        }
        return false;
    }

    /**
     * Acts only when the pending action is "VIEW_FILM", so an ad callback without a tapped item
     * opens nothing. The chosen item is serialized to JSON with Gson and passed with the key, mode
     * and premium flag.
     */
    private void openFilmDetail() {
        if (pendingAction.equalsIgnoreCase("VIEW_FILM")) {
            Gson gson = new Gson();
            Intent intent = new Intent(getApplicationContext(),
                    TextureDownloadActivity.class);
            intent.putExtra("APP_C_KEY", appKey);
            intent.putExtra("APP_MODE", "MODE_FILMS");
            intent.putExtra("IS_PREMIUM", isPremium);
            intent.putExtra("JSON_TEXTURE", gson.toJson(shownFilms.get(selectedPosition)));
            startActivity(intent);
        }
    }

    /**
     * Builds a new adapter over list and records list as shownFilms, so tap positions resolve
     * against what is on screen; exceptions are printed and swallowed.
     */
    private void setupFilmList(List<ContentForMcpe> list) {
        try {
            //load the list to an adapter
            shownFilms = list;
            adapter = new FilmsAdapter(list, this);
            adapter.notifyDataSetChanged();

            //tapping an item opens its detail screen, or an interstitial first
            adapter.setClickListener(new FilmsAdapter.ClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    try {
                        selectedPosition = position;
                        pendingAction = "VIEW_FILM";
                        // When an interstitial is due, opening the detail screen is deferred to
                        // onAdLoaded, which uses the pending action and position set just above.
                        if (shouldShowInterstitial()) {
                            showInterstitial();
                        } else {
                            openFilmDetail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(int position, View v) {
                }
            });

            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        // The content entry only makes the list visible, because this activity already shows it;
        // every branch falls through to closing the drawer.
        if (id == R.id.nav_gallery_channels) {
            recyclerView.setVisibility(View.VISIBLE);
        } else if (id == R.id.nav_gallery_skins) {
            Intent intent = new Intent(getApplicationContext(),
                    SkinsActivity.class);
            intent.putExtra("APP_C_KEY", appKey);
            intent.putExtra("IS_PREMIUM", isPremium);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + getPackageName());
            intent.setType("text/plain");
            startActivity(intent);
        } else if (id == R.id.nav_policy) {
            Intent intent = new Intent(getApplicationContext(),
                    PrivacyPolicyActivity.class);
            intent.putExtra("APP_C_KEY", appKey);
            intent.putExtra("IS_PREMIUM", isPremium);
            startActivity(intent);
        } else if (id == R.id.nav_rate_me) {
            openRateDialog();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class's setContentLayout installs the layout instead of a direct super.onCreate
        // call, which is why the missing-super-call lint check is suppressed.
        super.setContentLayout(savedInstanceState, R.layout.activity_main, 1);

        RelativeLayout layoutSync = findViewById(R.id.layoutSync);

        searchView = findViewById(R.id.searcher);
        adLayout = findViewById(R.id.ad);

        //recyclerFilms setup
        recyclerView = findViewById(R.id.recyclerViewFilms);
        recyclerView.setHasFixedSize(true);
        int orientation = getResources().getConfiguration().orientation;
        // One column in portrait, two in any other orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }

        try {
            films = ContentRepository.getContents();
            setupFilmList(films);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // A premium user sees the congratulation dialog on every launch until OK is tapped;
            // dismissing it another way, such as with the back button, leaves the flag unset.
            if (isPremium) {
                if(!isPremiumShown()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.congrats_premium));
                    builder.setMessage(getString(R.string.premium_desc));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            markPremiumShown();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                List<ContentForMcpe> temp;
                // If the new query contains the previous one, every name that matches it also
                // matches the old query, so the last result is filtered instead of the full list.
                // Example: after "cas", submitting "cast" searches only the earlier matches. The
                // containment check is case-sensitive, so a change in case alone falls back to
                // films.
                if (searchQuery != null && query.contains(searchQuery)) {
                    temp = filteredFilms;
                } else {
                    temp = films;
                }

                filteredFilms = new ArrayList<>();
                for (ContentForMcpe film : temp) {
                    if (containsIgnoreCase(film.getName(), query)) {
                        filteredFilms.add(film);
                    }
                }
                setupFilmList(filteredFilms);
                searchQuery = query;
                // Returning false lets the SearchView carry out its default submit handling;
                // typing alone never filters.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        try {
            loadBannerAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Non-premium users get the rate dialog each time this activity is created.
        if (!isPremium) {
            openRateDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAdLoaded(Publicidad ad) {
        super.onAdLoaded(ad);
        // After the ad is shown, any pending film view is carried out; openFilmDetail does nothing
        // unless the pending action is "VIEW_FILM".
        showAd(ad);
        openFilmDetail();
    }
}
