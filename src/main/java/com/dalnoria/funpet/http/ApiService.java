/*
 * Declares one GET call whose query parameters come from the map. The reply arrives through an
 * RxJava Observable as a Result of ad types keyed by string.
 */
package com.dalnoria.funpet.http;

import com.dalnoria.funpet.homepage.entity.AdType;
import com.jalmetec.common.bean.Result;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Retrofit interface of the ad-config server (App.api).
 */
public interface ApiService {

    @GET("advertise/get_ad_by_type_v3")
    Observable<Result<Map<String, AdType>>> getAdByTypeV3(@QueryMap Map<String, Object> params);
}
