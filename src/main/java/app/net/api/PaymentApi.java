/*
 * Declares the Retrofit calls that create a payment order from form fields and query an order's
 * status by merOrderId.
 */
package app.net.api;

import com.dratavia.poststation.api.common.model.Result;
import com.dratavia.poststation.api.vo.AddPaymentVO;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * createPaymentOrder sends brandKey, type, amount and payer as form fields. Retrofit leaves a
 * field out of the form when its argument is null.
 */
public interface PaymentApi {
    /**
     * 下单
     */
    @FormUrlEncoded
    @POST("/api/payment/order")
    Call<Result<AddPaymentVO>> createPaymentOrder(
            @Field("brandKey") String brandKey,
            @Field("type") Integer type,
            @Field("amount") Long amount,
            @Field("payer") Integer payer
    );

    /**
     * 订单状态查询
     */
    @GET("/api/payment/order")
    Call<Result<Object>> queryPaymentOrder(@Query("merOrderId") String merOrderId);
}
