/*
 * Checks the contact picker screen against fake contacts providers registered under the contacts
 * authority. One test taps the single contact and reads back the result the activity sets. The
 * other scrolls a two-letter list down and back up with a spacing decoration attached, then checks
 * where the first header lands. Each test registers its provider before building ContactsActivity,
 * because the activity queries contacts when it starts. The list fills asynchronously, so both
 * tests wait on the adapter count, then measure and lay out the list before touching rows.
 */
package app.com.kk_patient.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.com.kk_patient.R;
import app.com.kk_patient.util.SpacingDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static app.com.kk_patient.ScreenTestFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /** 手机通讯录：一个联系人 王五，号码 138 0000 0000 */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, so each added row must carry exactly as
            // many values as that projection has columns, or MatrixCursor rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The contacts list query is recognised by its URI and the phone query only by its
            // selection text, so a phone lookup for any contact other than id 7 returns an empty
            // cursor.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor.addRow(new Object[]{7L, "王五"});
            } else if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=7").equals(selection)) {
                // The stored number keeps its spaces; the test expects them stripped in the
                // result.
                cursor.addRow(new Object[]{"138 0000 0000"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedContactIsReturned() throws Exception {
        // Registering under the contacts authority makes the activity's contacts queries reach
        // this provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.contact_recycler);
        // At least two items: the letter header plus the one contact row.
        await(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(0, 0);
        // Without a layout pass no view holders exist, and findViewHolderForAdapterPosition
        // returns null.
        list.layout(0, 0, 480, 800);
        // 第 0 行是字母标题 W，第 1 行是联系人
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("王五", shadowOf(activity).getResultIntent().getStringExtra("name"));
        // "138 0000 0000" comes back as "13800000000", so the activity removes spaces before
        // returning the number.
        assertEquals("13800000000", shadowOf(activity).getResultIntent().getStringExtra("number"));
    }

    /** 手机通讯录：A、B 两个字母各 20 人 */
    public static class TwoLetters extends Contacts {
        /**
         * Ids 1 to 20 are named An1 to An20 and ids 21 to 40 Bo21 to Bo40. A phone query for id n
         * gets one number, 1380000 followed by 1000 + n, so id 3 gives 13800001003. Every other
         * method is inherited from Contacts.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (long id = 1; id <= 40; id++) {
                if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                    cursor.addRow(new Object[]{id, (id <= 20 ? "An" : "Bo") + id});
                } else if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id).equals(selection)) {
                    cursor.addRow(new Object[]{"1380000" + (1000 + id)});
                }
            }
            return cursor;
        }
    }

    @Test
    public void scrollingBackToTheTopOverASpacedFirstHeaderDrawsIt() throws Exception {
        Robolectric.buildContentProvider(TwoLetters.class).create(ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.contact_recycler);
        list.addItemDecoration(new SpacingDecoration(activity, 0, 8, 0, 0));   // 每行上方留 8px
        // 42 items: 40 contacts and two headers, with A at position 0 and its contacts at 1 to 20,
        // and B at 21 with its contacts from 22.
        await(() -> list.getAdapter().getItemCount() == 42);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // An offscreen bitmap canvas lets draw() run without a window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 一帧一帧往下拖，直到标题 A 滑出、B 过了顶部；再拖回顶部，A 的顶边停在 8px
        for (int i = 0; i < 200 && rows.findFirstVisibleItemPosition() < 22; i++) {
            // The loop stops once position 22, the first B contact, is the top visible row,
            // meaning header B has left the top; 200 steps of 40px allow up to 8000px of
            // scrolling.
            list.scrollBy(0, 40);
            // Drawing each frame runs the item decorations' drawing as a real scroll would, which
            // is the path under test.
            list.draw(canvas);
        }
        assertTrue(rows.findFirstVisibleItemPosition() >= 22);
        while (list.computeVerticalScrollOffset() > 0) {
            list.scrollBy(0, -40);
            list.draw(canvas);
        }
        // Row 0 is the A header; after scrolling back it must sit at the decoration's top gap, not
        // at 0.
        assertEquals(8, rows.findViewByPosition(0).getTop());
    }
}
