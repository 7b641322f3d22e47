package com.dalnoria.funpet;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalnoria.funpet.homepage.entity.AdType;
import com.dalnoria.funpet.homepage.entity.UserBean;
import com.dalnoria.funpet.http.ApiService;
import com.dalnoria.funpet.net.RequestHelper;
import com.dalnoria.funpet.sql.DaoMaster;
import com.dalnoria.funpet.sql.DaoSession;
import com.dalnoria.funpet.sql.ImageBean;
import com.dalnoria.funpet.sql.ImageBeanDao;
import com.dalnoria.funpet.utils.AppUtil;
import com.dalnoria.funpet.utils.SpUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Application: session (uuid, token, user), ad switches, publish mode and topic, the
 * pending order, and the SDKs that init() starts once the user has agreed to the protocol.
 */
public class App extends com.jalmetec.common.app.App {

    /**
     * Set in onCreate. The static accessors read it, so they fail if used before the Application
     * is created.
     */
    public static App instance;
    public static Gson gson = new Gson();
    /**
     * api, daoSession and imageDao stay null until init() runs, so any use before then throws a
     * NullPointerException.
     */
    public static ApiService api;
    public static DaoSession daoSession;
    public static ImageBeanDao imageDao;

    private static String orderId = "";
    private static int payType;

    /** SessionId header of every REST call. */
    public String uuid = "";
    private UserBean userBean;
    private Map<String, AdType> showAd;
    private boolean networkAvailable;
    private int publishType;
    private String topicName = "";
    private int topicId;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Restores a login saved by setUserBean; an empty string means logged out.
        String user = SpUtil.readString("userBean");
        if (!TextUtils.isEmpty(user)) {
            userBean = JSON.parseObject(user, UserBean.class);
        }
    }

    public void setUUID() {
        // Each call makes a new id, and callers decide when the session changes.
        uuid = RequestHelper.genUUID();
    }

    /**
     * Deferred until the protocol is agreed: image loading, analytics, the local database and
     * the ad-config API.
     */
    public void init() {
        com.blankj.utilcode.util.Utils.init(this);
        // Java heap buffers and the Java transcoder: the image pipeline needs no native library.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build(), null, false);
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", AppUtil.getChannel(this));
        // greenDAO's DevOpenHelper drops all tables when the schema version rises, so stored image
        // rows are lost on that upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "funpet.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        imageDao = daoSession.getImageBeanDao();
        // Retrofit requires the base URL to end in "/", hence the trailing slash after host:port.
        api = new Retrofit.Builder()
                .baseUrl("http://" + Constants.adHost() + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static ImageBeanDao getImageDao() {
        return imageDao;
    }

    public void insert(ImageBean bean) {
        imageDao.insert(bean);
    }

    public void insertInTx(List<ImageBean> beans) {
        imageDao.insertInTx(beans);
    }

    public static boolean isLogin() {
        // Throws if called before onCreate sets instance.
        return instance.getUserBean() != null;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    /** Kept in preferences so the login survives a restart; null logs out. */
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
        // Logout is marked by an empty string, not a removed key. onCreate reads that as no user.
        SpUtil.writeString("userBean", userBean == null ? "" : JSON.toJSONString(userBean));
    }

    public String getToken() {
        // Empty when logged out.
        return userBean == null ? "" : userBean.getToken();
    }

    /**
     * @param networkAvailable ads are only switched on while the network is reachable
     */
    public void setShowAd(Map<String, AdType> showAd, boolean networkAvailable) {
        this.showAd = showAd;
        this.networkAvailable = networkAvailable;
    }

    public Map<String, AdType> getShowAd() {
        return showAd;
    }

    /** Slot switch from the ad config: 1 splash/start, 2 translate, 3 treasure box, 4 editor, 5 album tab. */
    public boolean getShowAd(int slot) {
        // With no network or no config yet, every slot is off.
        if (!networkAvailable || showAd == null) return false;
        // Config keys are slot numbers as strings; for example, slot 3 looks up "3".
        AdType type = showAd.get(String.valueOf(slot));
        return type != null && type.status;
    }

    /** Ad form of a slot ("1" full-screen video, "2" interstitial, "3" interstitial full), or null. */
    public String getSplashPlatform(int slot) {
        // Unlike getShowAd(int), this ignores network state.
        if (showAd == null) return null;
        AdType type = showAd.get(String.valueOf(slot));
        return type == null ? null : type.platform;
    }

    public int getPublishType() {
        return publishType;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    /**
     * orderId and payType are static, so they outlive any one screen but not the process.
     */
    public static void setOrderId(String id) {
        orderId = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public static void setPayType(int type) {
        payType = type;
    }
}
