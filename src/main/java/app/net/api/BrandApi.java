/*
 * Declares the Retrofit endpoints for brand data: the brand list, the brand-entry list and detail,
 * and a PATCH that edits a brand-entry configuration and returns the updated entry.
 */
package app.net.api;

import com.dratavia.poststation.api.common.model.Result;
import com.dratavia.poststation.api.dto.EditBrandEntryDTO;
import com.dratavia.poststation.api.vo.Brand;
import com.dratavia.poststation.api.vo.BrandEntryVO;
import com.dratavia.poststation.api.vo.BrandVO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Query;

/**
 * Paths that start with "/" resolve from the host root of the base URL, while the PATCH path has
 * no leading slash and is joined onto it.
 */
public interface BrandApi {
    /**
     * 品牌列表
     */
    @GET("/api/brand")
    Call<Result<List<Brand>>> getBrands();

    /**
     * 品牌入驻列表
     */
    @GET("/api/brand-entry")
    Call<Result<List<BrandVO>>> listBrandEntries();

    /**
     * 品牌入驻详细信息
     */
    @GET("/api/brand-entry/detail")
    Call<Result<BrandEntryVO>> getBrandEntryDetail(@Query("brandKey") String brandKey);

    /**
     * 编辑品牌入驻配置
     */
    @PATCH("api/brand-entry")
    Call<Result<BrandEntryVO>> editBrand(@Body EditBrandEntryDTO body);
}
