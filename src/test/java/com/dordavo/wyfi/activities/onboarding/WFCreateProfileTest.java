/*
 * Runs the profile screen through two sign-up paths against the test server and reads the outcome
 * back from /me. In the first path, the user fills the fields and picks a gallery image, which the
 * screen passes through the crop screen before upload. The user saves, then reopens the screen to
 * change only the name. In the second path, a Facebook profile read from the file named by the
 * wyfi.facebook.profile property opens a prefilled copy of the screen. The copy's OK result
 * finishes the original as well.
 */
package com.dordavo.wyfi.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.profile.WFCircularCropActivity;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;


import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WFCreateProfileTest {

    @Before
    public void setUp() throws Exception {
        WFTestSupport.server();
    }

    @Test
    public void aPickedAndCroppedPhotoIsUploadedAndSavedWithTheProfile() throws Exception {
        // An account signed in with null first and last names; its token reads /me afterwards.
        String token = WFTestSupport.signIn("+15550000003", null, null).token.token;
        WFCreateProfileActivity profile = Robolectric.buildActivity(WFCreateProfileActivity.class).setup().get();
        assertFalse(profile.findViewById(R.id.btn_create_account).isEnabled());
        type(profile, R.id.et_first_name, "Ann");
        type(profile, R.id.et_last_name, "Lee");
        assertFalse(profile.findViewById(R.id.btn_create_account).isEnabled());
        type(profile, R.id.et_email, "ann@");
        // Any non-empty email enables the button; the format is checked only on click, as the next
        // dialog shows.
        assertTrue(profile.findViewById(R.id.btn_create_account).isEnabled());
        profile.findViewById(R.id.btn_create_account).performClick();
        assertEquals(profile.getString(R.string.activity_profile_invalid_email), latestSweet().getContentText());

        type(profile, R.id.et_email, "ann@example.com");
        WFTestSupport.waitFor(() -> true); // lets the debounced button take the next click
        profile.findViewById(R.id.btn_create_account).performClick();
        SweetAlertDialog prompt = latestSweet();
        assertEquals(profile.getString(R.string.activity_profile_choose_profile_pic_tip), prompt.getContentText());
        prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The chooser's first item leads to the gallery request, with request code 100.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(100, gallery.requestCode);
        File picture = new File(profile.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery answers with a file URI to a 40 by 30 PNG in the cache directory.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        WFTestSupport.waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        Intent cropIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(WFCircularCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        WFCircularCropActivity crop = Robolectric.buildActivity(WFCircularCropActivity.class, cropIntent).setup().get();
        // The crop screen's right item confirms; its result code and intent are handed back as the
        // profile screen's crop result.
        crop.getRightItem().performClick();
        shadowOf(profile).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Clicked again once the cropped photo is in place; this time the save goes through and
        // the screen finishes.
        profile.findViewById(R.id.btn_create_account).performClick();
        WFTestSupport.waitFor(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // Dropping the singleton makes getInstance build a new manager, so the name must come from
        // what was persisted.
        WFBaseUserManager.instance = null; // as a fresh process: read from the preferences
        assertEquals("Ann", WFBaseUserManager.getInstance(profile).getLoggedUser().firstName);
        JsonNode me = get(System.getProperty("wyfi.api.url") + "/me", token);
        assertEquals("Ann", me.path("firstName").asText());
        assertEquals("Lee", me.path("lastName").asText());
        assertEquals("ann@example.com", me.path("email").asText());
        String photo = me.path("profilePhotoUrl").asText();
        assertTrue(photo.contains("/profile/photo/"));
        HttpURLConnection upload = (HttpURLConnection) new URL(photo).openConnection();
        try (InputStream in = upload.getInputStream()) {
            // 0xFF 0xD8 is the JPEG start marker, so the PNG picked from the gallery is stored as
            // JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // The stored photo shown: a changed name alone is saved, the photo kept.
        WFCreateProfileActivity again = Robolectric.buildActivity(WFCreateProfileActivity.class).setup().get();
        // The condition itself advances looper time, letting the stored photo load into the view.
        WFTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) again.findViewById(R.id.iv_profile_photo)).getDrawable() != null;
        });
        type(again, R.id.et_first_name, "Anna");
        again.findViewById(R.id.btn_create_account).performClick();
        WFTestSupport.waitFor(again::isFinishing);
        me = get(System.getProperty("wyfi.api.url") + "/me", token);
        assertEquals("Anna", me.path("firstName").asText());
        // The same URL as before: saving without a new picture keeps the stored photo.
        assertEquals(photo, me.path("profilePhotoUrl").asText());
    }

    @Test
    public void aFacebookImportOpensAPrefilledCopyWhoseSavingFinishesBoth() throws Exception {
        String token = WFTestSupport.signIn("+15550000004", null, null).token.token;
        File fb = File.createTempFile("facebook", ".json");
        // Facebook's fields in the shape the screen reads, with an empty email to test the
        // required-field check.
        Files.write(fb.toPath(), "{\"first_name\":\"Bob\",\"last_name\":\"Ray\",\"email\":\"\"}".getBytes());
        System.setProperty("wyfi.facebook.profile", fb.getPath());
        try {
            WFCreateProfileActivity profile = Robolectric.buildActivity(WFCreateProfileActivity.class).setup().get();
            profile.findViewById(R.id.btn_facebook).performClick();
            WFTestSupport.waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
            Intent copyIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
            WFCreateProfileActivity copy = Robolectric.buildActivity(WFCreateProfileActivity.class, copyIntent).setup().get();
            assertEquals("Bob", ((EditText) copy.findViewById(R.id.et_first_name)).getText().toString());
            assertEquals("Ray", ((EditText) copy.findViewById(R.id.et_last_name)).getText().toString());
            assertEquals(View.GONE, copy.findViewById(R.id.layout_facebook).getVisibility());
            // The prefilled copy starts enabled even with Facebook's empty email.
            copy.findViewById(R.id.btn_create_account).performClick();
            // An empty email gives the fill-all-fields message rather than the invalid-email one.
            assertEquals(copy.getString(R.string.activity_profile_fill_all_fields), latestSweet().getContentText());

            type(copy, R.id.et_email, "bob@example.com");
            WFTestSupport.waitFor(() -> true);
            copy.findViewById(R.id.btn_create_account).performClick();
            // No photo: the "choose a picture" prompt, skipped.
            latestSweet().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
            WFTestSupport.waitFor(copy::isFinishing);
            JsonNode me = get(System.getProperty("wyfi.api.url") + "/me", token);
            assertEquals("Bob Ray bob@example.com", me.path("firstName").asText() + " " + me.path("lastName").asText() + " " + me.path("email").asText());
            // No photo was picked, so the server holds no photo URL for the account.
            assertFalse(me.hasNonNull("profilePhotoUrl"));

            // The copy's OK result reaching the original is what finishes the original too.
            shadowOf(profile).receiveResult(copyIntent, shadowOf(copy).getResultCode(), shadowOf(copy).getResultIntent());
            assertTrue(profile.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        } finally {
            // The property and the temp file are removed even on failure, so later tests do not
            // import this profile.
            System.clearProperty("wyfi.facebook.profile");
            fb.delete();
        }
    }

    private static JsonNode get(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /**
     * Sets the text directly, and the screen's text watchers fire as usual.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static SweetAlertDialog latestSweet() {
        // Throws ClassCastException if the newest dialog is not a SweetAlertDialog.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }
}
