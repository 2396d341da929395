/*
 * Runs the launch screen: it checks a set of runtime permissions, then waits and routes to the
 * guide, login or home screen. Permission handling goes through PermissionRequester, and its
 * onAllGranted and onDenied callbacks both call checkFirstStart. The activity's result callbacks
 * forward to that helper. checkFirstStart waits one second and either opens the guide while
 * first_start is still true, or schedules navigateByLoginState three seconds later, so a returning
 * user waits about four seconds in all.
 */
package com.dratavia.poststation;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dratavia.poststation.auth.LoginActivity;
import com.dratavia.poststation.main.HomeActivity;
import com.mybase.view.BaseActivity;

import config.FeatureFlags;
import app.logging.DebugLog;
import common.basic.ui.StatusBarHelper;
import app.util.UserSession;
import app.util2.PermissionRequester;
import app.util2.PrefsUtil;

public class SplashActivity extends BaseActivity {
	/**
	 * Created in onCreate; the activity-result and permission-result callbacks forward to it, so
	 * it must exist before they arrive.
	 */
	public PermissionRequester permissionHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		String[] permissions = new String[]{
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
				Manifest.permission.CALL_PHONE
		};
		permissionHelper = new PermissionRequester(this, permissions);
		// Both the granted and denied callbacks lead to checkFirstStart, so the app continues
		// whether or not permissions are granted; onConfirm re-runs the check-and-request step.
		permissionHelper.setListener(new PermissionRequester.PermissionListener() {
			@Override
			public void onConfirm() {
				permissionHelper.checkAndRequestPermissions();
			}

			@Override
			public void onAllGranted() {
				Log.i(TAG, "All of requested permissions has been granted, so run app logic.");
				checkFirstStart();
			}

			@Override
			public void onDenied(String permission) {
				checkFirstStart();
			}
		});
		// Below API 23 (M), permissions are granted at install time, so no runtime request is
		// made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.d(TAG, "The api level of system is lower than 23, so run app logic directly.");
			checkFirstStart();
		} else {
			// A positive count leads to a permission request first; zero goes straight on to
			// checkFirstStart.
			int permissionsCount = permissionHelper.filterUngranted();
			if (permissionsCount > 0) {
				Log.i(TAG, "Some of requested permissions hasn't been granted, so apply permissions first.");
				permissionHelper.requestPermissions();
			} else {
				Log.d(TAG, "All of requested permissions has been granted, so run app logic directly.");
				checkFirstStart();
			}
		}
	}

	@Override
	public void initStatusBar() {
		StatusBarHelper.applyTo(this);
	}

	/**
	 * 检查是否第一次启动
	 * 第一次启动显示引导页，不用再定时
	 * 非第一次启动定时3秒后跳转
	 */
	public final void checkFirstStart() {
		// The Handler is created on the main thread, so run executes on the UI thread after 1000
		// ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Defaults to true, so a fresh install with no stored value shows the guide;
				// GuideActivity writes false.
				if (PrefsUtil.getBoolean(SplashActivity.this, "first_start", true)) {
					openActivity(GuideActivity.class);
					finish();
				} else {
					delayNavigation();
				}
			}
		}, 1000);
	}

	/**
	 * 定时跳转
	 */
	public final void delayNavigation() {
		// A second delay of 3000 ms, added to the 1000 ms already spent in checkFirstStart.
		new Handler().postDelayed(this::navigateByLoginState, 3000L);
	}

	/**
	 * 根据是否已经登陆、是否已激活网点跳转相应页面
	 */
	private void navigateByLoginState() {
		// Same routing as the guide's last page: no token goes to login, a token with
		// station_completed true goes home, otherwise login.
		if (TextUtils.isEmpty(UserSession.getInstance().getToken(this))) {
			openActivity(LoginActivity.class);
		} else if (PrefsUtil.getBoolean(this, "station_completed", false)) {
			openActivity(HomeActivity.class);
		} else {
			openActivity(LoginActivity.class);
		}
		// Closes the splash so Back from the next screen does not return here.
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the helper unfiltered, after the base class has seen it.
		permissionHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed while the splash is showing; only a debug log is written, and only
		// when the flag is enabled.
		if (FeatureFlags.enabled) {
			DebugLog.debugVerbose(TAG, "SplashActivity onBackPressed");
		}
	}
}
