/*
 * Drives the app's start path under Robolectric: `launch` resolves the manifest's launcher intent,
 * builds `SplashActivity` and answers its last permission request, first with an empty result and
 * then with the chosen grant or denial. The tests then move the main looper clock forward so the
 * splash timers fire, and read each started screen with `next`. Which screen follows depends on
 * shared state the app reads at start: the `first_start` and `station_completed` prefs in
 * `PrefsUtil` and the token in `UserSession`. The guide clears `first_start` when its last page is
 * clicked, so the guide only appears on a first start.
 */
package com.dratavia.poststation;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dratavia.poststation.auth.LoginActivity;
import com.dratavia.poststation.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import app.util.UserSession;
import app.util2.PrefsUtil;
import testsupport.AppTestBase;

/** The start as a device runs it: launcher intent → splash (permissions, timers) → guide / login / home. */
public class StartRoutingTest extends AppTestBase {
    /**
     * Set before each test from `app()` in `AppTestBase`; used for the package manager and for
     * prefs.
     */
    private Context context;

    @Before
    public void context() {
        context = app();
    }

    /** Starts the app from the manifest's launcher intent and answers its permission request. */
    private SplashActivity launch(int answer) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher resolves to the splash, so the test starts where a
        // device would.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // `setup()` takes the activity through create, start and resume, where the splash makes
        // its permission request; `request` is read only after that and is expected to be
        // non-null.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // One result per requested permission, all set to the same answer, so a single grant or
        // denial stands for every permission asked.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        while (shadowOf(splash).getNextStartedActivity() != null) ; // the system's permission screen
        // an interrupted request (empty results) reports nothing; the user's answer follows
        splash.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        // One second of looper time after the empty answer lets any timer it might have started
        // run, so the `assertNull` below covers delayed starts too.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(next(splash));
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // On a denial the splash shows a dialog. Pressing its negative button and idling runs the
        // work the dismissal posts, which continues the start.
        if (answer == PERMISSION_DENIED) {
            // the "open the settings" prompt: the user cancels and the start goes on
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        return splash;
    }

    /**
     * Returns the class name of the next started intent, or null. Each call consumes one intent
     * from the shadow's queue, so a second call sees the following intent.
     */
    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheGuideAndItsLastPageLeadsToLogin() {
        SplashActivity splash = launch(PERMISSION_DENIED);
        // After a denial, 1000 ms of looper time is enough for the splash to open the guide.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_img);
        // The guide has three pages. Jumping to index 2 without animation makes the pager build
        // the last page at once.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        View lastPage = null;
        // The last page is taken to be the last pager child that has a click listener.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) lastPage = pager.getChildAt(i);
        }
        lastPage.performClick();
        assertEquals(LoginActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());
        // the guide is shown once only
        assertFalse(PrefsUtil.getBoolean(context, "first_start", true));
    }

    @Test
    public void laterStartGoesToLoginWithoutTokenAndHomeWithCompletedStation() {
        // Marks the first start as done, so the splash skips the guide.
        PrefsUtil.putBoolean(context, "first_start", false);
        SplashActivity splash = launch(PERMISSION_GRANTED);
        // With a grant, nothing has started after 1000 ms. After 3000 ms more (4000 in all) login
        // opens because no token is saved.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(next(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(LoginActivity.class.getName(), next(splash));

        // A saved token plus `station_completed` sends a new launch to home. `launch` builds a
        // fresh `SplashActivity`, so the first one's queue plays no part.
        UserSession.getInstance().saveToken(context, "t-1");
        PrefsUtil.putBoolean(context, "station_completed", true);
        splash = launch(PERMISSION_GRANTED);
        // The whole 4000 ms is given in one step here, matching the delay measured in the first
        // half.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(HomeActivity.class.getName(), next(splash));
    }
}
