package com.evritec.sifa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.MyApplication;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.City;
import com.evritec.sifa.components.LocationWheelPopupWindow;
import com.evritec.sifa.components.MyImagePreference;
import com.evritec.sifa.components.MyTextPreference;
import com.evritec.sifa.components.SingleChoicePopupWindow;
import com.evritec.sifa.photoselector.model.PhotoModel;
import com.evritec.sifa.photoselector.ui.PictocutActivity;
import com.evritec.sifa.photoselector.ui.RadioPhotoSelectorActivity;
import com.evritec.sifa.presenter.UserSettingsEditPresenter;
import com.evritec.sifa.presenter.UserSettingsPresenter;
import com.evritec.sifa.utils.FileUtils;
import com.evritec.sifa.utils.PullCityParser;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IUserSettingView;
import com.evritec.sifa.view.IUserSettingsEditView;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Edits the logged-in user's own profile: avatar, nickname, signature, sex and region. Each change
 * is stored in the user's preferences and handed to HttpService (avatar upload, profile sync).
 */
public class UserSettingsActivity extends BaseActivity implements IUserSettingView, View.OnClickListener {

    /** Province and city list read by PullCityParser. */
    private static final String CITY_ASSET = "city.xml";
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CAMERA = 3;
    private static final int REQUEST_CROP = 4;
    private static final int NICK_NAME_MAX_LENGTH = 10;
    /** Display names of MemberProPuf.Sex MALE and FEMALE. */
    private static final String SEX_MALE_TEXT = "男";
    private static final String SEX_FEMALE_TEXT = "女";

    private UserSettingsPresenter userSettingsPresenter;

    private MyImagePreference mLogoPreference;
    private MyTextPreference mNickNamePreference;
    private MyTextPreference mSignPreference;
    private MyTextPreference mSexPreference;
    private MyTextPreference mLocationPreference;

    private SingleChoicePopupWindow mIconPop;
    private SingleChoicePopupWindow mSexPop;
    private LocationWheelPopupWindow mLocationPop;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, which may ask for the presenter.
        userSettingsPresenter = new UserSettingsPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        initToolBar();

        mLogoPreference = (MyImagePreference) findViewById(R.id.user_settings_logo);
        mNickNamePreference = (MyTextPreference) findViewById(R.id.user_settings_nickname);
        mSignPreference = (MyTextPreference) findViewById(R.id.user_settings_sign);
        mSexPreference = (MyTextPreference) findViewById(R.id.user_settings_sex);
        mLocationPreference = (MyTextPreference) findViewById(R.id.user_settings_location);

        mLogoPreference.setOnClickListener(this);
        mNickNamePreference.setOnClickListener(this);
        mSignPreference.setOnClickListener(this);
        mSexPreference.setOnClickListener(this);
        mLocationPreference.setOnClickListener(this);

        showUserInfo();
        loadUserLogo();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return userSettingsPresenter;
    }

    @Override
    public void onClick(View v) {
        if (v == mLogoPreference) {
            showIconPop();
        } else if (v == mNickNamePreference) {
            new EditDialog(getString(R.string.sharedp_user_nick_name), getString(R.string.input_nick_name_hint_str),
                    userSettingsPresenter.getUserNickName()).show();
        } else if (v == mSignPreference) {
            new EditDialog(getString(R.string.sharedp_sign_key), getString(R.string.none_signature),
                    userSettingsPresenter.getUserSign()).show();
        } else if (v == mSexPreference) {
            showSexPop();
        } else if (v == mLocationPreference) {
            showLocationPop();
        }
    }

    private void showUserInfo() {
        mNickNamePreference.setValue(userSettingsPresenter.getUserNickName());
        mSignPreference.setValue(userSettingsPresenter.getUserSign());
        mSexPreference.setValue(getSexText(userSettingsPresenter.getUserSex()));
        mLocationPreference.setValue(userSettingsPresenter.getUserLocation());
    }

    private static String getSexText(String sex) {
        return MemberProPuf.Sex.FEMALE.name().equals(sex) ? SEX_FEMALE_TEXT : SEX_MALE_TEXT;
    }

    /**
     * Shows the cached avatar, or downloads it and keeps it in the cache.
     */
    private void loadUserLogo() {
        final String userLogo = userSettingsPresenter.getUserLogo();
        userSettingsPresenter.downLoadUserLogo(new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (bitmap == null) {
                    mLogoPreference.setIcon(R.drawable.ic_user_logo_default);
                    return;
                }
                mLogoPreference.setIcon(bitmap);
                if (!userSettingsPresenter.isUserLogoCache(userLogo)) {
                    userSettingsPresenter.saveUserLogoToCache(getMyApplication(), userLogo, bitmap);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                XLog.d(TAG, "loadUserLogo.error=" + volleyError);
                mLogoPreference.setIcon(R.drawable.ic_user_logo_default);
            }
        });
    }

    private View getParentView() {
        return findViewById(R.id.user_settings_parent);
    }

    /* --------------------------------- avatar ---------------------------------- */

    private void showIconPop() {
        if (mIconPop == null) {
            String[] items = {getString(R.string.choose_take_photo), getString(R.string.choose_from_album)};
            mIconPop = new SingleChoicePopupWindow(this, items, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIconPop.dismiss();
                    if (v.getId() == R.id.pop_btn_1) {
                        getImageFromCamera();
                    } else if (v.getId() == R.id.pop_btn_2) {
                        getImageFromAlbum();
                    }
                }
            });
        }
        mIconPop.showAtLocation(getParentView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void getImageFromAlbum() {
        Intent intent = new Intent(this, RadioPhotoSelectorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void getImageFromCamera() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.no_sdcard));
            return;
        }
        cameraFile = new File(FileUtils.getFileAddress(0, getString(R.string.app_name), this), "temp.jpg");
        if (cameraFile.exists()) {
            cameraFile.delete();
        }
        cameraFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (cameraFile != null) {
                    PhotoModel photoModel = new PhotoModel();
                    photoModel.setChecked(false);
                    photoModel.setOriginalPath(cameraFile.getPath());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Photo", photoModel);
                    Intent intent = new Intent(this, PictocutActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, REQUEST_CROP);
                }
                break;
            case REQUEST_ALBUM:
            case REQUEST_CROP:
                String path = data != null ? data.getStringExtra("cameraFile") : null;
                if (path != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        mLogoPreference.setIcon(bitmap);
                        userSettingsPresenter.uploadUserIcon(path);
                    }
                }
                break;
            default:
                break;
        }
    }

    /* ------------------------------ sex and region ----------------------------- */

    private void showSexPop() {
        if (mSexPop == null) {
            String[] items = {SEX_MALE_TEXT, SEX_FEMALE_TEXT};
            mSexPop = new SingleChoicePopupWindow(this, items, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSexPop.dismiss();
                    if (v.getId() == R.id.pop_btn_1) {
                        saveSex(MemberProPuf.Sex.MALE.name());
                    } else if (v.getId() == R.id.pop_btn_2) {
                        saveSex(MemberProPuf.Sex.FEMALE.name());
                    }
                }
            });
        }
        mSexPop.showAtLocation(getParentView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void saveSex(String sex) {
        if (!sex.equals(userSettingsPresenter.getUserSex())) {
            userSettingsPresenter.saveUserSex(sex);
            showUserInfo();
            userSettingsPresenter.syncUserInfoSet();
        }
    }

    private void showLocationPop() {
        if (mLocationPop == null) {
            List<City> cities = loadCities();
            if (cities == null || cities.size() == 0) {
                return;
            }
            mLocationPop = new LocationWheelPopupWindow(this, cities, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String location = mLocationPop.getCurrentLocation();
                    mLocationPop.dismiss();
                    if (location.length() > 0 && !location.equals(userSettingsPresenter.getUserLocation())) {
                        userSettingsPresenter.saveUserLocation(location);
                        showUserInfo();
                        userSettingsPresenter.syncUserInfoSet();
                    }
                }
            });
        }
        mLocationPop.showAtLocation(getParentView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private List<City> loadCities() {
        InputStream is = null;
        try {
            is = getAssets().open(CITY_ASSET);
            return new PullCityParser().parse(is);
        } catch (Exception e) {
            XLog.e(TAG, "loadCities " + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /* ------------------------- nickname and signature -------------------------- */

    /**
     * One-field editor for a profile text stored under key; UserSettingsEditPresenter checks and
     * saves it, and a saved change is synced to the server.
     */
    private class EditDialog implements IUserSettingsEditView {
        private final String key;
        private final String oldValue;
        private final EditText editText;
        private final AlertDialog dialog;
        private final UserSettingsEditPresenter editPresenter;

        EditDialog(String key, String hint, String value) {
            this.key = key;
            this.oldValue = value == null ? "" : value;
            editPresenter = new UserSettingsEditPresenter(this);
            editText = new EditText(UserSettingsActivity.this);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setHint(hint);
            editText.setText(oldValue);
            editText.setSelection(editText.getText().length());
            dialog = new AlertDialog.Builder(UserSettingsActivity.this)
                    .setView(editText)
                    .setPositiveButton(R.string.sure, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // Replaces the default handler so that an error keeps the dialog open.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            save();
                        }
                    });
                }
            });
        }

        void show() {
            dialog.show();
        }

        private void save() {
            String value = editText.getText().toString();
            if (key.equals(getString(R.string.sharedp_user_nick_name)) && value.trim().length() > NICK_NAME_MAX_LENGTH) {
                setError(getString(R.string.nick_name_length_error));
                return;
            }
            if (value.equals(oldValue)) {
                dialog.dismiss();
                return;
            }
            editPresenter.save(key, value);
        }

        @Override
        public void resetError() {
            editText.setError(null);
        }

        @Override
        public void setError(String info) {
            editText.setError(info);
        }

        @Override
        public void finishActivity() {
            dialog.dismiss();
            showUserInfo();
            userSettingsPresenter.syncUserInfoSet();
        }

        @Override
        public MyApplication getMyApplication() {
            return UserSettingsActivity.this.getMyApplication();
        }

        @Override
        public void showTimeoutError() {
            UserSettingsActivity.this.showTimeoutError();
        }
    }
}
