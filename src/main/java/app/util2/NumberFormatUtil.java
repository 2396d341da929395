/*
 * Formats numbers with DecimalFormat patterns; money always has two decimals, and null money
 * prints as "0.00".
 */
package app.util2;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * #0.00 格式化、百分比格式化类
 */
public class NumberFormatUtil {
    public static String format(double num, String format) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(num);
    }

    public static String formatMoney(BigDecimal bigDecimal) {
        if (bigDecimal == null) {
            return "0.00";
        }
        // "#0.00" keeps a leading zero and exactly two decimals: 0.5 gives "0.50" and 1234.567
        // gives "1234.57".
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(bigDecimal);
    }

    public static String formatMoneyAbs(BigDecimal num) {
        if (num == null) {
            return "0.00";
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(num.abs());
    }

    public static String formatPercent(double num) {
        // The % suffix multiplies by 100, so 0.256 prints as "26%".
        return format(num, "#0%");
    }

}
