// Stand-in for the HPRT (Hanyin) CPCL label-printer SDK class cpcl.PrinterHelper (a vendor jar, not
// served by Maven Central). It is a device stand-in: "connecting" opens a bonded Bluetooth device
// of the default adapter by its address, and every printed page (its CPCL area and the bitmaps
// sent to it) is kept in memory so that a run or a test can read what was printed.
package cpcl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrinterHelper {

    /** One CPCL page: the values of its "! offset hRes vRes height qty" header and its images. */
    public static class Page {
        public final String offset, horizontal, vertical, height, qty;
        public final List<Bitmap> bitmaps = new ArrayList<>();
        public boolean fedToForm;

        Page(String offset, String horizontal, String vertical, String height, String qty) {
            this.offset = offset;
            this.horizontal = horizontal;
            this.vertical = vertical;
            this.height = height;
            this.qty = qty;
        }
    }

    private static String connectedAddress;
    private static Page current;
    private static final List<Page> printed = new ArrayList<>();

    /** 0: connected; -1: no such bonded device reachable (timeout); -2: no adapter or bad address. */
    public static synchronized int portOpenBT(Context context, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return -2;
        }
        // Only the bonded-device list is searched and no link is opened, while the SDK's call
        // connects to the printer over Bluetooth; a bonded printer that is switched off still
        // gives 0 here.
        if (adapter.isEnabled() && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (address.equals(device.getAddress())) {
                    connectedAddress = address;
                    return 0;
                }
            }
        }
        return -1;
    }

    public static synchronized boolean portClose() {
        connectedAddress = null;
        current = null;
        return true;
    }

    /** 0 when the port is open and ready (paper in, cover closed), -1 when nothing is connected. */
    public static synchronized int getstatus() {
        // Only the connection is reported here; the SDK queries the printer for its paper and
        // cover state.
        return connectedAddress == null ? -1 : 0;
    }

    public static synchronized int printAreaSize(String offset, String horizontal, String vertical, String height, String qty) {
        if (connectedAddress == null) {
            return -1;
        }
        current = new Page(offset, horizontal, vertical, height, qty);
        return 0;
    }

    public static synchronized int printBitmapCPCL(Bitmap bitmap, int x, int y, int type, int compressType, int light) {
        if (current == null || bitmap == null) {
            return -1;
        }
        current.bitmaps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        return 0;
    }

    public static synchronized int Form() {
        if (current == null) {
            return -1;
        }
        current.fedToForm = true;
        return 0;
    }

    public static synchronized int Print() {
        if (current == null) {
            return -1;
        }
        printed.add(current);
        current = null;
        return 0;
    }

    /** The pages printed so far, oldest first. */
    public static synchronized List<Page> printedPages() {
        return new ArrayList<>(printed);
    }
}
