/*
 * Drives the invitation screen in Robolectric. The inviter and the network arrive as JSON strings
 * in the starting intent. The inviter's photo is first uploaded as a PNG to the wyfi.s3.url store,
 * and the test then checks the shown text, the downloaded photo, the map camera and the results of
 * both answer buttons. A second screen, started from the same intent, answers No, because the
 * first has already finished with Yes.
 */
package com.dordavo.wyfi.activities.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.models.NetworkObject;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WFInvitationInfoActivityTest {

    @Test
    public void showsTheInvitationAndAnswersYesWithTheNetworkOrNo() throws Exception {
        WFTestSupport.server();
        String photo = System.getProperty("wyfi.s3.url") + "/app-uploads/profile/photo/inviter-6.png";
        // A 7 by 5 image, so a drawable exactly 7 pixels wide can only be this upload.
        put(photo, png(7, 5));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WFInvitationInfoActivity.class)
                .putExtra("inviter", "{\"firstName\":\"Ben\",\"lastName\":\"Host\",\"profilePhotoUrl\":\"" + photo + "\"}")
                .putExtra("network", "{\"id\":\"net-6\",\"displayName\":\"Ben's\",\"desc\":\"cafe upstairs\",\"lat\":37.5,\"lng\":127.25}");
        WFInvitationInfoActivity screen = Robolectric.buildActivity(WFInvitationInfoActivity.class, start).setup().get();

        assertEquals("Ben Host", ((TextView) screen.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("cafe upstairs", ((TextView) screen.findViewById(R.id.txt_network_desc)).getText().toString());
        ImageView photoView = (ImageView) screen.findViewById(R.id.iv_profile_photo);
        // Polls with the looper clock running; the width check tells the fetched photo apart from
        // whatever drawable the view held before.
        waitWithClock(() -> photoView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photoView.getDrawable()).getBitmap().getWidth() == 7);

        // The pin: the camera centres just above the network's marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The map sits one level down: the mapInvitation fragment's own child manager holds the
        // SupportMapFragment.
        SupportMapFragment map = (SupportMapFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.mapInvitation).getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the callback lambda hand the target back out.
        LatLng[] camera = new LatLng[1];
        map.getMapAsync(googleMap -> camera[0] = googleMap.getCameraPosition().target);
        WFTestSupport.waitFor(() -> camera[0] != null);
        // 37.501 is the network's 37.5 plus 0.001, the shift that leaves the pin just below the
        // centre; the longitude stays 127.25.
        assertEquals(37.501, camera[0].latitude, 1e-6);
        assertEquals(127.25, camera[0].longitude, 1e-9);

        screen.findViewById(R.id.btnYes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The JSON id net-6 comes back as the parcelable's networkId.
        NetworkObject network = shadowOf(screen).getResultIntent().getParcelableExtra("network");
        assertEquals("net-6", network.networkId);
        assertEquals(37.5, network.lat, 1e-9);

        WFInvitationInfoActivity again = Robolectric.buildActivity(WFInvitationInfoActivity.class, start).setup().get();
        again.findViewById(R.id.btnNo).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again in later tests
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    /** Like WFTestSupport.waitFor, but lets the main looper's clock run: Picasso answers with a delay. */
    private static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds. Each advances looper time by 100 ms and sleeps 50 ms of real time so
        // that work on other threads can progress, giving about 10 s of looper time in all.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Checked once more, so a condition still false after the last round fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap encoded as PNG; the quality argument has no effect on lossless
        // PNG.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void put(String url, byte[] content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setRequestProperty("Content-Type", "image/png");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(content);
        }
        // Anything other than 200 means the store did not take the image, and the test stops here.
        assertEquals(200, c.getResponseCode());
    }
}
