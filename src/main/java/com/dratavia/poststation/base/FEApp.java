/*
 * Application subclass that, at process start, keeps the application context in a static field,
 * turns FeatureFlags.enabled off, opens a writable database through DbOpenHelper and holds one
 * DaoSession built from it, and touches VoicePlayer's singleton. The static getters read these
 * fields, so they are usable only after onCreate has run.
 */
package com.dratavia.poststation.base;

import android.app.Application;
import android.content.Context;

import org.greenrobot.greendao.database.Database;

import config.FeatureFlags;
import app.logging.Logger;
import app.db.DbOpenHelper;
import app.db.session.DaoMaster;
import app.db.session.DaoSession;
import app.util.VoicePlayer;

public class FEApp extends Application {

    public static final String TAG = FEApp.class.getSimpleName();
    public static Context appContext = null;
    public DaoSession daoSession;

    public static FEApp getInstance() {
        return (FEApp)appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static DaoSession getDaoSession() {
        return getInstance().daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info(TAG, "onCreate");
        FeatureFlags.enabled = false;
        appContext = getApplicationContext();
        Database database = new DbOpenHelper(this).getWritableDb();
        daoSession = new DaoMaster(database).newSession();
        VoicePlayer.getInstance();
    }
}
