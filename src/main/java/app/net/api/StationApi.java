/*
 * Declares the Retrofit endpoints for the current station: reading and editing its profile,
 * completing its info, first-page data, the activation code, feedback, and adding, listing and
 * deleting blacklist entries. StationHelper.checkBlacklistVersion calls getBlacklist, and the
 * response is deserialized straight into greenDAO Blacklist entities that syncBlacklist stores
 * locally.
 */
package app.net.api;

import com.dratavia.poststation.api.common.model.Result;
import com.dratavia.poststation.api.dto.AddBlacklistDTO;
import com.dratavia.poststation.api.dto.AddStationAdviseDTO;
import com.dratavia.poststation.api.dto.CompleteStationDTO;
import com.dratavia.poststation.api.dto.EditStationDTO;
import com.dratavia.poststation.api.vo.ActivationCodeVO;
import com.dratavia.poststation.api.vo.FirstPageVO;
import com.dratavia.poststation.api.vo.Station;
import com.dratavia.poststation.greendao.entity.Blacklist;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * deleteBlacklist places the phone number in the path verbatim, because the parameter is marked
 * encoded. The activation-code path starts with "/" and so resolves from the host root of the base
 * URL instead of relative to it.
 */
public interface StationApi {

    /**
     * 当前驿站
     */
    @GET("api/station")
    Call<Result<Station>> getStation();

    /**
     *  获取黑名单
     */
    @GET("api/station/blacklist")
    Call<Result<List<Blacklist>>> getBlacklist();

    /**
     * 删除黑名单
     */
    @DELETE("api/station/blacklist/{phone}")
    Call<Result<Void>> deleteBlacklist(@Path(value = "phone", encoded = true) String phone);

    /**
     * 更新驿站基础信息
     */
    @PATCH("api/station")
    Call<Result<Void>> editStation(@Body EditStationDTO body);

    /**
     * 完善驿站信息
     */
    @POST("api/station/complete-info")
    Call<Result<Void>> completeStationInfo(@Body CompleteStationDTO body);

    /**
     * 添加黑名单
     */
    @POST("api/station/blacklist")
    Call<Result<Object>> addBlacklist(@Body AddBlacklistDTO body);

    /**
     * 首页数据
     */
    @GET("api/station/first-page")
    Call<Result<FirstPageVO>> getFirstPage();

    /**
     * 激活码
     */
    @GET("/api/station/activation-code")
    Call<Result<ActivationCodeVO>> getActivationCode();

    /**
     * 提交建议
     */
    @POST("api/station/feedback")
    Call<Result<Object>> submitFeedback(@Body AddStationAdviseDTO body);
}
