package com.bridato.makeup.plus.camera.photo.editor.image;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Telephony;

import com.bridato.makeup.plus.camera.photo.editor.model.Thumbnail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import io.reactivex.Observable;

/**
 * The share sheet's targets: of the given packages, those installed that take a shared picture,
 * in the given order, then the default SMS app, then "..." for the system chooser. Each target's
 * title is its package name; its icon is left to the sheet's own art.
 */
public class ThumbnailLoader {

    public static final String MORE = "...";

    private static ThumbnailLoader instance;

    private ArrayList<Thumbnail> cachedApps;
    private String smsPackage;

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null)
            instance = new ThumbnailLoader();
        return instance;
    }

    public ArrayList<Thumbnail> getCachedApps() {
        return cachedApps;
    }

    public String getSmsPackage() {
        return smsPackage;
    }

    public Observable<ArrayList<Thumbnail>> loadApps(Context context, String[] packages) {
        return Observable.fromCallable(() -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
            Set<String> installed = new HashSet<>();
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(send, 0))
                installed.add(info.activityInfo.packageName);
            smsPackage = Telephony.Sms.getDefaultSmsPackage(context);
            ArrayList<String> titles = new ArrayList<>();
            for (String pkg : packages) {
                if (installed.contains(pkg) && !titles.contains(pkg))
                    titles.add(pkg);
            }
            if (smsPackage != null && installed.contains(smsPackage) && !titles.contains(smsPackage))
                titles.add(smsPackage);
            titles.add(MORE);
            ArrayList<Thumbnail> apps = new ArrayList<>();
            for (String title : titles) {
                Thumbnail app = new Thumbnail();
                app.setTitle(title);
                apps.add(app);
            }
            cachedApps = apps;
            return apps;
        });
    }

    /** Drops the cached targets, so the next sheet looks them up again. */
    public void release() {
        cachedApps = null;
    }
}
