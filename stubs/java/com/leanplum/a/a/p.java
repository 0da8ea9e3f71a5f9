/*
 * Stand-in for the Leanplum SDK's internal view property base (obfuscated name kept, as the
 * committed q and t beside it extend it): the SDK is not served by any registry here.
 */
package com.leanplum.a.a;

import android.view.View;

import java.lang.reflect.Method;

/**
 * A view property read and written through the named getter and setter (the setter takes the given
 * type). Subclasses override the access they do differently.
 */
abstract class p {
    final String mName;
    private final String mGetterName;
    private final String mSetterName;
    private final Class<?> mType;

    p(String name, String getterName, String setterName, Class<?> type) {
        mName = name;
        mGetterName = getterName;
        mSetterName = setterName;
        mType = type;
    }

    /** The value as exported; by default the value read. */
    public Object a(Object view) {
        return b(view);
    }

    /** Reads the value from the view. */
    public Object b(Object view) {
        try {
            Method getter = view.getClass().getMethod(mGetterName);
            return getter.invoke(view);
        } catch (Exception e) {
            com.leanplum.a.q.e("Cannot read " + mName + ": " + e);
            return null;
        }
    }

    /** Writes the value to the view. */
    public void a(Object view, Object value) {
        try {
            Method setter = view.getClass().getMethod(mSetterName, mType);
            setter.invoke(view, value);
        } catch (Exception e) {
            com.leanplum.a.q.e("Cannot set " + mName + ": " + e);
        }
    }

    /** Whether the value would change the view. */
    public boolean a(View view, Object value) {
        Object current = b(view);
        return current == null ? value != null : !current.equals(value);
    }
}
