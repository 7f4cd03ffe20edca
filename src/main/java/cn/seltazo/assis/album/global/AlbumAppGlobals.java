/*
 * Gives album code an Application without one being passed in. getContext fetches it lazily by
 * reflectively calling ActivityThread.currentApplication, then caches it in a static field. Before
 * that first lookup it runs closeAndroidPDialog, which flags the current ActivityThread's
 * hidden-API warning as already shown.
 */
package cn.seltazo.assis.album.global;

import android.app.Application;

import com.blankj.utilcode.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Application 工具类
 */
public class AlbumAppGlobals {
    /**
     * Application 实例
     */
    private static Application sApplication;

    /**
     * 获取Application
     */
    public static Application getContext() {

        // Only a successful lookup is cached. If the lookup fails or yields null, the field stays
        // null and the next call tries again, so callers can receive null.
        if (sApplication == null) {

            try {

                closeAndroidPDialog();
                sApplication = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication")
                        .invoke(null, (Object[]) null);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return sApplication;
    }


    /**
     * 避免 Android P 遮罩弹窗
     */
    private static void closeAndroidPDialog() {

        try {

            Class<?> clazz = ReflectUtils.reflect("android.content.pm.PackageParser$Package").get();
            Constructor<?> declaredConstructor = clazz.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);

        } catch (Exception e) {

            e.printStackTrace();
        }
        try {

            // Sets mHiddenApiWarningShown on the live ActivityThread instance. Each reflective
            // block has its own catch, so one failing does not stop the other.
            Class<?> aClass = ReflectUtils.reflect("android.app.ActivityThread").get();
            Method currentActivityThread =
        aClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
