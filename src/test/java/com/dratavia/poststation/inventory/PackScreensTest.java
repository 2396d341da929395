/*
 * Checks the brand count screen, the paged pack list with its shelf filter, and pack details with
 * their single edit and delivery. It also covers the photo preview, the call button and the
 * shipment records screen. Setup stocks ten SF packs and two YTO packs for the logged-in station,
 * twelve in all, which gives the list a first page of ten and a second of two. Each test opens one
 * activity through Robolectric, waits with waitFor for the server reply, then reads views, adapter
 * rows or started intents.
 */
package com.dratavia.poststation.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.PackDetails;
import com.dratavia.poststation.common.ImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util3.ClickThrottle;

/** Counts per brand, the pack list, pack details with their one edit, and the shipment records screen. */
@RunWith(RobolectricTestRunner.class)
public class PackScreensTest extends InventoryTestBase {
    /**
     * Phone of the logged-in user, needed to change this station's state or its packs on the
     * server.
     */
    private String phone;

    @Before
    public void stockPacks() throws Exception {
        phone = loggedInUser();
        // For i from 1 to 10 this gives the numbers SF3000000000001 to SF3000000000010, the phones
        // 13800000101 to 13800000110 and the pickup codes A1-1001 to A1-1010.
        for (int i = 1; i <= 10; i++) stock("SF", String.format("SF30000000000%02d", i), "138000001" + String.format("%02d", i), "A1-" + (1000 + i));
        stock("YTO", "YT3000000000011", "13800000111", "B2-1001");
        stock("YTO", "YT3000000000012", "13800000112", "B2-1002");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysInboundCountsPerBrandOpenTheBrandsList() {
        Intent intent = new Intent().putExtra("group_type_key", 1);
        InventoryGroupCountActivity screen = Robolectric.buildActivity(InventoryGroupCountActivity.class, intent).setup().get();
        // Three groups are expected. Row 0 counts all twelve stocked packs and row 2 counts the
        // two YTO packs.
        waitFor(() -> screen.groups.size() == 3);
        assertEquals("今日入库", text(screen.adapter.getView(0, null, screen.listView), R.id.tv_group_name));
        assertEquals("12", text(screen.adapter.getView(0, null, screen.listView), R.id.tv_group_count));
        assertEquals("2", text(screen.adapter.getView(2, null, screen.listView), R.id.tv_group_count));

        // Item clicks pass the same throttle as taps, so it is reset by hand before the click on
        // position 2.
        ClickThrottle.lastClickTime = 0;
        screen.listView.performItemClick(null, 2, 2);
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(PackListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("圆通速递今日入库", list.getStringExtra("title"));
        assertEquals("YTO", list.getStringExtra("brand_key"));
        // The day extra must equal today's date in yyyyMMdd form.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), list.getStringExtra("query_in_day"));
    }

    @Test
    public void stockListPagesTenAtATimeAndFiltersByShelf() {
        // Status "0" lists the twelve stocked packs, ten of them on the first page.
        Intent intent = new Intent().putExtra("query_status", "0").putExtra("query_select_show", true);
        PackListActivity screen = Robolectric.buildActivity(PackListActivity.class, intent).setup().get();
        waitFor(() -> screen.packList.size() == 10);
        ListView list = screen.listView;
        // Position 10, just past the ten rows, is the footer row. Its first child is the text view
        // that loads the next page.
        TextView footer = (TextView) ((android.view.ViewGroup) list.getAdapter().getView(10, null, list)).getChildAt(0);
        assertEquals("点击加载更多", footer.getText().toString());
        tap(footer);
        waitFor(() -> screen.packList.size() == 12);
        // The second page added the last two packs, so the footer now shows its no-more text.
        assertEquals("没有更多了", footer.getText().toString());

        // filter: shelf B2, scanned in the query dialog
        tap(screen.topRightView);
        // Opens the query menu from the top-right view, picks its first entry, then scans a shelf
        // code in the query dialog.
        tap(screen.queryMenu.contentLayout.getChildAt(0));
        tap(screen.queryDialog.getDialog().findViewById(R.id.iv_scan_bar));
        scanAnswers(screen, "B2");
        tap(screen.queryDialog.getDialog().findViewById(R.id.tv_query_confirm));
        waitFor(() -> screen.packList.size() == 2);
        // Only the two YTO packs sit on shelf B2, and the scanned code becomes the takeCode query
        // value.
        assertEquals("B2", screen.query.get("takeCode"));

        // a row opens the pack's details
        tap(screen.adapter.getView(0, null, list).findViewById(R.id.layout_content));
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(PackDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the row's server id under pack_id.
        assertEquals(screen.packList.get(0).getId(), details.getStringExtra("pack_id"));
    }

    @Test
    public void aFailedPageShowsTheMessageAndOffersTheNextPageAgain() {
        PackListActivity screen = Robolectric.buildActivity(PackListActivity.class, new Intent().putExtra("query_status", "0")).setup().get();
        waitFor(() -> screen.packList.size() == 10);
        TextView footer = (TextView) ((android.view.ViewGroup) screen.listView.getAdapter().getView(10, null, screen.listView)).getChildAt(0);
        // Rejecting the station on the server makes the next page request fail after the first
        // page has already loaded.
        server.rejectStation(phone, "资料不全");
        tap(footer);
        waitFor(() -> "驿站未通过审核".equals(ShadowToast.getTextOfLatestToast()));
        // The footer returns to its load-more text, so the failed page can be asked for again.
        assertEquals("点击加载更多", footer.getText().toString());

        server.approveStation(phone);
        tap(footer);
        // Once the station is approved, the same footer loads the remaining two packs.
        waitFor(() -> screen.packList.size() == 12);
    }

    @Test
    public void detailsShowTheTimelineAllowOneEditAndTakeDelivery() throws Exception {
        // The id is fetched from the server by number, because the details screen is opened by
        // server id.
        Intent intent = new Intent().putExtra("pack_id", packId("SF3000000000001"));
        PackDetailsActivity screen = Robolectric.buildActivity(PackDetailsActivity.class, intent).setup().get();
        waitFor(() -> screen.packDetails != null);
        assertEquals("待出库", screen.packStatus.getText().toString());
        // Row 0 of the timeline is the newest operation: the inbound scan here, and later the edit
        // and the delivery.
        assertEquals("扫描入库", text(screen.adapter.getView(0, null, screen.operationList), R.id.tv_operation));

        // edit once: brand and phone on the update screen
        tap(screen.rightButton);
        // The right button starts the update screen for a result and passes the PackDetails as a
        // serializable extra keyed by the update activity's name.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("SF3000000000001", ((PackDetails) edit.getSerializableExtra("PackUpdateActivity")).getNo());
        // The update screen is built from that same intent, so it edits the pack the details
        // screen sent.
        PackUpdateActivity update = Robolectric.buildActivity(PackUpdateActivity.class, edit).setup().get();
        update.phoneEdit.setText("13900000123");
        tap(update.findViewById(R.id.btn_sumbmit));
        // Submitting asks for confirmation first. Confirming sends the change and finishes the
        // update screen with RESULT_OK.
        confirmLatestDialog();
        waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Robolectric does not pass the result back by itself, so the test delivers it to the
        // details screen, which then shows the new data.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
        // The new phone shows grouped as 3, 4 and 4 digits. The edit button is then hidden, so
        // only one edit is possible.
        waitFor(() -> "139 0000 0123".equals(screen.mobile.getText().toString()));
        assertEquals(View.GONE, screen.rightButton.getVisibility());
        assertEquals("重新提交", text(screen.adapter.getView(0, null, screen.operationList), R.id.tv_operation));

        // Taking delivery also goes through a confirmation dialog, and ends with a new status and
        // a new top timeline entry.
        tap(screen.takeDeliveryButton);
        confirmLatestDialog();
        waitFor(() -> "已出库".equals(screen.packStatus.getText().toString()));
        assertEquals("APP出库", text(screen.adapter.getView(0, null, screen.operationList), R.id.tv_operation));
    }

    @Test
    public void detailsPhotoOpensTheZoomablePreviewAndCallDialsTheCustomer() throws Exception {
        // Changes pack 2 directly on the server: status 1, an out time, out type 1 and a relative
        // photo path. Its timeline therefore starts with an outbound entry that offers a photo.
        server.updatePack(phone, "SF3000000000002", p -> {
            p.status = 1;
            p.outAt = System.currentTimeMillis();
            p.outType = 1;
            p.outPackPic = "pack/SF3000000000002.png";
        });
        Intent intent = new Intent().putExtra("pack_id", packId("SF3000000000002"));
        PackDetailsActivity screen = Robolectric.buildActivity(PackDetailsActivity.class, intent).setup().get();
        waitFor(() -> screen.packDetails != null);
        View outbound = screen.adapter.getView(0, null, screen.operationList);
        assertEquals("高拍仪出库", text(outbound, R.id.tv_operation));
        tap(outbound.findViewById(R.id.tv_photo));
        Intent photo = shadowOf(screen).getNextStartedActivity();
        // The preview gets the server's base URL joined to the relative photo path.
        assertEquals(server.baseUrl() + "pack/SF3000000000002.png", photo.getStringExtra("image_url"));
        ImageActivity preview = Robolectric.buildActivity(ImageActivity.class, photo).setup().get();
        // The waiting loop passes once the view reports a source width of 48, which the inline
        // comment ties to the 48x48 picture.
        waitFor(() -> preview.imageView.getSWidth() == 48); // the downloaded 48x48 picture was handed to the view
        // a frame (Robolectric draws none): the view decodes what it shows
        preview.imageView.draw(new Canvas(Bitmap.createBitmap(preview.imageView.getWidth(), preview.imageView.getHeight(), Bitmap.Config.ARGB_8888)));
        // isImageLoaded is polled only after the drawn frame. A tap on the loaded image then
        // finishes the preview.
        waitFor(preview.imageView::isImageLoaded);
        tap(preview.imageView);
        assertTrue(preview.isFinishing());

        // The permission is granted before the tap. The call intent must dial the phone stocked
        // for pack 2, which is 13800000102.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(screen.callPhoneButton);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000102", call.getDataString());
    }

    @Test
    public void shipmentRecordsShowTheEmptyList() {
        // This station has no shipments, so the screen shows its empty-list text.
        ShipmentActivity screen = Robolectric.buildActivity(ShipmentActivity.class).setup().get();
        assertEquals("寄件记录", screen.titleText.getText().toString());
        assertEquals("没有寄件包裹", screen.emptyText.getText().toString());
    }
}
