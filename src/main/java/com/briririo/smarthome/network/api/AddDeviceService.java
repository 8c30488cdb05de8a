/*
 * Declares three Retrofit calls: requesting a bind session, querying the bind result and adding a
 * device. Each is a form-encoded POST tagged with the user_domain Domain-Name header.
 */
package com.briririo.smarthome.network.api;

import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceModel;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AddDeviceService {

    /**
     * Retrofit sends each map entry as a form field and rejects a null key or value with an
     * IllegalArgumentException when the request is built.
     */
    @FormUrlEncoded
    @POST("api/userdevice/applyBindSession")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> getApplyBindSession(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/userdevice/queryBindResult")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<DeviceModel>> getApplyBindResult(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/userdevice/add")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<DeviceModel>> doBindDevice(@NotNull @FieldMap Map<String, String> fields);

}
