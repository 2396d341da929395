/*
 * Builds one shared Retrofit instance and hands out service proxies for the API interfaces. init
 * configures OkHttp with 30-second timeouts and an interceptor that stamps each request with the
 * stored token, the app version and the device id. It then binds Gson conversion, RxJava2 call
 * adapters and the API host. Because the interceptor reads the token on every request, a token
 * saved or cleared later applies to the next request without rebuilding the client.
 */
package app.net.core;

import android.text.TextUtils;

import app.config.ServerUrls;
import app.logging.DebugLog;
import app.util.UserSession;
import app.util2.DeviceUtils;

import com.dratavia.poststation.base.FEApp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 生成API Interfaces的实例
 */
public class ApiClient {
    public Retrofit retrofit;

    public static ApiClient instance;
    /**
     * Lazy creation is synchronized, but the constructor stays public, so other instances with
     * their own clients can still be made.
     */
    public static synchronized ApiClient getInstance(){
        if(instance == null) instance = new ApiClient();
        return instance;
    }

    public ApiClient(){
        init();
    }

    /**
     * Returns a Retrofit proxy whose methods build calls from the interface's annotations; the
     * constructor has already run init, so retrofit is set.
     */
    public <T> T createService(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    public final void init(){
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(30, TimeUnit.SECONDS);
        // 失败重连
        okHttpBuilder.retryOnConnectionFailure(true);
        //Token
        okHttpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String token = UserSession.getInstance().getToken(FEApp.getAppContext());
                DebugLog.debugVerbose("HttpRetrofit", "header token：" + (TextUtils.isEmpty(token) ? "" : "******"));
                Request.Builder builder = chain.request().newBuilder();
                // With no token the header is still sent, but with an empty value.
                builder.addHeader("Authorization", TextUtils.isEmpty(token) ? "" : "Bearer " + token);
                builder.addHeader("CLIENT_VERSION", DeviceUtils.getAppVersionName()); //app版本号
                builder.addHeader("CLIENT_ID", DeviceUtils.getDeviceId()); //设备ID
                Request request = builder.build();
                DebugLog.debugVerbose("HttpRetrofit", "method：" + request.method() + ", url：" + request.url().toString());
                return chain.proceed(request);
            }
        });
        OkHttpClient okHttpClient = okHttpBuilder.build();

        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit rejects a base URL whose path does not end in "/", and relative endpoint paths
        // are joined after it.
        builder.baseUrl(ServerUrls.apiHost);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(okHttpClient);
        retrofit = builder.build();
    }
}
