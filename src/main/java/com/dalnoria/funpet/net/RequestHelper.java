/*
 * Wraps the app's server API as static calls that each build a URL, optional headers and a
 * parameter map, then hand off to one of two pipelines. Most calls go through doObjRequest or
 * doArrayRequest, which queue a Volley request, parse the reply with fastjson into the type
 * argument the caller's OnDataBack declares, and turn network, parse and HTTP errors into onFail
 * codes, with a 401 sending the user to login instead. The four ad calls use the shared OkHttp
 * client against the ad host, parse with Gson into a fixed result class, and post the outcome to
 * the main thread through the shared handler. Results reach callers only through OnDataBack.
 */
package com.dalnoria.funpet.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.dalnoria.funpet.App;
import com.dalnoria.funpet.Constants;
import com.dalnoria.funpet.base.entity.ErrorDataBean;
import com.dalnoria.funpet.homepage.entity.AdResult;
import com.dalnoria.funpet.homepage.entity.AudioAdResult;
import com.dalnoria.funpet.homepage.entity.BannerResult;
import com.dalnoria.funpet.utils.Logs;
import com.dalnoria.funpet.utils.ShareUtils;
import com.dalnoria.funpet.utils.UIHelperKt;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestHelper {
    private static final String TAG = "RequestHelper";

    /**
     * Bound to the main looper so the ad calls can move their results off OkHttp's background
     * callback thread before touching the caller's callback.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One client shared by all four ad calls, so they share its connection pool and dispatcher.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Returns a random version 4 UUID as a 36-character string with dashes, lowercased.
     */
    public static String genUUID() {
        return UUID.randomUUID().toString().toLowerCase();
    }

    /**
     * Callback contract for every request here. In the Volley path "-200" means no usable response
     * or an unparseable body and other codes are the HTTP status; the ad path uses "-1". For the
     * Volley path the implementing class must name OnDataBack<X> with a concrete X as its first
     * interface, since X is read by reflection.
     */
    public interface OnDataBack<T> {
        void onData(T bean);
        void onFail(String code, String errormsg);
    }

    /**
     * Sends a request whose successful body must be a JSON object and delivers it as the
     * callback's declared type. The context must be an Activity, because both handlers cast it to
     * check isFinishing.
     */
    private static <T> void doObjRequest(Context context, int method, String url, Map<String, String> header, Map<String, Object> params, OnDataBack<T> back) {
        HubStringRequest request = new HubStringRequest(context, method, url, header, params, response -> {
            Logs.loge(TAG, response);
            // Once the screen is finishing, a successful reply is dropped and the callback gets
            // neither onData nor onFail.
            if (((Activity) context).isFinishing()) return;
            JSONObject json;
            // A body that is not a JSON object, such as an array or an HTML page, throws here and
            // is reported as -200 with the fixed failure message.
            try {
                json = JSON.parseObject(response);
            } catch (Exception e) {
                back.onFail("-200", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                return;
            }

            // A null parse result is handled the same way as a parse failure.
            if (json == null) {
                back.onFail("-200", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
            } else {
                // Deserialize into the type argument declared by the callback's implementation
                Type type = back.getClass().getGenericInterfaces()[0];
                // For new OnDataBack<PostDetail>() {...} the first generic interface is
                // OnDataBack<PostDetail>, so dataType is PostDetail. If the class names the
                // interface raw, this is a plain Class and the caller gets onData(null).
                if (type instanceof ParameterizedType) {
                    ParameterizedType parameterizedType = (ParameterizedType) type;
                    Type dataType = parameterizedType.getActualTypeArguments()[0];
                    try {
                        // The object is serialized back to text and bound to dataType; fields that
                        // cannot be bound throw and become -200.
                        back.onData(JSONObject.parseObject(json.toJSONString(), dataType));
                    } catch (Exception e) {
                        back.onFail("-200", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                    }
                } else {
                    back.onData(null);
                }
            }
        }, error -> {
            // Timeouts, lost connections and responses without a body all collapse to -200 with an
            // empty message. Unlike the success handler, a finishing screen still receives onFail
            // here.
            if (context == null || ((Activity) context).isFinishing() || error == null || error.networkResponse == null || error.networkResponse.data == null) {
                back.onFail("-200", "");
                return;
            }
            error.printStackTrace();
            // A 401 clears the stored user and opens the login screen; the callback is not called
            // at all.
            if (error.networkResponse.statusCode == 401) {
                App.instance.setUserBean(null);
                UIHelperKt.showLoginActivity((Activity) context, 0);
                return;
            }
            // The error body is decoded as UTF-8 before any parsing.
            String result = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            try {
                // If the body maps to an ErrorDataBean, its message is passed on with the status,
                // e.g. a 400 becomes onFail("400", that message).
                JSONObject jsonObject = JSON.parseObject(result);
                ErrorDataBean errorDataBean = JSONObject.parseObject(jsonObject.toJSONString(), ErrorDataBean.class);
                Logs.loge(TAG, jsonObject.toJSONString());
                back.onFail(String.valueOf(error.networkResponse.statusCode), errorDataBean.getMessage());

            } catch (Exception e) {
                // A body that is not JSON, such as a 500 HTML page, is passed raw as the message,
                // giving onFail("500", the page text).
                Logs.loge(TAG, result);
                back.onFail(String.valueOf(error.networkResponse.statusCode), result);
            }
        });
        // Marks the request as cacheable, so Volley's cache may store and serve its response.
        request.setShouldCache(true);
        // Queued on the queue HubRequestQueue returns for this context; the request runs
        // asynchronously and this method returns at once.
        HubRequestQueue.INSTANCE.getRequestQueue(context).add(request);
    }

    /**
     * Same flow and error rules as doObjRequest, except the successful body must be a top-level
     * JSON array, so the callback's type argument is normally a List of beans.
     */
    private static <T> void doArrayRequest(Context context, int method, String url, Map<String, String> header, Map<String, Object> params, OnDataBack<T> back) {
        HubStringRequest request = new HubStringRequest(context, method, url, header, params, response -> {
            Logs.loge(TAG, response);
            if (((Activity) context).isFinishing()) return;
            JSONArray json;
            try {
                // A body that is a JSON object rather than an array throws here and becomes -200.
                json = JSON.parseArray(response);
            } catch (Exception e) {
                back.onFail("-200", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                return;
            }

            if (json == null) {
                back.onFail("-200", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
            } else {
                // Deserialize into the type argument declared by the callback's implementation
                Type type = back.getClass().getGenericInterfaces()[0];
                if (type instanceof ParameterizedType) {
                    ParameterizedType parameterizedType = (ParameterizedType) type;
                    Type dataType = parameterizedType.getActualTypeArguments()[0];
                    try {
                        // JSONArray inherits the static parseObject from JSON, so the array text
                        // is bound to dataType, e.g. List<Banner>.
                        back.onData(JSONArray.parseObject(json.toJSONString(), dataType));
                    } catch (Exception e) {
                        back.onFail("-200", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                    }
                } else {
                    back.onData(null);
                }
            }

        }, error -> {
            // Identical error handling to doObjRequest: -200 for no response, login redirect with
            // no callback on 401, otherwise the status with the parsed or raw message.
            if (context == null || ((Activity) context).isFinishing() || error == null || error.networkResponse == null || error.networkResponse.data == null) {
                back.onFail("-200", "");
                return;
            }
            error.printStackTrace();
            if (error.networkResponse.statusCode == 401) {
                App.instance.setUserBean(null);
                UIHelperKt.showLoginActivity((Activity) context, 0);
                return;
            }
            String result = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                ErrorDataBean errorDataBean = JSONObject.parseObject(jsonObject.toJSONString(), ErrorDataBean.class);
                Logs.loge(TAG, jsonObject.toJSONString());
                back.onFail(String.valueOf(error.networkResponse.statusCode), errorDataBean.getMessage());
            } catch (Exception e) {
                Logs.loge(TAG, result);
                back.onFail(String.valueOf(error.networkResponse.statusCode), result);
            }
        });
        request.setShouldCache(true);
        HubRequestQueue.INSTANCE.getRequestQueue(context).add(request);
    }

    /**
     * Banner requests carry the chosen pet type in a SelectPets header read from shared
     * preferences.
     */
    public static void banners(Context context, String type, OnDataBack back) {
        ArrayMap<String, String> header = new ArrayMap<>();
        String selMode = ShareUtils.getString(context, "pet_type", "choose_dog");
        // choose_cat maps to "1", choose_dog to "2" and any other stored value to "3"; with
        // nothing stored the default choose_dog gives "2".
        header.put("SelectPets", selMode.equals("choose_cat") ? "1" : (selMode.equals("choose_dog") ? "2" : "3"));
        // The type value is concatenated into the query unencoded, so it must already be URL-safe;
        // hasInner=true is always sent.
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.BANNERS, "?type="+type+"&hasInner=true"), header, null, back);
    }

    public static void recommendStickers(Context context, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.RECOMMEND_STICKERS, ""),  null, null, back);
    }

    public static void pictureStickerDemos(Context context, int page, int pageSize, OnDataBack back) {
        // Page and page size go into the query as given; no range check is made here.
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.PICTURE_STICKER_DEMOS, "?page="+page+"&pageSize="+pageSize),  null, null, back);
    }

    public static void articles(Context context, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.ARTICLES, ""),  null, null, back);
    }

    public static void stickers(Context context, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.STICKERS, ""),  null, null, back);
    }

    public static void getServices(Context context, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.SERVICES, ""),  null, null, back);
    }

    public static void getWikiMenuList(Context context, int menuId, int page, int pageSize, OnDataBack back) {
        // WIKIMENU ends with a slash, so menuId 7 gives the path /api/chest/wikiMenu/7 before the
        // paging query.
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.WIKIMENU+menuId, "?page="+page+"&pageSize="+pageSize),  null, null, back);
    }

    public static void getWikiMenu(Context context, boolean isDog, OnDataBack back) {
        // Dogs map to type 1 and everything else to 2; this differs from the banners header, where
        // a cat is 1 and a dog is 2.
        String type = isDog ? "1" : "2";
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.WIKIMENU, "?type="+type),  null, null, back);
    }

    /**
     * Posts an event record with the code as event_name and free text as info; the reply must be a
     * JSON object.
     */
    public static void logEvent(Context context, String code, String info, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("event_name", code);
        params.put("info", info);

        doObjRequest(context, Method.POST, Constants.makeUri(Urls.LOG_EVENT, ""), null, params, back);
    }

    /**
     * The action string is sent under the key type alongside the phone number.
     */
    public static void sendCode(Context context, String phone, String action, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("type", action);

        doObjRequest(context, Method.POST, Constants.makeUri(Urls.SEND_CODE, ""), null, params, back);
    }

    /**
     * The image list is placed in the body as a list value, beside content and post_type.
     */
    public static void publishArticle(Context context, List<String> images, String content, int postType, int topicId, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("content", content);
        params.put("images", images);
        params.put("post_type", postType);
        // A topicId of 0 means no topic, so the topic_id key is left out of the body.
        if (topicId != 0) {
            params.put("topic_id", topicId);
        }

        doObjRequest(context, Method.POST, Constants.makeUri(Urls.POSTS, ""), null, params, back);
    }

    /**
     * Posts to the same /api/user path as modifyUserInfo; the POST method is what tells the two
     * apart.
     */
    public static void loginByPhone(Context context, String phone, String smsCode, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("code", smsCode);

        doObjRequest(context, Method.POST, Constants.makeUri(Urls.LOGIN_BY_PHONE, ""), null, params, back);
    }

    public static void modifyUserInfo(Context context, String nickName, String avatarUrl, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("nickname", nickName);
        // An empty avatarUrl leaves the avatar key out, so only the nickname is sent.
        if (!avatarUrl.equals("")) {
            params.put("avatar", avatarUrl);
        }

        doObjRequest(context, Method.PATCH, Constants.makeUri(Urls.MODIFY_INFO, ""), null, params, back);
    }

    /**
     * Sends DELETE to the session path, which getUserInfo reads with GET.
     */
    public static void logout(Context context, OnDataBack back) {
        doObjRequest(context, Method.DELETE, Constants.makeUri(Urls.SESSION, ""), null, null, back);
    }

    public static void ossSTS(Context context, OnDataBack back) {
        doObjRequest(context, Method.GET, Constants.makeUri(Urls.OSSSTS, ""), null, null, back);
    }

    /**
     * Same path as publishArticle, read here with GET and returned as an array.
     */
    public static void posts(Context context, int page, int pageSize, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.POSTS, "?page="+page + "&pageSize="+pageSize),  null, null, back);
    }

    public static void like(Context context, String userPostId, boolean status, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("status", status);
        // The post id fills the %s slot of the LIKE path; status true or false goes in the body.
        doObjRequest(context, Method.POST, Constants.makePlaceHolderUri(Urls.LIKE, userPostId), null, params, back);
    }

    public static void postDetail(Context context, String userPostId, OnDataBack back) {
        doObjRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.POST_DETAIL, userPostId, "") ,null, null, back);
    }

    public static void getUserInfo(Context context, OnDataBack back) {
        doObjRequest(context, Method.GET, Constants.makeUri(Urls.GET_USER_INFO, ""), null, null, back);
    }

    /**
     * Page, page size and post type are all sent as query values.
     */
    public static void getMyPosts(Context context, int page, int pageSize, int postType, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.GET_MY_POSTS, "?page="+page+"&pageSize="+pageSize+"&postType="+postType), null, null, back);
    }

    public static void postDetailList(Context context, String userPostId, int page, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.GET_POSTS_DETAIL_LIST, userPostId, "?page="+page),null, null, back);
    }

    public static void deletePost(Context context, String userPostId, OnDataBack back) {
        doObjRequest(context, Method.DELETE, Constants.makePlaceHolderUri(Urls.DELETE_POST, userPostId), null, null, back);
    }

    public static void reportPost(Context context, String userPostId, String reason, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("reason", reason);
        doObjRequest(context, Method.POST, Constants.makePlaceHolderUri(Urls.REPORT_POST, userPostId), null, params, back);
    }

    public static void messageRead(Context context, String type, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("type", type);
        doObjRequest(context, Method.POST, Constants.makeUri(Urls.MESSAGE_READ, ""), null, params, back);
    }

    public static void messageLikes(Context context, int page, int pageSize, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.MESSAGE_LIKES, "?page="+page+"&pageSize="+pageSize), null, null, back);
    }

    /**
     * All four third-party fields are put in the body even when null.
     */
    public static void thirdPartyLogin(Context context, String type, String uid, String accessToken, String openId, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("type", type);
        params.put("uid", uid);
        params.put("access_token", accessToken);
        params.put("open_id", openId);

        doObjRequest(context, Method.POST, Constants.makeUri(Urls.THIRD_PARTY_LOGIN, ""), null, params, back);
    }

    public static void getPostComments(Context context, String postId, int page, OnDataBack back) {
        // Comments on a post come back as a JSON object, while getSubcomments expects an array, so
        // each caller's callback type must match its shape.
        doObjRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.POST_COMMENT, postId, "?page="+page), null, null, back);
    }

    public static void getSubcomments(Context context, int parentCommentId, int page, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.COMMENT_COMMENT, String.valueOf(parentCommentId), "?page="+page), null, null, back);
    }

    /**
     * Looks up a comment's root by its id and expects a single JSON object.
     */
    public static void getCommentRoot(Context context, int parentCommentId, OnDataBack back) {
        doObjRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.COMMENT_ROOT, String.valueOf(parentCommentId), ""), null, null, back);
    }

    public static void upgrade(Context context, int version, String pack, OnDataBack back) {
        // Version code and package name are concatenated into the query unencoded.
        doObjRequest(context, Method.GET, Constants.makeUri(Urls.UPGRADE, "?version_code="+version+"&package_name="+pack), null, null, back);
    }

    /**
     * Ad calls bypass Volley: one GET with OkHttp, Gson parsing into AdResult, and delivery on the
     * main thread. There is no Activity check or 401 handling here, and the context argument is
     * not read.
     */
    public static void getAdByVersion(Context context, String packageName, int versionCode, OnDataBack callback) {
        // Built as a plain http URL on the host from Constants.adHost(), with the package name as
        // source and the version code as version.
        String url = "http://" + Constants.adHost() + "/advertise/get_ad_by_version?source="+packageName+"&version="+versionCode;
        okHttpClient.newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read and parsed whatever the HTTP status; a missing body or
                        // JSON that Gson rejects throws into the catch below.
                        try {
                            String result = response.body().string();
                            Logs.loge(TAG, url+"\nget:"+result);
                            AdResult adResult = new Gson().fromJson(result, AdResult.class);
                            // Delivery is posted to the main-thread handler because this method
                            // runs on an OkHttp background thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onData(adResult);
                                }
                            });
                        } catch (Exception e) {
                            // Wrapping the exception reuses onFailure, so read and parse errors
                            // reach the caller the same way as network errors.
                            onFailure(call, new IOException(e));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logs.loge(TAG, e.getMessage());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail("-1", "");
                            }
                        });
                    }
                });
    }

    /**
     * Same flow as getAdByVersion against the start-ad endpoint, also parsed into AdResult.
     */
    public static void getStartAd(Context context, String packageName, int versionCode, OnDataBack callback) {
        String url = "http://" + Constants.adHost() + "/advertise/get_start_ad?source="+packageName+"&version="+versionCode;
        okHttpClient.newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String result = response.body().string();
                            Logs.loge(TAG, url+"\nget:"+result);
                            AdResult adResult = new Gson().fromJson(result, AdResult.class);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onData(adResult);
                                }
                            });
                        } catch (Exception e) {
                            onFailure(call, new IOException(e));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logs.loge(TAG, e.getMessage());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail("-1", "");
                            }
                        });
                    }
                });

    }

    public static void getBanner(Context context, String position, OnDataBack callback) {
        // The position is appended as a path segment, unencoded, and the reply is parsed into
        // BannerResult.
        String url = "http://" + Constants.adHost() + "/advertise/get_banner/"+position;
        okHttpClient.newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String result = response.body().string();
                            Logs.loge(TAG, url+"\nget:"+result);
                            BannerResult adResult = new Gson().fromJson(result, BannerResult.class);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onData(adResult);
                                }
                            });
                        } catch (Exception e) {
                            onFailure(call, new IOException(e));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logs.loge(TAG, e.getMessage());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail("-1", "");
                            }
                        });
                    }
                });
    }

    public static void getAudioAd(Context context, String packageName, int type, OnDataBack callback) {
        // Sends the package name as source and the type as a query value; the reply is parsed into
        // AudioAdResult.
        String url = "http://" + Constants.adHost() + "/advertise/get_audio_ad_v2?source="+packageName+"&type="+type;
        okHttpClient.newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String result = response.body().string();
                            Logs.loge(TAG, url+"\nget:"+result);
                            AudioAdResult adResult = new Gson().fromJson(result, AudioAdResult.class);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onData(adResult);
                                }
                            });
                        } catch (Exception e) {
                            onFailure(call, new IOException(e));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logs.loge(TAG, e.getMessage());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail("-1", "");
                            }
                        });
                    }
                });
    }


    /**
     * All five comment fields are always sent; integer ids of 0 are sent as 0, not omitted.
     */
    public static void comment(Context context, String comment, int type, int parent_id, int parent_creator_id, int root_id, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("comment", comment);
        params.put("comment_type", type);
        params.put("parent_id", parent_id);
        params.put("parent_creator_id", parent_creator_id);
        params.put("root_id", root_id);

        doObjRequest(context, Method.POST, Constants.makeUri(Urls.SEND_COMMENT, ""), null, params, back);
    }

    public static void getMessageComments(Context context, int page, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.MESSAGE_COMMENTS, "?page="+page), null, null, back);
    }

    public static void getPostActivities(Context context, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.POST_ACTIVITIES, ""),  null, null, back);
    }

    public static void getStickersShop(Context context, int page, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.STICKERS_SHOP, "?page="+page),  null, null, back);
    }

    public static void getStickersMenu(Context context, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.STICKERS_MENU, ""),  null, null, back);
    }

    public static void getStickersMenuChildren(Context context, int menuId, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.STICKERS_MENU_CHILDREN, String.valueOf(menuId), ""),  null, null, back);
    }

    public static void stickersOrder(Context context, int menuId, OnDataBack back) {
        // An empty map is sent rather than null, so the order request carries no body fields.
        ArrayMap<String, Object> params = new ArrayMap<>();
        doObjRequest(context, Method.POST, Constants.makePlaceHolderUri(Urls.STICKERS_MENU_ORDER, String.valueOf(menuId)), null, params, back);
    }

    public static void stickersOrderPayment(Context context, String transactionId, String type, OnDataBack back) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("type", type);
        // The transaction id fills the path template and the payment type goes in the body.
        doObjRequest(context, Method.POST, Constants.makePlaceHolderUri(Urls.STICKERS_ORDER_PAYMENT, transactionId, ""), null, params, back);
    }

    public static void orderCheck(Context context, String orderId, OnDataBack back) {
        // Fetches one order by id, expecting a JSON object the caller can read for its payment
        // state.
        doObjRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.ORDER_CHECK, orderId, ""), null, null, back);
    }

    public static void topicInfo(Context context, int topicId, OnDataBack back) {
        doObjRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.TOPIC_INFO, String.valueOf(topicId), ""), null, null, back);
    }

    public static void topicList(Context context, int topicId, int page, OnDataBack back) {
        // The topic id fills the path and the page number goes into the query.
        doArrayRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.TOPIC_LIST, String.valueOf(topicId), "?page="+page),  null, null, back);
    }

    public static void menuDetail(Context context, int menuId, OnDataBack back) {
        doObjRequest(context, Method.GET, Constants.makePlaceHolderUri(Urls.MENU_DETAIL, String.valueOf(menuId), ""),  null, null, back);
    }

    public static void wikiPosts(Context context, int page, OnDataBack back) {
        doArrayRequest(context, Method.GET, Constants.makeUri(Urls.WIKI_POSTS, "?page="+page),  null, null, back);
    }
}
