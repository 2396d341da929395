// Stand-in for the unified-pay plugin's pay request (ChinaUMS unified pay: payChannel + payData),
// under the name the app imports. Only the two fields the app sets.
package common.pay.unify.plugin;

public class PayRequest {
    /** Pay channel: "01" WeChat mini-program, "02" Alipay mini-program. */
    public String type;
    /** The order's appPayRequest as JSON, handed on to the wallet app. */
    public String content;
}
