package com.renrilin.advantage.dealer;

import io.reactivex.Single;

import ra.a_2;
import ra.i_2;
import ra.o_2;

import app.annotations2.h_2;

/**
 * The key travels as a parameter on every call. The Single emits either one DealerInfo or one
 * error per request.
 */
public interface DealerApi {
    @o_2("dealer")
    @h_2
    Single<DealerInfo> fetchDealerInfo(
        @a_2 @h_2 DealerRequest dealerRequest,
        @i_2("x-api-key") @h_2 String apiKey
    );
}
