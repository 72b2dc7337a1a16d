/*
 * Builds the offline map folder path under external storage, creating the amapsdk and offlineMap
 * folders when they are missing. It returns an empty string when storage is not mounted.
 */
package com.pelletia.hbyt.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 离线地图相关工具类
 *
 */

public class OffLineMapUtils {

    /**
     * 返回SdCard上离线地图目录的地址，无SD卡时返回空串
     */
    public static String getSdCacheDir(Context context) {
        //判断是否存在sd卡
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String filepath = "";
        if (sdCardExist) {
            File root = Environment.getExternalStorageDirectory();
            File sdcardSdk = new File(root, "amapsdk");
            //判断文件夹是否存在，不存在创建
            if (!sdcardSdk.exists()) {
                sdcardSdk.mkdir();
            }
            File offFile = new File(sdcardSdk, "offlineMap");
            //判断文件夹是否存在，不存在创建
            if (!offFile.exists()) {
                offFile.mkdir();
            }
            // For a storage root R, the result is R/amapsdk/offlineMap/ with a trailing slash, so
            // callers can append a file name directly.
            filepath = offFile.toString() + "/";
        }

        return filepath;
    }
}
