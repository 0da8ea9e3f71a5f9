package com.dordavo.wyfi.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a picture from the gallery (request 100) or the camera (request 101) and hands on a JPEG
 * copy in the cache dir, scaled down to fit the max size. The activity passes its results for
 * those requests to onActivityResult.
 */
public class WFPickPicture {

    private static final int REQUEST_GALLERY = 100;
    private static final int REQUEST_CAMERA = 101;

    public interface OnPickPictureCompleteListener {
        void onCompleted(String path);

        void onFailed(Exception e);
    }

    private Activity mActivity;
    private OnPickPictureCompleteListener mListener;
    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMaxHeight = Integer.MAX_VALUE;
    private File mCameraFile;

    public WFPickPicture(Activity activity) {
        mActivity = activity;
    }

    public void setListener(OnPickPictureCompleteListener listener) {
        mListener = listener;
    }

    public void setMaxSize(int width, int height) {
        mMaxWidth = width;
        mMaxHeight = height;
    }

    public void pickPictureFromGallery(OnPickPictureCompleteListener listener) {
        mListener = listener;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The camera writes to a file in the cache dir.
     */
    public void pickPictureFromCamera(OnPickPictureCompleteListener listener) {
        mListener = listener;
        mCameraFile = new File(mActivity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Uri source = requestCode == REQUEST_CAMERA ? Uri.fromFile(mCameraFile) : data.getData();
            InputStream in = mActivity.getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                throw new IllegalArgumentException("Not an image: " + source);
            }

            float scale = Math.min(1f, Math.min((float) mMaxWidth / bitmap.getWidth(), (float) mMaxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }

            File file = new File(mActivity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            mListener.onCompleted(file.getAbsolutePath());
        } catch (Exception e) {
            mListener.onFailed(e);
        }
    }
}
