/*
 * Retrofit API: POSTs a OneShotRequest as the body to the relative path oneShot and emits the
 * response as a single String.
 */
package com.renrilin.advantage.appactions;

import com.renrilin.advantage.appactions.model.OneShotRequest;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

import androidx.annotation.NonNull;

public interface OneShotService {

    @POST("oneShot")
    @NonNull
    Single<String> sendOneShot(@Body @NonNull OneShotRequest oneShotRequest);

}
