/*
 * Gives the inventory tests their user steps on top of AppTestBase. Taps clear the click throttle
 * and then drain the main looper. Other helpers answer dialogs and the scanner, and call the API
 * directly to stock a pack or look up its id. Every member is static and works through Robolectric
 * shadows and ApiClient's shared instance. Callers must therefore have run AppTestBase's login
 * setup first.
 */
package com.dratavia.poststation.inventory;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.common.model.Result;
import com.dratavia.poststation.api.dto.InPackDTO;
import com.dratavia.poststation.api.dto.WrappedInPackDTO;
import com.dratavia.poststation.api.vo.InPackFailVO;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.net.api.PackApi;
import app.net.core.ApiClient;
import app.util3.ClickThrottle;
import testsupport.AppTestBase;

/** The inventory tests' user steps on top of AppTestBase (backend stand-in, logged-in user). */
public abstract class InventoryTestBase extends AppTestBase {

    /** A user's tap: past the app's double-click guard, then the looper runs. */
    protected static void tap(View view) {
        // Zeroing the static timestamp makes every tap look like the first one, so quick taps one
        // after another in a test are not treated as a double click.
        ClickThrottle.lastClickTime = 0;
        view.performClick();
        // Idling the main looper runs whatever the click posted, so callers can assert right after
        // the tap returns.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the right (confirming) button of the latest MessageDialog. */
    protected static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.rightButton));
    }

    /** The message of the latest dialog, "" when it has none. */
    protected static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing dialog and a dialog without a message view both give the empty string rather
        // than throwing.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The scanner screen started for a result answers with this code. */
    protected static void scanAnswers(Activity activity, String code) {
        // Throws if no activity was started for a result, so the screen must have asked for a scan
        // first. The started intent is handed back so that the result matches that request.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra("ScanBarCodeActivity", code);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(getMainLooper()).idle();
    }

    /** Puts one pack in the station's stock through the app's own inbound call. */
    protected static void stock(String brandKey, String no, String phone, String pickupCode) throws Exception {
        InPackDTO in = new InPackDTO();
        in.setBrandKey(brandKey);
        in.setNo(no);
        in.setPhone(phone);
        in.setPickupCode(pickupCode);
        WrappedInPackDTO body = new WrappedInPackDTO();
        body.setInPacks(Collections.singletonList(in));
        Result<List<InPackFailVO>> reply = ApiClient.getInstance().createService(PackApi.class).inbound(body).execute().body();
        // A reply code other than 1, or any entry in the returned failure list, fails the test at
        // once.
        if (reply.getCode() != 1 || !reply.getData().isEmpty()) throw new AssertionError("not stocked: " + no);
    }

    /** The server id of the pack with this number. */
    protected static String packId(String no) throws Exception {
        HashMap<String, String> query = new HashMap<>();
        query.put("search", no);
        // Searches by the number and takes the first row of the first page, so the number must
        // belong to a stocked pack or get(0) throws.
        return ApiClient.getInstance().createService(PackApi.class).getPackPage(query).execute().body().getData().getList().get(0).getId();
    }
}
