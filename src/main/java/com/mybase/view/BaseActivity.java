package com.mybase.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.activity.ActivityStack;

/**
 * Base of every screen: registers itself in ActivityStack while alive and offers the
 * start-another-screen helpers (all go through startActivityForResult(Class, Bundle, int);
 * a request code below 0 starts without a result).
 */
public class BaseActivity extends AppCompatActivity {
    public final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        initStatusBar();
    }

    @Override
    public void finish() {
        super.finish();
        // The screen on top leaves the stack as it closes, so the one below is current again;
        // finishOthers/finishAll take the screens below out themselves.
        if (ActivityStack.getInstance().currentActivity() == this) ActivityStack.activities.remove(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.activities.remove(this);
    }

    public void initStatusBar() {
    }

    public void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extras != null) intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    public void openActivity(Class<?> cls, Bundle extras) { startActivityForResult(cls, extras, -1); }
    public void openActivity(Class<?> cls) { openActivity(cls, null); }
    public void openNewActivity(Class<?> cls) { openActivity(cls, null); }
    public void navigateTo(Class<?> cls) { openActivity(cls, null); }
    public void startPage(Class<?> cls) { openActivity(cls, null); }
    public void startPageWithExtras(Class<?> cls, Bundle extras) { openActivity(cls, extras); }
    public void launch(Class<?> cls, Bundle extras) { openActivity(cls, extras); }
    public void startForResult(Class<?> cls, Bundle extras, int requestCode) { startActivityForResult(cls, extras, requestCode); }
    public void navigateForResult(Class<?> cls, Bundle extras, int requestCode) { startActivityForResult(cls, extras, requestCode); }
    public void launchActivity(Class<?> cls, Bundle extras, int requestCode) { startActivityForResult(cls, extras, requestCode); }
    public void startPageForResult(Class<?> cls, Bundle extras, int requestCode) { startActivityForResult(cls, extras, requestCode); }
    public void launchForResult(Class<?> cls, Bundle extras, int requestCode) { startActivityForResult(cls, extras, requestCode); }
    public void startActivityWithResult(Class<?> cls, Bundle extras, int requestCode) { startActivityForResult(cls, extras, requestCode); }
}
