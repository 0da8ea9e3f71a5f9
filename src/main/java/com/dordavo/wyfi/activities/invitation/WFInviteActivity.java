/*
 * Lets the user pick phone contacts and invite them to a network, either as existing app users or
 * by SMS. Once the contacts permission is granted, refreshContacts starts a chain:
 * GetContactsAsyncTask reads one page of raw contacts in the background with getContacts,
 * onPostExecute filters and shows them, and checkContacts asks the server which new numbers belong
 * to users before starting the next page. The chain ends when a page reads no rows or a request
 * fails. The selection is kept in selectedContacts and mirrored as tokens in searchView, and
 * onSelectionChanged keeps the select-all menu and the next button in step. inviteSelectedContacts
 * sends the invite request, then opens an SMS app for non-users and finally a success screen whose
 * return finishes this activity.
 */
package com.dordavo.wyfi.activities.invitation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.tokenautocomplete.TokenCompleteTextView;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.helper.WFDialog;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.manager.WFDeepLinkManager;
import com.dordavo.wyfi.models.NetworkObject;
import com.dordavo.wyfi.models.WFPhoneContactInfo;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.network.api.WFInvitationApi;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.network.response.WFSearchUserApiResponse;
import com.dordavo.wyfi.utils.FontUtil;
import com.dordavo.wyfi.utils.WFContactsUtil;
import com.dordavo.wyfi.utils.WFUtils;
import com.dordavo.wyfi.views.adapters.WFPhoneContactsListAdapter;
import com.dordavo.wyfi.views.custom.WFContactsCompletionView;
import com.dordavo.wyfi.views.widgets.button.WFButton;
import com.dordavo.wyfi.views.widgets.textview.WFAutoResizeTextView;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WFInviteActivity extends WFActionBarBaseActivity implements WFPhoneContactsListAdapter.ALPhoneContactsListSelectionChangeListener, TokenCompleteTextView.TokenListener<WFPhoneContactInfo> {
    /**
     * Request codes matched in onActivityResult to tell the SMS app's result from the success
     * screen's.
     */
    private final int CODE_SMS_ACTIVITY = 1;
    private final int CODE_INVITE_SUCCESS_ACTIVITY = 2;

    @BindView(R.id.alphabetLayout)
    LinearLayout alphabetList;

    @BindView(R.id.contactSearchView)
    WFContactsCompletionView searchView;

    @BindView(R.id.btnNext)
    WFButton nextButton;

    @BindView(R.id.contactListView)
    StickyListHeadersListView contactsListView;

    @BindView(R.id.blurLayout)
    FrameLayout mBlurLayout;

    @BindView(R.id.blurImageView)
    ImageView mBlurImageView;

    @BindView(R.id.btnUnlockContacts)
    WFButton unlockContactsButton;

    @BindView(R.id.emptyElement)
    WFTextView emptyView;

    /**
     * Number of raw-contact rows already consumed by earlier pages, skipped rows included; it is
     * the OFFSET of the next query.
     */
    private int mReadContactOffset;
    /**
     * Contact ids already listed; add returns false for a repeat, which keeps that contact out of
     * arrContacts a second time.
     */
    private HashSet<Integer> mReadContactIds = new HashSet<>();

    /**
     * Rows asked for per page; a page that reads 0 rows ends loading.
     */
    private final int LIMIT_PER_PAGE = 80;
    /**
     * Appended to on the background thread under its own lock, and kept in load order;
     * filterContacts sorts only the shown list.
     */
    private ArrayList<WFPhoneContactInfo> arrContacts = new ArrayList<>();
    /**
     * Contacts currently shown, rebuilt by filterContacts; select-all, deselect-all and the
     * invitable count work on this list only.
     */
    private ArrayList<WFPhoneContactInfo> filteredContacts = new ArrayList<>();
    /**
     * Checked contacts across all filters, in order of selection; inviteSelectedContacts sends
     * exactly these.
     */
    private ArrayList<WFPhoneContactInfo> selectedContacts = new ArrayList<>();
    /**
     * Parallel lists: firstChars[i] is a first character in the sorted shown list, and
     * firstCharPositions[i] is the list position where its run starts.
     */
    private ArrayList<String> firstChars = new ArrayList<>();
    private ArrayList<Integer> firstCharPositions = new ArrayList<>();
    /**
     * Cursor of the page being read, kept in a field so onDestroy can close it if the activity
     * ends mid-read.
     */
    private Cursor rawContacts;
    private WFPhoneContactsListAdapter contactsAdapter;
    /**
     * Optional network id from the launching intent, passed as is to the invite request; it stays
     * null when absent.
     */
    private String networkId = null;
    /**
     * Loading dialog shared by all loading steps; null means none is showing, so each step that
     * dismisses it also clears the field.
     */
    private WFDialog mProgressDialog = null;


    @Override
    protected String screenName() {
        return "Invite Start";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.activity_invite_title), getString(R.string.menu_select_all));
        setContentView(R.layout.activity_invite);

        WFUtils.hideKeyboardFromActivity(this);

        if (getIntent().hasExtra("networkId")) {
            networkId = getIntent().getStringExtra("networkId");
        }
    }

    @Override
    protected void initUI() {
        // Binding must come first, because every view field used below is null until then.
        ButterKnife.bind(this);

        alphabetList.setOnTouchListener(sideTouchListener);
        searchView.setTokenListener(this);
        searchView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        searchView.setPrefix(" ");
        searchView.setHint("Search Contacts");
        searchView.setMaxLines(4);
        searchView.addTextChangedListener(mTextWatcher);

        contactsAdapter = new WFPhoneContactsListAdapter(this);
        contactsListView.setAdapter(contactsAdapter);
        contactsAdapter.setSelectionChangeListener(this);

        // Select-all starts hidden and disabled; filterContacts shows it, enabled once some shown
        // contact is invitable.
        getRightItem().setVisibility(View.GONE);
        getRightItem().setEnabled(false);

        setupHideKeyboardListener();

        // Without the permission, the list is replaced by a blurred placeholder with an unlock
        // button; with it, the placeholder is hidden and the first page loads.
        checkRuntimePermission(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0,
                new WFRuntimePermissionCallback() {
                    @Override
                    public void onFinished(boolean isGranted) {
                        if (isGranted) {
                            mBlurLayout.setVisibility(View.GONE);
                            refreshContacts();
                            WFUtils.hideKeyboardFromActivity(WFInviteActivity.this);
                        } else {
                            showUnlockContactsLayout();
                        }
                    }
                });
    }

    @OnClick(R.id.btnNext)
    public void onClickNext(View view) {
        inviteSelectedContacts();
    }

    @OnClick(R.id.btnUnlockContacts)
    public void onClickUnlockContacts(View view) {
        // On a grant, mBlurLayout is hidden later, in onPostExecute, once a page of contacts has
        // arrived.
        getRuntimePermission(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0,
                new WFRuntimePermissionCallback() {
                    @Override
                    public void onFinished(boolean isGranted) {
                        if (isGranted) {
                            refreshContacts();
                        } else {
                            Toast.makeText(WFInviteActivity.this, "Permission was not granted.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setupHideKeyboardListener() {
        // Any touch on the list drops focus from the search field and hides the keyboard;
        // returning false leaves the event to the list, so scrolling and item taps still work.
        contactsListView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                searchView.clearFocus();
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                }
        );
    }

    /**
     * Placeholder rows under a blur stand in for the real list, and typing in the search field is
     * turned off.
     */
    private void showUnlockContactsLayout() {
        showAlphabeticLayout();

        contactsAdapter.setDummyData();
        searchView.setInputType(InputType.TYPE_NULL);
        searchView.setFocusableInTouchMode(false);

        final LinearLayout layoutListView = (LinearLayout) findViewById(R.id.layoutListView);
        ViewTreeObserver vto = layoutListView.getViewTreeObserver();
        // The capture waits for a layout pass because the list has no size before one; the
        // listener removes itself so the blur is taken only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                layoutListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Blurry.with(WFInviteActivity.this).radius(25).sampling(1).color(ContextCompat.getColor(WFInviteActivity.this, R.color.transparent_white_4)).async().capture(layoutListView).into(mBlurImageView);
            }
        });
    }

    /**
     * Builds the side index: one label per letter of WFConstants.ALPHABET, each tagged with the
     * list position to jump to. A letter with no contacts reuses the previous letter's position,
     * or 0 before any match. For example, with firstChars [A, C] at positions [0, 5], A and B jump
     * to 0, and C, D and later letters jump to 5.
     */
    private void showAlphabeticLayout() {
        int index = 0;

        Integer prevPosition = 0;
        ArrayList<Pair<String, Integer>> firstLetters = new ArrayList<>();
        ArrayList<Pair<String, Integer>> letters = new ArrayList<>();

        for (String alphabet : WFConstants.ALPHABET) {
            if (firstChars.contains(alphabet)) {
                // firstChars also holds characters outside the alphabet (digits, signs, lowercase).
                index = firstChars.indexOf(alphabet);
                letters.add(new Pair<>(alphabet, firstCharPositions.get(index)));
                prevPosition = firstCharPositions.get(index);
                index++;
            } else {
                letters.add(new Pair<>(alphabet, prevPosition));
            }
        }

        firstLetters.clear();
        firstLetters.addAll(letters);

        // Old labels are removed first, since this runs again after every filter.
        alphabetList.removeAllViews();

        for (Pair<String, Integer> s : firstLetters) {
            WFAutoResizeTextView textView = new WFAutoResizeTextView(this);
            textView.setTextSize(getResources().getDimension(R.dimen.font_size_max));
            textView.setTypeface(FontUtil.getFont(getString(R.string.font_lato_regular), this));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            spaceParams.weight = 1;
            spaceParams.gravity = Gravity.CENTER;
            textView.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
            textView.setText(s.first);
            // sideTouchListener reads the tag back as the jump target.
            textView.setTag(s.second);
            alphabetList.addView(textView, spaceParams);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getContacts may still hold an open cursor when the activity is destroyed.
        if (rawContacts != null && !rawContacts.isClosed()) {
            rawContacts.close();
        }
    }

    @Override
    protected void onRightItemClicked(View view) {

        WFTextView rightItem = (WFTextView) view;

        // The current label decides the action: select-all turns into deselect-all, and the
        // reverse.
        if (rightItem.getText().toString().equals(getString(R.string.menu_select_all))) {
            setText4RightItem(getString(R.string.menu_deselect_all));
            selectAll();
        } else {
            setText4RightItem(getString(R.string.menu_select_all));
            deselectAll();
        }
    }

    public void refreshContacts() {
        // A dialog is shown only if none is already open, so repeated calls don't stack dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = WFDialog.showProgress(this, getString(R.string.dialog_message_loading));
        }

        // execute returns at once, so clearing the adapter below runs on the UI thread before
        // onPostExecute can hand it the first page.
        new GetContactsAsyncTask().execute();
        contactsAdapter.setContactsList(null);

        // Re-enables the typing that showUnlockContactsLayout turned off.
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchView.setFocusableInTouchMode(true);
        searchView.setMaxLines(4);
    }

    /**
     * Runs on the background thread. It reads the next page of raw contacts and adds each one that
     * has a phone number and an unseen id to arrContacts. It returns arrContacts' size from before
     * the page, which is where this page's contacts begin, or -1 if the page had no rows. For
     * example, a first page of 80 rows with 60 usable contacts returns 0 and sets
     * mReadContactOffset to 80; the next call then returns 60.
     */
    public int getContacts() {

        int offset = arrContacts.size();
        String[] projection = {ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, ContactsContract.RawContacts.DELETED};

        // The sort-order argument also carries LIMIT and OFFSET, so each query returns one page
        // ordered by display name, with deleted raw contacts excluded.
        rawContacts = getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                projection,
                ContactsContract.RawContacts.DELETED + " = 0",
                null,
                String.format(Locale.US, "%s LIMIT %d OFFSET %d", ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, LIMIT_PER_PAGE, mReadContactOffset));

        int contactIdColumnIndex = rawContacts.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
        int displayNameColumnIndex = rawContacts.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY);
        int deletedColumnIndex = rawContacts.getColumnIndex(ContactsContract.RawContacts.DELETED);

        int readContactCount = 0;

        while (true) {

            try {
                if (!rawContacts.moveToNext()) {
                    break;
                }

                // Counted before any check, so skipped, duplicate or unparsable rows still advance
                // the offset and are not read again.
                readContactCount++;

                int contactId = rawContacts.getInt(contactIdColumnIndex);
                boolean isDeleted = (rawContacts.getInt(deletedColumnIndex) == 1);
                // The phone lookup comes before the checks, so rows without a number are dropped
                // before any photo is read.
                String phone = WFContactsUtil.getPhoneNumber(this, contactId);
                // A contact kept in several accounts has a raw contact for each; it is listed once.
                if (!isDeleted && !WFUtils.isEmptyOrWhiteString(phone) && mReadContactIds.add(contactId)) {
                    WFPhoneContactInfo contactInfo = new WFPhoneContactInfo();
                    contactInfo.contactId = contactId;
                    contactInfo.name = rawContacts.getString(displayNameColumnIndex);
                    contactInfo.email = "";

                    contactInfo.photo = WFContactsUtil.getPhoto(this, contactId);
                    contactInfo.address = "";
                    // Only the first ";"-separated part of the phone string is kept.
                    contactInfo.strPhoneNumber = phone.split(";")[0];

                    // A number without a country code is read as belonging to the device locale's
                    // country.
                    contactInfo.phoneNumber = PhoneNumberUtil.getInstance().parse(phone.split(";")[0], getResources().getConfiguration().locale.getCountry());
                    contactInfo.isChecked = false;

                    synchronized (arrContacts) {
                        arrContacts.add(contactInfo);
                    }
                }
            } catch (NumberParseException e) {
                // An unparsable number skips only this row; the row still counts, because the
                // count was raised earlier.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                if (rawContacts != null && !rawContacts.isClosed()) {
                    continue;
                } else {
                    return -1;
                }
            }
        }

        rawContacts.close();

        mReadContactOffset += readContactCount;

        // Zero rows means the end of the contacts, and -1 stops the page chain in onPostExecute.
        return readContactCount == 0 ? -1 : offset;
    }

    /**
     * Called on the UI thread after a page is shown, with the page's start offset in arrContacts.
     * If the page added nothing, offset equals the size, so the dialog is dismissed and the next
     * page is read at once. Otherwise only the page's numbers go to the user search, and matches
     * mark contacts as existing users before the list is refiltered and the next page requested.
     */
    private void checkContacts(int offset) {

        if (offset == arrContacts.size()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismissWithAnimation();
                mProgressDialog = null;
            }
            new GetContactsAsyncTask().execute();
            return;
        }

        final ArrayList<String> allPhoneNumbers = new ArrayList<>();
        final ArrayList<String> phoneNumbers = new ArrayList<>();
        // allPhoneNumbers follows arrContacts index for index, so a number found in it gives the
        // position of its contact. For example, with offset 60 and 70 contacts, 10 numbers are
        // sent, but a returned number can match any of the 70.
        for (int i = 0; i < arrContacts.size(); i++) {
            WFPhoneContactInfo info = arrContacts.get(i);
            String formattedPhoneNumber = PhoneNumberUtil.getInstance().format(info.phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            allPhoneNumbers.add(formattedPhoneNumber);
            if (i >= offset) {
                phoneNumbers.add(formattedPhoneNumber);
            }
        }

        WFInvitationApi.getInstance(this).searchUsers(phoneNumbers, new Callback<WFSearchUserApiResponse>() {
            @Override
            public void onResponse(Call<WFSearchUserApiResponse> call, Response<WFSearchUserApiResponse> responseParam) {
                if (responseParam.isSuccessful()) {
                    WFSearchUserApiResponse response = responseParam.body();
                    WFErrorUtils.getInstance(WFInviteActivity.this).onSuccess(response);
                    // The server's numbers are compared as exact strings with the E.164 forms
                    // built above; a number in any other format finds no contact.
                    for (WFUser user : response.data) {
                        int index = allPhoneNumbers.indexOf(user.phoneNumber);
                        if (index != -1) {
                            arrContacts.get(index).setUserId(user.userId);
                        }
                    }

                    // Refiltering recounts the invitable contacts now that some have user ids.
                    filterContacts();

                    if (mProgressDialog != null) {
                        mProgressDialog.dismissWithAnimation();
                        mProgressDialog = null;
                    }

                    // The next page is requested only after this answer, so server searches never
                    // overlap.
                    if (phoneNumbers.size() > 0) {
                        new GetContactsAsyncTask().execute();
                    }
                } else {
                    // A failed search ends loading, and no further page is requested.
                    WFErrorUtils.getInstance(WFInviteActivity.this).onFail(responseParam);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismissWithAnimation();
                        mProgressDialog = null;
                    }
                }
            }

            @Override
            public void onFailure(Call<WFSearchUserApiResponse> call, Throwable t) {
                WFErrorUtils.getInstance(WFInviteActivity.this).onFail(t);
                if (mProgressDialog != null) {
                    mProgressDialog.dismissWithAnimation();
                    mProgressDialog = null;
                }
            }
        });
    }

    private String mKeyword = "";
    /**
     * Refilters only when the typed keyword changes. getCurrentCompletionText gives the text being
     * completed, not the tokens, so adding or removing a token alone does not refilter.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String keyword = searchView.getCurrentCompletionText().toLowerCase();

            if (mKeyword == null || !mKeyword.equals(keyword)) {
                mKeyword = keyword;

                filterContacts();
            }
        }
    };

    /**
     * Rebuilds filteredContacts as a new list, sorted by name, and hands it to the adapter. A
     * contact is kept if its name or email (lowercased), or its E.164 number, contains the
     * keyword; an empty keyword keeps everyone.
     */
    private void filterContacts() {

        // Read again here because this method also runs from the page chain, not only from the
        // text watcher.
        mKeyword = searchView.getCurrentCompletionText().toLowerCase();

        filteredContacts = new ArrayList<>();

        synchronized (arrContacts) {
            for (WFPhoneContactInfo s : arrContacts) {
                String formattedPhoneNumber = PhoneNumberUtil.getInstance().format(s.phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                if (s.name.toLowerCase().contains(mKeyword) || s.email.toLowerCase().contains(mKeyword) || formattedPhoneNumber.contains(mKeyword)) {
                    filteredContacts.add(s);
                }
            }
        }

        // Only the shown list is sorted: arrContacts keeps its load order, so a page's contacts
        // stay at the end, from the offset checkContacts looks them up at.
        Collections.sort(filteredContacts, new Comparator<WFPhoneContactInfo>() {
            @Override
            public int compare(WFPhoneContactInfo contact1, WFPhoneContactInfo contact2) {

                // String.compareTo orders by character code, so capitals sort before lowercase:
                // "Zoe" comes before "adam".
                return contact1.name.compareTo(contact2.name);
            }
        });

        ArrayList<Pair<String, Integer>> firstLetters = new ArrayList<>();
        firstChars = new ArrayList<>();
        firstCharPositions = new ArrayList<>();

        // Records one entry per run of equal first characters in the sorted list. For example, the
        // names Ann, Bea, Bob and Cy give firstChars [A, B, C] and positions [0, 1, 3].
        String prev = "";
        for (WFPhoneContactInfo s : filteredContacts) {
            // substring(0, 1) needs every name to have at least one character.
            if (prev.compareTo(s.name.substring(0, 1)) != 0) {
                firstLetters.add(new Pair<>(s.name.substring(0, 1), filteredContacts.indexOf(s)));
                firstChars.add(s.name.substring(0, 1));
                firstCharPositions.add(filteredContacts.indexOf(s));
            }
            prev = s.name.substring(0, 1);
        }

        showAlphabeticLayout();

        Log.v("Invite", "contacts adapter notify changed~~~" + mKeyword + "~~~");

        contactsAdapter.setContactsList(filteredContacts);

        getRightItem().setVisibility(View.VISIBLE);
        // Select-all stays visible but disabled when every shown contact is already a user.
        getRightItem().setEnabled(getInvitableContactCount() > 0);

        // firstLetters is empty exactly when no contact is shown, so it serves as the empty check.
        if (firstLetters.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (mKeyword.length() > 0) {
                emptyView.setText("No contacts match \"" + mKeyword + "\"");
            } else {
                emptyView.setText("No contacts to show!");
            }
        }
    }

    /**
     * Counts shown contacts without a user id, meaning numbers the user search did not match; only
     * these can be picked by selectAll.
     */
    public int getInvitableContactCount() {
        int res = 0;
        for (WFPhoneContactInfo s : filteredContacts) {
            if (WFUtils.isEmptyOrWhiteString(s.getUserId())) {
                res++;
            }
        }

        return res;
    }

    /**
     * Compares raw screen coordinates with the view's position on screen; the bounds are strict,
     * so a point exactly on an edge counts as outside.
     */
    public static boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        // point is inside view bounds
        return ((x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight())));
    }

    /**
     * Touching or dragging over the letter strip highlights the letter under the finger, clears
     * the others, and scrolls the list to that letter's tagged position. The scroll is posted to
     * the list's queue rather than run inside the touch event. Every event returns true, so the
     * strip consumes all its touches.
     */
    public View.OnTouchListener sideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (isPointInsideView(event.getRawX(), event.getRawY(), alphabetList)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    for (int i = 0; i < alphabetList.getChildCount(); i++) {
                        View child = alphabetList.getChildAt(i);
                        if (child instanceof WFAutoResizeTextView
                                && isPointInsideView(event.getRawX(), event.getRawY(), child)) {
                            final Integer tag = (Integer) child.getTag();
                            if (tag == -1) {
                                return true;
                            }
                            contactsListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    contactsListView.setSelection(tag);
                                }
                            });
                            child.setBackgroundColor(ContextCompat.getColor(WFInviteActivity.this, R.color.transparent_shark));
                        } else {
                            child.setBackgroundColor(ContextCompat.getColor(WFInviteActivity.this, R.color.transparent));
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * null means "just recompute". The menu shows "deselect all" only when the count of shown
     * selected contacts equals the invitable count; for example, 3 invitable and 3 selected.
     */
    @Override
    public void onSelectionChanged(WFPhoneContactInfo newSelection) {

        if (newSelection != null) {
            if (newSelection.isChecked) {
                selectedContacts.add(newSelection);
                searchView.addObject(newSelection);
            } else {
                selectedContacts.remove(newSelection);
                searchView.removeObject(newSelection);
            }
        }

        // Selected contacts hidden by the search are left out of the count.
        ArrayList<WFPhoneContactInfo> shownSelection = new ArrayList<>(selectedContacts);
        shownSelection.retainAll(filteredContacts);
        updateMenuAs(shownSelection.size() != getInvitableContactCount());
        // The next button counts every selected contact, including those hidden by the search.
        nextButton.setEnabled(selectedContacts.size() > 0);
    }

    private void updateMenuAs(boolean selectAllVisible) {
        setText4RightItem(selectAllVisible ? getString(R.string.menu_select_all) : getString(R.string.menu_deselect_all));
    }

    /**
     * Selects only invitable contacts in the current filtered view. Contacts hidden by the search
     * are not selected, and those already selected stay so.
     */
    private void selectAll() {
        for (WFPhoneContactInfo s : filteredContacts) {
            // Contacts that are already users, or already checked, are skipped, so none is added
            // twice to selectedContacts.
            if (WFUtils.isEmptyOrWhiteString(s.getUserId()) && !s.isChecked) {
                s.isChecked = true;
                selectedContacts.add(s);
                searchView.addObject(s);
            }
        }

        // The adapter is refreshed because the checked flags changed on the objects it shows.
        contactsAdapter.notifyDataSetChanged();

        onSelectionChanged(null);
    }

    /**
     * Unchecks every shown contact, removes its token and drops it from the selection. Contacts
     * hidden by the search keep theirs.
     */
    private void deselectAll() {
        selectedContacts.removeAll(filteredContacts);
        for (WFPhoneContactInfo s : filteredContacts) {
            s.isChecked = false;
            searchView.removeObject(s);
        }

        contactsAdapter.notifyDataSetChanged();
        onSelectionChanged(null);
    }

    /**
     * Splits the selection: contacts matched to users are invited by user id, and the rest by
     * E.164 number. After a successful request, numbers lead to an SMS draft and then to the
     * success screen; with only users, the success screen opens directly.
     */
    private void inviteSelectedContacts() {

        // The network comes from the launching intent and is used only to build the SMS link.
        final NetworkObject network = getIntent().getParcelableExtra("network");

        ArrayList<String> friends = new ArrayList<>();
        final ArrayList<String> phoneNumbers = new ArrayList<>();

        for (WFPhoneContactInfo friend : selectedContacts) {

            if (WFUtils.isEmptyOrWhiteString(friend.getUserId())) {

                String formattedPhoneNumber = PhoneNumberUtil.getInstance().format(friend.phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

                phoneNumbers.add(formattedPhoneNumber);
            } else {
                friends.add(friend.getUserId());
            }
        }

        final WFDialog dialog = WFDialog.showProgress(this, "");

        WFBaseUserManager.getInstance(this).invitesSent(networkId, friends, phoneNumbers, new Callback<WFBaseResponse>() {
            @Override
            public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> response) {
                if (response.isSuccessful()) {

                    if (phoneNumbers.size()>0) {
                        // The link is built on a worker thread, off the UI thread; sendSMS then
                        // moves back to the UI thread to start the SMS app.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String inviteLink = WFDeepLinkManager.getInstance(WFInviteActivity.this).generateInvitationLink(network);

                                dialog.dismiss();

                                sendSMS(inviteLink, phoneNumbers);
                            }
                        }).start();
                    } else {
                        dialog.dismiss();

                        Intent intent = new Intent(WFInviteActivity.this, WFInviteSuccessActivity.class);
                        startActivityForResult(intent, CODE_INVITE_SUCCESS_ACTIVITY);
                    }

                    Log.v("Invite", "InvitesSent endpoint is called successfully!");
                } else {
                    dialog.dismiss();

                    WFErrorUtils.getInstance(WFInviteActivity.this).onFail(response);

                    Log.v("Invite", "InvitesSent endpoint error!");
                }
            }

            @Override
            public void onFailure(Call<WFBaseResponse> call, Throwable t) {
                dialog.dismiss();

                WFErrorUtils.getInstance(WFInviteActivity.this).onFail(t);

                Log.v("Invite", "InvitesSent endpoint error!");
            }
        });
    }

    private void sendSMS(final String shortURL, final ArrayList<String> phoneNumbers) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strPhoneNumbers = "";
                // Each number is followed by a comma, so the numbers n1 and n2 give "n1,n2,".
                for (String phoneNumber : phoneNumbers) {
                    strPhoneNumbers += phoneNumber + ",";
                }

                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", strPhoneNumbers, null));
                intent.putExtra("sms_body", WFConstants.lpInvitationMessage + "\n" + shortURL);
                // The SMS app's result comes back to onActivityResult under CODE_SMS_ACTIVITY.
                intent.putExtra("exit_on_sent", true);
                startActivityForResult(intent, CODE_SMS_ACTIVITY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A sent SMS leads to the success screen; a cancelled one leaves the user here with the
        // selection intact.
        if (requestCode == CODE_SMS_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, WFInviteSuccessActivity.class);
                startActivityForResult(intent, CODE_INVITE_SUCCESS_ACTIVITY);
            } else if (resultCode == RESULT_CANCELED) {
                Log.v("Invite", "cancelled");
            }
        } else if (requestCode == CODE_INVITE_SUCCESS_ACTIVITY) {
            // Any return from the success screen, whatever its result, finishes this screen with
            // RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Only recomputes the menu and the next button; the selection itself is changed where the
     * token is added.
     */
    @Override
    public void onTokenAdded(WFPhoneContactInfo contact) {
        onSelectionChanged(null);
    }

    @Override
    public void onTokenRemoved(WFPhoneContactInfo contact) {
        // Removing a token in the search field unchecks its contact and drops it from the
        // selection through onSelectionChanged.
        if (contact != null) {
            contact.isChecked = false;
            onSelectionChanged(contact);
        }
    }

    /**
     * Runs one page of getContacts off the UI thread. onPostExecute, on the UI thread, either ends
     * loading on -1 or shows the page and hands its offset to checkContacts, which schedules the
     * next task.
     */
    public class GetContactsAsyncTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return getContacts();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result == -1) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismissWithAnimation();
                    mProgressDialog = null;
                }
            } else {
                Log.v("Invite", "getcontacts async task finished!!!");

                filterContacts();
                checkContacts(result);

                WFUtils.hideKeyboardFromActivity(WFInviteActivity.this);

                // Hides the permission placeholder once real contacts are available.
                mBlurLayout.setVisibility(View.GONE);
            }
        }
    }
}
