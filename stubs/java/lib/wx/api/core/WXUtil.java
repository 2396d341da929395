// Stand-in for the WeChat side of the unified-pay plugin (ChinaUMS unified pay: the listener that
// takes WeChat's mini-program response), under the name the app imports. It keeps the last
// response handed to it; it pays nothing and tells no server anything.
package lib.wx.api.core;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXUtil {
    private static WXUtil instance;

    private final RespHandler respHandler = new RespHandler();

    public static synchronized WXUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WXUtil();
        }
        return instance;
    }

    public RespHandler getRespHandler() {
        return respHandler;
    }

    public static class RespHandler {
        /** The last WeChat response handed on, or null. */
        public BaseResp lastResp;

        public void handleResp(Context context, BaseResp resp) {
            lastResp = resp;
        }
    }
}
