/*
 * Registration form that collects an SMS code, nickname, password, sex and an avatar, checks them
 * locally and passes them to FillUserInfoPresenter, which answers through the IUserRegisterView
 * callbacks. The avatar comes either from the camera (request 3), which then goes through a crop
 * screen (request 4), or from a photo picker (request 2). The chosen file is decoded, uploaded
 * through the presenter, cached and shown. A static MyHandler runs a resend countdown on the
 * shared second field. The countdown starts as soon as the page is created, stops in onPause and
 * continues in onResume. The phone, token, avatar key and user id arrive as intent extras and are
 * handed to the presenter.
 */
package com.evritec.sifa.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.components.SingleChoicePopupWindow;
import com.evritec.sifa.photoselector.model.PhotoModel;
import com.evritec.sifa.photoselector.ui.PictocutActivity;
import com.evritec.sifa.photoselector.ui.RadioPhotoSelectorActivity;
import com.evritec.sifa.presenter.FillUserInfoPresenter;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.utils.FileUtils;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IUserRegisterView;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import io.rong.imkit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 填写用户信息页面
 */
public class FillUserInfoActivity extends BaseActivity implements
        View.OnClickListener, IUserRegisterView {
    /** 发送验证码等待时间 */
    private int second = 60;
    /** 设置用户头像 **/
    private RoundImageView userLogo;
    /** 验证码输入框 */
    private EditText smsCode;
    /** 用户昵称 */
    private EditText userNickName;
    /** 用户密码 */
    private EditText userPwd;
    /** 完成 */
    private TextView completeBtn;
    /** 发送验证码按钮 */
    private TextView smsCodeBtn;
    /** Toolbar */
    private Toolbar toolbar;
    /** 显示Toolbar的标题 */
    private TextView mToolbarTitle;
    /** 性别选择按钮 */
    private ImageView male, female;
    /**
     * Taken from the "phone" extra; when it is null or empty, tapping the resend button does
     * nothing.
     */
    private String phone;
    /** 相机拍摄图片临时保存 */
    private File cameraFile;
    /** 弹出框 */
    private PopupWindow iconPop;
    /** 头像地址 **/
    private String userlogo;
    /**
     * Taken from the "token" extra and used only for the avatar upload.
     */
    private String qiniuToken;
    /**
     * Taken from the "userId" extra and used only in the register call.
     */
    private String userId;
    /** 记录性别 */
    private String sex;
    /** loading dialog */
    private Dialog progressBarDialog;
    /** 注册Presenter */
    private FillUserInfoPresenter fillUserInfoPresenter;

    /**
     * 暂停时移除handler中的所有消息
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Drops every queued countdown tick so the handler stops updating views while the page is
        // hidden; second keeps its value so onResume can carry on.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 倒计时进行中时重新启动handler
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only a running countdown is restarted, because 60 means idle or just reset. The restart
        // message is handled at once and so costs one tick: paused at 40, the label shows 39 right
        // after resuming.
        if (second > 0 && second < 60) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera can run while this activity is destroyed, so the output path is kept here and
        // rebuilt in onCreate before the request-3 result arrives.
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(R.layout.activity_fill_user_info);
        fillUserInfoPresenter = new FillUserInfoPresenter(this);
        initToolBar();
        // Male is the default, matching the setSelectBg call below that highlights the male icon.
        sex = MemberProPuf.Sex.MALE.name();
        phone = getIntent().getStringExtra("phone");
        qiniuToken = getIntent().getStringExtra("token");
        userlogo = getIntent().getStringExtra("userLogo");
        userId = getIntent().getStringExtra("userId");
        male = (ImageView) findViewById(R.id.male_icon);
        female = (ImageView) findViewById(R.id.female_icon);
        userLogo = (RoundImageView) findViewById(R.id.user_logo);
        smsCode = (EditText) findViewById(R.id.sms_code);
        userNickName = (EditText) findViewById(R.id.user_nick_name);
        userPwd = (EditText) findViewById(R.id.user_pwd);
        completeBtn = (TextView) findViewById(R.id.complete);
        smsCodeBtn = (TextView) findViewById(R.id.send_sms_code);
        setSelectBg(R.id.male_icon);
        progressBarDialog = DialogUtils.createLoadingDialog(this);
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        userLogo.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        smsCodeBtn.setOnClickListener(this);
        userLogo.setImageResource(R.mipmap.ic_user_default);
        // Starts the countdown and locks the resend button as soon as the page opens, without
        // sending any request, so a resend is only possible after the countdown ends.
        getSMSCode();
        changeTextWhithChangeButtonColor();
    }

    /**
     * 验证码输入的时候改变按钮颜色
     * */
    private void changeTextWhithChangeButtonColor() {
        smsCodeBtn.setTextColor(getResources().getColor(R.color.color_stock_price_normal));
        // Only the colour changes: the complete button is grey while the code field is empty, but
        // it stays clickable, and checkSMSCode does the actual validation.
        smsCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    completeBtn.setTextColor(getResources().getColor(
                            R.color.button_text_disabled));
                } else {
                    completeBtn.setTextColor(getResources().getColor(
                            R.color.color_stock_price_normal));
                }
            }
        });
    }

    /**
     * 初始化Toolbar
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mToolbarTitle.setText(R.string.title_fill_user_info);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.ic_nav_back);
    }

    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return fillUserInfoPresenter;
    }

    @Override
    public void hideProgressBarDialog() {
        // Both dialog helpers check isShowing, so repeated show or hide calls from the click path
        // and the presenter never show or dismiss the dialog twice.
        if (progressBarDialog != null && progressBarDialog.isShowing()) {
            progressBarDialog.dismiss();
        }
    }

    public void showProgressBarDialog() {
        if (progressBarDialog != null && !progressBarDialog.isShowing()) {
            progressBarDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.complete:
            // The checks run in the order code, nickname, password and stop at the first failure,
            // so each tap shows one error. On success the listener is removed so a second tap
            // cannot register again; checkSMSCodeFail attaches it again.
            if (checkSMSCode() && checkNickName() && checkPwd()) {
                updateUserInfo();
                completeBtn.setSelected(true);
                completeBtn.setOnClickListener(null);
                showProgressBarDialog();
            }
            break;
        case R.id.send_sms_code:
            // Asks the presenter for a new code and restarts the countdown; sendSMSError unlocks
            // the button if that request fails.
            if (phone != null && !phone.equals("")) {
                fillUserInfoPresenter.getVerifyCodeFromRegister(phone);
                getSMSCode();
            }
            break;
        case R.id.male_icon:
        case R.id.female_icon:
            setSelectBg(v.getId());
            break;
        case R.id.user_logo:
            showIconPop();
            break;
        default:
            break;
        }
    }

    /**
     * 发送短信验证码
     */
    private void getSMSCode() {
        // The first tick is handled immediately, so the label shows 59 at once. Removing the
        // listener is what blocks taps until resetSendSMS adds it back.
        mHandler.sendEmptyMessage(1);
        smsCodeBtn.setSelected(true);
        smsCodeBtn.setOnClickListener(null);
    }

    /**
     * 处理选图、拍照、裁剪及上传信息的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        switch (requestCode) {
        // 4: 拍照后裁剪完成
        case 4:
        // 2: 从相册选择图片
        case 2:
            // The photo picker and the crop screen both return the image path in the "cameraFile"
            // extra. A file that cannot be decoded leaves the avatar unchanged, and a missing file
            // only logs the exception.
            if (resultCode == RESULT_OK && data != null) {
                path = data.getStringExtra("cameraFile");
                try {
                    Bitmap bitmap = BitmapFactory
                            .decodeStream(new FileInputStream(new File(path)));
                    if (bitmap != null) {
                        // Gives the avatar key to the presenter and uploads the file with the
                        // token under that key, then caches the bitmap through setUserLogo and
                        // shows it.
                        fillUserInfoPresenter.saveUserLogo(userlogo);
                        fillUserInfoPresenter.uploadUserIconByRegister(path,
                                qiniuToken, userlogo);
                        setUserLogo(bitmap);
                        userLogo.setImageBitmap(bitmap);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;
        /** 3: 相机拍照，需要进入裁剪 */
        case 3:
            // cameraFile is set from getImageFromCamera, or restored from the saved instance state
            // if the activity was recreated while the camera was open.
            if (resultCode == RESULT_OK) {
                // Sends the raw camera photo to the crop screen as an unchecked PhotoModel; its
                // result comes back as request 4 and is handled together with the album case.
                Intent newIntent = new Intent(this, PictocutActivity.class);
                PhotoModel photoModel = new PhotoModel();
                photoModel.setChecked(false);
                photoModel.setOriginalPath(cameraFile.getPath());
                Bundle b = new Bundle();
                b.putSerializable("Photo", photoModel);
                newIntent.putExtras(b);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(newIntent, 4);
            }
            break;
        case 1:
            if (resultCode == RESULT_OK) {
                // Passes the returned "key" and "result_data" extras straight to the presenter.
                String reqCode = data.getStringExtra("key");
                String result = data.getStringExtra("result_data");
                fillUserInfoPresenter.updateUserInfo(reqCode, result);
            }
            break;

        default:
            break;
        }
    }

    /**
     * 设置性别选择背景
     */
    private void setSelectBg(int view) {
        // Keeps exactly one of the two icons selected and keeps sex in step as the
        // MemberProPuf.Sex enum name; any other id changes nothing.
        switch (view) {
        case R.id.male_icon:
            male.setSelected(true);
            female.setSelected(false);
            sex = MemberProPuf.Sex.MALE.name();
            break;
        case R.id.female_icon:
            male.setSelected(false);
            female.setSelected(true);
            sex = MemberProPuf.Sex.FEMALE.name();
            break;
        default:
            break;
        }
    }

    /**
     * 验证昵称
     */
    private boolean checkNickName() {
        boolean result = true;
        // Accepts 1 to 10 characters inclusive: an empty name or one of 11 characters shows a
        // toast and fails.
        if (userNickName.getText().length() < 1
                || userNickName.getText().length() > 10) {
            ToastUtil.showLongToCenter(getMyApplication(),
                    getString(R.string.nick_name_length_error));
            result = false;
        } else {
            userNickName.setError(null, null);
        }
        return result;
    }

    /**
     * 验证密码
     */
    private boolean checkPwd() {
        boolean result = false;
        // Accepts 6 to 15 characters inclusive, so 5 characters fail and 15 pass; the content is
        // not checked.
        if (userPwd.getText().length() < 6 || userPwd.getText().length() > 15) {
            ToastUtil.showLongToCenter(getMyApplication(),
                    getString(R.string.password_length_error));
        } else {
            userPwd.setError(null, null);
            result = true;
        }
        return result;

    }

    /**
     * 验证短信验证码
     */
    private boolean checkSMSCode() {
        boolean result = false;
        // Requires exactly four digits: "0123" passes, while "123" and "12a4" fail. Unlike the
        // other checks, the error is shown on the field itself with the error icon.
        if (smsCode.getText().length() != 4
                || !smsCode.getText().toString().matches("^[0-9]{4}$")) {
            smsCode.setError(getString(R.string.sms_code_format_error),
                    getEditTextErrorIcon());
        } else {
            smsCode.setError(null, null);
            result = true;
        }
        return result;
    }

    /**
     * 注册，上传用户个人信息
     */
    private void updateUserInfo() {
        // Reads the fields when the button is tapped and sends them with the current sex, the
        // phone and the userId and avatar key from the intent.
        String smsCodeStr = smsCode.getText().toString();
        String nickName = userNickName.getText().toString();
        String pwd = userPwd.getText().toString();
        fillUserInfoPresenter.register(phone, pwd, smsCodeStr, sex, nickName,
                userId, userlogo);
    }

    /**
     * 用户注册成功，跳转主界面
     * */
    @Override
    public void toMainActivity() {
        // finish removes this form, so pressing back after registration does not return to it.
        Intent intent = new Intent();
        intent.setClass(FillUserInfoActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到修改手机信息
     * */
    @Override
    public void toSetPhoneActivity() {
        Intent intent = new Intent();
        intent.setClass(FillUserInfoActivity.this, SetPhoneActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 从相册获取图片
     */
    private void getImageFromAlbum() {
        Intent forPhoto = new Intent(this, RadioPhotoSelectorActivity.class);
        forPhoto.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(forPhoto, 2);
    }

    /**
     * camera
     */
    protected void getImageFromCamera() {
        // The photo is written to external storage, so the capture is refused with a toast when
        // that storage is not mounted.
        if (!GetSDState()) {
            ToastUtil.showLongToCenter(getMyApplication(),
                    getString(R.string.no_sdcard));
        } else {
            // Always reuses one temp.jpg in the app folder. The old copy is deleted first so the
            // file read back is the new capture, and the finally block still launches the camera
            // if the deletion throws.
            cameraFile = new File(FileUtils.getFileAddress(
                    0,
                    getResources().getString(R.string.app_name), this),
                    "temp.jpg");
            try {
                deleteFile(cameraFile);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // mkdirs creates the folder on first use. EXTRA_OUTPUT makes the camera write the
                // full image to cameraFile instead of returning only a thumbnail.
                cameraFile.getParentFile().mkdirs();
                final Intent itCamera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                itCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(cameraFile));
                startActivityForResult(itCamera, 3);
            }
        }
    }

    /**
     * 弹起选择框
     */
    private void showIconPop() {
        // The popup is built once and reused; each option dismisses it before opening the camera
        // or the photo picker.
        if (null == iconPop) {
            String[] citys = { getString(R.string.choose_take_photo),
                    getString(R.string.choose_from_album) };
            iconPop = new SingleChoicePopupWindow(this, citys,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                            case R.id.pop_btn_1:
                                if (iconPop.isShowing()) {
                                    iconPop.dismiss();
                                }
                                getImageFromCamera();
                                break;
                            case R.id.pop_btn_2:
                                if (iconPop.isShowing()) {
                                    iconPop.dismiss();
                                }
                                getImageFromAlbum();
                                break;
                            default:
                                break;
                            }
                        }
                    });
        }
        iconPop.showAtLocation((View) findViewById(R.id.parent_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** 检查SDcard状态 */
    public static boolean GetSDState() {
        // Only MEDIA_MOUNTED counts; read-only and every other state return false.
        String state = android.os.Environment.getExternalStorageState();
        return state.equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /** 删除路径下所有文件，若是文件则直接删除 */
    public static void deleteFile(File file) {
        // Empties a directory recursively before deleting it. A path that does not exist is
        // ignored, and failed deletes are not reported.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files)
                        deleteFile(f);
                }
            }
            file.delete();
        }
    }

    /**
     * 用户拍照或从图库选择图片后，通过key进行保存
     * 
     * @param bitmap
     */
    private void setUserLogo(Bitmap bitmap) {
        String key = fillUserInfoPresenter.getUserLogo();
        fillUserInfoPresenter.saveUserLogoToCache(getMyApplication(), key,
                bitmap);
    }

    /**
     * Static, so pending delayed messages hold no direct reference to the activity. It reaches the
     * activity through mActivity and drops the tick when get() returns null, and then nothing more
     * is queued.
     */
    private static class MyHandler extends
            com.evritec.sifa.BaseActivity.BaseHandler {
        public MyHandler(FillUserInfoActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FillUserInfoActivity theActivity = (FillUserInfoActivity) mActivity
                    .get();
            // Clearing queued messages with the same what first keeps at most one tick pending, so
            // overlapping sends (from onResume and getSMSCode) never make the countdown run twice
            // as fast.
            removeMessages(msg.what);
            switch (msg.what) {
            case 1:
                if (theActivity != null) {
                    --theActivity.second;
                    // Counts from 59 down to 1 in one-second steps, showing for example "59 秒后可"
                    // followed by the send-again text; at 0 the button is reset.
                    if (theActivity.second > 0) {
                        theActivity.smsCodeBtn.setTextAppearance(theActivity,
                                R.style.sms_button_counting_style);
                        theActivity.smsCodeBtn
                                .setText(theActivity.second
                                        + " 秒后可"
                                        + theActivity
                                                .getResources()
                                                .getString(R.string.send_again));
                        sendEmptyMessageDelayed(msg.what, 1000);
                    } else {
                        theActivity.resetSendSMS();
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

    private void resetSendSMS() {
        // Back to idle: second returns to 60 (which onResume treats as not running), pending ticks
        // are dropped, the normal label and style come back, and the button becomes clickable and
        // unselected.
        second = 60;
        mHandler.removeMessages(1);
        smsCodeBtn.setText(getResources().getString(
                R.string.get_sms_code));
        smsCodeBtn.setTextAppearance(FillUserInfoActivity.this,
                R.style.sms_button_normal_style);
        smsCodeBtn.setOnClickListener(this);
        smsCodeBtn.setSelected(false);
    }

    /**
     * Created with the other fields when the activity object is constructed, so it already exists
     * when onCreate, onPause and onResume use it.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * 手机号码已存在提示
     */
    @Override
    public void setPhoneExists() {
        ToastUtil.showLongToCenter(getApplication(),
                getString(R.string.phone_already_registered));
    }

    /**
     * 验证码验证失败，更改注册按钮状态
     */
    @Override
    public void checkSMSCodeFail() {
        // Lets the user tap complete again and unlocks the resend button immediately.
        ToastUtil.showLongToCenter(getMyApplication(),
                getString(R.string.sms_code_check_fail));
        completeBtn.setSelected(true);
        completeBtn.setOnClickListener(this);
        resetSendSMS();
    }

    /**
     * 获取验证码失败，重置获取验证码状态
     */
    @Override
    public void sendSMSError() {
        // A failed code request unlocks the resend button without waiting for the countdown to
        // finish.
        ToastUtil.showLongToCenter(getMyApplication(),
                getString(R.string.get_sms_code_fail));
        resetSendSMS();

    }

    /**
     * 此处为空
     */
    @Override
    public void setValidPhone(String phone) {

    }
}
