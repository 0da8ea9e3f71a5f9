/*
 * Text field that turns entered contacts into chips: each WFPhoneContactInfo token is drawn by
 * inflating the contact_token layout and showing the contact's name. Text with no matching object
 * becomes an empty contact, and the text still being typed can be read from outside through
 * getCurrentCompletionText.
 */
package com.dordavo.wyfi.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tokenautocomplete.TokenCompleteTextView;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.models.WFPhoneContactInfo;
import com.dordavo.wyfi.views.widgets.edittext.WFTokenTextView;

public class WFContactsCompletionView extends TokenCompleteTextView<WFPhoneContactInfo> {

    public WFContactsCompletionView(Context context) {
        super(context);
    }

    public WFContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WFContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(WFPhoneContactInfo contact) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false lets the layout's params resolve against it
        // without adding the view to the hierarchy.
        WFTokenTextView view = (WFTokenTextView) inflater.inflate(R.layout.contact_token, (ViewGroup)getParent(),false);
        view.setText(contact.name);
        return view;
    }

    @Override
    protected WFPhoneContactInfo defaultObject(String completionText) {

        // completionText is ignored, so every fallback token is a blank contact.
        return new WFPhoneContactInfo();
    }

    public String getCurrentCompletionText() {

        // Exposes the protected currentCompletionText to callers outside the subclass.
        return super.currentCompletionText();
    }
}
