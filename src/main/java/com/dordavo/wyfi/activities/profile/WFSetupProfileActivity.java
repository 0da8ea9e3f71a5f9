/*
 * Lets the logged-in user edit their first name, last name, email and profile photo and save them
 * to the server; the mobile number is shown formatted but is not sent. initUI binds the views and
 * fills them from the stored user. After that, the text watcher, the photo menu, the crop result
 * and the profile import each re-run hasChanges to enable or disable the Save item. A picked photo
 * goes through the picker, ImageProcessorThread and WFCircularCropActivity into mFilePath, while
 * an imported photo is written to a cache file. Save uploads that file when mPhotoChanged is set,
 * then updateProfile stores the user and refills the form.
 */
package com.dordavo.wyfi.activities.profile;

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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.threads.ImageProcessorListener;
import com.kbeanie.imagechooser.threads.ImageProcessorThread;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.helper.WFDialog;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.helper.WFPickPicture;
import com.dordavo.wyfi.manager.WFAmazonS3Manager;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.manager.WFBroadcastManager;
import com.dordavo.wyfi.manager.WFFacebookManager;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.network.api.WFBaseUserApi;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.views.widgets.edittext.WFEditText;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.Assert;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WFSetupProfileActivity extends WFActionBarBaseActivity implements ImageProcessorListener, WFPickPicture.OnPickPictureCompleteListener {

    @BindView(R.id.iv_profile_photo) ImageView mPhotoImageView;

    @BindView(R.id.tv_camera) WFTextView mCameraTextView;

    @BindView(R.id.et_first_name) WFEditText mFirstNameTextView;
    @BindView(R.id.et_last_name) WFEditText mLastNameTextView;

    @BindView(R.id.et_email) WFEditText mEmailTextView;
    @BindView(R.id.tv_mobile) WFTextView mMobileTextView;

    private WFPickPicture imagePicker;

    /**
     * Set when a photo is cropped, imported or deleted; fillUserProfile resets it. It feeds
     * hasChanges and decides whether Save uploads a file.
     */
    private Boolean mPhotoChanged = false;

    /**
     * Progress dialog for the save path. onRightItemClicked, uploadProfilePhoto or updateProfile
     * creates it on first use, and later saves reuse it.
     */
    private WFDialog mUpdatingDialog;
    private static final int REQUEST_CROP_IMAGE = 103;

    private WFFacebookManager fbManager = null;
    /**
     * Set by onClickedFacebook; dimissFetchProgress nulls it, so extra dismiss calls do nothing.
     */
    private WFDialog fetchProfileDialog;

    /**
     * Local image to upload: the picker's original file, then the crop output, or the cache file
     * written for an imported photo.
     */
    private String mFilePath;

    TextWatcher mTextWatcher =  new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit in any of the three fields, so clearing one of them disables
            // Save at once.
            getRightItem().setEnabled(hasChanges());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.activity_profile_title).toUpperCase(),getString(R.string.common_save));
        setContentView(R.layout.activity_setup_profile);

        this.fbManager = new WFFacebookManager(this);
        // Imported values go through setText, which triggers mTextWatcher and re-checks Save. The
        // progress dialog opened by onClickedFacebook closes here on failure or without a photo;
        // a photo closes it once it is written or fails to load.
        this.fbManager.setOnFBFetchCallback(new WFFacebookManager.FBFetchCallback() {
            @Override
            public void successUserInfo(Bundle fbInfo) {
                mFirstNameTextView.setText(fbInfo.getString("first_name", ""));
                mLastNameTextView.setText(fbInfo.getString("last_name", ""));
                mEmailTextView.setText(fbInfo.getString("email", ""));
            }

            @Override
            public void successProfilePhoto(String photoUrl) {
                if (photoUrl != null) {
                    // Goes through the target field rather than straight into the view, so the
                    // photo is marked changed and also written to a file for upload.
                    Picasso.with(WFSetupProfileActivity.this).load(photoUrl).into(target);
                } else {
                    dimissFetchProgress();
                }
            }

            @Override
            public void failure() {
                dimissFetchProgress();
            }
        });

        //Pick Picture initialization
        imagePicker = new WFPickPicture(this);
        imagePicker.setListener(this);
        // Picker results come back to onCompleted or onFailed in this class.
        imagePicker.setMaxSize(1024, 1024);
    }

    /**
     * Save is enabled only when all three fields are filled and something differs from the stored
     * user.
     */
    public boolean hasChanges() {
        String firstName = mFirstNameTextView.getText().toString();
        String lastName = mLastNameTextView.getText().toString();
        String email = mEmailTextView.getText().toString();

        if (firstName.length() == 0 || lastName.length() == 0 || email.length() == 0 ) {
            return false;
        } else {
            WFUser user = WFBaseUserManager.getInstance(this).getLoggedUser();
            // equals against a stored null counts as a change: a stored lastName of null with
            // "Lee" typed returns true.
            if (firstName.equals(user.firstName) && lastName.equals(user.lastName) && email.equals(user.email) && mPhotoChanged == false) {
                return false;
            } else {
                return true;
            }
        }

    }

    private void dimissFetchProgress() {
        // Nulling the field after the dismiss means a later success or failure callback for the
        // same fetch is harmless.
        if (fetchProfileDialog != null) fetchProfileDialog.dismissWithAnimation();
        fetchProfileDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fbManager.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.activity_profile_choose_picture));
        menu.add(getString(R.string.common_library));
        menu.add(getString(R.string.common_camera));

        // Delete is offered only while the photo view is visible.
        if (this.existProfilePhoto()) menu.add(getString(R.string.common_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items were added without ids, so they are matched by title and the three titles must
        // differ.
        if (item.getTitle().equals(getString(R.string.common_library))) {
            imagePicker.pickPictureFromGallery(this);
        } else if (item.getTitle().equals(getString(R.string.common_camera))) {
            imagePicker.pickPictureFromCamera(this);
        } else if (item.getTitle().equals(getString(R.string.common_delete))) {
            // Counts as a change only if a photo was showing; the view is then hidden and labelled
            // Upload.
            if (this.existProfilePhoto()) this.mPhotoChanged = true;

            setProfileImagePhoto(null);

            getRightItem().setEnabled(hasChanges());
        }

        return true;
    }

    @Override
    protected void initUI() {
        // Binding must come before fillUserProfile, which writes into the bound views.
        ButterKnife.bind(this);

        fillUserProfile();

        // The watchers are attached after the initial fill, so loading the stored values does not
        // trigger them.
        mFirstNameTextView.addTextChangedListener(mTextWatcher);
        mLastNameTextView.addTextChangedListener(mTextWatcher);
        mEmailTextView.addTextChangedListener(mTextWatcher);
    }

    @OnClick(R.id.layout_profile_photo)
    public void onClickedProfilePhoto(View view) {
        // Hides the soft keyboard first so it does not cover the menu.
        View currentFocusView = this.getCurrentFocus();
        if (currentFocusView != null) {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Registering, opening and then unregistering shows the menu for this click only, with no
        // long-press menu left behind.
        registerForContextMenu(view);
        openContextMenu(view);
        unregisterForContextMenu(view);
    }

    @OnClick(R.id.btn_facebook)
    public void onClickedFacebook(View view) {
        // The callbacks set in onCreate close this dialog when the import fails, has no photo, or
        // has finished writing the photo.
        fetchProfileDialog = WFDialog.showProgress(this, "");

        fbManager.importFacebookProfile();
    }

    private void fillUserProfile() {
        WFUser loggedUser = WFBaseUserManager.getInstance(this).getLoggedUser();

        // setting profile photo
        if (loggedUser.getProfileImageUrl() != null && loggedUser.getProfileImageUrl().length() > 0) {
            // The stored photo loads straight into the view, not through target, so it is not
            // marked as changed.
            mCameraTextView.setText("Edit");
            Picasso.with(this).load(loggedUser.getProfileImageUrl()).into(mPhotoImageView);
        } else {
            this.setProfileImagePhoto(null);
        }

        // setting first name, last name, email
        if (loggedUser.firstName != null) {
            mFirstNameTextView.setText(loggedUser.firstName);
        }
        if (loggedUser.lastName != null) {
            mLastNameTextView.setText(loggedUser.lastName);
        }
        if (loggedUser.email != null) {
            mEmailTextView.setText(loggedUser.email);
        }

        // setting mobile number
        if (loggedUser.phoneNumber != null) {
            String country = getResources().getConfiguration().locale.getCountry();

            // An empty locale country falls back to "US". For example, "2125551234" then parses as
            // a US number and is shown in international form as "+1 212-555-1234".
            if (country == null || country.length() == 0) country = "US";
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(loggedUser.phoneNumber, country);
                mMobileTextView.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (NumberParseException e) {
                // An unparsable number is shown as stored.
                mMobileTextView.setText(loggedUser.phoneNumber);
                e.printStackTrace();
            }
        }

        // Runs after every fill, including after a save, so freshly loaded values count as
        // unchanged and Save starts disabled.
        mPhotoChanged = false;
        getRightItem().setEnabled(false);
    }


    @Override
    protected void onRightItemClicked(View item) {
        final String firstName = mFirstNameTextView.getText().toString();
        final String lastName = mLastNameTextView.getText().toString();
        final String email = mEmailTextView.getText().toString();

        if (firstName.length() == 0 || lastName.length() == 0 || email.length() == 0) {
            WFDialog.showAlert(this, getString(R.string.activity_profile_fill_all_fields));
            return;
        }

        // Uses the platform's email pattern; a value like "ann@" is rejected here before any
        // network call.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            WFDialog.showAlert(this, getString(R.string.activity_profile_invalid_email));
            return;
        }

        // With no photo, the user can choose one, which reopens the photo menu without saving, or
        // ignore, which saves at once with an empty photo URL.
        if (!existProfilePhoto()) {

            SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText(getString(R.string.app_name))
                    .setContentText(getString(R.string.activity_profile_choose_profile_pic_tip))
                    .setCancelText(getString(R.string.activity_profile_ignore))
                    .setConfirmText(getString(R.string.activity_profile_choose))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            WFSetupProfileActivity.this.onClickedProfilePhoto(WFSetupProfileActivity.this.mPhotoImageView);
                        }
                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            WFSetupProfileActivity.this.updateProfile("");
                        }
                    });

            alertDialog.show();
            return;

        }

        WFUser loggedUser = WFBaseUserManager.getInstance(this).getLoggedUser();
        // A changed photo is uploaded first; updateProfile deletes the old S3 file once the
        // profile is saved.
        if (this.mPhotoChanged) {

            mUpdatingDialog = WFDialog.showProgress(this, getString(R.string.dialog_message_updatingprofile));

            if (existProfilePhoto()) {
                uploadProfilePhoto();
            } else {
                updateProfile("");
            }

        } else {
            // With the photo unchanged, the stored URL is sent again so the server keeps it.
            updateProfile(loggedUser.profilePhotoUrl);
        }
    }

    private void uploadProfilePhoto() {
        // The upload needs a local file. mFilePath comes from the crop result or from the imported
        // photo written to the cache.
        Assert.assertTrue(mFilePath != null );

        if (mUpdatingDialog == null) {
            mUpdatingDialog = (WFDialog) new WFDialog(this, WFDialog.PROGRESS_TYPE).setTitleText(getString(R.string.dialog_message_updatingprofile));
        }
        mUpdatingDialog.show();


        WFAmazonS3Manager.getInstance(this).uploadFile(mFilePath, new WFAmazonS3Manager.WFAmazonS3FileProcessListener() {
            @Override
            public void onCompleted(String fileUrl) {
                // A failed upload answers null: nothing is saved, and the stored photo stays.
                if (fileUrl == null) {
                    mUpdatingDialog.dismiss();
                    return;
                }
                // The new photo URL is saved only after the upload reports it.
                updateProfile(fileUrl);
            }
        });

    }

    private void updateProfile(final String uploadedPhotoUrl) {
        if (mUpdatingDialog == null) {
            mUpdatingDialog = (WFDialog) new WFDialog(this, WFDialog.PROGRESS_TYPE).setTitleText(getString(R.string.dialog_message_updatingprofile));
        }
        mUpdatingDialog.show();

        // The fields are read when the request starts, which follows the upload when a photo was
        // sent.
        final String firstName = mFirstNameTextView.getText().toString();
        final String lastName = mLastNameTextView.getText().toString();
        final String email = mEmailTextView.getText().toString();

        WFBaseUserApi.getInstance(this).updateMe(firstName, lastName, email, uploadedPhotoUrl, new Callback<WFBaseResponse>() {
            @Override
            public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> response) {
                // Dismissed before anything else, so every response closes the dialog.
                WFSetupProfileActivity.this.mUpdatingDialog.dismiss();
                if (response.isSuccessful()) {
                    WFBaseResponse updateResponse = response.body();

                    WFErrorUtils.getInstance(WFSetupProfileActivity.this).onSuccess(updateResponse);

                    WFUser loggedUser = WFBaseUserManager.getInstance(WFSetupProfileActivity.this).getLoggedUser();
                    // A replaced photo's old S3 file goes once the saved profile no longer names it.
                    if (mPhotoChanged && existProfilePhoto() && loggedUser.profilePhotoUrl != null && loggedUser.profilePhotoUrl.length() > 0) {
                        WFAmazonS3Manager.getInstance(WFSetupProfileActivity.this).deleteFile("profile/photo/", loggedUser.profilePhotoUrl, new WFAmazonS3Manager.WFAmazonS3FileProcessListener() {
                            @Override
                            public void onCompleted(String fileUrl) {
                            }
                        });
                    }
                    // These writes must follow the delete check above, which needs the old stored
                    // photo URL.
                    loggedUser.firstName = firstName;
                    loggedUser.lastName = lastName;
                    loggedUser.email = email;
                    loggedUser.profilePhotoUrl = uploadedPhotoUrl;
                    WFBaseUserManager.getInstance(WFSetupProfileActivity.this).setCurrentUser(loggedUser);

                    // Refilling resets mPhotoChanged and disables Save; the broadcast lets other
                    // listeners reload the user.
                    fillUserProfile();

                    WFBroadcastManager.getInstance(WFSetupProfileActivity.this).sendBroadcast("me_refreshed");
                } else {
                    WFErrorUtils.getInstance(WFSetupProfileActivity.this).onFail(response);
                }
            }


            @Override
            public void onFailure(Call<WFBaseResponse> call, Throwable throwable) {
                WFErrorUtils.getInstance(WFSetupProfileActivity.this).onFail(throwable);
                WFSetupProfileActivity.this.mUpdatingDialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The profile import's login result is passed on whatever the request code or result,
        // before picker results are filtered.
        fbManager.finishedCallbackManager(requestCode, resultCode, data);

        // Cancelled picks or crops fall through with no change.
        if(resultCode == Activity.RESULT_OK){
            // 100 and 101 are the gallery and camera pick requests
            if(requestCode == 100 ||
                    requestCode == 101){

                imagePicker.onActivityResult(requestCode, resultCode, data);

            } else if (requestCode == REQUEST_CROP_IMAGE) {

                // show the cropped photo
                mFilePath = data.getStringExtra("extra_cropped_image_file_path");
                mPhotoChanged = true;

                setProfileImagePhoto(BitmapFactory.decodeFile(mFilePath));

                getRightItem().setEnabled(hasChanges());
            }
        }
    }

    @Override
    public void onError(String reason) { }

    //Image Picker callback for Process Image
    @Override
    public void onProcessedImage(ChosenImage image) {
        final ChosenImage theImage = image;

        // This callback comes from ImageProcessorThread, so starting the crop activity has to move
        // to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WFSetupProfileActivity.this, WFCircularCropActivity.class);
                // The crop gets the original file path, not a processed copy.
                intent.putExtra("extra_file_path", theImage.getFilePathOriginal());
                WFSetupProfileActivity.this.startActivityForResult(intent, REQUEST_CROP_IMAGE);
            }
        });

    }

    //Image Picker callback for On Completed
    @Override
    public void onCompleted(String originalFilePath) {
        // The path is stored before processing starts; the crop result replaces it later if the
        // crop succeeds.
        mFilePath = originalFilePath;

        ImageProcessorThread processorThread = new ImageProcessorThread(mFilePath, "WYFI", true);
        // The processor reports back through onProcessedImage, which opens the crop screen.
        processorThread.setListener(this);
        processorThread.setContext(this);
        processorThread.start();
    }

    //Image Picker callback for Failed handling
    @Override
    public void onFailed(Exception e) {
        // Shows the exception message to the user.
        Toast.makeText(this, "Sorry, Failed to load image.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    protected String screenName() {
        return "Edit Profile";
    }

    private Boolean existProfilePhoto() {
        // The view's visibility is the only record of whether a photo exists; only
        // setProfileImagePhoto toggles it.
        return (this.mPhotoImageView.getVisibility() ==  View.VISIBLE ? true : false);
    }

    private void setProfileImagePhoto(Bitmap bitmap) {

        mPhotoImageView.setImageBitmap(bitmap);

        if (bitmap != null) {
            mPhotoImageView.setVisibility(View.VISIBLE);
            mCameraTextView.setText("Edit");
        } else {
           // INVISIBLE keeps the view's layout space while no photo is shown.
           mPhotoImageView.setVisibility(View.INVISIBLE);
           mCameraTextView.setText("Upload");
        }

    }

    // Picasso callback

    private com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
        // Picasso holds targets weakly, so this one is kept in a field to stay reachable until the
        // load ends.
        @Override
        public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){


            //save picture file to temp directory

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A fixed cache path, so each import overwrites the previous file; the writing
                    // runs off the UI thread.
                    mFilePath = getCacheDir().getAbsolutePath() + "/profile.temp";

                    FileOutputStream out = null;

                    try {
                        out = new FileOutputStream(mFilePath);
                        // JPEG at quality 100 keeps the imported image's detail for the upload.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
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

                    WFSetupProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fetch dialog closes only after the write is attempted, so the
                            // file exists when it succeeded, and the dialog still closes when
                            // opening the file failed.
                            WFSetupProfileActivity.this.dimissFetchProgress();
                        }
                    });

                }
            }).start();

            //Direct Set Profile Photo

            mPhotoChanged = true;
            // The photo is shown and Save re-checked right away, while the file is still being
            // written in the background.
            setProfileImagePhoto(bitmap);
            getRightItem().setEnabled(hasChanges());

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load shows Picasso's error drawable, leaves mPhotoChanged unchanged and
            // closes the fetch dialog.
            mPhotoImageView.setImageDrawable(errorDrawable);
            dimissFetchProgress();

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // With no placeholder, the current image stays while loading.
            if (placeHolderDrawable != null) {
                mPhotoImageView.setImageDrawable(placeHolderDrawable);
            }
        }
    };
}
