package com.renrilin.advantage.appactions;

import com.renrilin.advantage.appactions.model.OneShotRequest;

import io.reactivex.Single;

import httpapi.Payload;
import httpapi.Endpoint;

import androidx.annotation.NonNull;

public interface OneShotService {

    /**
     * Emits exactly one String reply or one error for each request sent.
     */
    @Endpoint("oneShot")
    @NonNull
    Single<String> sendOneShot(@Payload @NonNull OneShotRequest oneShotRequest);

}
