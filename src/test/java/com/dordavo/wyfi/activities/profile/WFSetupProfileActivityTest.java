/*
 * Exercises the profile editing screen against the API at the wyfi.api.url system property and the
 * bucket under wyfi.s3.url. Each test signs a user in through user(), may seed a photo with
 * storedPhoto, opens the screen with open(), then edits and taps the right item to save. Results
 * are checked on the in-memory user, on the server through me() and status(), and in the views. A
 * photo change goes through pickFromMenu and the gallery result, then a real
 * WFCircularCropActivity whose result is fed back. user() and open() set the fields that me() and
 * the view helpers read, so they must run first.
 */
package com.dordavo.wyfi.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.activities.onboarding.WFSplashActivity;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.models.WFToken;
import com.dordavo.wyfi.models.WFUser;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WFSetupProfileActivityTest {

    /**
     * Bearer token of the user signed in by the last user() call, used by me() to read that user's
     * record.
     */
    private String mToken;
    /**
     * Screen built by the last open(). Every view helper reads it, so calling one before open()
     * throws a NullPointerException.
     */
    private WFSetupProfileActivity mScreen;

    @Before
    public void setUp() {
        WFTestSupport.server();
    }

    @After
    public void tearDown() {
        // facebook() sets this process-wide property; clearing it stops a later test from
        // importing an earlier profile. The splash flag below is static and is set true by the
        // first test, so it is reset here too.
        System.clearProperty("wyfi.facebook.profile");
        WFSplashActivity.mIsStartedFromSplash = false;
    }

    @Test
    public void aPickedAndCroppedPhotoIsUploadedAndSavedAndTheDrawerShowsTheNewName() throws Exception {
        String oldUrl = storedPhoto("old.png");
        WFUser user = user("+14155550123", "ann@example.com", oldUrl);
        // As the splash leaves it: location granted before the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WFSplashActivity.mIsStartedFromSplash = true;
        WFMainActivity main = Robolectric.buildActivity(WFMainActivity.class).setup().get();
        // Moves the main looper 200 ms so tasks the main screen posted with a delay during setup
        // run before the profile screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        open();

        assertEquals("Ann", text(R.id.et_first_name));
        assertEquals("ann@example.com", text(R.id.et_email));
        // The stored number +14155550123 is shown formatted. The unparsable value in another test
        // is shown unchanged.
        assertEquals("+1 415-555-0123", text(R.id.tv_mobile));
        // Save stays disabled until some field differs from the loaded user.
        assertFalse(mScreen.getRightItem().isEnabled());

        setText(R.id.et_first_name, "Anna");
        pickAndCrop();
        assertTrue(mScreen.getRightItem().isEnabled());

        mScreen.getRightItem().performClick();
        // The save runs asynchronously, so the test polls the same user object until its photo URL
        // changes.
        WFTestSupport.waitFor(() -> !oldUrl.equals(user.profilePhotoUrl));
        String newUrl = user.profilePhotoUrl;
        // The new photo gets its own key under profile/photo/ rather than overwriting the old
        // object.
        assertTrue(newUrl, newUrl.startsWith(s3() + "profile/photo/"));
        // The crop's JPEG went up.
        assertEquals(0xff, http("GET", newUrl, null).getInputStream().read());
        // The old object is removed once the new URL is saved, but not necessarily by now, hence
        // the wait for 404.
        WFTestSupport.waitFor(() -> status(oldUrl) == 404);
        JSONObject me = me();
        assertEquals("Anna", me.getString("firstName"));
        assertEquals(newUrl, me.getString("profilePhotoUrl"));
        // With the singleton cleared, getInstance must rebuild the manager, so the name read next
        // can only come from what the save persisted.
        WFBaseUserManager.instance = null; // as a fresh process: read from the preferences
        assertEquals("Anna", WFBaseUserManager.getInstance(mScreen).getLoggedUser().firstName);
        assertFalse(mScreen.getRightItem().isEnabled());
        // The drawer shows first and last name in upper case. It picks up the save without the
        // main screen being rebuilt.
        assertEquals("ANNA LEE", ((TextView) main.mDrawerView.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aNewPhotoThatIsNotSavedLeavesTheStoredOne() throws Exception {
        String oldUrl = storedPhoto("kept.png");
        user("+14155550124", "ann@example.com", oldUrl);
        open();
        pickAndCrop();
        WFToken expired = new WFToken();
        expired.token = "expired";
        WFBaseUserManager.getInstance(mScreen).setAccessToken(expired);
        // The server rejects the request made with the unusable token, and the app signs the user
        // out.
        mScreen.getRightItem().performClick();
        // The server turns the save down and the app signs out.
        WFTestSupport.waitFor(() -> WFBaseUserManager.getInstance(mScreen).getLoggedUser() == null);
        // Since the save never went through, the stored photo must still answer 200.
        assertEquals(200, status(oldUrl));
    }

    @Test
    public void saveNeedsAChangeWithNoFieldEmptyAndAValidEmail() throws Exception {
        user("not a number", "ann@example.com", null);
        open();
        assertEquals("not a number", text(R.id.tv_mobile));

        // An empty field keeps save disabled even though the form changed.
        setText(R.id.et_last_name, "");
        assertFalse(mScreen.getRightItem().isEnabled());
        // Putting back the original value makes the form unchanged again, so save stays disabled.
        setText(R.id.et_last_name, "Lee");
        assertFalse(mScreen.getRightItem().isEnabled());
        // A changed email enables save even when it is invalid. Validity is only checked on the
        // click, which shows the alert instead of saving.
        setText(R.id.et_email, "ann(at)example");
        assertTrue(mScreen.getRightItem().isEnabled());

        mScreen.getRightItem().performClick();
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mScreen.getString(R.string.activity_profile_invalid_email), alert.getContentText());
        // The server's record has no email key at all, so nothing was sent.
        assertFalse(me().has("email"));
    }

    @Test
    public void deletingThePhotoSavesAnEmptyUrl() throws Exception {
        WFUser user = user("+14155550123", "ann@example.com", storedPhoto("mine.png"));
        open();

        // Deleting is itself a change, which is why save becomes enabled with no field edited.
        pickFromMenu("Delete");
        assertTrue(mScreen.getRightItem().isEnabled());
        mScreen.getRightItem().performClick();
        // No photo: the screen offers to choose one; Ignore saves without.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();

        // A deleted photo is saved as an empty string, not null, both locally and on the server.
        WFTestSupport.waitFor(() -> "".equals(user.profilePhotoUrl));
        assertEquals("", me().getString("profilePhotoUrl"));
    }

    @Test
    public void facebookImportFillsTheForm() throws Exception {
        user("+14155550123", "ann@example.com", null);
        facebook(storedPhoto("fb.png"));
        open();

        // The import reads the profile file written by facebook() and loads its picture
        // asynchronously.
        mScreen.findViewById(R.id.btn_facebook).performClick();

        // Picasso batches its answers on a delay: the clock must move.
        WFTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return mScreen.findViewById(R.id.iv_profile_photo).getVisibility() == View.VISIBLE;
        });
        assertEquals("Annie", text(R.id.et_first_name));
        assertEquals("Leigh", text(R.id.et_last_name));
        assertEquals("annie@example.com", text(R.id.et_email));
        assertTrue(mScreen.getRightItem().isEnabled());
    }

    @Test
    public void theFacebookProgressClosesWhenThePhotoFailsToLoadOrThereIsNone() throws Exception {
        user("+14155550123", "ann@example.com", null);
        open();
        // The first pass uses a bucket URL that was never stored, so it answers 404; the second
        // has no picture at all. In both cases the progress shown after the tap must close.
        for (String picture : new String[]{s3() + "profile/photo/missing.png", null}) {
            facebook(picture);
            mScreen.findViewById(R.id.btn_facebook).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            WFTestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !progress.isShowing();
            });
        }
    }

    /** Has the Facebook sign-in stand-in sign in Annie Leigh with that picture (none for null). */
    private static void facebook(String picture) throws Exception {
        // JSONObject.put with a null value removes the key, so a null picture leaves "picture" out
        // of the file entirely.
        File profile = File.createTempFile("facebook", ".json");
        profile.deleteOnExit();
        Files.writeString(profile.toPath(), new JSONObject().put("first_name", "Annie").put("last_name", "Leigh")
                .put("email", "annie@example.com").put("picture", picture).toString());
        System.setProperty("wyfi.facebook.profile", profile.getPath());
    }

    /** Picks an image from the library and crops it; the screen gets the crop. */
    private void pickAndCrop() throws Exception {
        pickFromMenu("Library");
        ShadowActivity.IntentForResult gallery = shadowOf(mScreen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The picked file is a 300×200 PNG, returned to the screen as a file URI the way a gallery
        // result would be.
        shadowOf(mScreen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("picked.png", 300, 200))));
        // A one-element array lets the lambda both store and test each intent it pops.
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // The newest entry may be an earlier screen's permission request: wait for the crop screen's.
        WFTestSupport.waitFor(() -> (crop[0] = shadowOf(mScreen).getNextStartedActivityForResult()) != null
                && new ComponentName(mScreen, WFCircularCropActivity.class).equals(crop[0].intent.getComponent()));
        // The crop screen is built from the intent the profile screen sent and runs for real. Its
        // result intent is handed back, so the profile screen receives an actual crop path.
        WFCircularCropActivity cropScreen = Robolectric.buildActivity(WFCircularCropActivity.class, crop[0].intent).setup().get();
        cropScreen.getRightItem().performClick();
        shadowOf(mScreen).receiveResult(crop[0].intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
    }

    /** Signs a user in with the phone, email and photo given, named Ann Lee in the app. */
    private WFUser user(String phone, String email, String photoUrl) {
        mToken = WFTestSupport.signIn(phone, "Ann", "Lee").token.token;
        WFBaseUserManager manager = WFBaseUserManager.getInstance(RuntimeEnvironment.getApplication());
        WFUser user = manager.getLoggedUser();
        user.email = email;
        user.profilePhotoUrl = photoUrl;
        // Storing the user with the given email and photo URL means the screen opened afterwards
        // loads those values.
        manager.setCurrentUser(user);
        return user;
    }

    private void open() {
        mScreen = Robolectric.buildActivity(WFSetupProfileActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    private void setText(int id, String text) {
        ((TextView) mScreen.findViewById(id)).setText(text);
    }

    /** Taps the photo and the item of the menu it opens. */
    private void pickFromMenu(String title) {
        mScreen.findViewById(R.id.layout_profile_photo).performClick();
        // The photo tap opens an AlertDialog list; items are matched by their text, and an unknown
        // title fails the test.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static File image(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A black image with one red centre pixel.
        image.setRGB(width / 2, height / 2, 0xff0000);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String s3() {
        // Bucket base is the storage URL, then the bucket name, each followed by a slash.
        return System.getProperty("wyfi.s3.url") + "/" + WFConstants.S3_BUCKET_NAME + "/";
    }

    /** Puts an image into the bucket and answers its URL. */
    private static String storedPhoto(String name) throws Exception {
        String url = s3() + "profile/photo/" + name;
        // Uploads with PUT and asserts 200, so a failed seed fails here rather than in a later
        // check.
        HttpURLConnection c = http("PUT", url, Files.readAllBytes(image(name, 40, 40).toPath()));
        assertEquals(200, c.getResponseCode());
        return url;
    }

    /**
     * Turns checked exceptions into AssertionError, so this can be called inside waitFor lambdas.
     */
    private static int status(String url) {
        try {
            return http("GET", url, null).getResponseCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject me() throws Exception {
        HttpURLConnection c = http("GET", System.getProperty("wyfi.api.url") + "/me", null);
        c.setRequestProperty("Authorization", "Bearer " + mToken);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * For bodiless calls this only opens the connection. The request goes out when the response is
     * first read, so callers such as me() can still set headers.
     */
    private static HttpURLConnection http(String method, String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        return c;
    }
}
