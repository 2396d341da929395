/*
 * Gives the account tests helpers that act as a user on the screens, plus helpers that set up
 * accounts directly through `call` on the server object from `AppTestBase`. Screen helpers run
 * everything on the main looper: `tap` resets `ClickThrottle` and idles so the click's posted work
 * runs. `nextScreen` and `waitForToast` poll with `AppTestBase`'s `waitFor` for results that come
 * back from network replies. Account helpers send the same requests the app sends, encrypting with
 * `StationHelper` and `CryptoUtils`.
 */
package com.dratavia.poststation.auth;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dratavia.poststation.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.StationHelper;
import app.util2.CryptoUtils;
import app.util3.ClickThrottle;
import testsupport.AppTestBase;

/** What the account tests add to AppTestBase: a user's hands on the screens, and accounts on the stand-in. */
public abstract class AccountTestSupport extends AppTestBase {

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // `setup()` takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** The next screen this activity starts (waiting for it), as an intent. */
    static Intent nextScreen(Activity from) {
        // A one-element array lets the lambda keep the intent it polled. `getNextStartedActivity`
        // removes the intent, so a second read would not see it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertOpens(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        // Clears the double-click guard so taps made in quick succession within a test all go
        // through.
        ClickThrottle.lastClickTime = 0;
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Idles first so a toast posted to the looper has been shown before its text is read.
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        // Returns an empty string when there is no dialog or no message view, so `contains` checks
        // inside `waitFor` don't throw before a dialog appears.
        TextView message = dialog() == null ? null : dialog().findViewById(R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** MessageDialog: the right button is agree/confirm, the left one disagree/cancel. */
    static void dialogButton(boolean right) {
        // Acts on the latest dialog only, so a new dialog must already be showing before this is
        // called.
        dialog().findViewById(right ? R.id.rightButton : R.id.leftButton).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // ---- accounts on the stand-in ----

    /** Signs a user up (password PASSWORD, no station yet). */
    static void newUser(String phone) {
        // Asks for a `SIGN_UP` code (the phone encrypted with the time), then signs up with the
        // code the server recorded. The code can only be read after the first call.
        call("GET", "api/user/" + StationHelper.encryptWithTime(phone) + "/verify-code/SIGN_UP", null, null);
        call("POST", "api/user/sign-up", "{\"phone\":\"" + phone + "\",\"code\":\"" + server.lastSmsCode(phone)
                + "\",\"auth\":\"" + CryptoUtils.encrypt(PASSWORD) + "\"}", null);
    }

    /** The code of a login on the server with this password (1 = ok). */
    static int serverLogin(String phone, String password) {
        // Form-encoded login with the password encrypted as the app does; only the `code` field of
        // the reply is returned.
        return call("POST", "api/auth/login", "account=" + phone + "&password=" + CryptoUtils.encrypt(password), null)
                .get("code").getAsInt();
    }

    static LoginActivity logIn(String phone, String password) {
        // Does not wait for the reply. Callers wait through `nextScreen`, `waitFor` or
        // `waitForToast`.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_mobile, phone);
        type(login, R.id.et_password, password);
        tap(login, R.id.btn_login);
        return login;
    }
}
