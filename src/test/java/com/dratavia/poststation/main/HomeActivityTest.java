/*
 * Checks the home screen in four areas: the dashboard counters and the screens they open, the
 * version check with its APK download, and the sync of the local special-customer table by the
 * server's data version. It also covers tab switching and leaving the app with two backs. Each
 * test logs a user in and prepares the server through call or the server helpers. It then builds
 * HomeActivity and waits for the counters to fill before asserting. The published version is
 * shared by all tests, so @After sets it back to the installed version.
 */
package com.dratavia.poststation.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.base.FEApp;
import com.dratavia.poststation.greendao.entity.Blacklist;
import com.dratavia.poststation.inventory.InboundActivity;
import com.dratavia.poststation.inventory.InventoryGroupCountActivity;
import com.dratavia.poststation.inventory.PackListActivity;
import com.dratavia.poststation.mine.StationDetailActivity;
import com.dratavia.poststation.station.BlacklistActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.home.DownloadApkDialog;
import app.util2.PrefsUtil;
import app.util3.ClickThrottle;
import testsupport.AppTestBase;

/** Issue 5, jobs 1, 2 and 4 (mine tab): the home shell and the station dashboard against the stand-in. */
public class HomeActivityTest extends AppTestBase {

    @After
    public void noNewerVersion() {
        // the server is shared by all tests: leave it reporting the installed version (1)
        server.publishVersion(1, "apk/poststation-1.apk", new byte[]{1});
    }

    /**
     * Unlike the inventory tests' tap, this does not idle the looper; callers idle or wait
     * themselves.
     */
    private static void click(View view) {
        ClickThrottle.lastClickTime = 0;
        view.performClick();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Class name of the next started activity, or null when none was started.
     */
    private static String next(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private HomeActivity homeWithCounters() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The inbound counter turning non-empty signals that the first dashboard reply has been
        // applied.
        waitFor(() -> !text(home, R.id.tv_today_inboud_count).isEmpty());
        return home;
    }

    /** Back to the home page as a new start of it does (onNewIntent), waiting for the first-page reply. */
    private static void reload(HomeActivity home) {
        ((TextView) home.findViewById(R.id.tv_today_inboud_count)).setText("");
        // The counter was cleared just above, so the wait ends only once the reload triggered by
        // onNewIntent has answered.
        home.onNewIntent(new Intent());
        waitFor(() -> !text(home, R.id.tv_today_inboud_count).isEmpty());
    }

    private static void inbound(String... nos) {
        StringBuilder packs = new StringBuilder();
        for (String no : nos) {
            // Builds one JSON object per number, all with the same phone and brand. The pickup
            // code takes the number from index 10 on, so SF1000000000001 gives A1-00001.
            packs.append(packs.length() == 0 ? "" : ",").append("{\"no\":\"").append(no)
                    .append("\",\"phone\":\"13900000001\",\"brandKey\":\"SF\",\"pickupCode\":\"A1-").append(no.substring(10)).append("\"}");
        }
        call("POST", "api/pack/inbound", "{\"inPacks\":[" + packs + "]}", token());
    }

    @Test
    public void dashboardShowsTheCountersAndOpensTheScreens() {
        String phone = loggedInUser();
        inbound("SF1000000000001", "SF1000000000002", "SF1000000000003");
        // Three packs came in, one was moved to status 3 and one got sms status 2. The dashboard
        // below therefore shows 3 inbound today, 2 in stock and 1 notice failure.
        server.updatePack(phone, "SF1000000000002", p -> p.status = 3);
        server.updatePack(phone, "SF1000000000003", p -> p.smsStatus = 2);

        HomeActivity home = homeWithCounters();
        assertEquals("0", text(home, R.id.tv_today_outbound_count));
        assertEquals("3", text(home, R.id.tv_today_inboud_count));
        assertEquals("2", text(home, R.id.tv_inventory_all_count));
        assertEquals("0", text(home, R.id.tv_inventory_demurrage_count));
        assertEquals("1", text(home, R.id.tv_notice_fail_count));
        assertEquals("1", text(home, R.id.tv_express_complain_count));

        click(home.findViewById(R.id.layout_notice_fail));
        Intent noticeFail = shadowOf(home).getNextStartedActivity();
        assertEquals(PackListActivity.class.getName(), noticeFail.getComponent().getClassName());
        // The notice-failure entry opens the pack list filtered by sms status 2.
        assertEquals("2", noticeFail.getStringExtra("query_sms_status"));
        click(home.findViewById(R.id.layout_inventory_all));
        Intent stock = shadowOf(home).getNextStartedActivity();
        assertEquals(InventoryGroupCountActivity.class.getName(), stock.getComponent().getClassName());
        // The stock entry opens the group count screen with group type 2, where the brand test
        // opened it with type 1.
        assertEquals(2, stock.getIntExtra("group_type_key", -1));
        click(home.findViewById(R.id.tv_opt_inboud));
        assertEquals(InboundActivity.class.getName(), next(home));

        GridView grid = home.findViewById(R.id.navigation_list);
        ClickThrottle.lastClickTime = 0;
        // Grid item 2 opens the blacklist screen.
        grid.performItemClick(null, 2, 2);
        assertEquals(BlacklistActivity.class.getName(), next(home));
    }

    @Test
    public void aNewerVersionIsDownloadedFromTheCdnAndHandedToTheInstaller() throws Exception {
        loggedInUser();
        byte[] apk = new byte[200_000];
        // Each byte is the low eight bits of its index, so the saved file can be compared byte for
        // byte with the published one.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        server.publishVersion(2, "apk/poststation-2.apk", apk);

        HomeActivity home = homeWithCounters();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("检测到您的App需要升级，点击确定下载最新客户端", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // Confirming the upgrade prompt adds the download dialog fragment.
        ask.findViewById(R.id.rightButton).performClick();
        // shows the download dialog without yet running the progress the download posts
        home.getSupportFragmentManager().executePendingTransactions();

        DownloadApkDialog download = null;
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadApkDialog) download = (DownloadApkDialog) f;
        }
        TextView status = download.getDialog().findViewById(R.id.tv_download_status);
        List<String> shown = new ArrayList<>();
        // Every status text is recorded, because the progress texts pass by before the final one
        // is read.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // Waits up to 5000 ms for the success text, then checks that the 100% text was shown along
        // the way.
        waitFor(() -> shown.contains("下载成功，即将安装app"), 5000);
        assertTrue(shown.toString(), shown.contains("下载 100%"));

        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dratavia.poststation.fileprovider", install.getData().getAuthority());
        // The installer gets a content URI from the app's file provider, with read permission
        // granted.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/poststation-2.apk");
        // The file saved under Download must equal the published bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theSameVersionAsInstalledAsksForNoUpdate() {
        loggedInUser();
        // Version 1 is the installed one, so no dialog is shown at all.
        server.publishVersion(1, "apk/poststation-1.apk", new byte[]{1});
        homeWithCounters();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLocalSpecialCustomerTableFollowsTheServersDataVersion() {
        loggedInUser();
        call("POST", "api/station/blacklist", "{\"name\":\"张三\",\"phone\":\"13900000002\",\"type\":1}", token());

        HomeActivity home = homeWithCounters();
        waitFor(() -> FEApp.getDaoSession().getBlacklistDao().load("13900000002") != null);
        // After the sync, the server's data version is stored in preferences under
        // station_data_ver.
        long version = PrefsUtil.getLong(app(), "station_data_ver", 0L);
        assertTrue(version > 0);

        // same data version: the table is not fetched again
        FEApp.getDaoSession().getBlacklistDao().deleteAll();
        reload(home);
        // There is no state to wait for, so the looper is idled for 300 ms to give any fetch time
        // to refill the table.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) shadowOf(android.os.Looper.getMainLooper()).idle();
        // The table stays empty after the deletion, showing that an unchanged version did not
        // cause a fetch.
        assertEquals(0, FEApp.getDaoSession().getBlacklistDao().count());

        // a change on the server gives a new version: the table is replaced by the server's list
        call("POST", "api/station/blacklist", "{\"name\":\"李四\",\"phone\":\"13900000003\",\"type\":0}", token());
        reload(home);
        // Both entries are present, so the server's whole list replaced the local table, and the
        // stored version grew.
        waitFor(() -> FEApp.getDaoSession().getBlacklistDao().count() == 2);
        Blacklist li = FEApp.getDaoSession().getBlacklistDao().load("13900000003");
        assertEquals("李四", li.getName());
        assertEquals(Integer.valueOf(0), li.getType());
        assertTrue(PrefsUtil.getLong(app(), "station_data_ver", 0L) > version);
    }

    @Test
    public void tabsSwitchTheMineTabShowsTheStationAndTwoBacksExit() {
        String phone = loggedInUser();
        HomeActivity home = homeWithCounters();

        click(home.findViewById(R.id.button_mine));
        // Idling applies the fragment show and hide that the click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.button_mine).isSelected());
        assertTrue(home.mineFragment.isVisible());
        assertTrue(home.stationFragment.isHidden());
        waitFor(() -> "城西驿站".equals(text(home, R.id.tv_name)));
        assertEquals(phone, text(home, R.id.tv_username));
        click(home.findViewById(R.id.mime_layout));
        assertEquals(StationDetailActivity.class.getName(), next(home));

        click(home.findViewById(R.id.button_notification));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.notificationFragment.isVisible());
        assertTrue(home.mineFragment.isHidden());

        // The first back does not finish the screen, but a second back straight after it does.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
