package com.renrilin.advantage.weather.retrofit;

import com.renrilin.advantage.weather.room.model.observations.BomObservation;

import io.reactivex.Single;

import ra.f_2;
import ra.s_2;

import retrofit2.Call;

import app.annotations2.h_2;

public interface BomObservationApi {
    @h_2
    String BASE_URL = "http://www.bom.gov.au/fwo/";
    @h_2
    Defaults DEFAULTS = Defaults.INSTANCE;

    final class Defaults {
        static final BomObservationApi.Defaults INSTANCE;

        @h_2
        public static final String BASE_URL = "http://www.bom.gov.au/fwo/";

        private Defaults() {
        }

        static {
            INSTANCE = new BomObservationApi.Defaults();
        }
    }

    /**
     * {idw} appears twice, so the state prefix code names both the folder and the file: idw "A"
     * with subIdw "B" gives "A/A.B.json".
     */
    @f_2(
            value = "{idw}/{idw}.{subIdw}.json"
    )
    @h_2
    Call<BomObservation> fetchObservation(@s_2(value = "idw") @h_2 String idwStatePrefixCode,
                    @s_2(value = "subIdw") @h_2 String stationCode);

    /**
     * Same path as fetchObservation; only the return type differs.
     */
    @f_2(
            value = "{idw}/{idw}.{subIdw}.json"
    )
    @h_2
    Single<BomObservation> fetchObservationRx(@s_2(value = "idw") @h_2 String idwStatePrefixCode,
                    @s_2(value = "subIdw") @h_2 String stationCode);
}
