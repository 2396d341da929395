package app.net.api;

import com.dratavia.poststation.api.common.model.Result;
import com.dratavia.poststation.api.dto.ResetAuthUserDTO;
import com.dratavia.poststation.api.dto.SignUpUserDTO;
import com.dratavia.poststation.api.vo.LoginVO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 认证API
 */
public interface AuthApi {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("api/auth/login")
    Call<Result<LoginVO>> login(@Field("account") String account,
                                @Field("password") String password);


    /**
     *  注册
     */
    @POST("api/user/sign-up")
    Call<Result<LoginVO>> signUp(@Body SignUpUserDTO body);


    /**
     * 获取验证码
     */
    @GET("api/user/{phone}/verify-code/{type}")
    Call<Result<Integer>> getVerifyCode(@Path(value = "phone", encoded = true) String phone, @Path(value = "type", encoded = true) String type);

    /**
     * 重置密码
     */
    @POST("api/user/reset-pwd")
    Call<Result<Void>> resetPassword(@Body ResetAuthUserDTO body);

    /**
     *  renew-pwd 获取验证码
     */
    @GET("api/user/verify-code/renew-pwd")
    Call<Result<Integer>> getRenewPwdVerifyCode();


    /**
     *  renew-pwd 重置密码
     */
    @POST("api/user/{code}/renew-pwd/{auth}")
    Call<Result<Void>> renewPassword(@Path(value = "code", encoded = true) String code, @Path(value = "auth", encoded = true) String auth);

    /**
     *  退出登录
     */
    @POST("api/auth/logout")
    Call<Result<Void>> logout();

}
