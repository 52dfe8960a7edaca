/*
 * Startup shared by the external entry activities. onCreate copies stored preferences into
 * AppSettings static fields, asks for five network-related permissions under request code 10, and
 * loads seven filter-pack JSON assets into FilterRegistry. Once code 10 is granted, either at once
 * or later through onPermissionGranted, loadRemoteConfig runs. onDestroy releases the sticker and
 * editor singletons and clears AppSettings.isExternalRequest, which ActivityExternEditBase sets.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import android.Manifest;
import android.os.Bundle;

import com.elvaren.android.filter.FilterRegistry;
import com.elvaren.android.sticker.manager.StickerManager;
import com.elvaren.base.JPActivity;
import com.elvaren.base.util.AssetUtil;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.image.EditorManager;
import com.elvaren.base.util.log.Logger;

/**
 * Shared base for the external-intent activities. It loads saved settings and filter packs, asks
 * for network permissions, and calls askPermissionsAndStart on each resume.
 */
public class ActivityExternBase extends CandyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When prefs is null the preferences are skipped, and the AppSettings values stay as they
        // were.
        if (prefs != null) {
            AppSettings.videoDirectory = prefs.getString("imageSavePath", AppSettings.photoFolderPath);

            // The keys and fields differ in name. adBoxType feeds timerSeconds with default 1, and
            // adTypeShowRatio feeds jpegQuality with default 100.
            AppSettings.timerSeconds = prefs.getInt("adBoxType", 1);
            AppSettings.jpegQuality = prefs.getInt("adTypeShowRatio", 100);
            AppSettings.videoDirectory = prefs.getString("imageSavePath", AppSettings.photoFolderPath);
        }

        // When not every permission is already held, loadRemoteConfig waits for
        // onPermissionGranted with code 10.
        if (JPActivity.PermissionResult.ALL_GRANTED == checkOrRequestPermissions(new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WAKE_LOCK
        }, 10)) {
            onNetworkPermitted();
        }

        FilterRegistry.INSTANCE.loadFilters(this, AssetUtil.readAsset(this, "filter_pack_premium.json"), AssetUtil.readAsset(this, "filter_pack_selfie.json"),
                AssetUtil.readAsset(this, "filter_pack_basic.json"), AssetUtil.readAsset(this, "filter_pack_yummy.json"),
                AssetUtil.readAsset(this, "filter_pack_bluehawaii.json"), AssetUtil.readAsset(this, "filter_pack_limitededition.json"),
                AssetUtil.readAsset(this, "filter_pack_newyork.json"));

        Logger.e("external image request start");
    }

    @Override
    protected void onResumed() {
        // Subclasses override askPermissionsAndStart to ask for their own permissions, so that request
        // repeats on every resume.
        askPermissionsAndStart();
    }

    /**
     * Empty hook. Each subclass shown calls super and then requests its own permissions here.
     */
    protected void askPermissionsAndStart() {
    }

    /** Whether the editor takes a picture of this extension: jpg, jpeg or png, in any case. */
    protected static boolean isEditableExtension(String extension) {
        // Case-insensitive, so "PNG" passes while "webp" or "gif" does not. A null extension
        // throws NullPointerException.
        return extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png");
    }

    @Override
    protected void onPermissionGranted(int request) {
        super.onPermissionGranted(request);
        // Subclasses call super first, so code 10 is handled here whatever code they use
        // themselves.
        if (request == 10)
            onNetworkPermitted();
    }

    private void onNetworkPermitted() {
        loadRemoteConfig();
    }

    @Override
    protected void onDestroy() {
        StickerManager.release();
        EditorManager.getInstance().release();
        // Cleared here because AppSettings is static and outlives this activity.
        AppSettings.isExternalRequest = false;

        super.onDestroy();
    }
}
