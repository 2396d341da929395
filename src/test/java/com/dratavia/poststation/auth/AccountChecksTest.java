/*
 * Checks the account screens' own input checks and how they report server refusals, using the
 * helpers and server object from `AccountTestSupport`. Malformed input is refused with a toast
 * before any request, which shows as no SMS code recorded on the server. A wrong code or password
 * shows the server's message and leaves the screen and session unchanged. A token the server no
 * longer accepts sends the user to login with `out_type` 1 and an empty token.
 */
package com.dratavia.poststation.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dratavia.poststation.R;
import com.dratavia.poststation.mine.ChangePasswordActivity;

import org.junit.Test;

import app.util.UserSession;

/** The checks the account screens make before and after asking the server. */
public class AccountChecksTest extends AccountTestSupport {

    @Test
    public void aMissingOrMalformedPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = start(LoginActivity.class);
        // The password is filled but the phone is not, so the empty-phone check runs first.
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.btn_login);
        assertEquals("请输入手机号码", toast());
        // A ten-digit number is refused as malformed, after the empty check has passed.
        type(login, R.id.et_mobile, "2391234567");
        tap(login, R.id.btn_login);
        assertEquals("请输入正确手机号码", toast());

        RegisterActivity register = start(RegisterActivity.class);
        // Seven digits are refused on the register screen before any request. The send button
        // stays enabled, and no code was recorded for that number on the server.
        type(register, R.id.et_mobile, "1391234");
        tap(register, R.id.tv_send_sms);
        assertEquals("请输入正确手机号码", toast());
        assertTrue(register.findViewById(R.id.tv_send_sms).isEnabled());
        assertNull(server.lastSmsCode("1391234"));
    }

    @Test
    public void aWrongSmsCodeOrPasswordShowsTheServerMessage() {
        String phone = newPhone();
        newUser(phone);
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.et_mobile, phone);
        tap(forget, R.id.tv_send_sms);
        // Waits for both a code on the server and the "60s" countdown label, so the request has
        // finished before the code is read.
        waitFor(() -> server.lastSmsCode(phone) != null && text(forget, R.id.tv_send_sms).equals("60s"));
        // Types a code that always differs from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(forget, R.id.et_sms, server.lastSmsCode(phone).equals("000000") ? "111111" : "000000");
        type(forget, R.id.et_password, "new12345");
        tap(forget, R.id.btn_confirm);
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());

        // `logIn` types and taps only. The toast wait that follows covers the reply, and the empty
        // token shows nothing was saved.
        LoginActivity login = logIn(phone, "wrong123");
        waitForToast("账号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(UserSession.getInstance().getToken(app()).isEmpty());
    }

    @Test
    public void anExpiredSessionForcesALogout() {
        String phone = newPhone();
        newUser(phone);
        UserSession.getInstance().saveUsername(app(), phone);
        // A token the server does not accept, so the code request on the next screen gets the
        // logout answer.
        UserSession.getInstance().saveToken(app(), "no-longer-valid");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.et_mobile, phone);
        tap(change, R.id.tv_get_code);     // the server answers code 3

        Intent toLogin = nextScreen(change);
        assertOpens(LoginActivity.class, toLogin);
        // `out_type` 1 is the same extra the password change puts on its intent to login.
        assertEquals(1, toLogin.getIntExtra("out_type", 0));
        assertEquals("登录失效，请重新登录", toast());
        assertTrue(UserSession.getInstance().getToken(app()).isEmpty());
    }
}
