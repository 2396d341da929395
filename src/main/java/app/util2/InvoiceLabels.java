/*
 * Maps an invoice's integer owner and type codes to Chinese display labels and picks which date to
 * show for it. Type codes below 10 are payments into the account and codes of 10 or above are
 * charges; this split decides both the time text and whether a count is appended. Every method
 * reads the invoice directly, so it must not be null.
 */
package app.util2;

import com.dratavia.poststation.api.vo.Invoice;

public class InvoiceLabels {
    public static String getOwnerLabel(Invoice invoice) {
        Integer owner = invoice.getOwner();
        if (owner == null) {
            return "";
        } else if (owner == 0) {
            return "快递员";
        } else if (owner == 1) {
            return "驿站";
        } else if (owner == 2) {
            return "网点";
        }
        return "";
    }

    public static String getTimeText(Invoice invoice) {
        if (invoice.getType() == null) {
            return "";
        }
        // For example, type 1 shows the payment time through formatSmart, while type 10 shows the
        // day label.
        if (invoice.getType() < 10) {
            return DateUtils.formatSmart(invoice.getPayAt());//使用payat时间
        } else {
            return DateUtils.formatDayLabel(invoice.getDay());
        }
    }

    public static String getTypeLabel(Invoice invoice) {
        Integer type = invoice.getType();
        if (type == null) {
            return "";
        }
        if (type == 0) {
            return "支付宝缴费";
        } else if (type == 1) {
            return "微信缴费";
        } else if (type == 2) {
            return "人工缴费";
        } else if (type == 3) {
            return "注册赠送";
        } else if (type == 10) {
            return "短信费用:" + invoice.getCount() + "条";
        } else if (type == 11) {
            return "包裹派费:" + invoice.getCount() + "个";
        }
        return "";
    }


}
