/*
 * Session-level helpers: encrypting a value with the current time appended, forcing a logout, and
 * keeping the local blacklist table in step with the server through a data version kept in
 * preferences under station_data_ver.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.activity.ActivityStack;
import app.net.api.StationApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.CryptoUtils;
import app.util2.PrefsUtil;

import com.dratavia.poststation.auth.LoginActivity;
import com.dratavia.poststation.base.FEApp;
import com.dratavia.poststation.greendao.entity.Blacklist;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

public class StationHelper {

    public static String encryptWithTime(String str){
        if(TextUtils.isEmpty(str)) return "";
        // The millisecond timestamp makes each encryption of the same input differ; for example,
        // "abc" becomes "abc:<millis>" before encrypting.
        str += ":"+System.currentTimeMillis();
        return CryptoUtils.encrypt(str);
    }

    public static void forceLogout(){
        final Activity activity = ActivityStack.getInstance().currentActivity();
        // With no current activity, nothing is cleared and no login screen opens.
        if(activity != null){
            PrefsUtil.clearAll(activity);
            // This also clears the token cached in UserSession, which the request interceptor
            // would otherwise keep sending after preferences are cleared.
            UserSession.getInstance().saveToken(activity, null);
            //退出时清理数据缓存
            for (AbstractDao<?, ?> abstractDao : FEApp.getDaoSession().getAllDaos()) {
                abstractDao.deleteAll();
            }
            Intent intent = new Intent(activity, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("out_type", 1);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void syncBlacklist(Long version, List<Blacklist> list) {
        if(version == null || list == null) return;
        Long lastVersion = PrefsUtil.getLong(FEApp.getAppContext(), "station_data_ver", 0L);
        // Example: with stored version 5 and incoming version 6, the whole table is replaced and
        // then 6 is stored; an incoming 5 leaves the table untouched.
        if (version.equals(lastVersion)) return;

        FEApp.getDaoSession().getBlacklistDao().deleteAll();
        FEApp.getDaoSession().getBlacklistDao().insertInTx(list);
        PrefsUtil.putLong(FEApp.getAppContext(), "station_data_ver", version);
    }

    public static void checkBlacklistVersion(final Long version) {
        if (version == null) return;

        //判断数据版本
        Long lastVersion = PrefsUtil.getLong(FEApp.getAppContext(), "station_data_ver", 0L);
        // Skips the network call when the version is unchanged; syncBlacklist checks again because
        // the stored version may change before the response arrives.
        if (version.equals(lastVersion)) return;
        ApiClient.getInstance().createService(StationApi.class).getBlacklist().enqueue(new BaseCallback<List<Blacklist>>() {
            @Override
            public void onSuccess(List<Blacklist> data, String msg, Long timestamp) {
                syncBlacklist(version, data);
            }

            @Override
            public void onError(List<Blacklist> data, String errorMsg) {
            }
        });

    }

}
