/*
 * Drives the station screens through Robolectric against the backend server that AppTestBase
 * starts, and checks each result both on screen and in the station the server stores. A new user
 * fills in the station form, taking hours from the wheel picker and the area from a preset
 * location fix, and submits it for review. A logged-in user opens the detail, edits through the
 * same form and sees the detail reload. Another user lists, adds and deletes special customers
 * while the local Blacklist table follows the server. Every wait idles the main looper, because
 * the server's replies are posted there.
 */
package com.dratavia.poststation.station;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.base.FEApp;
import com.dratavia.poststation.mine.StationDetailActivity;
import com.google.gson.JsonObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.UserSession;
import app.util3.ClickThrottle;
import stubs.backend.BackendServer;
import testsupport.AppTestBase;

/** Issue 5, jobs 3, 4 and 5: station info (new and edit), station detail, special customers. */
public class StationScreensTest extends AppTestBase {

    /**
     * Zeroes ClickThrottle.lastClickTime before each performClick, so every click starts from a
     * cleared last-click time however soon it follows the previous one.
     */
    private static void click(View view) {
        ClickThrottle.lastClickTime = 0;
        view.performClick();
    }

    /**
     * Works for EditText fields as well, since they are TextViews; the cast throws
     * ClassCastException on any other kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the whole text in one step with no key events, so only the field's text listeners see
     * the change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The AMap stand-in's next fix: Beijing, Chaoyang, Wangjing street. */
    private static void locationFix() {
        // The province, city, district and street are later read back joined as the area text, the
        // ad code 110105 is what the server stores as the district, and the coordinates are stored
        // as longitude and latitude; the fix is handed to AMapLocationClient.setTestLocation
        // before a screen asks for a location.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLongitude(116.47);
        fix.setLatitude(39.99);
        fix.setProvince("北京市");
        fix.setCity("北京市");
        fix.setDistrict("朝阳区");
        fix.setStreet("望京街道");
        fix.setAdCode("110105");
        fix.setErrorCode(0);
        AMapLocationClient.setTestLocation(fix);
    }

    /** Opening hours picked on the wheels of the TimePickerDialog, then confirmed. */
    private static void pickHours(StationCompleteActivity screen, int from, int to) {
        // Opening the picker and then idling the looper lets the picker come up before its wheels
        // are set; the minute wheels go to items 30 and 0, so pickHours(screen, 8, 21) yields the
        // text 08:30~21:00 and the server values 08:30 and 21:00.
        click(screen.findViewById(R.id.tv_select_time));
        shadowOf(getMainLooper()).idle();
        screen.timeSelector.startHourWheel.setCurrentItem(from);
        screen.timeSelector.startMinuteWheel.setCurrentItem(30);
        screen.timeSelector.endHourWheel.setCurrentItem(to);
        screen.timeSelector.endMinuteWheel.setCurrentItem(0);
        click(screen.timeSelector.sure);
        // The final idle lets the confirm handler close the picker and write tv_time before the
        // caller reads it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aNewUserCompletesTheStationInfoWhichGoesUnderReview() {
        String phone = newPhone();
        // Sign-up needs a verification code first: the request carries the phone and the current
        // time encrypted by BackendServer.encrypt, and lastSmsCode returns the code the server
        // recorded for the sign-up body.
        call("GET", "api/user/" + BackendServer.encrypt(phone + ":" + System.currentTimeMillis()) + "/verify-code/SIGN_UP", null, null);
        JsonObject signUp = call("POST", "api/user/sign-up", "{\"phone\":\"" + phone + "\",\"code\":\"" + server.lastSmsCode(phone)
                + "\",\"auth\":\"" + BackendServer.encrypt(PASSWORD) + "\"}", null);
        // Saving the token makes the app act as this user, who has no station yet.
        UserSession.getInstance().saveToken(app(), signUp.getAsJsonObject("data").get("token").getAsString());

        ActivityController<StationCompleteActivity> controller = Robolectric.buildActivity(StationCompleteActivity.class).setup();
        // the screen turns while the hours picker is open: it comes back without the picker
        click(controller.get().findViewById(R.id.tv_select_time));
        shadowOf(getMainLooper()).idle();
        // recreate returns a new activity instance, and everything after this line works on that
        // instance because the first one is destroyed.
        StationCompleteActivity screen = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("完善驿站信息", text(screen, R.id.tv_top_title));
        type(screen, R.id.et_station, "望京驿站");
        type(screen, R.id.et_mobile, "13912345678");
        pickHours(screen, 8, 21);
        assertEquals("08:30~21:00", text(screen, R.id.tv_time));
        locationFix();
        click(screen.findViewById(R.id.tv_select_area));
        shadowOf(getMainLooper()).idle();
        // The area text is the fix's province, city, district and street joined with no
        // separators.
        assertEquals("北京市北京市朝阳区望京街道", text(screen, R.id.tv_area));
        type(screen, R.id.et_address, "望京西路2号");
        click(screen.findViewById(R.id.btn_save));

        // Saving goes over the network, so the test waits until the latest dialog is showing and
        // has its message view, rather than asserting right after the click.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("提交成功，请等待审核！", ((TextView) done.findViewById(R.id.message)).getText().toString());
        // Confirming the success dialog is what finishes the form.
        done.findViewById(R.id.rightButton).performClick();
        assertTrue(screen.isFinishing());

        BackendServer.Station station = server.station(phone);
        // Status 1 is what the server holds for this freshly submitted station, which the test
        // name calls under review; the district is stored as the fix's ad code, not as a name.
        assertEquals(1, station.status);
        assertEquals("望京驿站", station.name);
        assertEquals("08:30", station.openingStart);
        assertEquals("21:00", station.openingEnd);
        assertEquals("110105", station.district);
        assertEquals("望京街道", station.street);
        assertEquals(116.47, station.longitude, 1e-9);
        assertEquals("望京西路2号", station.addr);
    }

    @Test
    public void theDetailShowsTheStationAndAnEditIsSavedAndReloaded() {
        String phone = loggedInUser();
        StationDetailActivity detail = Robolectric.buildActivity(StationDetailActivity.class).setup().get();
        // The detail fills its views once its station request is answered; a non-null station is
        // the sign that the reply arrived.
        waitFor(() -> detail.station != null);
        // The station from loggedInUser uses the phone as both the account and the station mobile,
        // with the name, hours, street and address fixed in userWithStation.
        assertEquals(phone, text(detail, R.id.tv_station_account));
        assertEquals("城西驿站", text(detail, R.id.tv_station_name));
        assertEquals(phone, text(detail, R.id.tv_station_mobile));
        assertEquals("08:00~21:00", text(detail, R.id.tv_station_business_hour));
        // Only the street end of the region is checked, because the text before it comes from the
        // district code.
        assertTrue(text(detail, R.id.tv_station_region).endsWith("幸福街道"));
        assertEquals("幸福路1号", text(detail, R.id.tv_station_address));

        // The top-right action starts the edit form; Robolectric records the intent instead of
        // launching it, so the test builds the form itself from that intent, and the form opens as
        // the edit form filled with the current station.
        click(detail.findViewById(R.id.tv_top_right));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        StationCompleteActivity screen = Robolectric.buildActivity(StationCompleteActivity.class, edit).setup().get();
        assertEquals("编辑驿站详细信息", text(screen, R.id.tv_top_title));
        assertEquals("城西驿站", text(screen, R.id.et_station));
        assertEquals("08:00~21:00", text(screen, R.id.tv_time));
        type(screen, R.id.et_station, "城西驿站二店");
        pickHours(screen, 7, 22);
        locationFix();
        click(screen.findViewById(R.id.tv_select_area));
        shadowOf(getMainLooper()).idle();
        click(screen.findViewById(R.id.btn_save));
        waitFor(screen::isFinishing);
        // The form reports RESULT_OK after a saved edit, and the server then holds the new name,
        // the start time 07:30 from pickHours, and the fix's district and latitude.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("城西驿站二店", server.station(phone).name);
        assertEquals("07:30", server.station(phone).openingStart);
        assertEquals("110105", server.station(phone).district);
        assertEquals(39.99, server.station(phone).latitude, 1e-9);

        // Handing the form's result back to the detail makes it reload from the server; the new
        // name appearing is the sign that the reload finished.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> "城西驿站二店".equals(text(detail, R.id.tv_station_name)));
        assertEquals("07:30~22:00", text(detail, R.id.tv_station_business_hour));
        // Leaving the detail after an edit returns RESULT_OK to whatever opened it.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void specialCustomersAreListedAddedAndDeletedAndTheLocalTableFollows() {
        loggedInUser();
        // One entry of type 2 is created directly on the server before the list opens, so the list
        // must fetch it and copy it into the local table.
        call("POST", "api/station/blacklist", "{\"name\":\"张三\",\"phone\":\"13900000002\",\"type\":2}", token());

        BlacklistActivity list = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_blacklist);
        waitFor(() -> list.blacklists.size() == 1);
        // populateItems makes the ListView create its row views, so getChildAt has rows to return.
        shadowOf(rows).populateItems();
        View row = rows.getChildAt(0);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_blacklist_name)).getText().toString());
        // Type 2 shows as this label, and the one fetched entry also lands in the local Blacklist
        // table.
        assertEquals("需入库和派送,不发短信", ((TextView) row.findViewById(R.id.tv_blacklist_type)).getText().toString());
        assertEquals(1, FEApp.getDaoSession().getBlacklistDao().count());

        // add
        click(list.findViewById(R.id.tv_top_right));
        Intent add = shadowOf(list).getNextStartedActivity();
        AddBlacklistActivity form = Robolectric.buildActivity(AddBlacklistActivity.class, add).setup().get();
        type(form, R.id.et_blacklist_name, "李四");
        type(form, R.id.et_mobile, "13900000003");
        click(form.findViewById(R.id.tv_blacklist_type_select));
        shadowOf(getMainLooper()).idle();
        ListView types = form.typeDialog.getDialog().findViewById(R.id.lv_list);
        // performItemClick does not go through the click helper, so the throttle time is cleared
        // here by hand.
        ClickThrottle.lastClickTime = 0;
        types.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("不入库,需派送", text(form, R.id.tv_blacklist_type));
        click(form.findViewById(R.id.btn_save));
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // As with the detail screen, the form's result is handed back so that the list reloads;
        // both the list and the local table must reach two entries.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> list.blacklists.size() == 2);
        waitFor(() -> FEApp.getDaoSession().getBlacklistDao().count() == 2);
        // The local table is keyed by phone, and choosing item 0 in the type dialog stored type 0.
        assertEquals(Integer.valueOf(0), FEApp.getDaoSession().getBlacklistDao().load("13900000003").getType());

        // delete: tap the phone, confirm
        shadowOf(rows).populateItems();
        // The first row is the entry made before the list opened, as the confirm text naming
        // 13900000002 shows.
        View first = rows.getChildAt(0);
        // Tapping a row's phone, not the row itself, asks for deletion through a confirm dialog
        // whose right button confirms.
        click(first.findViewById(R.id.tv_blacklist_mobile));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除手机号为：13900000002的特殊客户？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.rightButton).performClick();
        waitFor(() -> list.blacklists.size() == 1);
        assertEquals("13900000003", list.blacklists.get(0).getPhone());
        waitFor(() -> FEApp.getDaoSession().getBlacklistDao().count() == 1);
        // The deletion reaches the server too: the station of the logged-in username keeps exactly
        // one entry.
        assertEquals(1, server.station(UserSession.getInstance().getUsername(app())).blacklist.size());
    }
}
