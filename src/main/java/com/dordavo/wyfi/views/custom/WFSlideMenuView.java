/*
 * Side-drawer menu panel. The constructor inflates view_side_menu into this layout and binds it
 * with ButterKnife. After a short delay the header shows the logged user's photo and name, and it
 * is filled again on each "me_refreshed" broadcast. Items open the profile setup screen or a page
 * in WFWebViewActivity and then close the drawer, so setDrawerLayout must be called before any
 * item is clicked. Logout asks for confirmation, logs out through WFBaseUserManager, opens the
 * splash screen and finishes the host, so the context must be an Activity.
 */
package com.dordavo.wyfi.views.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.activities.home.WFWebViewActivity;
import com.dordavo.wyfi.activities.onboarding.WFSplashActivity;
import com.dordavo.wyfi.activities.profile.WFSetupProfileActivity;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.manager.WFBroadcastManager;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.views.widgets.textview.WFAutoFitTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class WFSlideMenuView extends LinearLayout {

    /**
     * Supplied by setDrawerLayout; every navigating item handler closes the drawer through it.
     */
    protected DrawerLayout mDrawerLayout;
    /**
     * Inflated menu content added as this layout's only child; ButterKnife searches for the bound
     * views inside it.
     */
    protected ViewGroup mView;

    /**
     * Bound fields are package-private so the binder in the same package can assign and clear
     * them.
     */
    @BindView(R.id.iv_profile_photo)
    CircleImageView mPhotoImageView;
    @BindView(R.id.iv_camera)
    ImageView mCameraImageView;
    @BindView(R.id.tv_name)
    WFAutoFitTextView mNameTextView;

    @OnClick(R.id.layout_setup_profile)
    void onClickProfile(View v) {

        showSetupProfileScreen();
    }

    @OnClick(R.id.tv_name)
    void onClickName(View v) {

        showSetupProfileScreen();
    }

    @OnClick(R.id.tv_logout)
    void onLogOut(View v) {

        confirmLogout();
    }

    @OnClick(R.id.tv_privacy)
    void onPrivacy(View v) {

        Intent webIntent = new Intent(getContext(), WFWebViewActivity.class);
        // Sends the upper-cased label as "title" and the page address as "url"; terms and help
        // build the same intent with their own values.
        webIntent.putExtra("title", getContext().getString(R.string.common_privacy_policy).toUpperCase());
        webIntent.putExtra("url", WFConstants.PRIVACY_POLICY_URL);
        getContext().startActivity(webIntent);
        // Gravity.LEFT closes the drawer on the left edge, the side this menu is expected to sit
        // on.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @OnClick(R.id.tv_terms)
    void onTerms(View v) {

        Intent webIntent = new Intent(getContext(), WFWebViewActivity.class);
        webIntent.putExtra("title", getContext().getString(R.string.common_terms_of_service).toUpperCase());
        webIntent.putExtra("url", WFConstants.TERMS_OF_SERVICE_URL);
        getContext().startActivity(webIntent);
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @OnClick(R.id.tv_help)
    void onHelp(View v) {

        Intent webIntent = new Intent(getContext(), WFWebViewActivity.class);
        webIntent.putExtra("title", getContext().getString(R.string.common_help).toUpperCase());
        webIntent.putExtra("url", "https://helpdesk.example/support");
        getContext().startActivity(webIntent);
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    private void confirmLogout() {

        // Confirm dismisses the dialog and then logs out; cancel only dismisses it.
        SweetAlertDialog alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getContext().getString(R.string.app_name))
                .setContentText(getContext().getString(R.string.activity_settings_logout))
                .setCancelText(getContext().getString(R.string.common_cancel))
                .setConfirmText(getContext().getString(R.string.activity_settings_signout))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        // Dismissing first keeps the dialog from still being shown when logout
                        // finishes the activity it belongs to.
                        sweetAlertDialog.dismiss();
                        logout();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        sweetAlertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    private void logout() {

        WFBaseUserManager.getInstance(getContext()).logout(false);

        // The splash screen is started with a flag marking a logout start, then the host is
        // finished; the cast throws if the context is not an Activity.
        Intent intent = new Intent(getContext(), WFSplashActivity.class);
        intent.putExtra("start_from_logout", true);
        getContext().startActivity(intent);
        ((Activity) getContext()).finish();
    }

    public WFSlideMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Inflated with no parent, so the layout params come from the LayoutParams below instead
        // of the XML root.
        mView = (ViewGroup) View.inflate(context, R.layout.view_side_menu, null);

        // LinearLayout params with MATCH_PARENT and weight 1 let the content fill the whole panel.
        ViewGroup.LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        addView(mView, param);

        initUI();
    }

    protected void initUI() {

        ButterKnife.bind(this, mView);

        // The Handler posts to the looper of the constructing thread; the first fill and the
        // receiver registration wait 100 ms, so until then the header shows its layout defaults.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                fillUserProfile();

                // The receiver is registered against the host Activity, which again needs the
                // context to be one.
                WFBroadcastManager.getInstance(getContext())
                        .receiveBroadcast((Activity) getContext(),
                                "me_refreshed",
                                new WFBroadcastManager.WFBroadcastReceiver() {
                                    @Override
                                    public void onReceive(Intent intent) {

                                        fillUserProfile();
                                    }
                                });
            }
        }, 100);
    }

    protected void fillUserProfile() {

        WFUser loggedUser = WFBaseUserManager.getInstance(getContext()).getLoggedUser();

        // With no logged user the header keeps whatever it showed before.
        if (loggedUser != null) {

            if (loggedUser.getProfileImageUrl() != null) {

                // Picasso loads asynchronously; only onError changes the views, putting the camera
                // icon back in place of the photo.
                Picasso.with(getContext())
                        .load(loggedUser.getProfileImageUrl())
                        .into(mPhotoImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {

                                mCameraImageView.setVisibility(View.VISIBLE);
                                mPhotoImageView.setVisibility(View.INVISIBLE);
                            }
                        });


                // Runs before the load completes: the photo is shown right away and onError may
                // swap it back later.
                mCameraImageView.setVisibility(View.INVISIBLE);
                mPhotoImageView.setVisibility(View.VISIBLE);
            } else {

                mCameraImageView.setVisibility(View.VISIBLE);
                mPhotoImageView.setVisibility(View.INVISIBLE);
            }

            // A name of only spaces, such as "  ", trims to length 0 and shows the setup-profile
            // prompt instead; getFullName must not return null here.
            if (loggedUser.getFullName().trim().length() > 0) {

                mNameTextView.setText(loggedUser.getFullName().toUpperCase());
            } else {

                mNameTextView.setText(getContext().getString(R.string.menu_side_setup_profile).toUpperCase());
            }
        }

    }

    private void showSetupProfileScreen() {

        Intent intent = new Intent(getContext(), WFSetupProfileActivity.class);

        getContext().startActivity(intent);
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Call this before the user can click any menu item.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {

        mDrawerLayout = drawerLayout;
    }
}
