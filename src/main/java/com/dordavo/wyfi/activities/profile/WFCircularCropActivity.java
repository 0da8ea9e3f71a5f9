/*
 * Lets the user crop an image file, whose path the launching intent supplies, with an oval crop
 * shape and a fixed aspect ratio, and returns the crop as a saved JPEG file. onCreate reads the
 * source path before setting the layout. initUI decodes a downsampled copy into the crop view. The
 * Done action compresses the crop, writes it to app-private storage and hands its path back
 * through the result intent.
 */
package com.dordavo.wyfi.activities.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.Assert;

public class WFCircularCropActivity extends WFActionBarBaseActivity {

	public static final String EXTRA_FILE_PATH = "extra_file_path";
	public static final String EXTRA_CROPPED_IMAGE_FILE_PATH = "extra_cropped_image_file_path";
	public static final String FILENAME_CROP_PICTURE = ".camera.png";

	private String mFilePath;
	private String mNewFilePath;
	private CropImageView mPhotoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFilePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
		// A missing extra throws AssertionFailedError here, so the activity stops before any null
		// path reaches the decoder.
		Assert.assertTrue(mFilePath != null);
		setContentView(R.layout.activity_crop_image);
		setTitle(getString(R.string.activity_crop_crop), getString(R.string.common_done));
	}

	@Override
	protected void initUI() {

		mPhotoView = (CropImageView) findViewById(R.id.iv_image);
		mPhotoView.setCropShape(CropImageView.CropShape.OVAL);
		mPhotoView.setFixedAspectRatio(true);

		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		// Reads only the image dimensions into boundsOptions, so no pixel memory is used before
		// the sample size is chosen.
		boundsOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mFilePath, boundsOptions);

		// Halve the sample size until both dimensions stay near 1024 pixels
		int width = boundsOptions.outWidth;
		int height = boundsOptions.outHeight;
		int scale = 1;
		// Example: a 4000x3000 image gives 2000x1500 at scale 1, so scale becomes 2; at scale 2
		// the next halving gives 1000x750, below 1024, so the loop stops and the image decodes at
		// 2000x1500.
		while (width / scale / 2 >= 1024 && height / scale / 2 >= 1024) {
			scale *= 2;
		}

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = scale;
		mPhotoView.setImageBitmap(BitmapFactory.decodeFile(mFilePath, decodeOptions));

	}

	@Override
	protected void onRightItemClicked(View v) {

		Bitmap cropped_bitmap = mPhotoView.getCroppedImage();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		boolean status = cropped_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
		if (status) {
			try {
				// The file name is fixed, so each crop replaces the previous one in the app's
				// files directory.
				mNewFilePath = getFilesDir() + "/" + FILENAME_CROP_PICTURE;

				if (new File(mNewFilePath).exists()) new File(mNewFilePath).delete();

				// try-with-resources closes the stream even when write throws; that IOException
				// then reaches the catch below.
				try (FileOutputStream fo = new FileOutputStream(mNewFilePath)) {
					fo.write(bos.toByteArray());
				}

			} catch (IOException e) {
				e.printStackTrace();
				// No usable file: the caller gets RESULT_CANCELED.
				finish();
				return;
			}
		}

		Intent intent = new Intent();
		// RESULT_OK is sent even if compression failed; mNewFilePath is assigned only after
		// compression succeeds.
		intent.putExtra(EXTRA_CROPPED_IMAGE_FILE_PATH, mNewFilePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	protected String screenName() {
		return "Edit Profile Image Crop";
	}

}
