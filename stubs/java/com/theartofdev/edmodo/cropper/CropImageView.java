/*
 * Stand-in for the edmodo image cropper: no registry here serves it. The crop window is fixed:
 * the centred largest square (with a fixed aspect ratio) or the whole image, masked to an oval
 * for the OVAL shape.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    private Bitmap mBitmap;
    private CropShape mCropShape = CropShape.RECTANGLE;
    private boolean mFixedAspectRatio;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropShape(CropShape cropShape) {
        mCropShape = cropShape;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** The pixels inside the crop window; outside the oval they are transparent. */
    public Bitmap getCroppedImage() {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        if (mFixedAspectRatio)
            w = h = Math.min(w, h);
        int[] pixels = new int[w * h];
        mBitmap.getPixels(pixels, 0, w, (mBitmap.getWidth() - w) / 2, (mBitmap.getHeight() - h) / 2, w, h);
        if (mCropShape == CropShape.OVAL) {
            float rx = w / 2f;
            float ry = h / 2f;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float dx = (x + 0.5f - rx) / rx;
                    float dy = (y + 0.5f - ry) / ry;
                    if (dx * dx + dy * dy > 1f)
                        pixels[y * w + x] = Color.TRANSPARENT;
                }
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
