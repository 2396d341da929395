/*
 * Drives inbound on `InboundActivity` by typing and by answering scan screens, against the server
 * object from `InventoryTestBase`. It covers shelf pickup codes, brand detection, refusals, row
 * editing and deletion, submission and label printing. `type` fills the waybill and phone and
 * moves focus out of the phone field, which is what adds a pack. Each added pack goes to both the
 * screen's `packs` and the local `PackDao`, newest first in the list. Submit sends the list;
 * accepted packs leave both places, while refused ones stay marked with their error.
 */
package com.dratavia.poststation.inventory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.base.FEApp;
import com.dratavia.poststation.greendao.entity.Blacklist;
import com.dratavia.poststation.greendao.entity.Pack;
import com.jq.test.jqwheelview.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.util2.PrefsUtil;
import app.util3.ClickThrottle;
import cpcl.PrinterHelper;

/** Inbound by typing on the inbound screen, against the backend stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class InboundActivityTest extends InventoryTestBase {

    private InboundActivity screen;

    @Before
    public void openInbound() throws Exception {
        // Logs in, opens the screen and waits for its three brands before each test.
        loggedInUser();
        screen = Robolectric.buildActivity(InboundActivity.class).setup().get();
        waitFor(() -> screen.brands.size() == 3);
    }

    /** Types a waybill, then a phone, then leaves the phone field: the screen adds the pack. */
    private void type(String no, String phone) {
        screen.packNoInput.setText(no);
        // Focus must enter and then leave the phone field. Leaving it is what adds the pack, and
        // the idle runs the work it posts.
        screen.mobileInput.requestFocus();
        screen.mobileInput.setText(phone);
        screen.mobileInput.clearFocus();
        shadowOf(getMainLooper()).idle();
    }

    private List<Pack> localPacks() {
        return FEApp.getDaoSession().getPackDao().loadAll();
    }

    /** The row the list shows at this position. */
    private View row(int position) {
        // Builds the row freshly from the adapter with no recycled view, so it reflects current
        // data.
        return screen.packAdapter.getView(position, null, screen.packList);
    }

    /** A long press on the row, then "删除" in the delete dialog. */
    private void deleteRow(int position) {
        ListView list = screen.packList;
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
        shadowOf(getMainLooper()).idle();
        // Taps delete in the dialog that the long press opened.
        tap(screen.deleteTypeDialog.getDialog().findViewById(R.id.tv_delete));
    }

    private String row(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void typedPacksGetShelfCodesInSequenceAndSubmitEmptiesTheList() {
        // The screen starts on shelf A1 with 1001. Each added pack takes the current code, then
        // the field moves on to the next one (1002).
        assertEquals("A1", screen.pickupPrefixView.getText().toString());
        assertEquals("1001", screen.pickupCodeInput.getText().toString());
        type("SF1000000000001", "13800000001");
        assertEquals(1, localPacks().size());
        assertEquals("A1-1001", row(0, R.id.tv_pickup_code));
        assertEquals("1002", screen.pickupCodeInput.getText().toString());

        // shelf B2 from the wheels: its own sequence starts at 1001
        tap(screen.findViewById(R.id.layout_pickup_prefix_select));
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_left)).setCurrentItem(11);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_right)).setCurrentItem(2);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertEquals("B2", screen.pickupPrefixView.getText().toString());
        assertEquals("1001", screen.pickupCodeInput.getText().toString());
        type("SF1000000000002", "13800000002");
        assertEquals("B2-1001", row(0, R.id.tv_pickup_code));

        // scanning shelf A1's code goes back to A1's next code
        tap(screen.findViewById(R.id.iv_scan_pickup_prefix));
        // `scanAnswers` returns this code as the scan result, which switches the shelf back to A1
        // with its next code.
        scanAnswers(screen, "A1");
        assertEquals("A1", screen.pickupPrefixView.getText().toString());
        assertEquals("1002", screen.pickupCodeInput.getText().toString());
        assertEquals("完成(2)", screen.rightText.getText().toString());

        // deleting the newest pack (B2-1001) gives its code back to shelf B2 only: A1 keeps 1002
        deleteRow(0);
        // Deleting B2-1001 makes B2 current again with 1001 free. Going to C3 and back to A1 then
        // shows A1 still at 1002.
        assertEquals("B2", screen.pickupPrefixView.getText().toString());
        assertEquals("1001", screen.pickupCodeInput.getText().toString());
        tap(screen.findViewById(R.id.iv_scan_pickup_prefix));
        scanAnswers(screen, "C3");
        tap(screen.findViewById(R.id.iv_scan_pickup_prefix));
        scanAnswers(screen, "A1");
        assertEquals("1002", screen.pickupCodeInput.getText().toString());

        tap(screen.rightText);
        // One pack remains after the delete, so the summary reports one success. Confirming it
        // empties both the screen list and the database.
        waitFor(() -> latestDialogMessage().equals("共成功1个"));
        confirmLatestDialog();
        assertEquals(0, screen.packs.size());
        assertEquals(0, localPacks().size());
        assertEquals("完成", screen.rightText.getText().toString());
    }

    @Test
    public void scannedWaybillPicksItsBrandAndDuplicatesOrBlacklistedPhonesAreRefused() {
        tap(screen.findViewById(R.id.iv_scan_no));
        scanAnswers(screen, "712345678901");
        // A scanned waybill sets the brand from its number and fills the field, and a toast asks
        // for the phone next.
        assertEquals("ZTO", screen.currentBrand.getKey());
        assertEquals("712345678901", screen.packNoInput.getText().toString());
        assertEquals("请扫描手机号", ShadowToast.getTextOfLatestToast());
        type("712345678901", "13800000003");
        assertEquals("ZTO", localPacks().get(0).getKey());

        tap(screen.findViewById(R.id.iv_scan_no));
        // A waybill matching no brand is refused with the unknown-brand toast.
        scanAnswers(screen, "XX12345678");
        assertEquals("未识别的快递品牌", ShadowToast.getTextOfLatestToast());

        // The same waybill with another phone is refused as a duplicate.
        type("712345678901", "13800000004");
        assertEquals("重复入库", ShadowToast.getTextOfLatestToast());

        FEApp.getDaoSession().getBlacklistDao().insert(new Blacklist("13900000009", "王五", 0));
        // A blacklisted phone opens the alert titled with that number, clears the waybill field
        // and adds nothing, so one pack remains.
        type("712345678902", "13900000009");
        assertTrue(screen.alertDialog.isShowing());
        assertEquals("特殊客户：13900000009", ((TextView) screen.alertDialog.findViewById(R.id.title)).getText().toString());
        assertEquals("", screen.packNoInput.getText().toString());
        assertEquals(1, localPacks().size());
    }

    @Test
    public void refusedPacksStayMarkedAfterSubmitAndRowsCanBeEditedOrDeleted() {
        type("SF1000000000011", "13800000011");
        type("SF1000000000013", "13800000013");
        tap(screen.findViewById(R.id.iv_scan_no));
        scanAnswers(screen, "712345678912");
        type("712345678912", "13800000012");
        // The list now holds, newest first, the ZTO pack, then SF1000000000013, then
        // SF1000000000011.
        assertEquals(3, screen.packs.size());

        // the top row's phone is edited; the middle row is deleted
        tap(row(0).findViewById(R.id.tv_mobile));
        screen.editMobileText.setText("13800000099");
        tap(screen.editPackDialog.findViewById(R.id.rightButton));
        assertEquals("13800000099", FEApp.getDaoSession().getPackDao().load("712345678912").getPhone());
        // Deleting row 1 removes SF1000000000013, leaving the ZTO pack and SF1000000000011 to
        // submit.
        deleteRow(1);
        assertEquals(2, localPacks().size());
        assertEquals("完成(2)", screen.rightText.getText().toString());

        // ZTO charges the courier's wallet, which is empty: the stand-in refuses that pack with type 10
        tap(screen.rightText);
        waitFor(() -> latestDialogMessage().startsWith("共成功"));
        assertEquals("共成功1个. 共失败1个:快递员余额不足1个", latestDialogMessage());
        confirmLatestDialog();
        // The refused ZTO pack stays stored with type 10, and its row shows the refusal reason.
        assertEquals(1, localPacks().size());
        assertEquals(Integer.valueOf(10), localPacks().get(0).getType());
        assertEquals("快递员余额不足", row(0, R.id.tv_inbound_error));
    }

    @Test
    public void printingOnConnectsTheChosenBondedPrinterAndPrintsALabelPerPack() {
        // Grants the connect permission, turns the adapter on and bonds a single named printer for
        // the device list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("HM-A300");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        // Page counts are compared with this baseline, not with zero.
        int printedBefore = PrinterHelper.printedPages().size();

        tap(screen.findViewById(R.id.iv_print));
        tap(screen.printMenu.contentLayout.getChildAt(2)); // 开启打印
        ListView devices = screen.deviceDialog.listView;
        // Each device is listed as name followed by address in parentheses.
        assertEquals("HM-A300(00:11:22:33:44:55)", devices.getAdapter().getItem(0));
        // Cleared as `tap` does, so the item click is not dropped by the double-click guard.
        ClickThrottle.lastClickTime = 0;
        devices.performItemClick(null, 0, 0);
        waitFor(() -> screen.connected);
        assertEquals("打印机连接成功", screen.printStatusView.getText().toString());
        // The chosen address is saved under `print_device_addr`, the pref the next test sets to
        // reconnect.
        assertEquals("00:11:22:33:44:55", PrefsUtil.getString(app(), "print_device_addr", ""));

        type("SF1000000000021", "13800000021");
        List<PrinterHelper.Page> pages = PrinterHelper.printedPages();
        // Adding one pack while connected prints exactly one page.
        assertEquals(printedBefore + 1, pages.size());
        Bitmap label = pages.get(pages.size() - 1).bitmaps.get(0);
        // The label bitmap is 480 dots wide.
        assertEquals(480, label.getWidth());
        // a 480 x 320 dot page; the label reaches the station line's baseline (290)
        assertEquals("320", pages.get(pages.size() - 1).height);
        assertTrue(label.getHeight() >= 290 && label.getHeight() <= 320);

        // printing off: the next pack prints nothing
        tap(screen.findViewById(R.id.iv_print));
        tap(screen.printMenu.contentLayout.getChildAt(0)); // 关闭打印
        type("SF1000000000022", "13800000022");
        // With printing off, the pack is still added but no page is printed.
        assertEquals(printedBefore + 1, PrinterHelper.printedPages().size());
        assertEquals(2, screen.packs.size());
    }

    @Test
    public void theSavedPrinterConnectsOnceBluetoothIsTurnedOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off while printing is on and a saved printer address exists.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"))));
        PrefsUtil.putBoolean(app(), "print_device_open", true);
        PrefsUtil.putString(app(), "print_device_addr", "00:11:22:33:44:55");

        InboundActivity printing = Robolectric.buildActivity(InboundActivity.class).setup().get();
        // On create, the screen asks the system to turn Bluetooth on.
        Intent request = shadowOf(printing).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true); // the user allows it
        // The enable result arrives after the adapter is on. The screen then connects to the saved
        // address, which `waitFor` checks.
        shadowOf(printing).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> printing.connected);
    }
}
