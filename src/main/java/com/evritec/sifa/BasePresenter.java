/*
 * Shared base for presenters: it keeps a weak reference to a view and reads and writes the user's
 * profile in a SharedPreferences file named after the current user id. It hands network work
 * either to Volley queues on the application or to HttpService and TcpService, through intents
 * that carry an "actionCode" extra. The protobuf builders fill the user id, sign, logo, nick name,
 * app version and device from those preferences and the package info. The user logo comes from the
 * image cache when it is there. Otherwise it comes from a two-step chain: a token request, then an
 * image request that uses the returned token. Volley requests are tagged with TAG so cancelTask
 * can drop them, and failures go through MyErrorListener to the view.
 */
package com.evritec.sifa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.model.IStockModel;
import com.evritec.sifa.model.imp.StockModel;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.model.imp.UserStockModel;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.tcp.TcpService;
import com.evritec.sifa.utils.FileUtils;
import com.evritec.sifa.utils.MD5;
import com.evritec.sifa.utils.SharedPreferencesUtil;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class BasePresenter {
    /**
     * Simple name of the concrete subclass, used as the request tag; all presenters of one class
     * share it, so cancelTask on one also cancels queued requests sent by the others.
     */
    protected final String TAG = getClass().getSimpleName();
    private String versionName;
    /**
     * Held weakly so a presenter does not keep a destroyed view alive; each use calls get() and
     * skips the work when it returns null.
     */
    protected WeakReference<BaseView> mBaseView;
    /**
     * Application context taken from the view, so it outlives the view; it is used for
     * preferences, resources and starting services.
     */
    protected Context mContext;
    protected IStockModel mStockModel;

    /**
     * Error listener shared by the requests this presenter sends, built from the same TAG and
     * view.
     */
    protected MyErrorListener myErrorListener = null;

    /**
     * Order matters: mContext must be set before getVersionName, which reads the package manager
     * through it.
     */
    public BasePresenter(BaseView baseView) {
        mBaseView = new WeakReference<>(baseView);
        mContext = baseView.getMyApplication();
        mStockModel = StockModel.getInstance(mContext);
        versionName = getVersionName();

        myErrorListener = new MyErrorListener(TAG, baseView);
    }

    /**
     * Cancels only requests tagged with TAG, on both the user queue and the chart queue, so Volley
     * will not call their listeners; when the view is gone nothing is cancelled.
     */
    public void cancelTask() {
        BaseView baseView = mBaseView.get();
        if (baseView != null) {
            //关闭请求
            baseView.getMyApplication().getUserQueue().cancelAll(TAG);

            //关闭K线请求
            baseView.getMyApplication().getChartRequestQueue().cancelAll(TAG);

        }
    }

    public MyErrorListener getMyErrorListener() {
        return myErrorListener;
    }

    /* show Data Method */
    public Stock getStockByCode(String stockcode, String marketType) {
        return mStockModel.getStockByCode(stockcode, marketType);
    }

    public UserStockModel getUserStockModel() {
        return new UserStockModel(mContext);
    }

    /**
     * Returns the cached name when it is non-empty, otherwise reads it from PackageInfo and keeps
     * it; on NameNotFoundException it returns whatever versionName held (null at first), and the
     * next call tries again.
     */
    public String getVersionName() {
        if (versionName != null && versionName.length() > 0) {
            return versionName;
        }

        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Common envelope for protobuf calls: a fixed protocol version, device info, and the
     * application's current time as a decimal string; when the view is gone the timestamp is left
     * unset.
     */
    public BaseAgreementProPuf.Request getRequest(BaseAgreementProPuf.ActionAPI actionAPI) {
        BaseAgreementProPuf.Request.Builder builder = BaseAgreementProPuf.Request.newBuilder();
        builder.setApi(actionAPI);
        builder.setVersion(BaseAgreementProPuf.Version.VER_01_00_00);
        BaseView baseView = mBaseView.get();
        if (baseView != null) {
            builder.setTimestamp("" + baseView.getMyApplication().getCurrentTime());
        }
        builder.setDevice(getDeviceInfo());
        return builder.build();
    }

    public BaseAgreementProPuf.DeviceInfo getDeviceInfo() {
        BaseAgreementProPuf.DeviceInfo.Builder deviceBuilder = BaseAgreementProPuf.DeviceInfo.newBuilder();
        deviceBuilder.setAppVersion(this.getVersionName());
        deviceBuilder.setDeviceName(android.os.Build.MODEL);
        deviceBuilder.setDeviceType(BaseAgreementProPuf.DeviceType.ANDRIOD);
        return deviceBuilder.build();
    }

    /**
     * Builds the IM UserInfo for the current user. The logo bitmap is taken from the image cache
     * when isUserLogoCache reports it, or else the default drawable is used. It is then written as
     * a quality-100 JPEG to temp.jpg, and that file's Uri is handed over. Example: with no stored
     * logo, isUserLogoCache returns true, loadUserLogoFromCache returns null for the empty string,
     * and the default drawable is used. Returns null when the view is gone.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = null;
        BaseView baseView = mBaseView.get();
        if (baseView != null) {
            Bitmap bitmap = null;
            if (isUserLogoCache()) {
                String userLogo = getUserLogo();
                bitmap = loadUserLogoFromCache(baseView.getMyApplication(), userLogo);
            }

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(baseView.getMyApplication().getResources(), R.drawable.ic_user_logo_default);
            }

            File logoFile = new File(FileUtils.getFileAddress(
                    0,
                    baseView.getMyApplication().getResources().getString(io.rong.imkit.R.string.app_name),
                    baseView.getMyApplication()), "temp.jpg");
            ByteArrayOutputStream baos = null;
            FileOutputStream fos = null;
            try {
                // The same file name is reused on every call, so the previous temp.jpg is removed
                // and rewritten from the current bitmap.
                logoFile.delete();
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                fos = new FileOutputStream(logoFile);
                fos.write(baos.toByteArray());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null){
                        fos.close();
                    }
                    if (baos != null){
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Id and nick name come from preferences; an empty nick name is passed as "".
            userInfo = new UserInfo(getUserId(), getUserNickName(), Uri.fromFile(logoFile));
        }
        return userInfo;
    }

    /**
     * Writes the "default_user" sentinel that isUserLogin tests and clears the first-run flag. It
     * then leaves the IM server, starts a login without credentials and sends action code 0 to
     * TcpService. After the first line, getUserSharedPreferences opens the file named
     * "default_user", so later reads no longer see the previous user's file.
     */
    public void logout() {
        //修改默认用户名
        SharedPreferencesUtil.saveDefaultUser(mContext, "default_user");
        //去掉first启动标志
        SharedPreferencesUtil.saveFirst(mContext, false);

        disconnectRM();
        login();

        Intent intent = new Intent();
        intent.setClass(mContext, TcpService.class);
        intent.putExtra("actionCode", 0);
        mContext.startService(intent);

        if (mBaseView.get() != null) {
            mBaseView.get().getMyApplication().setIsLogin(false);
        }
    }

    public void disconnectRM() {
        // Disconnects only when the IM client exists.
        if (RongIM.getInstance().getRongIMClient() != null) {
            RongIM.getInstance().disconnect(false);
        }
    }

    /**
     * Hands the IM token to HttpService under action code 18.
     */
    public void loginSuccess(String rongCloundToken) {
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 18);
        intent.putExtra("rongCloundToken", rongCloundToken);
        mContext.startService(intent);
    }

    /**
     * Logged in means the stored default user differs from the "default_user" sentinel that logout
     * writes.
     */
    public boolean isUserLogin() {
        return !SharedPreferencesUtil.getDefaultUser(mContext).equals("default_user");
    }

    /**
     * Preferences file named by the current user id, so every getter and saver below works on the
     * file of whoever is the default user at call time.
     */
    public SharedPreferences getUserSharedPreferences() {
        return mContext.getSharedPreferences(getUserId(), Context.MODE_PRIVATE);
    }

    /**
     * Writes any string under the given key into the current user's file; apply() persists it
     * asynchronously.
     */
    public void updateUserInfo(String key,String value){
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        SharedPreferences.Editor editor = userSharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public void saveRongyunToken(String token) {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        SharedPreferences.Editor editor = userSharedPreferences.edit();
        editor.putString(mContext.getString(R.string.sharedp_rongyuntoken_key), token);
        editor.apply();
    }

    public String getRongyunToken() {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        return userSharedPreferences.getString(mContext.getString(R.string.sharedp_rongyuntoken_key), "");
    }

    public String getUserLogo() {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        return userSharedPreferences.getString(mContext.getString(R.string.sharedp_user_logo_key), "");
    }

    public String getUserNickName() {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        return userSharedPreferences.getString(mContext.getString(R.string.sharedp_user_nick_name),"");
    }

    /**
     * The user_sign_default_value resource is used only when the key is absent; a stored empty
     * string is returned as is.
     */
    public String getUserSign() {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        String sign = userSharedPreferences.getString(mContext.getString(R.string.sharedp_sign_key),
                mContext.getString(R.string.user_sign_default_value));
        if (sign.length() == 0) {
            sign = "";
        }
        return sign;
    }

    public String getUserCode(){
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        return userSharedPreferences.getString(mContext.getString(R.string.sharedp_user_code_key), "");
    }

    /**
     * Returns the IsRegisted enum name written by saveUserWxAccount or saveUserInfo, or "" when
     * none is stored.
     */
    public String getUserWxAccount(){
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        return userSharedPreferences.getString(mContext.getString(R.string.sharedp_wx_isregister),"");
    }

    public void saveUserWxAccount() {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        userSharedPreferences.edit()
                .putString(mContext.getString(R.string.sharedp_wx_isregister), MemberProPuf.IsRegisted.R_YES.name()).apply();
    }

    /**
     * Unlike getUserSign, a stored empty string, which saveUserInfo can write, is also replaced by
     * the default resource.
     */
    public String getUserSex() {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        String string = userSharedPreferences.getString(mContext.getString(R.string.sharedp_user_sex_key),
                mContext.getString(R.string.user_sex_default_value));
        if (string.length() == 0) {
            string = mContext.getString(R.string.user_sex_default_value);
        }
        return string;
    }

    public String getUserToken(){
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        return userSharedPreferences.getString(mContext.getString(R.string.sharedp_user_token_key),
                "");
    }

    public void saveUserToken(String userToken) {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        userSharedPreferences.edit()
                .putString(mContext.getString(R.string.sharedp_user_token_key), userToken).apply();
    }

    public String getUserPhone(){
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        return userSharedPreferences.getString(mContext.getString(R.string.sharedp_user_phonenumber_key),
                "");
    }
    public String getUserLocation(){
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        return userSharedPreferences.getString(mContext.getString(R.string.sharedp_user_location_key),
                "");
    }

    /**
     * Writes under the user-id key inside the per-user file; getVisitorId reads it back, while
     * getUserId reads the default user instead.
     */
    public void saveUserId(String userid) {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        userSharedPreferences.edit().putString(mContext.getString(R.string.sharedp_user_id_key), userid).apply();
    }

    public String getVisitorId() {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        return userSharedPreferences.getString(mContext.getString(R.string.sharedp_user_id_key),
                "");
    }

    /**
     * This value also names the preferences file that getUserSharedPreferences opens.
     */
    public String getUserId() {
        return SharedPreferencesUtil.getDefaultUser(mContext);
    }

    /**
     * The stored string is later hashed with MD5.crypt to form the image cache key.
     */
    public void saveUserLogo(String hashKey) {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        userSharedPreferences.edit().putString(mContext.getString(R.string.sharedp_user_logo_key), hashKey).apply();
    }

    public void saveUserSex( String userSex) {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        userSharedPreferences.edit().putString(mContext.getString(R.string.sharedp_user_sex_key), userSex).apply();
    }

    public void saveUserLocation(String userLocation) {
        SharedPreferences userSharedPreferences = getUserSharedPreferences();
        userSharedPreferences.edit().putString(mContext.getString(R.string.sharedp_user_location_key), userLocation).apply();
    }

    /**
     * Wraps getMyUserInfo in a UserFriend message describing the current user.
     */
    protected MemberProPuf.UserFriend getMyUserFriend() {
        MemberProPuf.UserFriend.Builder userFriendBuilder = MemberProPuf.UserFriend.newBuilder();
        userFriendBuilder.setUserInfo(getMyUserInfo());
        return userFriendBuilder.build();
    }

    /**
     * Only id, sign, logo and nick name are set, all read from preferences; other fields stay
     * unset.
     */
    protected MemberProPuf.UserInfo getMyUserInfo() {
        MemberProPuf.UserInfo.Builder userInfoBuilder = MemberProPuf.UserInfo.newBuilder();
        userInfoBuilder.setUserId(getUserId());
        userInfoBuilder.setUserSign(getUserSign());
        userInfoBuilder.setUserLogo(getUserLogo());
        userInfoBuilder.setNickName(getUserNickName());
        return userInfoBuilder.build();
    }

    /**
     * Order matters: the new user id is saved as default user first, so getUserSharedPreferences
     * then opens that user's file and all profile fields land there. A null userInfo is ignored.
     * Sex and the wx-registered flag are stored by enum name.
     */
    public void saveUserInfo(MemberProPuf.UserInfo userInfo){
       if (userInfo != null) {
           SharedPreferences sharedPreferences;
           //保持用户id
           SharedPreferencesUtil.saveDefaultUser(mContext, userInfo.getUserId());
           sharedPreferences = getUserSharedPreferences();
           sharedPreferences.edit()
                   .putString(mContext.getString(R.string.sharedp_user_logo_key), userInfo.getUserLogo())
                   .putString(mContext.getString(R.string.sharedp_user_code_key), userInfo.getUsercode())
                   .putString(mContext.getString(R.string.sharedp_user_nick_name), userInfo.getNickName())
                   .putString(mContext.getString(R.string.sharedp_sign_key), userInfo.getUserSign())
                   .putString(mContext.getString(R.string.sharedp_user_sex_key), userInfo.getSex().name())
                   .putString(mContext.getString(R.string.sharedp_user_token_key), userInfo.getUserToken())
                   .putString(mContext.getString(R.string.sharedp_user_location_key), userInfo.getUserAddress())
                   .putString(mContext.getString(R.string.sharedp_wx_isregister), userInfo.getWxIsRegisted().name())
                   .putString(mContext.getString(R.string.sharedp_user_phonenumber_key), userInfo.getPhone()).apply();
       }
    }

    public void login() {
        login(false, null, null);
    }

    /**
     * isLoginByName is a boxed Boolean unboxed by the if, so it must not be null. Credentials are
     * added only when it is true; otherwise HttpService gets action code 1 alone.
     */
    public void login(Boolean isLoginByName, String userName, String userPassword) {
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 1);
        if (isLoginByName) {
            intent.putExtra("userName", userName);
            intent.putExtra("userPassword", userPassword);
        }
        mContext.startService(intent);
    }

    /**
     * No extras go with the intent; HttpService receives only the action code, as in the three
     * methods below.
     */
    public void syncUserStockAdd() {
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 6);
        mContext.startService(intent);
    }

    public void syncUserStockDelete() {
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 7);
        mContext.startService(intent);
    }

    public void syncUserFriend() {
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 2);
        mContext.startService(intent);
    }

    public void uploadUserContacts() {
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 9);
        mContext.startService(intent);
    }

    /**
     * 拒绝添加好友
     * @param userFriend
     */
    public void refuseAddFriend(UserFriend userFriend) {
        // The local record is marked refused and saved before the service is started, so the
        // stored status changes whatever the request's outcome.
        userFriend.setStatus(MemberProPuf.FriendStatus.F_REFUSE.name());
        UserFriendModel userFriendModel = new UserFriendModel(mContext);
        userFriendModel.saveOrUpdateUserFriend(userFriend);

        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 4);
        intent.putExtra("userId", userFriend.getUserId());
        mContext.startService(intent);
    }

    /**
     * 接受添加好友
     * @param userFriend
     */
    public void acceptAddFriend(UserFriend userFriend) {
        // Same steps as refuseAddFriend, with F_ACCEPT and action code 3.
        userFriend.setStatus(MemberProPuf.FriendStatus.F_ACCEPT.name());
        UserFriendModel userFriendModel = new UserFriendModel(mContext);
        userFriendModel.saveOrUpdateUserFriend(userFriend);

        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 3);
        intent.putExtra("userId", userFriend.getUserId());
        mContext.startService(intent);
    }

    public boolean isUserLogoCache() {
        return isUserLogoCache(getUserLogo());
    }

    /**
     * A null or empty logo counts as cached, which sends callers to the cache path and from there
     * to the default drawable. Otherwise it is true only when the view is alive and the image
     * cache holds the MD5 key of the logo string.
     */
    public boolean isUserLogoCache(String userLogo) {
        //用户冇头像
        if (userLogo == null || userLogo.length() == 0) {
            return true;
        }

        String userLogoUrl = MD5.crypt(userLogo);

        boolean isCache = false;
        BaseView baseView = mBaseView.get();
        if (baseView != null) {
            isCache = baseView.getMyApplication().getImageCacheManager().containsKey(userLogoUrl);
        }

        return isCache;
    }

    /**
     * Delivers the user's logo bitmap to listener. With no logo the default drawable is returned
     * at once, and a cached logo comes straight from the cache. Otherwise a token request is
     * queued, and the image arrives later through the chain in DownLoadUserLogoRequest. When the
     * view is gone and a logo exists, neither listener is called.
     */
    public void downLoadUserLogo(Response.Listener<Bitmap> listener,Response.ErrorListener errorListener) {
        String userLogo = getUserLogo();
        //用户冇头像
        if (userLogo == null || userLogo.length() == 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_user_logo_default);
            listener.onResponse(bitmap);
            return;
        }

        BaseView baseView = mBaseView.get();
        if (baseView != null) {
            if (!isUserLogoCache()) {
                MemberProPuf.GetQiniuTokenReq.Builder builder = MemberProPuf.GetQiniuTokenReq.newBuilder();
                builder.setUsertoken(getUserToken());
                builder.setTokenType(MemberProPuf.TokenType.DOWNLOADTOKEN);
                builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.GET_QINIU_TOKEN));
                DownLoadUserLogoRequest getQiniuTokenRequest =
                        new DownLoadUserLogoRequest(builder.build(), listener, errorListener);
                // The tag lets cancelTask drop this request.
                getQiniuTokenRequest.setTag(TAG);
                baseView.getMyApplication().getUserQueue().add(getQiniuTokenRequest);
            } else {
                Bitmap bitmap = loadUserLogoFromCache(baseView.getMyApplication(), userLogo);

                listener.onResponse(bitmap);
            }
        }
    };


    /**
     * 下载用户头像url
     */
    final class DownLoadUserLogoRequest extends UserProtoBufRequest<MemberProPuf.GetQiniuTokenReq,
            MemberProPuf.GetQiniuTokenResp> {

        DownLoadUserLogoRequest(MemberProPuf.GetQiniuTokenReq getQiniuTokenReq,
                                final Response.Listener<Bitmap> listener,
                                final Response.ErrorListener  errorListener) {
            // Errors of the token request go to myErrorListener; the caller's errorListener is
            // passed on only to the image request. When the response is missing, or its result
            // code is not OK, neither caller listener runs.
            super(getQiniuTokenReq, new Response.Listener<MemberProPuf.GetQiniuTokenResp>(){

                @Override
                public void onResponse(MemberProPuf.GetQiniuTokenResp getQiniuTokenResp) {
                    XLog.d(TAG, "GetQiniuTokenRequest.getQiniuTokenResp=" + getQiniuTokenResp);
                    if (getQiniuTokenResp != null && getQiniuTokenResp.hasResponse()) {
                        if (getQiniuTokenResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            // The returned token string is used as the URL of the image request
                            // built below.
                            String qiniuToken = getQiniuTokenResp.getQiniuToken();
                            BaseView baseView = mBaseView.get();
                            if (baseView != null) {
                                UserLogoImageRequest userLogoImageRequest =
                                        new UserLogoImageRequest(baseView.getMyApplication(), qiniuToken, listener, errorListener);
                                userLogoImageRequest.setTag(TAG);
                                baseView.getMyApplication().getUserQueue().add(userLogoImageRequest);
                            }
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "GetQiniuTokenRequest.GetQiniuTokenReq="+getQiniuTokenReq);
        }

        @Override
        protected Response<MemberProPuf.GetQiniuTokenResp> doParse(NetworkResponse networkResponse, Cache.Entry entry) {
            Response<MemberProPuf.GetQiniuTokenResp> response = null;

            try {
                MemberProPuf.GetQiniuTokenResp getQiniuTokenResp =
                        MemberProPuf.GetQiniuTokenResp.newBuilder().mergeFrom(networkResponse.data).build();
                response = Response.success(getQiniuTokenResp, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Static, so it takes the application to read the user_image_view width and height resources,
     * which cap the decoded bitmap size; pixels are decoded as ARGB_8888.
     */
    public static class UserLogoImageRequest extends ImageRequest {

        public UserLogoImageRequest(MyApplication myApplication,String qiniuToken,
                                    Response.Listener<Bitmap> listener,
                                    Response.ErrorListener errorListener) {
            super(qiniuToken, listener,
                    myApplication.getResources().getDimensionPixelOffset(R.dimen.user_image_view_width),
                    myApplication.getResources().getDimensionPixelOffset(R.dimen.user_image_view_height),
                    Bitmap.Config.ARGB_8888,
                    errorListener);
        }
    }

    /**
     * The key is MD5.crypt of the logo string, the same key used by isUserLogoCache and
     * saveUserLogoToCache; returns null for a null or empty logo, or on a cache miss.
     */
    public Bitmap loadUserLogoFromCache(MyApplication myApplication, String userLogo) {
        Bitmap bitmap = null;

        if (userLogo != null && userLogo.length() > 0) {
            String imageUrlKey = MD5.crypt(userLogo);
            bitmap = myApplication .getImageCacheManager().getBitmap(imageUrlKey);
        }

        return bitmap;
    }

    /**
     * Stores nothing when the logo string is null or empty or the bitmap is null.
     */
    public void saveUserLogoToCache(MyApplication myApplication, String userLogo, Bitmap bitmap) {
        if (userLogo != null && userLogo.length() > 0) {
            if (bitmap != null) {
                String imageUrlKey = MD5.crypt(userLogo);
                myApplication.getImageCacheManager().putBitmap(imageUrlKey, bitmap);
            }
        }
    }
    /**
     * Static, so it keeps its own tag and weak view reference instead of the presenter's.
     */
    public static class MyErrorListener implements Response.ErrorListener {
        private String tag;
        protected  WeakReference<BaseView> mBaseView;

        public MyErrorListener(String string, BaseView baseView) {
            tag = string;
            mBaseView =  new WeakReference<>(baseView);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            XLog.d(tag, tag + ".onErrorResponse.volleyError=" + volleyError);

            volleyError.printStackTrace();

            BaseView baseView =  mBaseView.get();
            if (baseView == null) {
                return;
            }

            if (volleyError instanceof NetworkError) {
                baseView.showTimeoutError();
            } else if (volleyError instanceof ServerError) {
                ToastUtil.showLong(baseView.getMyApplication(), R.string.error_http_general_err_msg);
            } else if (volleyError instanceof AuthFailureError) {
                //AuthFailureError
            } else if (volleyError instanceof ParseError) {
                // parsing data fails on the client side
            } else if (volleyError instanceof TimeoutError) {
                baseView.showTimeoutError();
            }
        }
    }
}
