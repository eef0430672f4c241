package com.evritec.sifa.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File locations of the app.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @param state
     *            1 返回cache1目录，2 返回video目录，3 返回voice目录，4 返回file目录，
     *            5 返回photos目录，其余返回cache目录，若无则创建后返回
     * @return 目录全路径
     */
    public static String getFileAddress(int state, String appName, Context mContext) {
        // External storage is used when mounted; otherwise the app-private cache dir is used. The
        // result always ends with "/".
        String Address;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Address = Environment.getExternalStorageDirectory().getPath() + "/"
                    + appName + "/";
        } else {
            Address = mContext.getCacheDir().getAbsolutePath() + "/" + appName
                    + "/";
        }
        switch (state) {
        case 1:
            Address += "cache1/";
            break;
        case 2:
            Address += "video/";
            break;
        case 3:
            Address += "voice/";
            break;
        case 4:
            Address += "file/";
            break;
        case 5:
            Address += "photos/";
            break;
        default:
            Address += "cache/";
            break;
        }
        File baseFile = new File(Address);
        // mkdirs' return value is ignored, so the returned path may not exist.
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        return Address;
    }
}
