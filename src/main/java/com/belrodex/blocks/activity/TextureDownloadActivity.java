/*
 * Shows one downloadable item described by a JSON intent extra and installs or opens it when the
 * user taps the button. onCreate parses the item, fills the views according to its type and wires
 * the button, which passes a premium gate and a storage-permission check before either calling the
 * base-class launch helpers or launchOrInstall. While action is "DOWNLOAD", launchOrInstall calls
 * startDownload, which decrypts the item's URL and starts one of three AsyncTasks or, for servers,
 * shows an address dialog. All three tasks share the activity's progressDialog, stream the file
 * into the Download folder on a worker thread and report progress. The pack/world task and the zip
 * task then rebind installButton to launch, and the zip task also unpacks into the worlds folder.
 */
package com.belrodex.blocks.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import com.belrodex.blocks.R;
import com.belrodex.blocks.pojos.ContentForMcpe;
import com.belrodex.blocks.pojos.Publicidad;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.data.app.security.SecurityCheck;
import core.data.app.security.StringCipher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Inherits typeface, isPremium, appKey, the launch helpers and the ad callbacks from BaseActivity.
 * The nested task classes are inner (non-static) classes, so they can reach this activity's
 * progressDialog, installButton, action and getString.
 */
public class TextureDownloadActivity extends BaseActivity {

    /**
     * Parsed from the JSON_TEXTURE extra in onCreate, or an empty instance if parsing throws. Its
     * type selects both the screen texts and which download task runs.
     */
    private ContentForMcpe content;
    private TextView textureNameView;
    private TextView howToInstallView;
    private TextView descriptionView;
    private TextView descriptionView2;
    private ImageView imageView;
    private Button installButton;
    /**
     * One dialog shared by every task and by the cancel listeners that startDownload attaches. It
     * is created in onCreate, so no task may start before onCreate has run.
     */
    private ProgressDialog progressDialog;
    /**
     * Routes launchOrInstall. "DOWNLOAD" starts a download. The value becomes "LAUNCHMCPE" only
     * when the user taps the button after a pack/world or zip task has rebound it, and from then
     * on launchOrInstall opens MainActivity instead.
     */
    private String action = "DOWNLOAD";
    private ProgressBar progressBar;

    /**
     * Downloads the URL given as the first execute argument into <external storage>/Download/<last
     * path segment> and reports percent progress. It is used for both MCPACK and MCWORLD content.
     * doInBackground returns null when the loop ends or is cancelled and an error text otherwise;
     * onPostExecute shows that text.
     */
    class FileDownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock wakeLock;

        public FileDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... fileUrl) {
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Only fileUrl[0] is read; any further execute arguments are ignored.
                connection = (HttpURLConnection) new URL(fileUrl[0]).openConnection();
                connection.connect();

                // Any status other than 200 ends the task with a message such as "Server returned
                // HTTP 404 Not Found". No file has been opened at that point, so nothing is
                // written to disk.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                // This is -1 when the server sends no length. Progress is then never published and
                // the dialog stays indeterminate.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                // The name is the text after the last "/", so .../packs/castle.mcpack gives
                // castle.mcpack. A query string after the name stays part of it.
                String[] splits = fileUrl[0].split("/");
                String fileName = splits[splits.length - 1];
                String appDirInternal = Environment.getExternalStorageDirectory().getAbsolutePath();
                String appDirDownload = "/Download/";
                String fullInternalPath = appDirInternal + appDirDownload + fileName;
                // The folder must exist before FileOutputStream opens the file, which otherwise
                // throws FileNotFoundException. A file with the same name is overwritten.
                ensureDirectory(appDirDownload, appDirInternal);
                File file = new File(fullInternalPath);
                output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;

                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                while ((count = input.read(data)) != -1) {
                    // cancel(true) from the dialog's cancel listener sets this flag. The loop
                    // checks it once per chunk and returns null, and the bytes already written
                    // stay in the file.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;

                    // total is a long, so the multiplication does not overflow on large files. For
                    // example, 50,000 of 200,000 bytes gives 50000*100/200000 = 25.
                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                // Any exception, such as a malformed URL or an unwritable target, becomes the task
                // result through toString and is appended to the download_error toast.
                return e.toString();

            } finally {
                // Runs on every exit path, including the early HTTP-error and cancellation
                // returns. Close failures are swallowed so that disconnect still runs.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running while the screen is off, so the transfer
            // continues; it is released in onPostExecute. getClass() here is the task's own class,
            // so the tag reads like ...TextureDownloadActivity$FileDownloadTask.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            // onPreExecute runs on the UI thread inside execute, so the dialog is already showing
            // when startDownload attaches its cancel listener.
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first update switches the dialog from its indeterminate start to a 0–100 bar.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result counts as success. Any other value is the error text, shown after the
            // download_error string.
            wakeLock.release();
            if (result != null)
                Toast.makeText(context, getString(R.string.download_error) + result, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, getString(R.string.mod_installed), Toast.LENGTH_SHORT).show();
            // Rebinds the button so the next tap launches rather than downloads. The new listener
            // sets action first, so if launchOrInstall is reached it opens MainActivity instead of
            // starting another download.
            installButton.setText(getString(R.string.launch_mcpe));
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        action = "LAUNCHMCPE";
                        if (isMcpeInstalled()) {
                            launchMcpe();
                        } else {
                            launchOrInstall();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            progressDialog.dismiss();
        }
    }

    /**
     * Runs the same download loop as FileDownloadTask, but appends ".png" to the saved name, so
     * .../skins/knight becomes knight.png. It leaves the button unchanged, so another tap
     * downloads the skin again.
     */
    class SkinDownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;

        public SkinDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... fileUrl) {
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                connection = (HttpURLConnection) new URL(fileUrl[0]).openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                String[] splits = fileUrl[0].split("/");
                String fileName = splits[splits.length - 1];
                String appDirInternal = Environment.getExternalStorageDirectory().getAbsolutePath();
                String appDirDownload = "/Download/";
                String fullInternalPath = appDirInternal + appDirDownload + fileName + ".png";
                ensureDirectory(appDirDownload, appDirInternal);
                File file = new File(fullInternalPath);
                output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;

                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength));
                    }

                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                return e.toString();

            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            wakeLock.release();
            if (result != null)
                Toast.makeText(context,getString(R.string.download_error) + result, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, getString(R.string.skin_downloaded), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Downloads an archive into the Download folder as FileDownloadTask does, then unpacks it into
     * the worlds folder under external storage and deletes the archive. Afterwards it rebinds the
     * button to launch, in the same way as FileDownloadTask.
     */
    class ZipInstallTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock wakeLock;

        public ZipInstallTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... fileUrl) {
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            String fullInternalPath;
            String fullWorldPath;
            File file;
            try {
                connection = (HttpURLConnection) new URL(fileUrl[0]).openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                String[] splits = fileUrl[0].split("/");
                String fileName = splits[splits.length - 1];
                String appDirInternal = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Ends with "/" because unzip joins entry names onto this path by plain
                // concatenation.
                String worlds = "/games/com.mojang/minecraftWorlds/";
                String appDirDownload = "/Download/";
                fullInternalPath = appDirInternal + appDirDownload + fileName;
                fullWorldPath = appDirInternal + worlds;
                // Only the Download folder is created here. The worlds folder comes into being
                // through the mkdirs calls in unzip as entries are written.
                ensureDirectory(appDirDownload, appDirInternal);
                file = new File(fullInternalPath) ;
                output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;

                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                return e.toString();

            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Unpack into the worlds folder once the download is closed, then drop the archive;
            // an archive that fails to unpack is kept and the error shown
            String unzipError = unzip(fullInternalPath, fullWorldPath);
            if (unzipError != null)
                return unzipError;
            file.delete();
            return null;
        }

        /**
         * Extracts each entry of zipFile below targetDirectory. It returns null on success, or the
         * exception text on the first failure, leaving any entries already written on disk. Files
         * with matching names are overwritten.
         */
        private String unzip(String zipFile, String targetDirectory) {

            try (FileInputStream fis = new FileInputStream(zipFile);
                 ZipInputStream zis = new ZipInputStream(fis)) {
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[1024];
                // The trailing separator keeps a sibling folder whose name merely starts with the
                // same text, such as "minecraftWorlds2", from passing the prefix check below.
                // Joining targetDirectory and the entry name by plain concatenation relies on
                // targetDirectory already ending in "/".
                String targetRoot = new File(targetDirectory).getCanonicalPath() + File.separator;
                // getNextEntry closes the previous entry itself, so directory entries need no
                // closeEntry call.
                while ((ze = zis.getNextEntry()) != null) {
                    // Skip entries that would end up outside the target directory
                    if (!new File(targetDirectory + ze.getName()).getCanonicalPath().startsWith(targetRoot)) {
                        continue;
                    }
                    if (ze.isDirectory()) {
                        // Directory entry names are relative to the worlds folder, so
                        // ensureDirectory joins them onto targetDirectory.
                        ensureDirectory(ze.getName(), targetDirectory);
                    } else {
                        String fileName = ze.getName();
                        String fullPathFile = targetDirectory + fileName;
                        // Parent folders are created even when the archive holds no separate
                        // directory entries. For example, an entry MyWorld/db/000001.log creates
                        // MyWorld/db first.
                        new File(fullPathFile).getParentFile().mkdirs();
                        try (FileOutputStream fout = new FileOutputStream(fullPathFile);
                             BufferedOutputStream bufout = new BufferedOutputStream(fout)) {
                            // zis.read returns -1 at the end of the current entry, not of the
                            // whole archive, so this loop copies exactly one file.
                            while ((count = zis.read(buffer)) != -1) {
                                bufout.write(buffer, 0, count);
                            }
                        }
                        zis.closeEntry();
                    }

                }

            } catch (Exception e) {
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            wakeLock.release();
            if (result != null) {
                Toast.makeText(context, getString(R.string.download_error) + result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, getString(R.string.mod_installed), Toast.LENGTH_SHORT).show();
            }
            installButton.setText(getString(R.string.launch_mcpe));
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        action = "LAUNCHMCPE";
                        if (isMcpeInstalled()) {
                            launchMcpe();
                        } else {
                            launchOrInstall();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            progressDialog.dismiss();
        }
    }

    /**
     * The path is dirPath followed by dirName, so ("/Download/", "/storage/emulated/0") gives
     * "/storage/emulated/0/Download/". Both parts must supply their own separators.
     */
    private void ensureDirectory(String dirName, String dirPath) {
        File f = new File(dirPath + dirName);
        // mkdirs also creates any missing parent folders. If it fails, the later FileOutputStream
        // throws and the calling task reports that error.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Gate before launching or downloading. Once storage permission is available, isMcpeInstalled
     * decides between launchMcpe and launchOrInstall; otherwise the permission is requested and
     * the decision is made in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        try {
            // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and later, where
            // WRITE_EXTERNAL_STORAGE must be granted at run time. Older releases grant it at
            // install time and go straight to the launch choice.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (ContextCompat.checkSelfPermission(TextureDownloadActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    if (isMcpeInstalled()) {
                        launchMcpe();
                    } else {
                        launchOrInstall();
                    }
                } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    // When a rationale is due, an indefinite snackbar is shown, and the request is
                    // only sent once the user taps OK.
                    Snackbar
                            .make(findViewById(android.R.id.content), getString(R.string.no_permissions), BaseTransientBottomBar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Request code 127 must match the case in
                                    // onRequestPermissionsResult, which resumes the same
                                    // launch-or-download choice.
                                    ActivityCompat.requestPermissions(TextureDownloadActivity.this, permissions, 127);
                                }
                            })
                            .show();
                } else {
                    ActivityCompat.requestPermissions(TextureDownloadActivity.this, permissions, 127);
                }
            } else {
                if (isMcpeInstalled()) {
                    launchMcpe();
                } else {
                    launchOrInstall();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the work for the current content type only if SecurityCheck allows it and reports no
     * block; otherwise nothing happens and no message is shown. Content URLs are passed through
     * StringCipher.decrypt, keyed by the hashkey string resource, before use.
     */
    private void startDownload() {
        try {
            if (SecurityCheck.isAllowed(this)) {
                if (!SecurityCheck.isBlocked()) {
                    StringCipher headCipher = new StringCipher(getString(R.string.hashkey));
                    switch (content.getType()) {
                        case MCPACK:
                            final FileDownloadTask packTask = new FileDownloadTask(TextureDownloadActivity.this);
                            packTask.execute(headCipher.decrypt(content.getUrl()));
                            // Each branch replaces the single dialog's cancel listener, so
                            // cancelling the dialog cancels only the task just started.
                            // cancel(true) also interrupts the worker thread.
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    packTask.cancel(true);
                                }
                            });
                            break;
                        // World files go through the same FileDownloadTask as packs, so they also
                        // land in the Download folder without unpacking.
                        case MCWORLD:
                            final FileDownloadTask worldTask = new FileDownloadTask(TextureDownloadActivity.this);
                            worldTask.execute(headCipher.decrypt(content.getUrl()));
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    worldTask.cancel(true);
                                }
                            });
                            break;
                        case ZIP:
                            final ZipInstallTask zipTask = new ZipInstallTask(TextureDownloadActivity.this);
                            zipTask.execute(headCipher.decrypt(content.getUrl()));
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    zipTask.cancel(true);
                                }
                            });
                            break;
                        case SKIN:
                            final SkinDownloadTask skinTask = new SkinDownloadTask(TextureDownloadActivity.this);
                            skinTask.execute(headCipher.decrypt(content.getUrl()));
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    skinTask.cancel(true);
                                }
                            });
                            break;
                        // Servers are not downloaded. A dialog shows their address instead, and
                        // the shared progress dialog stays unused.
                        case SERVER:
                            showServerDialog();
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the permission gate, the permission result, an ad load and the rebound launch
     * button. With action "LAUNCHMCPE" it opens MainActivity, passing appKey and isPremium; with
     * any other value it starts a download.
     */
    private void launchOrInstall() {
        if (action.equals("LAUNCHMCPE")) {
            try {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("APP_C_KEY", appKey);
                intent.putExtra("IS_PREMIUM", isPremium);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            startDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 127:
                try {
                    // grantResults can be empty when the request is interrupted. Indexing it then
                    // throws, and the catch shows the no-permissions toast and closes the
                    // activity.
                    boolean allowed = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (allowed) {
                        if (isMcpeInstalled()) {
                            launchMcpe();
                        } else {
                            launchOrInstall();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ignored) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_permissions), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }

    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(final Bundle savedInstanceState) {
        super.setContentLayout(savedInstanceState, R.layout.activity_download, 3);

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ContentForMcpe>() {
            }.getType();
            // If the extras are missing or the JSON cannot be parsed, the exception is caught and
            // an empty ContentForMcpe is used instead.
            content = gson.fromJson(getIntent().getExtras().getString("JSON_TEXTURE"), type);
        } catch (Exception ignored) {
            content = new ContentForMcpe();
        }

        textureNameView = findViewById(R.id.textViewTextureName);
        howToInstallView = findViewById(R.id.textViewHowInstall);
        descriptionView = findViewById(R.id.textViewDescription);
        descriptionView2 = findViewById(R.id.textViewDescription2);
        imageView = findViewById(R.id.imageViewTexture);
        installButton = findViewById(R.id.button);
        progressBar = findViewById(R.id.progressBar);
        installButton.setTypeface(typeface);
        textureNameView.setText(content.getName());

        // Only the texts, the picture and the visibility of the second description depend on the
        // type. MCPACK and MCWORLD share the same texts and picture.
        switch (content.getType()) {
            case MCPACK:
                howToInstallView.setText(getString(R.string.install_mod_title));
                descriptionView.setText(getString(R.string.install_mod_description));
                installButton.setText(getString(R.string.install_mod_button));
                imageView.setImageResource(R.drawable.import_file);
                break;
            case MCWORLD:
                howToInstallView.setText(getString(R.string.install_mod_title));
                descriptionView.setText(getString(R.string.install_mod_description));
                installButton.setText(getString(R.string.install_mod_button));
                imageView.setImageResource(R.drawable.import_file);
                break;
            case SKIN:
                howToInstallView.setText(getString(R.string.install_skin_title));
                descriptionView2.setVisibility(View.GONE);
                descriptionView.setText(getString(R.string.install_skin_description));
                installButton.setText(getString(R.string.install_skin_button));
                imageView.setImageResource(R.drawable.new_skin);
                break;
            case SERVER:
                howToInstallView.setText(getString(R.string.install_server_title));
                descriptionView.setText(getString(R.string.install_server_description));
                descriptionView2.setVisibility(View.GONE);
                installButton.setText(getString(R.string.install_server_button));
                imageView.setImageResource(R.drawable.add_server);
                break;
            case ZIP:
                howToInstallView.setText(getString(R.string.install_world_title));
                descriptionView2.setVisibility(View.GONE);
                descriptionView.setText(getString(R.string.install_world_description));
                installButton.setText(getString(R.string.install_world_button));
                imageView.setImageResource(R.drawable.header);
                break;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Keeps a back press or an outside touch from closing the dialog while a download runs.
        progressDialog.setCancelable(false);

        // Until a task rebinds it, this listener handles every tap. It routes through
        // checkStoragePermission, so premium-only items reach it only for premium users.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Non-premium users tapping a premium-only item get a dialog whose OK opens
                // SplashActivity, and nothing is downloaded.
                if (content.isPremiumOnly()) {
                    if (isPremium) {
                        checkStoragePermission();
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TextureDownloadActivity.this);
                        dialogBuilder.setTitle(getString(R.string.for_premium));
                        dialogBuilder.setMessage(getString(R.string.description_suscribe));
                        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(TextureDownloadActivity.this, SplashActivity.class);
                                startActivity(intent);
                            }
                        });
                        dialogBuilder.create().show();
                    }
                } else {
                    checkStoragePermission();
                }

            }
        });

        // Non-premium users wait a few seconds before the button is shown
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Premium users wait 1 ms, so the button appears almost at once.
                    if (isPremium) {
                        Thread.sleep(1);
                    } else {
                        Thread.sleep(3500);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // View changes must happen on the UI thread, so the swap from spinner to button is
                // posted there after the sleep.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        installButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();

        // A failure while loading the banner is caught so it cannot abort the rest of onCreate.
        try {
            loadBannerAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a dialog with the server's name, its icon from the decrypted image URL, and the
     * decrypted address. The copy button puts the address on the clipboard under the label SERVER.
     */
    private void showServerDialog() {

        StringCipher headCipher = new StringCipher(getString(R.string.hashkey));
        AlertDialog.Builder builder = new AlertDialog.Builder(TextureDownloadActivity.this);
        View v = getLayoutInflater().inflate(R.layout.dialog_server, null);
        builder.setView(v);
        Button copyButton = v.findViewById(R.id.buttonCopyServerUrl);
        TextView name = v.findViewById(R.id.textViewTitleServer);
        name.setTypeface(typeface);
        TextView url = v.findViewById(R.id.textViewServerUrl);
        ImageView icon = v.findViewById(R.id.imageViewServer);
        // Picasso loads the image asynchronously, so the dialog may appear before the icon does.
        Picasso.with(TextureDownloadActivity.this).load(headCipher.decrypt(content.getImageUrl())).into(icon);
        name.setText(content.getName());
        final String serverUrl = headCipher.decrypt(content.getUrl());
        url.setText(serverUrl);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("SERVER", serverUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(TextureDownloadActivity.this, "URL SERVER COPIED TO CLIPBOARD", Toast.LENGTH_LONG).show();
            }
        });

        // The dialog adds no buttons of its own and closes like any cancelable AlertDialog.
        builder.create().show();
    }

    /**
     * After the base class handles the ad, it is shown and launchOrInstall runs. While action is
     * still "DOWNLOAD" this starts a download for the current content; once the rebound button has
     * set "LAUNCHMCPE", it opens MainActivity instead.
     */
    @Override
    public void onAdLoaded(Publicidad publicidad) {
        super.onAdLoaded(publicidad);
        showAd(publicidad);
        launchOrInstall();
    }

}
