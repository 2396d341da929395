package com.dratavia.poststation.inventory;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dratavia.poststation.R;
import com.dratavia.poststation.main.HomeActivity;

import app.inventory.dialog.PackListFragment;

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
        call("POST", "api/pack/SF4000000000003/outbound", null, token());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.stockButton);
        View tab = home.stockFragment.getView();
        ViewPager pager = tab.findViewById(R.id.viewpager);
        waitFor(() -> "SF4000000000002".equals(packNo(home, 0, 0)));
        assertEquals("SF4000000000001", packNo(home, 0, 1));

        TextView search = tab.findViewById(R.id.edit_search);
        search.setText("02");
        tap(tab.findViewById(R.id.tv_right));
        assertEquals("请输入至少三位以上进行搜索", ShadowToast.getTextOfLatestToast());
        search.setText("13800000201");
        tap(tab.findViewById(R.id.tv_right));
        waitFor(() -> "SF4000000000001".equals(packNo(home, 0, 0)));
        assertEquals(null, packNo(home, 0, 1));

        // the second tab: gone out
        search.setText("");
        tap(tab.findViewById(R.id.tv_right));
        pager.setCurrentItem(1);
        waitFor(() -> "SF4000000000003".equals(packNo(home, 1, 0)));
    }

    /** The list of the tab page with this status (0 to go out, 1 gone out, 2 returned). */
    private static ListView listOf(HomeActivity home, int status) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof PackListFragment && page.getArguments().getInt("status") == status && page.getView() != null) {
                return page.getView().findViewById(R.id.lv_list);
            }
        }
        return null;
    }

    private static String packNo(HomeActivity home, int status, int row) {
        ListView list = listOf(home, status);
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() <= row) return null;
        TextView no = list.getAdapter().getView(row, null, list).findViewById(R.id.tv_pack_no);
        return no == null ? null : no.getText().toString();
    }
}
