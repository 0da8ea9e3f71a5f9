/*
 * Collects a first name, last name, email and optional profile photo, saves them through updateMe,
 * and finishes with RESULT_OK on success. The activity runs in two modes. In the normal mode, a
 * Facebook button fetches user info and then a photo URL. It relaunches this same class, prefilled
 * from that data and flagged with "isFacebookCreation", and waits for its result. In the prefilled
 * mode, the photo arrives through the Picasso target and is written to a cache file. A picked
 * photo travels from the context menu to WFPickPicture, then to onCompleted, ImageProcessorThread,
 * onProcessedImage and WFCircularCropActivity, and finally onActivityResult. The fields mFilePath
 * and mPhotoChanged, set along both photo paths, decide whether onAction uploads a new file or
 * keeps the stored URL.
 */
package com.dordavo.wyfi.activities.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.threads.ImageProcessorListener;
import com.kbeanie.imagechooser.threads.ImageProcessorThread;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.activities.profile.WFCircularCropActivity;
import com.dordavo.wyfi.helper.WFDialog;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.helper.WFPickPicture;
import com.dordavo.wyfi.manager.WFAmazonS3Manager;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.manager.WFFacebookManager;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.network.api.WFBaseUserApi;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.views.widgets.button.WFButton;
import com.dordavo.wyfi.views.widgets.edittext.WFEditText;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.Assert;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WFCreateProfileActivity extends WFActionBarBaseActivity implements ImageProcessorListener, WFPickPicture.OnPickPictureCompleteListener {

    /**
     * Request code for the prefilled copy of this activity; when that copy returns RESULT_OK, this
     * instance finishes with RESULT_OK too.
     */
    public static final int CODE_FOR_FACEBOOK_PROFILE_ACTIVITY = 104;

    /**
     * Intent key under which WFCircularCropActivity receives the path of the image to crop.
     */
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    private static final int REQUEST_CROP_IMAGE = 103;

    /**
     * Created only in the normal mode and stays null in the prefilled mode, which is why onDestroy
     * and onActivityResult check isFacebookCreation before using it.
     */
    private WFFacebookManager fbManager = null;
    /**
     * Filled by successUserInfo and copied into the relaunch intent by successProfilePhoto, so
     * user info is expected to arrive before the photo URL.
     */
    private Bundle fbData = null;
    private Boolean isFacebookCreation = false;

    @BindView(R.id.layout_facebook) LinearLayout mLayoutFacebook;
    @BindView(R.id.iv_profile_photo) ImageView mPhotoImageView;
    @BindView(R.id.tv_camera) WFTextView mCameraTextView;
    @BindView(R.id.et_first_name) WFEditText mFirstNameTextView;
    @BindView(R.id.et_last_name) WFEditText mLastNameTextView;
    @BindView(R.id.et_email) WFEditText mEmailTextView;
    @BindView(R.id.btn_create_account) WFButton mTvCreateAccount;

    /**
     * Path of the local image that uploadProfilePhoto sends; set by the picker, the crop result or
     * the Facebook photo cache write.
     */
    private String mFilePath;
    /**
     * True once a new photo is chosen in this session. It makes onAction upload mFilePath instead
     * of keeping the stored URL, and it adds the delete item to the context menu.
     */
    private boolean mPhotoChanged;
    private WFPickPicture imagePicker;

    private WFDialog fetchProfileDialog;
    /**
     * One dialog object is shared across deleting the old photo, uploading and updating, so each
     * step reuses it rather than opening another.
     */
    private WFDialog mUpdatingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.activity_create_profile_title));
        setHomeButtonEnable(false);
        setContentView(R.layout.activity_create_profile);

        imagePicker = new WFPickPicture(this);
        imagePicker.setListener(this);
        // Caps the picked image at 1024 by 1024 pixels.
        imagePicker.setMaxSize(1024, 1024);
    }

    private void dimissFetchProgress() {
        if (fetchProfileDialog != null)
            fetchProfileDialog.dismissWithAnimation();
        // Cleared after dismissing, so a second call does nothing.
        fetchProfileDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isFacebookCreation) {
            fbManager.onDestroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.activity_profile_choose_picture));
        menu.add(getString(R.string.common_library));
        menu.add(getString(R.string.common_camera));
        // Delete is offered only after a new photo was chosen here, not for the photo loaded from
        // the stored profile.
        if (mPhotoChanged)
            menu.add(getString(R.string.common_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are added without ids, so they are told apart by their title text alone.
        if (item.getTitle().equals(getString(R.string.common_library))) {
            // The picker reports back through onCompleted/onFailed below.
            imagePicker.pickPictureFromGallery(this);
        } else if (item.getTitle().equals(getString(R.string.common_camera))) {
            imagePicker.pickPictureFromCamera(this);
        } else if (item.getTitle().equals(getString(R.string.common_delete))) {
            SweetAlertDialog alertDialog = new SweetAlertDialog(WFCreateProfileActivity.this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(getString(R.string.app_name))
                    .setContentText(getString(R.string.activity_profile_delete_image))
                    .setCancelText(getString(R.string.common_no))
                    .setConfirmText(getString(R.string.common_yes))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // With no drawable, onAction treats the profile as having no photo and
                            // prompts for one. Resetting mPhotoChanged keeps mFilePath from being
                            // uploaded.
                            mPhotoImageView.setImageDrawable(null);
                            mPhotoChanged = false;
                            mCameraTextView.setText("Upload");
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });
            alertDialog.show();
        }
        return true;
    }


    @Override
    protected void initUI() {
        // Must run first; the view fields used below are null until bound.
        ButterKnife.bind(this);
        mFirstNameTextView.addTextChangedListener(mTextWatcher);
        mLastNameTextView.addTextChangedListener(mTextWatcher);
        mEmailTextView.addTextChangedListener(mTextWatcher);

        // The extra is present only when this activity was relaunched by successProfilePhoto in
        // the normal mode.
        if (getIntent().hasExtra("isFacebookCreation")) {
            isFacebookCreation = true;
            mLayoutFacebook.setVisibility(View.GONE);
            Bundle data = getIntent().getExtras();
            // Missing extras fall back to empty text; each setText fires mTextWatcher.
            mFirstNameTextView.setText(data.getString("first_name", ""));
            mLastNameTextView.setText(data.getString("last_name", ""));
            mEmailTextView.setText(data.getString("email", ""));
            if(data.getString("fb_photo") != null) {
                // Picasso holds targets only weakly, so the Target lives in a field to stay
                // reachable until the load completes.
                Picasso.with(this)
                        .load(data.getString("fb_photo"))
                        .into(target);
            }
            mTvCreateAccount.setText("NEXT");
            // Set after the setText calls, so the button is enabled even if an extra was empty;
            // onAction still validates the fields.
            mTvCreateAccount.setEnabled(true);
        } else {
            // Stays disabled until mTextWatcher sees all three fields non-empty.
            mTvCreateAccount.setEnabled(false);
            fbManager = new WFFacebookManager(this);
            fbManager.setOnFBFetchCallback(new WFFacebookManager.FBFetchCallback() {
                @Override
                public void successUserInfo(final Bundle data) {
                    if (data != null) {
                        fbData = data;
                    }
                }
                @Override
                public void successProfilePhoto(final String url) {
                    // UI work and starting the activity are posted to the main thread rather than
                    // done on the callback's thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(WFCreateProfileActivity.this, WFCreateProfileActivity.class);
                            intent.putExtras(fbData);
                            intent.putExtra("isFacebookCreation", true);
                            if (url != null)
                                intent.putExtra("fb_photo", url);
                            dimissFetchProgress();
                            // Started for result so that the copy's RESULT_OK is handled in
                            // onActivityResult and finishes this instance as well.
                            startActivityForResult(intent, CODE_FOR_FACEBOOK_PROFILE_ACTIVITY);
                        }
                    });
                }
                @Override
                public void failure() {
                    dimissFetchProgress();
                }
            });
        }

        // Runs after mode setup and overwrites each field whose logged-in user value is non-null,
        // so stored values replace the Facebook extras wherever they exist.
        fillUserProfile();
    }

    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A fixed name in the cache directory, so each load overwrites the previous
                    // temporary photo.
                    mFilePath = getCacheDir().getAbsolutePath() + "/profile.temp";
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(mFilePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        // Marks the photo as new so onAction uploads this file rather than keeping
                        // the stored URL.
                        mPhotoChanged = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCameraTextView.setText("Edit");
                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "io closing error!", e);
                        }
                    }
                    // Runs whether or not the write succeeded. In the prefilled copy,
                    // fetchProfileDialog is null, so this does nothing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dimissFetchProgress();
                        }
                    });
                }
            }).start();
            // The bitmap is shown at once on the main thread while the file is written in the
            // background.
            mPhotoImageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            mPhotoImageView.setImageDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // A null placeholder leaves the current image in place.
            if (placeHolderDrawable != null) {
                mPhotoImageView.setImageDrawable(placeHolderDrawable);
            }
        }
    };

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String firstName, lastName, email;
            firstName = mFirstNameTextView.getText().toString();
            lastName = mLastNameTextView.getText().toString();
            email = mEmailTextView.getText().toString();
            if (firstName.length() == 0 || lastName.length() == 0 || email.length() == 0) {
                mTvCreateAccount.setEnabled(false);
            } else {
                mTvCreateAccount.setEnabled(true);
            }
        }
    };

    protected String screenName() {
        return "Create Profile";
    }

    /**
     * Back presses are ignored, so the screen closes only through finish after a successful save
     * or a successful prefilled copy.
     */
    @Override
    public void onBackPressed() {

    }

    @OnClick(R.id.iv_profile_photo)
    public void onClickedProfilePhoto(View view) {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard with the tapped view's window token before the menu opens.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The view is registered only long enough to open the menu, so a long press on it does not
        // open the menu at other times.
        registerForContextMenu(view);
        openContextMenu(view);
        unregisterForContextMenu(view);
    }

    @OnClick(R.id.btn_facebook)
    public void onClickedFacebook(View view) {
        // The progress dialog stays until failure() runs or the prefilled copy is started.
        fetchProfileDialog = WFDialog.showProgress(WFCreateProfileActivity.this, "");
        // The progress dialog is dismissed in failure() or when the prefilled copy opens.
        fbManager.importFacebookProfile();
    }
    @OnClick(R.id.btn_create_account)
    public void onClickedCreateAccount(View view) {
        onAction();
    }

    private void fillUserProfile() {
        WFUser user = WFBaseUserManager.getInstance(this).getLoggedUser();
        // With no stored image URL, the label invites an upload instead of an edit.
        if(user.getProfileImageUrl() != null) {
            mCameraTextView.setText("Edit");
            Picasso.with(this)
                    .load(user.getProfileImageUrl())
                    .into(mPhotoImageView);
        } else {
            mCameraTextView.setText("Upload");
        }
        // A null value leaves whatever text the field already holds.
        if (user.firstName != null) {
            mFirstNameTextView.setText(user.firstName);
        }
        if (user.lastName != null) {
            mLastNameTextView.setText(user.lastName);
        }
        if (user.email != null) {
            mEmailTextView.setText(user.email);
        }
    }

    private void onAction() {
        String firstName, lastName, email;
        firstName = mFirstNameTextView.getText().toString();
        lastName = mLastNameTextView.getText().toString();
        email = mEmailTextView.getText().toString();
        // Repeats the watcher's check because the prefilled mode enables the button regardless of
        // field contents.
        if (firstName.length() == 0 || lastName.length() == 0 || email.length() == 0) {
            WFDialog.showAlert(this, getString(R.string.activity_profile_fill_all_fields));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            WFDialog.showAlert(this, getString(R.string.activity_profile_invalid_email));
        } else {
            // With no photo shown, the user can pick one or save with a null URL, and the null URL
            // also replaces the stored photo URL.
            if (mPhotoImageView.getDrawable() == null) {
                SweetAlertDialog alertDialog = new SweetAlertDialog(WFCreateProfileActivity.this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText(getString(R.string.app_name))
                        .setContentText(getString(R.string.activity_profile_choose_profile_pic_tip))
                        .setCancelText(getString(R.string.activity_profile_ignore))
                        .setConfirmText(getString(R.string.activity_profile_choose))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                onClickedProfilePhoto(mPhotoImageView);
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                updateProfile(null);
                            }
                        });
                alertDialog.show();
            } else {
                if (mPhotoChanged) {
                    WFUser user = WFBaseUserManager.getInstance(this).getLoggedUser();
                    // The old file is deleted before the upload starts, and the upload runs only
                    // from the delete callback; with no stored URL, the upload starts directly.
                    if (user.profilePhotoUrl != null && user.profilePhotoUrl.length() > 0) {
                        // Created here so that uploadProfilePhoto and updateProfile reuse this
                        // dialog instead of building new ones.
                        mUpdatingDialog = WFDialog.showProgress(this, getString(R.string.dialog_message_updatingprofile));
                        WFAmazonS3Manager.getInstance(this).deleteFile("profile/photo/", user.profilePhotoUrl, new WFAmazonS3Manager.WFAmazonS3FileProcessListener() {
                            @Override
                            public void onCompleted(String filePath) {
                                uploadProfilePhoto();
                            }
                        });
                    } else {
                        uploadProfilePhoto();
                    }
                } else {
                    // The photo shown is the stored one, so its URL is kept.
                    updateProfile(WFBaseUserManager.getInstance(this).getLoggedUser().profilePhotoUrl);
                }
            }
        }
    }

    private void uploadProfilePhoto() {
        // Requires a local file path; mPhotoChanged is set only on paths that also set mFilePath.
        Assert.assertTrue(mFilePath != null);

        if (mUpdatingDialog == null)
            mUpdatingDialog = (WFDialog) new WFDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.dialog_message_updatingprofile));
        mUpdatingDialog.show();

        // The uploaded file's URL is passed to updateProfile, which stores it on the user.
        WFAmazonS3Manager.getInstance(this).uploadFile(mFilePath, new WFAmazonS3Manager.WFAmazonS3FileProcessListener() {
            @Override
            public void onCompleted(final String uploadedPhotoUrl) {
                updateProfile(uploadedPhotoUrl);
            }
        });
    }

    private void updateProfile(final String uploadedPhotoUrl) {
        if (mUpdatingDialog == null)
            mUpdatingDialog = (WFDialog) new WFDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.dialog_message_updatingprofile));
        mUpdatingDialog.show();
        final String firstName = mFirstNameTextView.getText().toString();
        final String lastName = mLastNameTextView.getText().toString();
        // Read now and captured as finals, so the user record gets exactly the values that were
        // sent.
        final String email = mEmailTextView.getText().toString();

        WFBaseUserApi.getInstance(this).updateMe(firstName, lastName, email, uploadedPhotoUrl, new Callback<WFBaseResponse>() {
            @Override
            public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> responseParam) {
                if (responseParam.isSuccessful()) {
                    WFBaseResponse response = responseParam.body();
                    WFErrorUtils.getInstance(WFCreateProfileActivity.this).onSuccess(response);
                    mUpdatingDialog.dismiss();
                    WFUser user = WFBaseUserManager.getInstance(WFCreateProfileActivity.this).getLoggedUser();

                    user.firstName = firstName;
                    user.lastName = lastName;
                    user.email = email;
                    // Stores the argument even when it is null, which clears the photo URL when
                    // the user chose to save without a photo.
                    user.profilePhotoUrl = uploadedPhotoUrl;
                    WFBaseUserManager.getInstance(WFCreateProfileActivity.this).setCurrentUser(user);

                    // Refreshes the fields from the updated user before the activity finishes.
                    fillUserProfile();

                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // On failure the activity stays open, with the entered values kept, so the
                    // user can try again.
                    WFErrorUtils.getInstance(WFCreateProfileActivity.this).onFail(responseParam);
                    mUpdatingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<WFBaseResponse> call, Throwable t) {
                WFErrorUtils.getInstance(WFCreateProfileActivity.this).onFail(t);
                mUpdatingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isFacebookCreation) {
            // Every result is passed to the Facebook manager first in the normal mode, before the
            // request codes below are checked.
            fbManager.finishedCallbackManager(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            // 100 and 101 are the image picker's gallery and camera requests
            if (requestCode == 100
                    || requestCode == 101) {
                imagePicker.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == REQUEST_CROP_IMAGE) {
                // The crop screen returns the cropped file path, which becomes the file to upload.
                mFilePath = data.getStringExtra("extra_cropped_image_file_path");
                mPhotoImageView.setImageBitmap(BitmapFactory.decodeFile(mFilePath));
                mCameraTextView.setText("Edit");
                mPhotoChanged = true;
            } else if (requestCode == CODE_FOR_FACEBOOK_PROFILE_ACTIVITY) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onProcessedImage(final ChosenImage chosenImage) {
        // Posted to the main thread before starting the crop activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WFCreateProfileActivity.this, WFCircularCropActivity.class);
                // The unmodified picked file is what the crop screen receives.
                intent.putExtra(EXTRA_FILE_PATH, chosenImage.getFilePathOriginal());
                startActivityForResult(intent, REQUEST_CROP_IMAGE);
            }
        });
    }

    @Override
    public void onError(String reason) {
    }


    @Override
    public void onCompleted(String filePath) {
        // The picked file path is recorded before processing; the crop result later replaces it.
        mFilePath = filePath;
        // Processing runs on its own thread and reports back through onProcessedImage.
        ImageProcessorThread thread = new ImageProcessorThread(mFilePath, "WYFI", true);
        thread.setListener(this);
        thread.setContext(this);
        thread.start();
    }

    @Override
    public void onFailed(Exception e) {
        // Shows the failure message from the exception to the user.
        Toast.makeText(this, "Sorry, Failed to load image.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
