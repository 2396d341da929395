/*
 * Runs the account jobs end to end: register, login routing by station state, password reset,
 * password change and logout. Each job is driven by typing and tapping on its screen through
 * `AccountTestSupport`. Outcomes are checked three ways: the next started intent, the
 * `UserSession` token and `PrefsUtil` flags the app writes, and the server's own answers through
 * `serverLogin` and `call`. A `serverLogin` result of 1 means the password works, and 0 means it
 * does not.
 */
package com.dratavia.poststation.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.dratavia.poststation.R;
import com.dratavia.poststation.base.FEApp;
import com.dratavia.poststation.greendao.entity.Blacklist;
import com.dratavia.poststation.main.HomeActivity;
import com.dratavia.poststation.mine.ChangePasswordActivity;
import com.dratavia.poststation.mine.SettingActivity;
import com.dratavia.poststation.station.StationCompleteActivity;

import org.junit.Test;

import java.util.Collections;

import app.activity.ActivityStack;
import app.util.UserSession;
import app.util2.PrefsUtil;

/** The account jobs, each driven from its screen against the backend stand-in. */
public class AccountJobsTest extends AccountTestSupport {

    @Test
    public void registerNeedsBothAgreementsThenOpensStationInfo() {
        String phone = newPhone();
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_mobile, phone);
        tap(register, R.id.tv_send_sms);
        // The "60s" label appears once the code request has finished, so `lastSmsCode` is read
        // only after it.
        waitFor(() -> text(register, R.id.tv_send_sms).equals("60s"));
        type(register, R.id.et_sms, server.lastSmsCode(phone));
        type(register, R.id.et_password, PASSWORD);

        tap(register, R.id.btn_confirm);
        // The first confirm opens the use statement. `assertNotSame` shows that agreeing replaces
        // it with a second dialog, the cooperation agreement.
        Dialog statement = dialog();
        dialogButton(true);                    // agrees to the use statement
        assertNotSame(statement, dialog());
        dialogButton(false);                   // declines the cooperation agreement: nothing is sent
        // Declining leaves no account on the server: a login with these details answers 0.
        assertEquals(0, serverLogin(phone, PASSWORD));

        // The second attempt agrees to both dialogs. Only then is the sign-up sent, a token saved
        // and the station form opened.
        tap(register, R.id.btn_confirm);
        dialogButton(true);
        dialogButton(true);
        assertOpens(StationCompleteActivity.class, nextScreen(register));
        assertFalse(UserSession.getInstance().getToken(app()).isEmpty());
        assertEquals(1, serverLogin(phone, PASSWORD));
    }

    @Test
    public void loginRoutesByTheStationState() {
        // Four users, one per station state: approved, none, under review and rejected.
        String approved = newPhone(), fresh = newPhone(), review = newPhone(), rejected = newPhone();
        userWithStation(approved);
        server.approveStation(approved);
        newUser(fresh);
        userWithStation(review);
        userWithStation(rejected);
        // The rejection reason is later expected in the dialog shown to that user.
        server.rejectStation(rejected, "门头照片不清晰");

        // An approved station leads to home. The login sets `station_completed`, saves the phone
        // as username and finishes.
        LoginActivity login = logIn(approved, PASSWORD);
        assertOpens(HomeActivity.class, nextScreen(login));
        assertTrue(login.isFinishing());
        assertTrue(PrefsUtil.getBoolean(app(), "station_completed", false));
        assertEquals(approved, UserSession.getInstance().getUsername(app()));

        // A user with no station is sent to the station form.
        login = logIn(fresh, PASSWORD);
        assertOpens(StationCompleteActivity.class, nextScreen(login));

        LoginActivity reviewLogin = logIn(review, PASSWORD);
        // The condition checks that a dialog exists and is showing before reading its message. The
        // login screen stays open under the dialog.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialogMessage().contains("审核中"));
        assertFalse(reviewLogin.isFinishing());

        LoginActivity rejectedLogin = logIn(rejected, PASSWORD);
        // The server's rejection reason appears in the dialog, and its right button leads to the
        // station form again.
        waitFor(() -> dialogMessage().contains("门头照片不清晰"));
        dialogButton(true);                    // resubmit
        assertOpens(StationCompleteActivity.class, nextScreen(rejectedLogin));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        String phone = newPhone();
        newUser(phone);
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.et_mobile, phone);
        tap(forget, R.id.tv_send_sms);
        waitFor(() -> text(forget, R.id.tv_send_sms).equals("60s"));
        type(forget, R.id.et_sms, server.lastSmsCode(phone));
        type(forget, R.id.et_password, "new12345");
        tap(forget, R.id.btn_confirm);

        // The screen finishes on success. The toast is read afterwards, and the server accepts
        // only the new password.
        waitFor(forget::isFinishing);
        assertEquals("重置密码成功", toast());
        assertEquals(1, serverLogin(phone, "new12345"));
        assertEquals(0, serverLogin(phone, PASSWORD));
    }

    @Test
    public void changingThePasswordLogsOut() {
        String phone = newPhone();
        userWithStation(phone);
        server.approveStation(phone);
        // `nextScreen` consumes the login's started intent. The login saves the username and token
        // that the change screen relies on.
        nextScreen(logIn(phone, PASSWORD));
        SettingActivity setting = start(SettingActivity.class);
        tap(setting, R.id.btn_change_password);
        // The change screen is built from the intent Setting started, so it gets whatever extras
        // Setting put on it.
        ChangePasswordActivity change = start(ChangePasswordActivity.class, nextScreen(setting));

        type(change, R.id.et_mobile, phone);   // must be the number the login saved
        tap(change, R.id.tv_get_code);
        waitFor(() -> text(change, R.id.tv_get_code).equals("60s"));
        type(change, R.id.et_code, server.lastSmsCode(phone));
        type(change, R.id.et_password, "new12345");
        EditText password = change.findViewById(R.id.et_password);
        // The password field starts masked. The status button switches it to plain text.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod); // masked at first
        tap(change, R.id.btn_password_status);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(change, R.id.btn_confirm);

        Intent toLogin = nextScreen(change);
        assertOpens(LoginActivity.class, toLogin);
        // After the change, the app logs out to login with `out_type` 1. The server accepts only
        // the new password.
        assertEquals(1, toLogin.getIntExtra("out_type", 0));
        assertEquals(1, serverLogin(phone, "new12345"));
        assertEquals(0, serverLogin(phone, PASSWORD));
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndLeavesOnlyTheLoginScreen() {
        String phone = loggedInUser();
        String token = token();
        // Adds a local blacklist row so the test can see that logout empties the local database.
        FEApp.getDaoSession().getBlacklistDao().insert(new Blacklist("13800000000", "张三", 0));
        HomeActivity home = start(HomeActivity.class);
        SettingActivity setting = start(SettingActivity.class);

        tap(setting, R.id.btn_logout);
        dialogButton(true);                    // confirms
        Intent toLogin = nextScreen(setting);
        assertOpens(LoginActivity.class, toLogin);
        assertTrue(UserSession.getInstance().getToken(app()).isEmpty());
        assertNull(PrefsUtil.getString(app(), "token", null));
        assertFalse(PrefsUtil.getBoolean(app(), "station_completed", false));
        assertEquals(0, FEApp.getDaoSession().getBlacklistDao().count());
        // The old token now gets code 3 from the server, the answer that forces a logout, so
        // logout also ended the server session.
        assertEquals(3, call("GET", "api/station", null, token).get("code").getAsInt());

        // the login screen of a forced logout closes everything below it and stays
        LoginActivity login = start(LoginActivity.class, toLogin);
        assertTrue(home.isFinishing());
        assertTrue(setting.isFinishing());
        assertFalse(login.isFinishing());
        assertEquals(Collections.singletonList(login), ActivityStack.activities);

        // Logging in again reaches home, so logout cleared only local state and the server
        // session, not the account.
        type(login, R.id.et_mobile, phone);
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.btn_login);
        assertOpens(HomeActivity.class, nextScreen(login));
    }
}
