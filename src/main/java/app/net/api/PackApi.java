/*
 * Declares the Retrofit endpoints for parcels: inbound, outbound by number, outbound storage
 * signing, return and its preview, detail, paged listing, editing, and per-brand counts of stock,
 * pending inbound and pending outbound. Each method returns a Call of Result, the envelope that
 * BaseCallback unwraps by its code. Paging filters travel as a string map, with one query
 * parameter per entry.
 */
package app.net.api;

import com.dratavia.poststation.api.common.model.PageToken;
import com.dratavia.poststation.api.common.model.Result;
import com.dratavia.poststation.api.dto.EditPackDTO;
import com.dratavia.poststation.api.dto.WrappedInPackDTO;
import com.dratavia.poststation.api.vo.InPackFailVO;
import com.dratavia.poststation.api.vo.PackBrandCountVO;
import com.dratavia.poststation.api.vo.PackDetails;
import com.dratavia.poststation.api.vo.PackOutboundVO;
import com.dratavia.poststation.api.vo.PackVO;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Path parameters are marked encoded, so Retrofit inserts the parcel number or id exactly as
 * given, without percent-encoding. Callers must pass values that are already valid in a URL path,
 * because a number containing "/" would split the path into extra segments.
 */
public interface PackApi {

    /**
     * 入库
     */
    @POST("api/pack/inbound")
    Call<Result<List<InPackFailVO>>> inbound(@Body WrappedInPackDTO body);

    /**
     * 出库
     */
    @POST("api/pack/{no}/outbound")
    Call<Result<List<PackVO>>> outbound(@Path(value = "no", encoded = true) String no);

    /**
     * 申请包裹出库oss签名
     */
    @POST("api/pack/{no}/out-oss-sign")
    Call<Result<PackOutboundVO>> requestOutOssSign(@Path(value = "no", encoded = true) String no);

    /**
     * 包裹详情
     */
    @GET("api/pack/{id}")
    Call<Result<PackDetails>> getPackDetails(@Path(value = "id", encoded = true) String id);

    /**
     * 查看包裹分页列表
     */
    @GET("api/pack/page")
    Call<Result<PageToken<PackVO>>> getPackPage(@QueryMap HashMap<String, String> params);

    /**
     * 根据品牌展示包裹的数量
     */
    @GET("api/pack/stock-count/brand")
    Call<Result<PackBrandCountVO>> getStockCountByBrand();



    /**
     *  退件
     */
    @POST("api/pack/{no}/back")
    Call<Result<Void>> returnPack(@Path(value = "no", encoded = true) String no);



    /**
     *  退件预览
     */
    @GET("api/pack/{no}/back-preview")
    Call<Result<PackVO>> getBackPreview(@Path(value = "no", encoded = true) String no);

    /**
     * 待入库包裹
     */
    @GET("api/pack/in-count/brand")
    Call<Result<PackBrandCountVO>> getInCountByBrand();

    /**
     * 编辑包裹
     */
    @PATCH("api/pack")
    Call<Result<Object>> editPack(@Body EditPackDTO body);

    /**
     * 待出库包裹
     */
    @GET("api/pack/out-count/brand")
    Call<Result<PackBrandCountVO>> getOutCountByBrand();
}
