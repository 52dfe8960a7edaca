/*
 * Application class that sets up process-wide state once at startup. onCreate returns early in
 * LeakCanary's analyzer process. Otherwise it installs leak detection and fills AppSettings with
 * the preference name, a Korean-locale flag and a debug flag taken from the debuggable bit. It
 * then starts Firebase and the network setup, enables logging from that flag and installs a global
 * RxJava error handler. Each activity status change is logged, sent to analytics and posted on the
 * event bus wrapped in an ActivityStatus.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.elvaren.base.JPApplication;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.log.Logger;
import com.squareup.leakcanary.LeakCanary;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.image.NetworkSetup;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;

public class CandyApplication extends JPApplication {

    /**
     * Event object posted on the bus for every activity status change. It carries the status
     * passed in by the base application.
     */
    public class ActivityStatus {
        private final AppStatus status;

        public ActivityStatus(AppStatus status) {
            this.status = status;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, which runs before onCreate, so classes in
        // secondary dex files can load by the time app code runs.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(this);

        // Must come before Logger.setEnabled below, because that call reads the debugLogging flag
        // that initGlobals sets.
        initGlobals();

        FirebaseApp.initializeApp(getApplicationContext());

        NetworkSetup.init();

        Logger.setEnabled(AppSettings.debugLogging);

        // Without a handler, RxJava passes errors it cannot deliver to the thread's
        // uncaught-exception handler, which ends the app. This routes them to handleRxError
        // instead.
        RxJavaPlugins.setErrorHandler((e) -> {
            handleRxError(e);
        });

    }

    /**
     * Network, interruption and programming errors are dropped, so a late error of a stream that
     * is already disposed never ends the app; anything else is logged.
     */
    private static void handleRxError(Throwable e) throws Exception {
        if (e instanceof UndeliverableException) {
            // UndeliverableException only wraps the real error, so the checks below test its
            // cause. For example, a wrapped SocketException is dropped by the next check.
            e = e.getCause();
        }

        if ((e instanceof IOException) || (e instanceof SocketException)) {
            return;
        }

        if (e instanceof InterruptedException) {
            return;
        }

        if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
            return;
        }

        if (e instanceof IllegalStateException) {
            return;
        }

        Logger.e("Undeliverable exception received: " + e);
        return;
    }

    private void initGlobals() {
        // Name of the SharedPreferences file that CandyFragment.getPref opens.
        AppSettings.prefName = "s_lumera";

        // Compares the country of the configured locale case-insensitively. A ko_KR locale sets
        // the flag and en_US clears it.
        if (this.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("KR"))
            AppSettings.isKoreanLocale = true;
        else
            AppSettings.isKoreanLocale = false;

        try {
            ApplicationInfo appInfo = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo;
            // The debuggable bit decides logging, so it follows the build type. If the package
            // info cannot be found, logging stays off.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                AppSettings.debugLogging = true;
            } else {
                AppSettings.debugLogging = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppSettings.debugLogging = false;
        }

    }

    @Override
    protected void onAppStatusChanged(AppStatus status, Activity activity) {
        try {
            // Logging and analytics share one try block, so a failure in either is only logged and
            // never stops the bus post below.
            Logger.i(activity.getClass().getSimpleName() + " / AppStatus : " + status.name());
            // The event name is the prefix joined to the status text. The activity's local class
            // name and the status go in as the event details.
            AnalyticsTracker.getInstance(activity).logEvent("Acitivty_" + status.toString(),
                "Application", activity.getLocalClassName(),
                status.toString());
        } catch (Exception e) {
            Logger.e("sendFirebaseAnalytics error");
        }
        // Posted outside the try block, so subscribers receive the status even when analytics
        // fails.
        EventBus.getInstance().post(new ActivityStatus(status));
    }
}
