/*
 * Drives the outbound and return screens by typing a waybill number into their input dialog, then
 * checks what each screen shows before and after confirming. Setup stocks two packs for one phone
 * number, so sending one out leaves exactly one other pack for that customer.
 */
package com.dratavia.poststation.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dratavia.poststation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Outbound and return by a typed waybill number, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OutboundReturnTest extends InventoryTestBase {

    @Before
    public void stockTwoPacksOfOneCustomer() throws Exception {
        loggedInUser();
        stock("SF", "SF2000000000001", "13800000031", "A1-1001");
        stock("SF", "SF2000000000002", "13800000031", "A1-1002");
    }

    @Test
    public void outboundShowsThePackThenTheCustomersOtherPacks() {
        OutboundActivity screen = Robolectric.buildActivity(OutboundActivity.class).setup().get();
        // Opens the number dialog, types the number and confirms it. The lookup goes to the
        // server, which is why the test waits before reading the pack fields.
        tap(screen.edit);
        screen.etPackNo.setText("SF2000000000001");
        tap(screen.dialog.findViewById(R.id.rightButton));
        waitFor(() -> screen.current.getVisibility() == View.VISIBLE);
        assertEquals("A1-1001", screen.tvCode.getText().toString());

        tap(screen.findViewById(R.id.tv_confirm_outbound));
        waitFor(() -> "出库成功".equals(ShadowToast.getTextOfLatestToast()));
        // One of the two packs stocked for this phone remains: the second number.
        assertEquals("您还有1个包裹待出库:", screen.otherPacks.getText().toString());
        assertEquals("SF2000000000002", screen.packs.get(0).getNo());
        assertEquals(View.GONE, screen.current.getVisibility());

        // the same number again: the server's refusal is shown
        tap(screen.edit);
        screen.etPackNo.setText("SF2000000000001");
        tap(screen.dialog.findViewById(R.id.rightButton));
        // The pack already went out above, so the second lookup of the same number ends in the
        // server's refusal toast and the pack view stays hidden.
        waitFor(() -> "包裹已出库".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.current.getVisibility());
    }

    @Test
    public void returnShowsThePackThenSendsItBack() {
        ReturnActivity screen = Robolectric.buildActivity(ReturnActivity.class).setup().get();
        tap(screen.editButton);
        screen.packNoEdit.setText("SF2000000000002");
        tap(screen.inputDialog.findViewById(R.id.rightButton));
        waitFor(() -> screen.currentPackLayout.getVisibility() == View.VISIBLE);
        // The return screen shows the customer phone used in setup.
        assertEquals("13800000031", screen.mobileText.getText().toString());

        tap(screen.findViewById(R.id.tv_confirm_return));
        waitFor(() -> "退件成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.currentPackLayout.getVisibility());
        // After the return the pack view is hidden, but the screen still holds the pack object.
        assertTrue(screen.pack != null);
    }
}
