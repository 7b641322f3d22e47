/*
 * Application that turns KLog output off, keeps itself in a static field for global access and
 * registers an ActivityHelper to receive every activity's lifecycle callbacks.
 */
package com.gardetia.mvp.app;

import android.app.Application;

import com.gardetia.mvp.slideback.ActivityHelper;
import com.socks.library.KLog;

public class App extends Application {
    private static App sApplicationContext = null;
    private ActivityHelper mActivityHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // 是否输出log
        KLog.init(false,"KLOG");
        sApplicationContext = this;
        //注册该Application中的任意一个Activity的生命周期
       
        mActivityHelper = new ActivityHelper();
        registerActivityLifecycleCallbacks(mActivityHelper);
    }

    public ActivityHelper getActivityHelper() {
        return mActivityHelper;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getContext() {
        return sApplicationContext;
    }
   
}
