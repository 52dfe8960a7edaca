/*
 * Keeps one process-wide instance that records activity classes through lifecycle callbacks. A
 * class joins the created set on create and leaves it on destroy, and it joins the resumed set on
 * resume and leaves it on pause. initialize must run before instance, which throws otherwise, and
 * later initialize calls keep the first context. The sets hold classes, not instances, so two live
 * activities of one class count once, and destroying either one removes the class.
 */
package com.bridato.makeup.plus.camera.photo.editor.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elvaren.base.util.log.Logger;

import java.util.HashSet;
import java.util.Set;

public class AndroidContext implements Application.ActivityLifecycleCallbacks {

    private static AndroidContext sInstance;

    private final Context mContext;
    /**
     * Running holds classes between resume and pause, and stack holds classes between create and
     * destroy; both are plain HashSets with no locking.
     */
    private Set<Class<? extends Activity>> mRunningApps, mStackApps;

    private AndroidContext(Context context) {
        mRunningApps = new HashSet<Class<? extends Activity>>();
        mStackApps = new HashSet<Class<? extends Activity>>();
        mContext = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mStackApps.add(activity.getClass());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.f(activity.getClass().getSimpleName());
        mRunningApps.add(activity.getClass());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.f(activity.getClass().getSimpleName());
        mRunningApps.remove(activity.getClass());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.f(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.f(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.f(activity.getClass().getSimpleName());
        mStackApps.remove(activity.getClass());
    }

    public static void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidContext(context);
        }
    }

    public static AndroidContext instance() {
        if (sInstance != null) {
            return sInstance;
        }
        // Reached whenever initialize has not yet been called.
        throw new IllegalStateException("Android context was not initialized.");
    }

    public Context getApplication() {
        return mContext;
    }

    public boolean isRunning(Class<? extends Activity> activity) {
        return mRunningApps.contains(activity);
    }

    public boolean isStacked(Class<? extends Activity> activity) {
        return mStackApps.contains(activity);
    }

    /**
     * Fixed to false; no layout direction is read.
     */
    public boolean isRtlMode() {
        return false;
    }

}
