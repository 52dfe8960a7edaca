package com.elvaren.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Base of the app's Application: follows every activity's lifecycle, keeps whether the app is in
 * the foreground or the background, and hands each activity status change to
 * {@link #onAppStatusChanged(AppStatus, Activity)}.
 */
public class JPApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /** The lifecycle step an activity of the app has just gone through. */
    public enum AppStatus {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    /** Whether any activity of the app is started. */
    public enum AppState {
        FOREGROUND, BACKGROUND
    }

    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    public AppState getAppState() {
        return startedActivities > 0 ? AppState.FOREGROUND : AppState.BACKGROUND;
    }

    /** Called on every lifecycle step of every activity of the app. */
    protected void onAppStatusChanged(AppStatus status, Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onAppStatusChanged(AppStatus.CREATED, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        onAppStatusChanged(AppStatus.STARTED, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onAppStatusChanged(AppStatus.RESUMED, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onAppStatusChanged(AppStatus.PAUSED, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        onAppStatusChanged(AppStatus.STOPPED, activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onAppStatusChanged(AppStatus.DESTROYED, activity);
    }
}
