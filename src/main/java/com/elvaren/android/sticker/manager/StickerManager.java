package com.elvaren.android.sticker.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvaren.android.sticker.model.ExpackSticker;
import com.elvaren.android.sticker.model.LocalSticker;
import com.elvaren.android.sticker.model.PackSticker;
import com.elvaren.android.sticker.model.Sticker;
import com.elvaren.base.util.AssetUtil;
import com.elvaren.base.util.PackageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The sticker packs of the picker, built from the catalogue asset sticker_packs.json: packs that
 * ship with the app ("local"), and packs that come with a companion app ("pack"), locked until that
 * app is installed. The list is shared by every sticker screen and built once, on the main thread
 * after the caller returns; a reload starts from setLoadedCount(-1).
 */
public class StickerManager {

    public interface StickerLoadListener {
        void onLoaded();

        void onError(String error);
    }

    public interface PackLoadListener {
        void onComplete();

        void onSelect(int index);

        void onRemove(int index);
    }

    private static final String CATALOGUE = "sticker_packs.json";

    private static final ArrayList<Sticker> stickers = new ArrayList<>();
    // packs built so far; -1 until the catalogue has been read
    private static int loadedCount = -1;
    private static int selectedPackageIndex = -1;

    /** Drops the loaded packs; the next screen reads the catalogue again. */
    public static void release() {
        stickers.clear();
        loadedCount = -1;
        selectedPackageIndex = -1;
    }

    public static ArrayList<Sticker> getStickers() {
        return stickers;
    }

    public static ArrayList<Sticker> getPackages() {
        return stickers;
    }

    public static int getLoadedCount() {
        return loadedCount;
    }

    public static void setLoadedCount(int count) {
        loadedCount = count;
    }

    /** The pack to show first: the one unlocked last, or -1. */
    public static int getSelectedPackageIndex() {
        return selectedPackageIndex;
    }

    /** Whether a locked companion pack is listed. */
    public static boolean usesStickerPack() {
        return contains(PackSticker.class);
    }

    /** Whether an unlocked companion pack is listed. */
    public static boolean usesExpack() {
        return contains(ExpackSticker.class);
    }

    /** Whether a pack waits for a download; the catalogue has no downloaded packs. */
    public static boolean usesDownloadPack() {
        return false;
    }

    private static boolean contains(Class<? extends Sticker> kind) {
        for (Sticker sticker : stickers)
            if (kind.isInstance(sticker))
                return true;
        return false;
    }

    public static void load(Context context, StickerLoadListener listener) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadedCount < 0 || stickers.isEmpty()) {
                try {
                    build(app);
                } catch (JSONException e) {
                    listener.onError(e.toString());
                    return;
                }
            }
            listener.onLoaded();
        });
    }

    private static void build(Context context) throws JSONException {
        stickers.clear();
        JSONArray packs = new JSONArray(AssetUtil.readAsset(context, CATALOGUE));
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            String key = pack.getString("key");
            int count = pack.getInt("count");
            if ("pack".equals(pack.getString("type"))) {
                String packageName = pack.getString("package");
                stickers.add(PackageUtil.isInstalled(packageName, context)
                        ? new ExpackSticker(packageName, key, count) : new PackSticker(packageName, key, count));
            } else {
                stickers.add(new LocalSticker(key, count));
            }
        }
        loadedCount = stickers.size();
    }

    /**
     * Unlocks the locked pack at the index once its companion app is installed: it becomes an
     * unlocked pack read from that app, and the pack to show first.
     */
    public static void loadPack(Context context, int index, String packageName, PackLoadListener listener) {
        Sticker pack = stickers.get(index);
        if (PackageUtil.isInstalled(packageName, context)) {
            stickers.set(index, new ExpackSticker(packageName, pack.getKey(), pack.getCount()));
            selectedPackageIndex = index;
            loadedCount = stickers.size();
            listener.onSelect(index);
        }
        listener.onComplete();
    }
}
