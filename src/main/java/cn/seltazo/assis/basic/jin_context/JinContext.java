/*
 * Finds the process's Application by calling ActivityThread.currentApplication through reflection,
 * then caches it in a static field. Before that lookup it uses reflection to mark the hidden-API
 * warning as already shown. Failures are printed and leave the field null, so the next call tries
 * again.
 */
package cn.seltazo.assis.basic.jin_context;

import android.app.Application;

import com.blankj.utilcode.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JinContext {

    private static Application jinContext;

    public static Application getContext() {
        if (jinContext == null) {
            try {

                closeAndroidPDialog();
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getMethod("currentApplication");
                jinContext = (Application) method.invoke(null, (Object[]) null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jinContext;
    }

    /**
     * The two try blocks are independent, so a failure in the first still lets the second set
     * mHiddenApiWarningShown on the current ActivityThread instance.
     */
    private static void closeAndroidPDialog() {
        try {
            Class clazz = (Class) ReflectUtils.reflect("android.content.pm.PackageParser$Package").get();
            Constructor declaredConstructor = clazz.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> cls = (Class) ReflectUtils.reflect("android.app.ActivityThread").get();
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
