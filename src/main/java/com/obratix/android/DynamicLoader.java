/*
 * Sets up the SDK's shared helpers for an activity, then tries to swap three of them for classes
 * loaded at run time from a jar bundled in the app's assets. Built-in implementations are assigned
 * first. The jar is then copied into app-private storage, and a DexClassLoader created over it
 * supplies replacements by class name. A failure while copying or loading leaves the built-in
 * objects in place.
 */
package com.obratix.android;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.obratix.android.api.ApiManager;
import com.obratix.android.api.AuthApi;
import com.obratix.android.api.DefaultAuthApi;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.helper.UserHelper;
import com.obratix.android.helper.WindowHelper;
import com.obratix.android.utils.SdkUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DynamicLoader {


    public static UserHelper userHelper;
    public static WindowHelper windowHelper;
    /**
     * These fields are static and shared process-wide; constants, utils and authApi hold built-in
     * objects until loadDynamicSdk replaces them with loaded ones.
     */
    public static IConstant constants;
    public static IUtils utils;
    public static ApiManager apiManager;
    public static AuthApi authApi;


    @SuppressLint("NewApi")
    public static void loadDynamicSdk(Activity activity) {

        // Defaults are assigned first so every field is usable even when the early return or the
        // caught exceptions below skip the dynamic replacement.
        constants = new SdkConstants();
        utils = new SdkUtils();
        authApi = new DefaultAuthApi();
        userHelper = UserHelper.getInstance().init(activity);
        windowHelper = WindowHelper.getInstance().init(activity);
        apiManager = ApiManager.getInstance();
        apiManager.init(activity);
        apiManager.setup(activity);

        String jarPath = null;//存放从assets复制出的jar文件路径
        String optimizedDexDir = null;//存放优化的dex文件路径
        String jarName = "DExt.jar";
        // Try-with-resources closes the asset stream; if the asset cannot be opened or copied, the
        // method returns and the defaults are kept.
        try (InputStream fs = activity.getResources().getAssets().open(jarName)) {
            String filePath = activity.getFilesDir().getAbsolutePath();
            File jarfile = new File(filePath + "/jars/" + activity.getPackageName() + "/" + jarName);

            // createNewFile returns false for a file that already exists, so a stale copy is
            // removed first to let the fresh bytes be written.
            if (jarfile.exists()) {
                jarfile.delete();
            }

            if (!jarfile.getParentFile().exists()) {
                jarfile.getParentFile().mkdirs();
            }

            if (jarfile.createNewFile()) {
                byte[] buffer = new byte[1024];

                FileOutputStream fos = new FileOutputStream(jarfile);

                int len = 0;
                // Copies in 1024-byte chunks; a 2500-byte asset is written as 1024, 1024 and 452
                // bytes.
                while ((len = fs.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
            }

            jarPath = jarfile.getAbsolutePath();
        } catch (IOException e) {
            return;
        }
        // File.delete only removes an empty directory, so earlier optimized output may survive;
        // mkdirs then makes sure the directory exists.
        File dirs = new File(activity.getCacheDir().getAbsolutePath() + "/sdkCache");
        if (dirs.exists()) {
            dirs.delete();
        }
        dirs.mkdirs();
        optimizedDexDir = dirs.getAbsolutePath();

        //下面才是动态加载dex或者jar的关键代码了，先构造DexClassLoader对象，参数如下：
        DexClassLoader dcl = new DexClassLoader(jarPath,//jar路径
                optimizedDexDir, //dex路径 (用的jar或apk提取出来的dex文件)
                null, //native lib库路径
                activity.getClassLoader());//父类加载器
        // The loads run in order, and an exception stops the rest, so fields already replaced keep
        // the loaded object and later ones keep their defaults.
        try {
            //再通过反射，获取到要使用的类
            Class<?> clsConstants = dcl.loadClass("com.obratix.android.DConstant");
            constants = (IConstant) clsConstants.newInstance();

            Class<?> clsUtils = dcl.loadClass("com.obratix.android.utils.DUtils");
            utils = (IUtils) clsUtils.newInstance();


            Class<?> clsApi = dcl.loadClass("com.obratix.android.api.DBSGameSdkAuthApi");
            authApi = (AuthApi) clsApi.newInstance();
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }


}
