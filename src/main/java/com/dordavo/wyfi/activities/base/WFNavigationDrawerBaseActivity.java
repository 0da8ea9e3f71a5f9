/*
 * Hosts a screen's content inside a navigation drawer and keeps the action bar's drawer toggle in
 * step with it. The setContentView overloads inflate a drawer layout, put the screen's view into
 * its container and install the result. initUI then finds the drawer, attaches a toggle as its
 * listener and refreshes the user profile each time the drawer opens. The option, post-create and
 * configuration callbacks forward to that toggle. Each of them skips the toggle when the layout
 * had no drawer.
 */
package com.dordavo.wyfi.activities.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.views.custom.WFSlideMenuView;

public class WFNavigationDrawerBaseActivity extends WFActionBarBaseActivity {
    public DrawerLayout mDrawerLayout;
    public WFSlideMenuView mDrawerView;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates with no parent, so the content view gets no layout params from a parent before it
     * is wrapped.
     */
    public void setContentView(int layoutResID, int drawerLayoutResID) {
        View contentView = View.inflate(this, layoutResID, null);
        setContentView(contentView, drawerLayoutResID);
    }

    public void setContentView(View view, int drawerLayoutResID) {
        setContentView(view, drawerLayoutResID, null);
    }

    /**
     * The drawer layout must contain a ViewGroup with id vg_container. If it does not,
     * findViewById returns null and addView throws a NullPointerException.
     */
    public void setContentView(View view, int drawerLayoutResID,
                               ViewGroup.LayoutParams params) {
        View drawerContentView = View.inflate(this, drawerLayoutResID, null);
        ViewGroup vgContainer = (ViewGroup) drawerContentView
                .findViewById(R.id.vg_container);
        vgContainer.addView(view);
        super.setContentView(drawerContentView, params);

    }

    @Override
    protected void initUI() {
        // A layout without drawer_layout leaves mDrawerToggle null, and the callbacks below check
        // for that.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            // Passes 0 for both the open and close description string resources.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {

                /**
                 * Called when a drawer has settled in a completely closed
                 * state.
                 */
                @Override
                public void onDrawerClosed(View view) {
                    mDrawerLayout.closeDrawer(mDrawerView);

                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                @Override
                public void onDrawerOpened(View drawerView) {
                    mDrawerLayout.openDrawer(mDrawerView);
                    // Runs on every settle into the open state, so the profile is fetched again
                    // each time the user opens the menu.
                    WFBaseUserManager.getInstance(WFNavigationDrawerBaseActivity.this).refreshUserProfile();

                }
            };

            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // The left_drawer view must be a WFSlideMenuView, or the cast throws. It is handed the
            // drawer layout.
            mDrawerView = (WFSlideMenuView) findViewById(R.id.left_drawer);
            mDrawerView.setDrawerLayout(mDrawerLayout);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Lets the toggle update its indicator after rotation or other configuration changes.
            mDrawerToggle.onConfigurationChanged(newConfig);

        }
    }

}
