/*
 * Checks the circular crop screen end to end. A 4096×3072 white PNG is written to the cache and
 * its path is passed in EXTRA_FILE_PATH; the screen must display it sampled down to 2048×1536.
 * Tapping the right item must then return RESULT_OK, with EXTRA_CROPPED_IMAGE_FILE_PATH naming
 * FILENAME_CROP_PICTURE in the files directory. That file must hold a JPEG of the centred square
 * masked to an oval, and the screen must finish.
 */
package com.dordavo.wyfi.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dordavo.wyfi.R;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WFCircularCropActivityTest {

    @Test
    public void aLargeImageIsSampledDownAndDoneWritesTheOvalCropAsJpeg() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.png");
        // TYPE_3BYTE_BGR has no alpha channel, and the fill makes every source pixel pure white,
        // so any non-white pixel in the crop comes from the mask.
        BufferedImage large = new BufferedImage(4096, 3072, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = large.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 4096, 3072);
        ImageIO.write(large, "png", file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WFCircularCropActivity.class)
                .putExtra(WFCircularCropActivity.EXTRA_FILE_PATH, file.getPath());
        WFCircularCropActivity screen = Robolectric.buildActivity(WFCircularCropActivity.class, intent).setup().get();

        // Halved once: a second halving would take the short side under 1024.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        assertEquals(2048, shown.getWidth());
        assertEquals(1536, shown.getHeight());

        screen.getRightItem().performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra(WFCircularCropActivity.EXTRA_CROPPED_IMAGE_FILE_PATH);
        assertEquals(new File(screen.getFilesDir(), WFCircularCropActivity.FILENAME_CROP_PICTURE), new File(path));
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // This packs the first two bytes with byte 0 in the low bits. 0xd8ff therefore means the
        // file begins FF D8, the JPEG start-of-image marker.
        assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
        // The centred square, white inside the oval and black (no alpha in JPEG) in its corners.
        BufferedImage cropped = ImageIO.read(new File(path));
        // The square's side is the shorter side of the displayed bitmap, 1536, not the source's
        // 3072. The crop keeps the sampled-down resolution.
        assertEquals(1536, cropped.getWidth());
        assertEquals(1536, cropped.getHeight());
        // Point (768, 768) is the centre of the 1536 square and lies inside the oval. Masking to
        // 24 bits ignores the alpha byte that getRGB reports.
        assertEquals(0xffffff, cropped.getRGB(768, 768) & 0xffffff);
        assertEquals(0, cropped.getRGB(0, 0) & 0xffffff);
        assertTrue(screen.isFinishing());
    }
}
