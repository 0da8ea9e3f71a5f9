/*
 * Holds a reference to another fragment, set by setParent and returned by getParent;
 * updateActionBar does nothing here and subclasses may override it.
 */
package com.dordavo.wyfi.fragements;

import android.support.v4.app.Fragment;

public class WFBaseFragment extends Fragment {
    public Fragment mParent;

    public void WFBaseFragment(Fragment fragment) {
        mParent = fragment;
    }

    public void setParent(Fragment fragment) {
        mParent = fragment;
    }

    public Fragment getParent() {
        return mParent;
    }

    public void updateActionBar() {
    }
}
