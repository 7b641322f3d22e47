/*
 * Loads the ad-display configuration for the running app version and reports it through a
 * callback. getInstance lazily creates one shared instance under a class lock. getAdObservable
 * prefers a JSON copy cached through SpUtil. Otherwise it requests App.api with the version code,
 * unwraps the response with CommonTransformer and caches it. Either path stores the map in
 * App.instance through setShowAd, together with the result of a ping check. getAdByVersion
 * subscribes to that source and passes App.instance.getShowAd(1) to the caller.
 */
package com.dalnoria.funpet.http;

import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.gardetia.mvp.base.BaseView;
import com.gardetia.mvp.base.ScheduleTransformer;
import com.dalnoria.funpet.App;
import com.dalnoria.funpet.Constants;
import com.dalnoria.funpet.homepage.entity.AdType;
import com.dalnoria.funpet.net.RequestHelper;
import com.dalnoria.funpet.utils.SpUtil;
import com.dalnoria.funpet.utils.Utils;
import com.jalmetec.common.model.ErrorResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {


    private static ApiRequest apiRequest;

    public static ApiRequest getInstance() {
        // The unlocked null check skips the lock once the instance exists, and the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (apiRequest == null)
            synchronized (ApiRequest.class) {
                if (apiRequest == null)
                    apiRequest = new ApiRequest();
            }
        return apiRequest;
    }

    /**
     * The callback gets the same App.instance.getShowAd(1) value on success and on error, so
     * callers learn only that state, never the map itself. beforeRequest and requestComplete are
     * left empty, which keeps BaseSubscriber from showing or hiding progress on baseView.
     */
    public void getAdByVersion(BaseView baseView, final RequestHelper.OnDataBack onDataBack) {
        getAdObservable()
                .compose(new ScheduleTransformer<>())
                .compose(baseView.bindLifecycle())
                .subscribe(new BaseSubscriber<Map<String, AdType>>(baseView) {
                    @Override
                    public void beforeRequest() {
                    }

                    @Override
                    public void requestError(ErrorResult errorResult) {
                        onDataBack.onData(App.instance.getShowAd(1));
                    }

                    @Override
                    public void requestSuccess(Map<String, AdType> result) {
                        onDataBack.onData(App.instance.getShowAd(1));
                    }

                    @Override
                    public void requestComplete() {

                    }
                });
    }


    private Observable<Map<String, AdType>> getAdObservable() {
        // The key includes the version name, so a copy cached under another version name is not
        // read.
        String adData = SpUtil.readString("adData" + AppUtils.getAppVersionName());
        // Both a null and an empty cached string fall through to the network request.
        if (!TextUtils.isEmpty(adData))
            return Observable.just(adData)
                    .map(new Function<String, Map<String, AdType>>() {
                        @Override
                        public Map<String, AdType> apply(String data) throws Exception {
                            Map<String, AdType> ads = App.gson.fromJson(data, new TypeToken<Map<String, AdType>>() {
                            }.getType());
                            App.instance.setShowAd(ads, NetworkUtils.isAvailableByPing(Constants.pingHost()));
                            return ads;
                        }
                    });

        Map<String, Object> params = Utils.getDefaultParams();
        params.put("source", 1);
        params.put("version", AppUtils.getAppVersionCode());
        return App.api.getAdByTypeV3(params)
                .compose(new CommonTransformer<Map<String, AdType>>())
                .doOnNext(new Consumer<Map<String, AdType>>() {
                    @Override
                    public void accept(Map<String, AdType> ad) throws Exception {
                        App.instance.setShowAd(ad, NetworkUtils.isAvailableByPing(Constants.pingHost()));
                        // The response is cached only when the state set just above has
                        // getShowAd(1) true, so any other outcome is fetched again next time.
                        if (App.instance.getShowAd() != null && App.instance.getShowAd(1))
                            SpUtil.writeString("adData" + AppUtils.getAppVersionName(), App.gson.toJson(ad));
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Map<String, AdType>>>() {
                    @Override
                    public ObservableSource<? extends Map<String, AdType>> apply(Throwable throwable) throws Exception {
                        return Observable.just(new HashMap<String, AdType>());
                    }
                });
    }

}
