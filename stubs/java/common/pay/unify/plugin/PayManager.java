// Stand-in for the unified-pay plugin (ChinaUMS unified pay, which opens the Alipay/WeChat
// mini-program that takes the money), under the name the app imports. Billing: nothing gets paid
// here. It keeps the requests it was handed; no wallet app is opened and no order changes state.
// An order becomes paid only through the backend stand-in (a test's own call).
package common.pay.unify.plugin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PayManager {
    private static PayManager instance;

    /** Requests handed to the plugin, oldest first. */
    public final List<PayRequest> sent = new ArrayList<>();

    public static synchronized PayManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void send(PayRequest request) {
        sent.add(request);
    }
}
