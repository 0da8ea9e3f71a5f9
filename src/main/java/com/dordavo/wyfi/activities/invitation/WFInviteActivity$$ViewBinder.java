/*
 * Binds the invite screen's views and click handlers onto a WFInviteActivity, and later releases
 * them. bind creates an InnerUnbinder whose constructor finds each required view by id in source,
 * stores it in the target's field, and attaches debounced click listeners to the next and
 * unlock-contacts buttons. unbind reverses that work. It must run at most once per binding,
 * because a second call finds target already cleared and throws.
 */
package com.dordavo.wyfi.activities.invitation;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.views.custom.WFContactsCompletionView;
import com.dordavo.wyfi.views.widgets.button.WFButton;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WFInviteActivity$$ViewBinder<T extends WFInviteActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Every lookup happens in the InnerUnbinder constructor, so the returned object is both
        // the result of binding and the handle for undoing it.
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends WFInviteActivity> implements Unbinder {
        protected T target;

        /**
         * Kept only so unbind can detach the click listener; the typed field on the target is
         * cleared separately.
         */
        private View nextButtonView;
        private View unlockContactsButtonView;

        /**
         * The quoted descriptions name the field, and method, for the error raised when an id is
         * not found in source.
         */
        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.alphabetList = finder.findRequiredViewAsType(source, R.id.alphabetLayout,
                    "field 'alphabetList'",
                    LinearLayout.class);
            target.searchView = finder.findRequiredViewAsType(source, R.id.contactSearchView,
                    "field 'searchView'",
                    WFContactsCompletionView.class);
            // Fetched once as a plain View, so the same instance is cast into the field,
            // remembered for unbind and given the click listener.
            View view = finder.findRequiredView(source, R.id.btnNext,
                    "field 'nextButton' and method 'onClickNext'");
            target.nextButton = finder.castView(view, R.id.btnNext,
                    "field 'nextButton'");
            nextButtonView = view;
            // The debouncing base class filters rapid repeat taps before forwarding the click to
            // the activity's handler.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClickNext(clickedView);
                }
            });

            target.contactsListView = finder.findRequiredViewAsType(source, R.id.contactListView,
                    "field 'contactsListView'",
                    StickyListHeadersListView.class);
            target.mBlurLayout = finder.findRequiredViewAsType(source, R.id.blurLayout,
                    "field 'mBlurLayout'",
                    FrameLayout.class);
            target.mBlurImageView = finder.findRequiredViewAsType(source, R.id.blurImageView,
                    "field 'mBlurImageView'",
                    ImageView.class);

            view = finder.findRequiredView(source, R.id.btnUnlockContacts,
                    "field 'unlockContactsButton' and method 'onClickUnlockContacts'");
            target.unlockContactsButton = finder.castView(view, R.id.btnUnlockContacts,
                    "field 'unlockContactsButton'");
            unlockContactsButtonView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClickUnlockContacts(clickedView);
                }
            });
            target.emptyView = finder.findRequiredViewAsType(source, R.id.emptyElement,
                    "field 'emptyView'",
                    WFTextView.class);
        }

        @Override
        public void unbind() {
            // target doubles as the "bound" flag: it is set in the constructor and nulled last
            // here.
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            target.alphabetList = null;
            target.searchView = null;
            target.nextButton = null;
            target.contactsListView = null;
            target.mBlurLayout = null;
            target.mBlurImageView = null;
            target.unlockContactsButton = null;
            target.emptyView = null;

            // The listeners are detached because each anonymous listener keeps a reference to the
            // activity.
            nextButtonView.setOnClickListener(null);
            nextButtonView = null;
            unlockContactsButtonView.setOnClickListener(null);
            unlockContactsButtonView = null;

            this.target = null;
        }
    }
}
