/*
 * Exercises the invite screen against a fake contacts provider and the test server. The Contacts
 * provider answers paged raw-contact queries and per-contact phone queries from one static table.
 * Until the contacts permission is granted, the screen shows placeholder rows under a blur. It
 * then loads the address book and leaves contacts whose numbers belong to signed-in users out of
 * the invitable count. Picked account holders get the network shared directly, the others get an
 * SMS intent, and the success screen's result is passed back so the invite screen finishes.
 */
package com.dordavo.wyfi.activities.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.models.NetworkObject;
import com.dordavo.wyfi.models.WFPhoneContactInfo;
import com.dordavo.wyfi.views.custom.WFContactsCompletionView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class WFInviteActivityTest {
    /**
     * Denied and granted together, and passed as this pair to onRequestPermissionsResult.
     */
    private static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /** The device's address book as the contacts provider serves it: id, display name, number. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is an id, a display name and a phone number, in the order the provider serves
         * them. The list is static so that the provider instance Robolectric creates reads the
         * same table. It holds 88 rows in all: 5 first, then 80 fillers, then 3.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        static {
            ROWS.add(new String[]{"92", "7-Eleven", "212 555 0711"});
            ROWS.add(new String[]{"1", "Amy Adams", "(415) 555-0611"});
            ROWS.add(new String[]{"2", "Bob Brown", "415 555 0612"});
            ROWS.add(new String[]{"3", "Dan Nonumber", null});
            ROWS.add(new String[]{"4", "dee Lower", "415 555 0615"}); // the provider's order ignores case
            // Filler 00 to 39 and Kit 40 to 79, with ids 10 to 89 and numbers 212 555 1000 to
            // 1079; Kit 75 sits at index 80 of the table.
            for (int i = 0; i < 80; i++) {
                ROWS.add(new String[]{String.valueOf(10 + i), String.format(i < 40 ? "Filler %02d" : "Kit %02d", i), "212 555 " + (1000 + i)});
            }
            ROWS.add(new String[]{"90", "Zed Zorn", "+1 415 555 0613"});
            ROWS.add(new String[]{"91", "Zoe Zane", "+14155550614"});
            // Same id 2 with no number, so the phone query below still yields Bob's single number.
            ROWS.add(new String[]{"2", "Bob Brown", null}); // Bob's raw contact in a second account
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
                // The page comes in through sortOrder as LIMIT n OFFSET m. Since \d matches only
                // ASCII digits, a page written in other digits leaves find() false, and group()
                // then throws.
                Matcher page = Pattern.compile("LIMIT (\\d+) OFFSET (\\d+)").matcher(sortOrder);
                page.find();
                int from = Integer.parseInt(page.group(2));
                // The end is clamped to the table and the start to the end, so an offset past the
                // table gives an empty page. For example, offset 80 with limit 80 gives rows 80 to
                // 87, eight rows.
                int to = Math.min(ROWS.size(), from + Integer.parseInt(page.group(1)));
                for (String[] row : ROWS.subList(Math.min(from, to), to)) {
                    // Values follow the caller's projection, which must have exactly three columns
                    // in this order or addRow throws; the third value is always 0.
                    cursor.addRow(new Object[]{Integer.parseInt(row[0]), row[1], 0});
                }
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                for (String[] row : ROWS) {
                    // args[0] is the contact id; rows without a number add nothing, so Dan
                    // Nonumber has no phone rows.
                    if (row[0].equals(args[0]) && row[2] != null) {
                        cursor.addRow(new Object[]{row[2]});
                    }
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        WFTestSupport.server();
        // Registered under the real contacts authority, so ContactsContract queries from the
        // screen reach the Contacts class.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void invitesPickedContactsByUserIdAndBySms() throws Exception {
        // Kit 75's number in E.164, making that contact an account holder and not invitable.
        WFTestSupport.signIn("+12125551075", "Kit", "Known"); // Kit 75, first of the second page in name order
        String zoe = WFTestSupport.signIn("+14155550614", "Zoe", "Zane").token.token;
        String ann = WFTestSupport.signIn("+14155550610", "Ann", "Inviter").token.token;
        // Ann, the last to sign in, creates a private network; its server id goes into both the
        // intent and the parcelable.
        String id = new ObjectMapper().readTree(WFTestSupport.post("network", "{\"ssid\":\"Inv\",\"bssid\":\"aa:bb:cc:00:06:10\","
                + "\"displayName\":\"Ann's\",\"orgName\":\"WYFI\",\"shareType\":\"private\",\"lat\":1,\"lng\":2}", ann)).path("id").asText();
        NetworkObject network = new NetworkObject("Inv", "aa:bb:cc:00:06:10", "Ann's", "", 3, "private", 0, null, 1, 2);
        network.networkId = id;
        // Denied first, so the screen opens locked.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CONTACTS_PERMISSIONS);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WFInviteActivity.class)
                .putExtra("networkId", id).putExtra("network", network);
        WFInviteActivity screen = Robolectric.buildActivity(WFInviteActivity.class, start).setup().visible().get();
        StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.contactListView);
        ListAdapter adapter = list.getAdapter();

        // Without the permission: placeholder rows behind the blur and the unlock button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.blurLayout).getVisibility());
        assertEquals(12, adapter.getCount());
        WFTestSupport.waitFor(() -> ((ImageView) screen.findViewById(R.id.blurImageView)).getDrawable() != null);
        screen.findViewById(R.id.btnUnlockContacts).performClick();
        // Robolectric models the permission request as a started activity. Taking it off the queue
        // here lets the later lookup find the SMS intent.
        shadowOf(screen).getNextStartedActivityForResult(); // the system's permission question
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS_PERMISSIONS);
        // The grant is set on the application before the callback, so any permission check inside
        // it sees the contacts as readable.
        screen.onRequestPermissionsResult(0, CONTACTS_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Two pages of the address book (the contact without a number left out, Bob once), Zoe and Kit 75 known.
        WFTestSupport.waitFor(() -> adapter.getCount() == 86 && screen.getInvitableContactCount() == 84);
        assertEquals(View.GONE, screen.findViewById(R.id.blurLayout).getVisibility());
        assertEquals("Zed Zorn", contact(adapter, 83).name);

        // The side index: K jumps to the first Kit's row.
        touchLetter(screen, "K");
        assertEquals(43, list.getFirstVisiblePosition());

        WFContactsCompletionView search = (WFContactsCompletionView) screen.findViewById(R.id.contactSearchView);
        adapter.getView(1, null, list).findViewById(R.id.contentRow).performClick(); // Amy, kept while the search hides her
        WFTestSupport.waitFor(() -> search.getObjects().size() == 1);
        type(search, "", "4155550611");
        assertEquals(1, adapter.getCount());
        assertEquals("Amy Adams", contact(adapter, 0).name);
        type(search, "4155550611", "z");
        assertEquals(2, adapter.getCount());

        // Select all picks only the invitable Zed and flips to deselect; Zoe is picked by hand.
        TextView selectAll = screen.getRightItem();
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        selectAll.performClick();
        assertEquals(screen.getString(R.string.menu_deselect_all), selectAll.getText().toString());
        assertTrue(contact(adapter, 0).isChecked);
        assertFalse(contact(adapter, 1).isChecked);
        // Clicked twice, so select all ends in its on state with Zed picked again before Zoe is
        // tapped.
        selectAll.performClick(); // deselect all
        selectAll.performClick();
        adapter.getView(1, null, list).findViewById(R.id.contentRow).performClick();

        screen.findViewById(R.id.btnNext).performClick();
        WFTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sms = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
        // Amy and Zed are the picked contacts without accounts, written in E.164 with each number
        // followed by a comma; Zoe is left out of the SMS.
        assertEquals("+14155550611,+14155550613,", sms.intent.getData().getSchemeSpecificPart());
        assertEquals(WFConstants.lpInvitationMessage + "\nnull", sms.intent.getStringExtra("sms_body"));
        // Zoe gets the network at once as an account holder. Zed signs up only after the invite
        // and still finds the network shared, so the invite reached him by his number.
        assertTrue(shared(zoe, id));
        assertTrue(shared(WFTestSupport.signIn("+14155550613", "Zed", "Zorn").token.token, id));

        // The SMS app's OK makes the screen start the success screen, whose own result is then fed
        // back.
        shadowOf(screen).receiveResult(sms.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult success = shadowOf(screen).getNextStartedActivityForResult();
        WFInviteSuccessActivity done = Robolectric.buildActivity(WFInviteSuccessActivity.class, success.intent).setup().get();
        done.findViewById(R.id.btn_invite_done).performClick();
        shadowOf(screen).receiveResult(success.intent, shadowOf(done).getResultCode(), null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void contactsLoadWhateverDigitsTheLocaleWrites() {
        WFTestSupport.signIn("+14155550619", "Ann", "Lee");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS_PERMISSIONS);
        Locale locale = Locale.getDefault();
        // Under ar-EG, locale-aware number formatting can produce non-ASCII digits. The provider's
        // pattern reads only ASCII ones, so the count turns positive only if the page reaches the
        // provider in ASCII.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            WFInviteActivity screen = Robolectric.buildActivity(WFInviteActivity.class).setup().get();
            WFTestSupport.waitFor(() -> screen.getInvitableContactCount() > 0);
        } finally {
            // Restored in finally, so later tests in the same JVM keep the original default.
            Locale.setDefault(locale);
        }
    }

    private static WFPhoneContactInfo contact(ListAdapter adapter, int position) {
        return (WFPhoneContactInfo) adapter.getItem(position);
    }

    /** Replaces what the user typed last in the search field with new text, keystrokes at its end. */
    private static void type(WFContactsCompletionView search, String typed, String text) {
        // Focus plus a cursor at the end make the delete and the append act on the typed tail,
        // leaving earlier tokens in place.
        search.requestFocus();
        search.setSelection(search.length());
        Editable field = search.getText();
        // Removes exactly the previous text. With 4155550611 typed and z wanted, the last ten
        // characters go and z is appended.
        field.delete(field.length() - typed.length(), field.length());
        field.append(text);
        WFTestSupport.waitFor(() -> true);
    }

    /** Puts a finger down on a letter of the side index, as the user does. */
    private static void touchLetter(Activity screen, String letter) {
        ViewGroup index = screen.findViewById(R.id.alphabetLayout);
        for (int i = 0; i < index.getChildCount(); i++) {
            TextView child = (TextView) index.getChildAt(i);
            if (child.getText().toString().equals(letter)) {
                int[] at = new int[2];
                child.getLocationOnScreen(at);
                long now = SystemClock.uptimeMillis();
                // A single ACTION_DOWN at the letter's centre in screen coordinates, with no
                // ACTION_UP, like a finger resting on it.
                MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                        at[0] + child.getWidth() / 2f, at[1] + child.getHeight() / 2f, 0);
                index.dispatchTouchEvent(down);
            }
        }
        WFTestSupport.waitFor(() -> true);
    }

    /** Whether the network is on the user's shared list on the server. */
    private static boolean shared(String token, String networkId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("wyfi.api.url") + "/me/network?lat=0&lng=0").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream()) {
            for (JsonNode n : new ObjectMapper().readTree(in).path("shared")) {
                if (networkId.equals(n.path("id").asText())) {
                    return true;
                }
            }
        }
        return false;
    }
}
