/*
 * Retrofit interface that POSTs a DealerRequest as the body to the relative path "dealer", with
 * the API key in the x-api-key header, and returns an RxJava Single of DealerInfo.
 */
package com.renrilin.advantage.dealer;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import org.jetbrains.annotations.NotNull;

public interface DealerApi {
    @POST("dealer")
    @NotNull
    Single<DealerInfo> fetchDealerInfo(
        @Body @NotNull DealerRequest dealerRequest,
        @Header("x-api-key") @NotNull String apiKey
    );
}
