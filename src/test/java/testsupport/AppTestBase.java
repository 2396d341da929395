/*
 * Gives the app tests one shared backend server, points the app's hosts at it, and resets
 * process-wide statics before each test. Helpers call the server directly over HTTP to sign users
 * up and submit stations, log a user into the app's session and prefs, hand out unused phone
 * numbers, and wait on the main looper for asynchronous replies. loggedInUser builds on
 * userWithStation, which builds on call, so a test gets an approved, logged-in user in one line.
 */
package testsupport;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.activity.ActivityStack;
import app.util.UserSession;
import app.util2.PrefsUtil;
import app.util3.ClickThrottle;
import stubs.backend.BackendServer;

/**
 * Base of the app tests: the backend stand-in and a logged-in user.
 * <p>
 * Robolectric loads the test classes and the app classes (and stubs.backend) once per sandbox, and
 * keeps one sandbox for all test classes of the same configuration; app statics (ServerUrls,
 * ApiClient.instance, Retrofit's platform) therefore live for the whole run, while the Application,
 * its prefs and database are new for every test. So there is ONE server per sandbox: {@link #server}.
 * It is started, and the system properties are set, when this class initialises (forced by the
 * {@code @BeforeClass}, which Robolectric runs before it creates the first test's Application).
 * Each test gets a fresh process state (the app's cached session and activity stack) and should use
 * its own user ({@link #newPhone()}), since the server's state carries over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created when the class initialises, before the static block below, so baseUrl is ready when
     * that block sets the properties.
     */
    public static final BackendServer server = BackendServer.start(0);
    public static final String PASSWORD = "abc12345";
    /**
     * Seeded from the clock so the numbers differ between runs, since the server keeps its state
     * for the whole run; it is atomic, so two callers never get the same value.
     */
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    static {
        // The app reads its API, CDN and web hosts from these properties, so all three point at
        // the server.
        System.setProperty("poststation.apiHost", server.baseUrl());
        System.setProperty("poststation.cdnHost", server.baseUrl());
        System.setProperty("poststation.webHost", server.baseUrl());
        // Retrofit then posts its callbacks to the main looper, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @BeforeClass
    public static void backendStarted() {
        // initialises the class (server + properties) before the first Application is created
    }

    /** Statics a real process would start without: the cached session and the activity stack. */
    @Before
    public void freshProcess() {
        // Clearing the cached session, the activity stack, the last click time and the current
        // dialog makes each test start as a new process would.
        UserSession.instance = null;
        ActivityStack.activities = null;
        ClickThrottle.lastClickTime = 0;
        app.util.DialogUtil.dialog = null;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number not used before in this run (11 digits, starting with 1). */
    public static String newPhone() {
        // The prefix 137 is followed by the counter modulo 10^8, padded to eight digits; a counter
        // of 123457 gives 13700123457, and numbers repeat only after the counter wraps past 10^8.
        return String.format("137%08d", phones.incrementAndGet() % 100000000);
    }

    /** Idles the main looper (where the replies are posted) until the condition holds, or fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The looper is idled before each check, so a condition already met costs one idle. The
        // sleep lets replies from other threads be posted, and fail throws an AssertionError once
        // the deadline has passed.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached in " + timeoutMs + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Pulls the pull-to-refresh layout down past its header and lets go. */
    public static void pull(ViewGroup layout) {
        // All events share the down time t: a down at y 10, moves to 200 and 500, and the up at
        // 500, spread over 150 ms at x 50.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 500, 0));
    }

    public static void waitFor(BooleanSupplier condition) {
        // The timeout defaults to ten seconds.
        waitFor(condition, 10000);
    }

    /** Calls the stand-in directly (not through the app); body "{...}" is sent as JSON, else as a form. */
    public static JsonObject call(String method, String path, String body, String token) {
        try {
            // Paths are given without a leading slash and appended to baseUrl exactly as they are.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Any failure, including an HTTP error status that makes getInputStream throw, comes
            // out as an IllegalStateException, and the reply must be a JSON object.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            return new Gson().fromJson(bytes.toString(StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a new user up (password {@link #PASSWORD}) and submits its station; returns the token. The station is under review. */
    public static String userWithStation(String phone) {
        // A verification code is requested first, with the phone and time encrypted by
        // BackendServer.encrypt, and the code the server recorded for that phone is then sent with
        // the sign-up.
        call("GET", "api/user/" + BackendServer.encrypt(phone + ":" + System.currentTimeMillis()) + "/verify-code/SIGN_UP", null, null);
        JsonObject signUp = call("POST", "api/user/sign-up", "{\"phone\":\"" + phone + "\",\"code\":\"" + server.lastSmsCode(phone)
                + "\",\"auth\":\"" + BackendServer.encrypt(PASSWORD) + "\"}", null);
        String token = signUp.getAsJsonObject("data").get("token").getAsString();
        // The station gets fixed values that the tests assert on, and it stays under review until
        // approveStation is called.
        call("POST", "api/station/complete-info", "{\"name\":\"城西驿站\",\"phone\":\"" + phone + "\",\"addr\":\"幸福路1号\","
                + "\"openingStart\":\"08:00\",\"openingEnd\":\"21:00\",\"district\":\"110105\",\"street\":\"幸福街道\","
                + "\"longitude\":116.48,\"latitude\":39.95}", token);
        return token;
    }

    /**
     * A new user with an approved station, logged in in the app as a login would leave it (token,
     * username, station_completed). Returns the phone.
     */
    public static String loggedInUser() {
        String phone = newPhone();
        String token = userWithStation(phone);
        // The station is approved before the session is saved; the token, username and
        // station_completed flag together are what a login would leave.
        server.approveStation(phone);
        UserSession.getInstance().saveToken(app(), token);
        UserSession.getInstance().saveUsername(app(), phone);
        PrefsUtil.putBoolean(app(), "station_completed", true);
        return phone;
    }

    /** The logged-in user's token (to call the stand-in directly as that user). */
    public static String token() {
        // Reads the token that loggedInUser or a test saved in the session.
        return UserSession.getInstance().getToken(app());
    }
}
