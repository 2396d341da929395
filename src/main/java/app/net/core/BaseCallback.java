/*
 * Adapts Retrofit callbacks for Result-wrapped responses into onSuccess and onError, closing the
 * shared loading dialog first on every outcome. Server code 1 is success. Code 0 is a business
 * error whose message is toasted unless suppressed. Codes 2 and 3 mean an expired login, which
 * toasts and forces logout. HTTP failures, empty bodies and thrown errors reach onError with null
 * data and a fixed message.
 */
package app.net.core;

import app.logging.DebugLog;
import app.util.Constants;
import app.util.DialogUtil;
import app.util.StationHelper;
import app.util2.ToastUtil;

import com.dratavia.poststation.api.common.model.Result;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class BaseCallback<T> implements Callback<Result<T>> {
    public boolean showToast = true;

    public abstract void onSuccess(T data, String msg, Long timestamp);

    public abstract void onError(T data, String errorMsg);

    /**
     * @param isCustom 为true时不显示默认的错误Toast，默认显示。
     *                 请勿使用默认值，因为有可能onError中没有显示errorMsg。
     */
    public BaseCallback(boolean... isCustom) {
        // Called as new BaseCallback<T>(true) to suppress default toasts; with no argument, or
        // with false, the toasts are shown.
        if (isCustom.length > 0 && isCustom[0]) {
            showToast = false;
        }
    }

    @Override
    public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        //隐藏dialog
        DialogUtil.dismissDialog();

        //请求成功并服务返回成功
        if (response != null && response.isSuccessful() && response.body() != null) {
            Result<T> result = response.body();
            if (result.getCode().equals(Constants.TYPE_ONE)) {
                onSuccess(result.getData(), result.getMsg(), result.getTimestamp());
            } else if (result.getCode().equals(Constants.TYPE_NONE)) {
                if (showToast) {
                    ToastUtil.show(result.getMsg());
                }
                onError(result.getData(), result.getMsg());
            } else if (response.body().getCode().equals(Constants.TYPE_TWO) || response.body().getCode().equals(Constants.TYPE_THREE)) {
                // This toast shows regardless of showToast, and neither onSuccess nor onError
                // runs. The same holds for any code other than 0 to 3, where nothing at all is
                // called, so callers waiting on either method get no signal.
                ToastUtil.show("登录失效，请重新登录");
                StationHelper.forceLogout();
            }
        } else {
            DebugLog.debugError("BaseCallback", "code:" + response.code() + "errorBody:" + response.errorBody() + "message:" + response.message() + " response:" + response.toString());
            if (showToast) {
                ToastUtil.show("请求服务失败");
            }
            onError(null, "请求服务失败");
        }
    }

    @Override
    public void onFailure(Call<Result<T>> call, Throwable throwable) {
        //打印异常信息
        DebugLog.debugErrorWithStack("BaseCallback", throwable);
        //隐藏dialog
        DialogUtil.dismissDialog();
        //HttpException 一般为服务器返回的错误 SocketTimeoutException请求超时
        String errorMsg = "请求失败";
        // A timeout or an HttpException gets the retry hint; any other throwable keeps the plain
        // message.
        if (throwable instanceof SocketTimeoutException || throwable instanceof HttpException) {
            errorMsg = "请求失败，请稍后重试";
        }
        if (showToast) {
            ToastUtil.show(errorMsg);
        }
        onError(null, errorMsg);
    }
}
