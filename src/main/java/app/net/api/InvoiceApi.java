/*
 * Declares one Retrofit GET for a page of invoices, where each entry of the params map becomes one
 * query parameter.
 */
package app.net.api;

import com.dratavia.poststation.api.common.model.Result;
import com.dratavia.poststation.api.vo.InvoiceVO;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface InvoiceApi {

    /**
     * 发票分页列表
     */
    @GET("api/invoice/page")
    Call<Result<InvoiceVO>> getInvoicePage(@QueryMap HashMap<String, String> params);

}
