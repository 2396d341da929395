/*
 * Checks phone, password and verification code input, showing a toast that names the first problem
 * found and returning false, or true when the input passes.
 */
package app.util2;

import android.text.TextUtils;

public class ValidationUtils {

    public static boolean isValidPhone(String phone) {
        if(TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号码");
            return false;
        }
        if(!PatternValidator.isPhone(phone)) {
            ToastUtil.show("请输入正确手机号码");
            return false;
        }
        return true;
    }

    public static boolean isValidPassword(String password) {
        if(TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入密码");
            return false;
        }
        // Length is checked before characters, so a six-character password gets the length message
        // whatever it contains.
        if(password.length() < 7 || password.length() > 12) {
            ToastUtil.show("密码限制在7-12位");
            return false;
        }
        if(!PatternValidator.isAlphaNumeric(password)) {
            ToastUtil.show("密码必须由为数字和字母组成");
            return false;
        }
        return true;
    }

    public static boolean isValidCode(String code) {
        if(TextUtils.isEmpty(code)) {
            ToastUtil.show("验证码不能为空");
            return false;
        }
        return true;
    }
}
