/*
 * Holds the login token and username in memory, loading each from preferences on first use and
 * writing every change through. The token is stored encrypted and the username as plain text.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.util2.CryptoUtils;
import app.util2.PrefsUtil;

public class UserSession {
    public static UserSession instance;
    public String token;
    public String username;

    public static UserSession getInstance() {
        if(instance == null){
            synchronized (UserSession.class){
                if(instance == null){
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public String getToken(Context context) {
        // An empty cached token falls back to preferences on each call, so after logout every call
        // reads storage again.
        if(TextUtils.isEmpty(token)){
            token = CryptoUtils.decrypt(PrefsUtil.getString(context, "token", ""));
        }
        return token;
    }

    public String getUsername(Context context) {
        if(TextUtils.isEmpty(username)){
            username = PrefsUtil.getString(context, "username", "");
        }
        return username;
    }

    public void saveToken(Context context, String token) {
        this.token = token;
        // A null or empty token removes the key instead of storing an encrypted empty value; the
        // cached field is set in both cases.
        if(TextUtils.isEmpty(token)){
            PrefsUtil.remove(context, "token");
        }else{
            PrefsUtil.putString(context, "token", CryptoUtils.encrypt(token));
        }
    }

    public void saveUsername(Context context, String username) {
        this.username = username;
        if(TextUtils.isEmpty(username)){
            PrefsUtil.remove(context, "username");
        }else{
            PrefsUtil.putString(context, "username", username);
        }
    }
}
