/*
 * Checks the detail and download screen end to end. Items come from the bundled catalogue,
 * serialized back to JSON as the JSON_TEXTURE extra, or are written inline. Files are fetched from
 * the local content server into Robolectric's external storage. Catalogue positions used here are
 * 0 a pack, 1 a world, 2 a zipped world, 3 a skin, 4 a server and 5 a premium-only pack. Most
 * tests grant storage, tap the button and wait for the toast that ends the work, then look at the
 * saved files and toasts.
 */
package com.belrodex.blocks;

import static com.belrodex.blocks.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrodex.blocks.activity.ContentRepository;
import com.belrodex.blocks.activity.MainActivity;
import com.belrodex.blocks.activity.SplashActivity;
import com.belrodex.blocks.activity.TextureDownloadActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TextureDownloadActivityTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void setUp() throws Exception {
        TestSupport.serveContent();
        // The external storage root; the screen saves under its Download folder.
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
    }

    private static String item(int index) throws Exception {
        // The same JSON form the list passes, so the screen reads it as it would in the app.
        return new Gson().toJson(ContentRepository.getContents().get(index));
    }

    private TextureDownloadActivity open(String json, boolean premium) {
        Intent intent = new Intent(app, TextureDownloadActivity.class)
                .putExtra("APP_C_KEY", "key").putExtra("IS_PREMIUM", premium).putExtra("JSON_TEXTURE", json);
        return Robolectric.buildActivity(TextureDownloadActivity.class, intent).setup().get();
    }

    private static Button button(TextureDownloadActivity activity) {
        return activity.findViewById(R.id.button);
    }

    /** Grants storage, taps the button and waits for the toast that ends the download. */
    private TextureDownloadActivity download(String json, boolean premium) throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        TextureDownloadActivity activity = open(json, premium);
        // Counted before the tap so that waitFor sees any new toast, whether it reports success or
        // an error.
        int toasts = ShadowToast.shownToastCount();
        button(activity).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return activity;
    }

    @Test
    public void detailScreenShowsTheItemByItsType() throws Exception {
        // Item 3 is the skin.
        TextureDownloadActivity skin = open(item(3), true);
        assertEquals("Steve Skin", ((TextView) skin.findViewById(R.id.textViewTextureName)).getText().toString());
        assertEquals(skin.getString(R.string.install_skin_title), ((TextView) skin.findViewById(R.id.textViewHowInstall)).getText().toString());
        assertEquals(skin.getString(R.string.install_skin_button), button(skin).getText().toString());
        // The second description is hidden for skins.
        assertEquals(View.GONE, skin.findViewById(R.id.textViewDescription2).getVisibility());
        // For a premium user the button appears later, so the test waits for it.
        waitFor(() -> button(skin).getVisibility() == View.VISIBLE);

        // A non-premium user gets no button for a skin.
        assertEquals(View.GONE, button(open(item(3), false)).getVisibility());

        // Without the JSON extra the screen still opens, with an empty name.
        TextureDownloadActivity empty = Robolectric.buildActivity(TextureDownloadActivity.class).setup().get();
        assertEquals("", ((TextView) empty.findViewById(R.id.textViewTextureName)).getText().toString());
    }

    @Test
    public void eachKindIsSavedThenTheButtonOpensTheGameOrTheList() throws Exception {
        TextureDownloadActivity pack = download(item(0), false);
        // A pack lands in Download, and the toast reports it installed.
        assertEquals(app.getString(R.string.mod_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Download/stone_texture.mcpack").isFile());
        download(item(1), false);
        assertTrue(new File(root, "Download/sky_island.mcworld").isFile());
        download(item(3), false);
        assertTrue(new File(root, "Download/steve.png").isFile());
        download(item(2), false);
        // A zipped world is unpacked into the game's worlds folder, and the archive is removed.
        assertTrue(new File(root, "games/com.mojang/minecraftWorlds/castle/db/CURRENT").isFile());
        assertFalse(new File(root, "Download/castle_world.zip").exists());

        // After a download the button turns into the game launch.
        assertEquals(app.getString(R.string.launch_mcpe), button(pack).getText().toString());
        button(pack).performClick();
        // With the game missing, the button opens the content list instead.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        // A launcher activity registered for the game package makes its launch intent non-null, so
        // the next tap starts it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        button(pack).performClick();
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void worldZipWithoutFolderEntriesIsUnpackedAndClimbingEntriesAreSkipped() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(TestSupport.MADE, "flat.zip")))) {
            // No folder entries are written, so unpacking must create the db folder itself.
            zip.putNextEntry(new ZipEntry("flat/db/CURRENT"));
            zip.write("MANIFEST-000001".getBytes());
            // This entry climbs above the worlds folder, and the assert below shows it is skipped.
            zip.putNextEntry(new ZipEntry("../escape.txt"));
            zip.write("out".getBytes());
        }
        download("{\"name\":\"Flat\",\"type\":\"ZIP\",\"url\":\"http://localhost:8000/made/flat.zip\"}", false);
        assertTrue(new File(root, "games/com.mojang/minecraftWorlds/flat/db/CURRENT").isFile());
        assertFalse(new File(root, "games/com.mojang/escape.txt").exists());

        // An archive cut short fails to unpack: the error is shown and the archive is kept
        byte[] whole = Files.readAllBytes(new File(TestSupport.MADE, "flat.zip").toPath());
        // Keeps only 50 bytes, so the archive ends early.
        Files.write(new File(TestSupport.MADE, "cut.zip").toPath(), Arrays.copyOf(whole, 50));
        download("{\"name\":\"Cut\",\"type\":\"ZIP\",\"url\":\"http://localhost:8000/made/cut.zip\"}", false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.download_error)));
        assertTrue(new File(root, "Download/cut.zip").isFile());
    }

    @Test
    public void serverErrorShowsTheErrorToastWithTheCode() throws Exception {
        // gone.mcpack is not under stubs/content, so the server answers 404 and the code shows in
        // the toast.
        download("{\"name\":\"Gone\",\"type\":\"MCPACK\",\"url\":\"http://localhost:8000/packs/gone.mcpack\"}", false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.download_error)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 404"));
    }

    @Test
    public void nothingStartsWhenSecurityCheckRefuses() throws Exception {
        // With no active network, the button must start nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(STORAGE);
        button(open("{\"name\":\"Offline\",\"type\":\"MCPACK\",\"url\":\"http://localhost:8000/made/offline.mcpack\"}", false)).performClick();
        // Gives any download a chance to start before checking that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(TestSupport.REQUESTS.contains("/made/offline.mcpack"));
    }

    @Test
    public void storagePermissionAnswersOfRequest127() throws Exception {
        TextureDownloadActivity activity = open(item(1), false);
        // Storage is not granted, so the tap asks for it with request code 127.
        button(activity).performClick();
        assertEquals(127, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(127, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.no_permissions), ShadowToast.getTextOfLatestToast());
        // A denial keeps the screen open.
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(127, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant goes on to download the world.
        waitFor(() -> app.getString(R.string.mod_installed).equals(ShadowToast.getTextOfLatestToast()));

        // An empty result, as when the request is cancelled, also shows the toast but closes the
        // screen.
        activity.onRequestPermissionsResult(127, STORAGE, new int[0]);
        assertEquals(app.getString(R.string.no_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumOnlyItemAsksNonPremiumUsersToSubscribe() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Item 5 is premium-only.
        button(open(item(5), false)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.description_suscribe), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The item is refused before any request for the file.
        assertFalse(TestSupport.REQUESTS.contains("/packs/glowing_shaders.mcpack"));

        // The same item downloads for a premium user.
        download(item(5), true);
        assertTrue(new File(root, "Download/glowing_shaders.mcpack").isFile());
    }

    @Test
    public void serverItemShowsItsAddressAndCopiesIt() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // A server item shows a dialog instead of downloading.
        button(open(item(4), false)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Local Survival Server", ((TextView) dialog.findViewById(R.id.textViewTitleServer)).getText().toString());
        assertEquals("localhost:19132", ((TextView) dialog.findViewById(R.id.textViewServerUrl)).getText().toString());
        dialog.findViewById(R.id.buttonCopyServerUrl).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the address on the clipboard.
        assertEquals("localhost:19132", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
