/*
 * Process-wide application object that sets up networking, caching, analytics, push and messaging,
 * and hands these shared objects to the rest of the app through getters. Because the app runs in
 * more than one process, onCreate looks up the current process name and initialises most objects
 * only in the main process, so in other processes the queue and cache getters return null. The
 * stock chart getters and setters pass straight through to one StockCacheManager, and the flags
 * and timestamp are plain in-memory state that other screens set and read.
 */
package com.evritec.sifa;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.cache.ImageCacheManager;
import com.evritec.sifa.cache.StockCacheManager;
import com.evritec.sifa.services.HttpService;

import io.rong.imkit.RongIM;

import java.util.List;
import java.util.Map;

/**
 * Each getter returns the same instance to every caller, so any state kept here is shared by every
 * activity in the process.
 */
public class MyApplication extends MultiDexApplication {

    private RequestQueue mChartQueue;
    private RequestQueue mUserQueue;
    private ImageCacheManager mImageCacheManager;
    private StockCacheManager mStockCacheManager;
    /**
     * Set to true by AboutActivity once the user has pressed the button in its update dialog.
     */
    private boolean isUpdate;
    private boolean isLogin;
    private boolean isBang = false;
    /**
     * Held only in memory: it starts at 0 and onTerminate sets it back to 0.
     */
    private long currentTime = 0;
    /**
     * Built when the object is constructed, before onCreate and in every process; when the
     * sifa.host system property is set, both service addresses of the upload zone point at that
     * host and the put threshold is raised to Integer.MAX_VALUE, otherwise the library defaults
     * are used.
     */
    private UploadManager uploadManager = System.getProperty("sifa.host") == null ? new UploadManager() : new UploadManager(new com.qiniu.android.storage.Configuration.Builder().zone(new com.qiniu.android.common.Zone(new com.qiniu.android.common.ServiceAddress("http://" + System.getProperty("sifa.host") + ":12030"), new com.qiniu.android.common.ServiceAddress("http://" + System.getProperty("sifa.host") + ":12030"))).putThreshhold(Integer.MAX_VALUE).build());
    @Override
    public void onCreate() {
        super.onCreate();
        // Returns null if the process is not found in the running list; then neither equals check
        // below matches and nothing is initialised.
        String processName = getCurProcessName(getApplicationContext());
        // Only the main process, whose name equals the package name, gets the HTTP service, the
        // two Volley queues, the caches, analytics and push.
        if (getApplicationInfo().packageName.equals(processName)) {
            startService(new Intent(this, HttpService.class));
            mChartQueue = Volley.newRequestQueue(this);
            mUserQueue = Volley.newRequestQueue(this);
            mStockCacheManager = StockCacheManager.getInstance(this);
            mImageCacheManager = new ImageCacheManager(this);
            //分析
            MobclickAgent.setDebugMode(false);
            //加密
            AnalyticsConfig.enableEncrypt(true);
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
        }
        // The messaging SDK is initialised both in the main process and in its own "io.rong.push"
        // process, so the push process can work without the main one.
        if (getApplicationInfo().packageName.equals(processName) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            RongIM.init(this);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        stopService(new Intent(this, HttpService.class));
        // Cancels only the requests tagged with the application context, then stops the queues;
        // the stock cache is left as it is.
        mChartQueue.cancelAll(getApplicationContext());
        mUserQueue.cancelAll(getApplicationContext());
        mChartQueue.stop();
        mUserQueue.stop();
        currentTime = 0;
    }

    /**
     * Matches this process's pid against the running processes reported by ActivityManager to find
     * its name.
     */
    public String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public ImageCacheManager getImageCacheManager() {
        return mImageCacheManager;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate){
        this.isUpdate = isUpdate;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin){
        this.isLogin = isLogin;
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    public RequestQueue getChartRequestQueue() {
        return mChartQueue;
    }

    public RequestQueue getUserQueue() {
        return mUserQueue;
    }

    public boolean getIsBang() {
        return isBang;
    }

    public void setIsBang(boolean isBang) {
        this.isBang = isBang;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * The stock methods below only delegate to StockCacheManager, which exists only in the main
     * process: minute data maps to getStockTimes, and the five-minute map maps to the five-day
     * store.
     */
    public List<StockTimes> getStockMinutes(Stock stock) {
        return mStockCacheManager.getStockTimes(stock);
    }

    public void setStockMinutes(Stock stock, List<StockTimes> list) {
        mStockCacheManager.setStockMinutes(stock, list);
    }

    public Map<String, List<StockTimes>> getStockFiveMinutes(Stock stock) {
        return mStockCacheManager.getStockFiveDays(stock);
    }

    public void setStockFiveMinutes(Stock stock, Map<String, List<StockTimes>> list) {
        mStockCacheManager.setStockFiveDays(stock, list);
    }

    public List<StockK> getStockDays(Stock stock) {
        return mStockCacheManager.getStockDay(stock);
    }

    public void setStockDays(Stock stock, List<StockK> list) {
        mStockCacheManager.setStockDay(stock, list);
    }

    public List<StockK> getStockWeeks(Stock stock) {
        return mStockCacheManager.getStockWeek(stock);
    }

    public void setStockWeeks(Stock stock, List<StockK> list) {
        mStockCacheManager.setStockWeek(stock, list);
    }

    public List<StockK> getStockMonths(Stock stock) {
        return mStockCacheManager.getStockMonth(stock);
    }

    public void setStockMonths(Stock stock, List<StockK> list) {
        mStockCacheManager.setStockMonth(stock, list);
    }

    public void clearStockData(Stock stock) {
        mStockCacheManager.removeMapData(stock);
    }
}
