/*
 * Regex checks on user input strings. Each method compiles its pattern on every call and returns
 * false on any exception, so a null value gives false instead of throwing.
 */
package app.util2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternValidator {
    /**
     * 是否为电话
     */
    public static boolean isPhone(String value) {
        boolean result = false;
        try {
            // Accepts exactly eleven digits starting with 1, with no spaces or country prefix.
            Pattern phonePattern = Pattern.compile("^1[0-9]{10}$");
            Matcher phoneMatch = phonePattern.matcher(value);
            result = phoneMatch.matches();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 是否为数字型字符串(0-2位小数)
     */
    public static boolean isDecimal(String value) {
        // Accepts an optional leading +, then digits, then optionally a dot with one or two
        // digits: "+1.5" and "12.34" pass, while "1." and "-1" fail.
        String patternStr = "^[+]?([0-9]+(\\.[0-9]{1,2})?)$";
        return matches(value, patternStr);
    }

    /**
     * 是否为字母数字型
     */
    public static boolean isAlphaNumeric(String value) {
        boolean result = false;
        try {
            // The two lookaheads reject all-digit and all-letter strings, so at least one letter
            // and one digit are required: "ab12" passes, while "abc" and "123" fail.
            Pattern patternName = Pattern
                    .compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$");
            Matcher matchName = patternName.matcher(value);
            result = matchName.matches();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 是否为10-30位字母、数字或-组成的字符串
     */
    public static boolean isCode(String value) {
        String patternStr = "^([A-Za-z0-9]|-){10,30}$";
        return matches(value, patternStr);
    }

    /**
     * 是否为两位编码(首位数字或大写字母，次位数字)
     */
    public static boolean isPostCode(String value) {
        // "A1" and "91" pass; "a1" and "1A" fail.
        String patternStr = "^[0-9A-Z][0-9]$";
        return matches(value, patternStr);
    }

    public static boolean matches(String value, String patternStr) {
        boolean result = false;
        try {
            Pattern p = Pattern.compile(patternStr);
            Matcher m = p.matcher(value);
            result = m.matches();
        } catch (Exception e) {

        }
        return result;
    }

}
