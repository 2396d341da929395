/*
 * Keeps ActivityStack in step with the screens' lifecycles. Each screen pushes itself in onCreate
 * and is removed in onDestroy, while finish removes it earlier only when it is on top. onCreate
 * calls initStatusBar after registering; it is an empty hook for subclasses to override.
 */
package com.mybase.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.activity.ActivityStack;

/**
 * Base of every screen: registers itself in ActivityStack while alive and offers the
 * start-another-screen helpers (they go through openActivityForResult(Class, Bundle, int);
 * a request code below 0 starts without a result).
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * getClass() runs per instance, so this is the simple name of the running subclass.
     */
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

    public void openActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extras != null) intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    public void openActivity(Class<?> cls, Bundle extras) { openActivityForResult(cls, extras, -1); }
    public void openActivity(Class<?> cls) { openActivity(cls, null); }
}
