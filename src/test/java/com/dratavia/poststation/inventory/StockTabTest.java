/*
 * Tests the home screen's stock tab, whose pager holds one PackListFragment per status; listOf and
 * packNo read rows from whichever page has a view. The first test checks the order of rows, the
 * three-character search minimum and the gone-out page. The second test checks two things. A
 * load-more reply is dropped when a search follows it. A failed pull-to-refresh ends the pull and
 * keeps the rows already shown.
 */
package com.dratavia.poststation.inventory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dratavia.poststation.R;
import com.dratavia.poststation.main.HomeActivity;

import app.inventory.dialog.PackListFragment;
import app.util3.ClickThrottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's stock tab: packs to go out, gone out and returned, and the search. */
@RunWith(RobolectricTestRunner.class)
public class StockTabTest extends InventoryTestBase {

    @Test
    public void stockTabListsPacksByStatusAndSearchesWithThreeCharactersOrMore() throws Exception {
        loggedInUser();
        stock("SF", "SF4000000000001", "13800000201", "A1-1001");
        stock("SF", "SF4000000000002", "13800000202", "A1-1002");
        stock("SF", "SF4000000000003", "13800000203", "A1-1003");
        // Sends the third pack out directly, so the to-go-out page holds two packs and the
        // gone-out page holds one.
        call("POST", "api/pack/SF4000000000003/outbound", null, token());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.stockButton.performClick();
        // Runs the pending transaction now, so the tab's view exists for the immediate search tap.
        home.getSupportFragmentManager().executePendingTransactions();
        // a search in the same frame as the tab switch, before the pager has made its first page
        tap(home.stockFragment.getView().findViewById(R.id.tv_right));
        View tab = home.stockFragment.getView();
        ViewPager pager = tab.findViewById(R.id.viewpager);
        // Newest first: pack 2 comes above pack 1.
        waitFor(() -> "SF4000000000002".equals(packNo(home, 0, 0)));
        assertEquals("SF4000000000001", packNo(home, 0, 1));

        TextView search = tab.findViewById(R.id.edit_search);
        search.setText("02");
        tap(tab.findViewById(R.id.tv_right));
        // A two-character search only shows this toast and leaves the list as it was.
        assertEquals("请输入至少三位以上进行搜索", ShadowToast.getTextOfLatestToast());
        search.setText("13800000201");
        tap(tab.findViewById(R.id.tv_right));
        waitFor(() -> "SF4000000000001".equals(packNo(home, 0, 0)));
        // Only pack 1 has this phone, so row 1 is empty.
        assertEquals(null, packNo(home, 0, 1));

        // the second tab: gone out
        search.setText("");
        tap(tab.findViewById(R.id.tv_right));
        // The emptied search first resets the list. The pager then moves to the gone-out page,
        // which holds pack 3.
        pager.setCurrentItem(1);
        waitFor(() -> "SF4000000000003".equals(packNo(home, 1, 0)));
    }

    @Test
    public void onlyTheReplyToTheLatestPageRequestIsShownAndAFailedRefreshEndsThePull() throws Exception {
        String phone = loggedInUser();
        // For i from 10 to 20 this stocks eleven packs, SF4000000000010 to SF4000000000020, with
        // the phones 13800000310 to 13800000320.
        for (int i = 10; i <= 20; i++) stock("SF", "SF40000000000" + i, "138000003" + i, "A1-10" + i);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.stockButton);
        // Pack 20, the newest, heads the list. The footer is at position 5 below, so a page on
        // this tab has five rows.
        waitFor(() -> "SF4000000000020".equals(packNo(home, 0, 0)));
        ListView list = listOf(home, 0);

        // load more, then search before its reply is in (the stand-in answers once both are asked):
        // the load-more reply is not shown
        synchronized (server) {
            ((ViewGroup) list.getAdapter().getView(5, null, list)).getChildAt(0).performClick();
            // Both requests are made while this thread holds the server object's lock. The inline
            // comment has the server answer only once both are asked, so the load-more reply comes
            // in late.
            shadowOf(getMainLooper()).idle();
            ((TextView) home.stockFragment.getView().findViewById(R.id.edit_search)).setText("13800000312");
            ClickThrottle.lastClickTime = 0;
            // The throttle is reset as tap does, but the looper is not idled inside the lock.
            home.stockFragment.getView().findViewById(R.id.tv_right).performClick();
        }
        waitFor(() -> "SF4000000000012".equals(packNo(home, 0, 0)));
        // Only the search result, pack 12, is shown, and no row from the load-more reply appears.
        assertEquals(null, packNo(home, 0, 1));

        // the station is suspended: the refresh fails with the server's message and the pull ends
        server.rejectStation(phone, "资料不全");
        // Pulls on the list's parent to start a refresh while the station is rejected.
        pull((ViewGroup) list.getParent());
        waitFor(() -> "驿站未通过审核".equals(ShadowToast.getTextOfLatestToast()));
        // A translation of 0 means the pulled list has gone back into place, so the pull ended
        // despite the failure. The rows from before the pull stay.
        assertEquals(0f, list.getTranslationY(), 0f);
        assertEquals("SF4000000000012", packNo(home, 0, 0));
    }

    /** The list of the tab page with this status (0 to go out, 1 gone out, 2 returned). */
    private static ListView listOf(HomeActivity home, int status) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            // The page must already have a view; pages the pager has not created yet are skipped.
            if (page instanceof PackListFragment && page.getArguments().getInt("status") == status && page.getView() != null) {
                return page.getView().findViewById(R.id.lv_list);
            }
        }
        // Null when no page for that status has a view yet.
        return null;
    }

    private static String packNo(HomeActivity home, int status, int row) {
        ListView list = listOf(home, status);
        // Gives null for a missing list, a missing adapter or a row past the end, which the waits
        // keep polling on.
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() <= row) return null;
        TextView no = list.getAdapter().getView(row, null, list).findViewById(R.id.tv_pack_no);
        return no == null ? null : no.getText().toString();
    }
}
