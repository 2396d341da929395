/*
 * Boots the app as a device would under Robolectric, follows it through its screens, prints what
 * happens and saves a picture of the final screen. The launch intent is opened first. settle then
 * idles the main looper in 16 ms steps, drawing each frame, and moves current to every activity
 * the one in front starts, answering permission requests along the way. Optional steps from the
 * start.steps property tap, swipe or type on views of the current activity, with another settle
 * after each. current is the only shared state, and each helper acts on whatever activity it holds
 * at that moment.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import com.ixvoro.android.zview.manager.ZInitProvider;

import testsupport.AppTestBase;

/**
 * Starts the app the way a device does, under Robolectric: the backend stand-in on localhost,
 * ServerUrls pointed at it (both by AppTestBase), with -Dstart.account=PHONE a user of that
 * phone (password AppTestBase.PASSWORD) whose station is approved, the manifest's LAUNCHER intent, the main looper's clock run on so
 * the splash timers fire, and each started activity brought up in turn. Optional user steps
 * (-Dstart.steps="swipe:vp_img;swipe:vp_img;tap:vp_img;type:et_phone=138…;tap:btn_login")
 * act on the screen in front. It prints where the app arrives and saves target/screen.png
 * (a real picture under -Drobolectric.graphicsMode=NATIVE, which Robolectric has for x86_64 Linux).
 * Run with: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    /**
     * The activity in front: show replaces it, and act, settle, draw and report all work on it.
     */
    private Activity current;

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + server.baseUrl());
        String account = System.getProperty("start.account");
        // With start.account set, a user of that phone is signed up with a station, which is then
        // approved; without it, no user is created.
        if (account != null) {
            userWithStation(account);
            server.approveStation(account);
            System.out.println("account " + account + " / " + PASSWORD + " with an approved station");
        }
        // The device creates the manifest's content providers when the process starts.
        Robolectric.setupContentProvider(ZInitProvider.class, "com.dratavia.poststation.zview-init");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dratavia.poststation");
        show(launch);
        settle();
        String steps = System.getProperty("start.steps", "");
        // Steps are separated by semicolons; blank pieces, such as the single empty one the
        // default value gives, are skipped.
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("step " + step.trim());
            act(step.trim());
            settle();
        }
        report();
    }

    private void show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        current = controller.get();
        System.out.println("opened " + cls.getName());
    }

    /** Runs the clock on (timers, replies from the stand-in) and follows each started activity. */
    private void settle() throws Exception {
        // Each round runs 30 frames of 16 ms, so 480 ms of looper time, and up to 40 rounds give
        // about 19 s in all; the 50 ms real sleep between rounds lets replies from the server's
        // threads arrive.
        for (int i = 0; i < 40; i++) {
            for (int frame = 0; frame < 30; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                draw();
            }
            Thread.sleep(50);
            // Intents started by the activity are checked first, then those started from the
            // application context.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(current.getApplication()).getNextStartedActivity();
            // A permission request is answered in place, an intent naming a component opens that
            // activity, and any other intent is dropped.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                answerPermissionDialog(next);
            } else if (next != null && next.getComponent() != null) {
                show(next);
                // Resetting the counter gives the new activity a fresh run of rounds; the loop's
                // increment leaves 39 of them.
                i = 0;
            }
        }
    }

    /**
     * The system's permission screen, started by the activity's request: grants (or with
     * -Dstart.deny=true denies) what was asked, and returns its result to the activity as the device does.
     */
    private void answerPermissionDialog(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Boolean.getBoolean is true only when the system property start.deny is the text true,
        // ignoring case.
        boolean deny = Boolean.getBoolean("start.deny");
        int[] results = new int[names.length];
        Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        // Granting also records the permissions on the application, so later permission checks
        // agree with the result delivered.
        if (!deny) shadowOf(current.getApplication()).grantPermissions(names);
        System.out.println((deny ? "denied " : "granted ") + Arrays.toString(names));
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The answer carries the names and results under the same extras keys as the request, and
        // it goes back with the original request intent.
        shadowOf(current).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private void act(String step) {
        // A step reads kind:id or kind:id=value; a step without a colon throws here, and only the
        // first equals sign splits off the value.
        String kind = step.substring(0, step.indexOf(':'));
        String arg = step.substring(step.indexOf(':') + 1);
        String value = null;
        if (arg.contains("=")) {
            value = arg.substring(arg.indexOf('=') + 1);
            arg = arg.substring(0, arg.indexOf('='));
        }
        // An unknown id name gives identifier 0, which finds no view and so ends in the exception
        // below.
        int id = current.getResources().getIdentifier(arg, "id", current.getPackageName());
        View view = current.findViewById(id);
        if (view == null) throw new IllegalStateException("no view " + arg + " on " + current);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A tap lands on the view's centre, in window coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = current.getWindow().getDecorView();
        if (kind.equals("tap")) {
            touch(root, x, y, x, y);
        } else if (kind.equals("swipe")) {
            // A swipe runs along the centre row from 90 % to 10 % of the view's width, right to
            // left; on a 100 px view at x 0 it goes from 90 to 10.
            touch(root, at[0] + view.getWidth() * 0.9f, y, at[0] + view.getWidth() * 0.1f, y);
        } else if (kind.equals("type")) {
            ((TextView) view).setText(value);
        }
    }

    /**
     * One gesture: a down at the start point, five moves in 20 % steps 10 ms apart, and an up at
     * 60 ms on the end point. With x0 90 and x1 10 the moves reach 74, 58, 42, 26 and 10; for a
     * tap both points are equal, so nothing moves.
     */
    private void touch(View root, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            float f = i / 5f;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The display: draws a frame, which also runs the views' scroll animations. */
    private Bitmap draw() {
        View root = current.getWindow().getDecorView();
        // Both sizes are at least 1 because createBitmap rejects a zero size, which a root that is
        // not yet laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void report() throws Exception {
        System.out.println("== arrived at " + current.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(current.getWindow().getDecorView(), texts);
        System.out.println("== visible texts:" + texts);
        Bitmap bitmap = draw();
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to target/screen.png");
    }

    private void collect(View view, StringBuilder texts) {
        // A view that is not shown is skipped with all its children, so texts are collected
        // depth-first from visible views only.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
