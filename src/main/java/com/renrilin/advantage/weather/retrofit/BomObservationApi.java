/*
 * Declares the Retrofit endpoint for a BomObservation JSON document, in a Call form and an RxJava
 * Single form that share one path template. The first argument fills both {idw} slots, so idw "X"
 * with subIdw "Y" resolves to "X/X.Y.json" under the base URL.
 */
package com.renrilin.advantage.weather.retrofit;

import com.renrilin.advantage.weather.room.model.observations.BomObservation;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

import retrofit2.Call;

import org.jetbrains.annotations.NotNull;

public interface BomObservationApi {
    @NotNull
    String BASE_URL = "http://www.bom.gov.au/fwo/";
    @NotNull
    Defaults DEFAULTS = Defaults.INSTANCE;

    /**
     * Singleton holder that repeats BASE_URL; INSTANCE is created once in the static initializer
     * and exposed through DEFAULTS.
     */
    final class Defaults {
        static final BomObservationApi.Defaults INSTANCE;

        @NotNull
        public static final String BASE_URL = "http://www.bom.gov.au/fwo/";

        private Defaults() {
        }

        static {
            INSTANCE = new BomObservationApi.Defaults();
        }
    }

    @GET(
            value = "{idw}/{idw}.{subIdw}.json"
    )
    @NotNull
    Call<BomObservation> fetchObservation(@Path(value = "idw") @NotNull String idwStatePrefixCode,
                    @Path(value = "subIdw") @NotNull String stationCode);

    /**
     * Same request as fetchObservation, but RxJava delivers the decoded body or the error as a
     * Single.
     */
    @GET(
            value = "{idw}/{idw}.{subIdw}.json"
    )
    @NotNull
    Single<BomObservation> fetchObservationRx(@Path(value = "idw") @NotNull String idwStatePrefixCode,
                    @Path(value = "subIdw") @NotNull String stationCode);
}
