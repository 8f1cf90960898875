/*
 * Previews a player skin by the name typed into the search view and, for premium users, downloads
 * that skin as a PNG into the external Download folder through DownloadSkinTask. A download
 * request goes through shouldShowInterstitial: either the task starts at once, or onAdLoaded
 * starts it after the ad, and both read the shared skinName field. DownloadSkinTask runs the HTTP
 * transfer off the main thread while holding a partial wake lock, and the activity's
 * progressDialog, created in onCreate, shows its progress. Non-premium users get a dialog that
 * leads to SplashActivity, and the drawer offers the same destinations as MainActivity.
 */
package com.belrodex.blocks.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.picasso.Picasso;

import com.belrodex.blocks.R;
import com.belrodex.blocks.pojos.Publicidad;
import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SkinsActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener {


    //View Elements
    private SearchView searchView;
    private ImageView skinImage;
    private Button downloadButton;

    /**
     * Skin name used for both the preview URL and the download URL; it starts as "monster" and is
     * replaced, with spaces removed, on each change of the search text.
     */
    private String skinName;
    /**
     * Concatenates dirPath and dirName without adding a separator, so callers pass a leading slash
     * in dirName. mkdirs creates any missing parents; its result is not checked, so a failure only
     * shows up when the output file is opened.
     */
    private void createDirectory(String dirName, String dirPath){
        File dir = new File(dirPath+ dirName);
        if(!dir.isDirectory())
            dir.mkdirs();
    }
    /**
     * Background Async Task to download file
     */
    class DownloadSkinTask extends AsyncTask<String, Integer, String> {

        /**
         * Context for the wake lock and the result toasts; the one construction site passes the
         * activity.
         */
        private Context context;
        /**
         * Acquired in onPreExecute and released in onPostExecute.
         */
        private PowerManager.WakeLock mWakeLock;

        public DownloadSkinTask(Context context) {
            this.context = context;
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... fileUrl) {
            int count;
            HttpURLConnection connection = null;
            InputStream is = null;
            OutputStream output = null;
            // Returns null on success or cancellation and an error text otherwise, which
            // onPostExecute turns into a toast. A status other than 200 returns early with the
            // code and message, for example "Server returned HTTP 404 Not Found".
            try {
                URL url = new URL(fileUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                is = connection.getInputStream();
                String[] splits = fileUrl[0].split("/");
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String filePath = rootPath + "/Download/" + splits[splits.length - 1] + ".png";
                createDirectory("/Download/", rootPath);
                output = new FileOutputStream(new File(filePath));
                byte data[] = new byte[4096];
                long total = 0;
                while ((count = is.read(data)) != -1) {
                    // Cancellation stops before writing the current chunk and returns null; the
                    // streams are still closed in finally.
                    if (isCancelled()) {
                        is.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // The output is closed before the input and any close failure is ignored; the
                // connection is disconnected either way.
                try {
                    if (output != null)
                        output.close();
                    if (is != null)
                        is.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU running while the download is in progress
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock tag is the task class's name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            // progressDialog is the activity field built in onCreate, so the task can only start
            // after onCreate has run.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            if (result != null) {
                Toast.makeText(context, getString(R.string.download_error) + result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, getString(R.string.skin_downloaded), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first progress update switches the dialog from its indeterminate start to a 0 to
            // 100 bar.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }
    }

    private ProgressDialog progressDialog;

    private void startDownload() {
        try {

            // The name is appended without URL encoding; spaces were already stripped by the
            // search listener, and other characters pass through as typed.
            String url = "https://minotar.net/skin/" +skinName;
            new DownloadSkinTask(SkinsActivity.this).execute(url);

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
    }

    private void downloadSkin() {
        startDownload();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        // Unlike in MainActivity, the content entry starts MainActivity, and the skins entry
        // starts another SkinsActivity on top of this one.
        if (id == R.id.nav_gallery_channels) {
           Intent intent = new Intent(getApplicationContext(),
                    MainActivity.class);
            intent.putExtra("APP_C_KEY", appKey);
            intent.putExtra("IS_PREMIUM", isPremium);
            startActivity(intent);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed through the base class instead of a direct super.onCreate call,
        // hence the lint suppression.
        super.setContentLayout(savedInstanceState, R.layout.activity_skins, 4);
        //View element
        searchView = findViewById(R.id.searchview);
        skinImage = findViewById(R.id.imageViewSkin);
        downloadButton = findViewById(R.id.buttonDownload);

        searchView.setQueryHint(getString(R.string.search_skin));

        //SET TYPEFACES
        downloadButton.setTypeface(this.typeface);

        skinName = "monster";
        //progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);

        //set images
        Picasso.with(getApplicationContext()).load("https://minecraftskinstealer.com/api/v1/skin/render/fullbody/" + skinName).into(skinImage);
        // Asks for write access to external storage; the listener callbacks are empty, so the
        // outcome is not acted on here.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {}

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {}

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {}
                }).check();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke updates skinName and reloads the preview with spaces removed, so
                // "steve man" becomes "steveman".
                skinName = newText.replaceAll(" ", "");
                //set images
                try {
                    Picasso.with(getApplicationContext()).load("https://minecraftskinstealer.com/api/v1/skin/render/fullbody/" + skinName).into(skinImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a premium user with a non-empty name, the download starts at once, or from
                // onAdLoaded after the ad when an interstitial is due; an empty name does nothing.
                if (isPremium) {
                    if (skinName != null && !skinName.equals("")) {
                        if (shouldShowInterstitial()) {
                            showInterstitial();
                        } else {
                            downloadSkin();
                        }
                    }
                } else {
                    // Non-premium users see a subscribe dialog whose OK button opens
                    // SplashActivity.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SkinsActivity.this);

                    dialogBuilder.setTitle(getString(R.string.for_premium));
                    dialogBuilder.setMessage(getString(R.string.description_suscribe));


                    dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(SkinsActivity.this,
                                    SplashActivity.class);
                            startActivity(intent);
                        }
                    });
                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            }
        });
        try {
            loadBannerAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 133 is handled. An empty grantResults array makes grantResults[0]
        // throw, and the catch then shows the no-permission toast and finishes the activity.
        if (requestCode == 133) {
            try {
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // A grant follows the same interstitial-or-download choice as the download button.
                if (permissionGranted) {
                    if (shouldShowInterstitial()) {
                        showInterstitial();
                    } else {
                        downloadSkin();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_permissions), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onAdLoaded(Publicidad ad) {
        super.onAdLoaded(ad);
        showAd(ad);
        // Starts the download of the current skinName once the ad has been shown, with no
        // pending-action check, unlike MainActivity's openFilmDetail.
        downloadSkin();
    }
}
