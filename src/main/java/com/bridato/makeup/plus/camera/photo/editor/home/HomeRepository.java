/*
 * Supplies the home screen with data through RxJava streams that do their work on the computation
 * scheduler and deliver results on the Android main thread. Feature tiles are built by reading an
 * id list from JSON, either stored in preferences or bundled as an asset. Each id is then looked
 * up in XML resources whose attributes name string and drawable resources resolved at run time.
 * Other streams persist two boolean settings, check the ad configuration JSON and build an email
 * intent. The prefs field is shared by the feature and ad loaders as their source of stored JSON.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.text.TextUtils;

import com.elvaren.base.util.AssetUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.home.model.FeatureItem;
import com.bridato.makeup.plus.camera.photo.editor.home.model.HomeItem;
import com.bridato.makeup.plus.camera.photo.editor.home.model.HomeSection;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HomeRepository {
    /**
     * Private app preferences opened once in the constructor and read for the keys
     * pref_home_feature and ad_data.
     */
    private SharedPreferences prefs;

    /**
     * Reads attributes of the parser's current start tag and swallows every exception. A bad
     * attribute therefore yields a fallback value (null, -1 or false) instead of aborting the
     * parse.
     */
    private class XmlAttributeReader {
        private Context context;

        XmlAttributeReader(Context context) {
            this.context = context;
        }

        /**
         * Returns the raw attribute text, or null when the tag has no such attribute.
         */
        private String readAttribute(XmlPullParser xpp, String attributeName) {
            String attr = null;
            try {
                attr = xpp.getAttributeValue(null, attributeName);
            } catch (Exception e) {
            }
            return attr;
        }

        /**
         * Treats the attribute as a string resource name, so title="foo" yields the text of
         * R.string.foo. A missing, empty or unresolvable name gives null.
         */
        private String readStringAttribute(XmlPullParser xpp, String attributeName) {
            String attr = null;
            try {
                String value = xpp.getAttributeValue(null, attributeName);
                if (!(value == null || value.isEmpty())) {
                    attr = getStringResource(value);
                }
            } catch (Exception e) {
            }
            return attr;
        }

        /**
         * Returns the id of the named drawable, or -1 when the attribute is missing or empty. A
         * name with no matching drawable gets 0, which is what getIdentifier returns for unknown
         * names.
         */
        private int readIntAttribute(XmlPullParser xpp, String attributeName) {
            int attr = -1;
            try {
                String value = xpp.getAttributeValue(null, attributeName);
                if (!(value == null || value.isEmpty())) {
                    attr = getDrawableResource(value);
                }
            } catch (Exception e) {
            }
            return attr;
        }

        /**
         * Boolean.parseBoolean makes only "true", in any letter case, give true. Values such as
         * "yes" or "1", and an absent attribute, all give false.
         */
        private boolean readBooleanAttribute(XmlPullParser xpp, String attributeName) {
            boolean attr = false;
            try {
                String value = xpp.getAttributeValue(null, attributeName);
                if (!(value == null || value.isEmpty())) {
                    attr = Boolean.parseBoolean(xpp.getAttributeValue(null, attributeName));
                }
            } catch (Exception e) {
            }
            return attr;
        }

        /**
         * getIdentifier returns 0 for an unknown name, and getString(0) then throws; the exception
         * is caught and turned into null.
         */
        private String getStringResource(String attr) {
            if (attr == null) {
                return null;
            }
            try {
                return this.context.getString(this.context.getResources().getIdentifier(attr, "string", this.context.getPackageName()));
            } catch (Exception e) {
                return null;
            }
        }

        private int getDrawableResource(String attr) {
            if (attr == null) {
                return -1;
            }
            try {
                return this.context.getResources().getIdentifier(attr, "drawable", this.context.getPackageName());
            } catch (Exception e) {
                return -1;
            }
        }
    }

    public HomeRepository(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(AppSettings.prefName, 0);
    }

    /**
     * Each subscription rebuilds the list from scratch, and items arrive on the main thread in the
     * order of the JSON items array.
     */
    public Observable<HomeItem> loadFeatures(Context context) {
        return Observable.create((ObservableOnSubscribe<HomeItem>) emitter -> emitFeatures(context, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Expects JSON shaped like {"items":["A","B"]}. Ids that are empty or have no matching XML
     * item are skipped. Any JSON or XML exception thrown here reaches subscribers through onError,
     * because Observable.create routes exceptions from its source there.
     */
    private void emitFeatures(Context context, ObservableEmitter<HomeItem> emitter) throws Exception {
        XmlAttributeReader attributeReader = new XmlAttributeReader(context);
        HomeSection section = findSection(context, attributeReader, "SECTION_FEATURE");
        // A stored list takes precedence; the bundled feature.json is read only when the
        // preference is absent or empty.
        String featureResource = this.prefs.getString("pref_home_feature", "");
        if (TextUtils.isEmpty(featureResource)) {
            featureResource = AssetUtil.readAsset(context, "feature.json");
        }
        if (!TextUtils.isEmpty(featureResource)) {
            JSONObject jsonData = new JSONObject(featureResource);
            // A missing or null items key still completes the stream, just with no items.
            if (!jsonData.isNull("items")) {
                JSONArray items = jsonData.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    String featureId = items.getString(i);
                    if (!(featureId == null || featureId.isEmpty())) {
                        HomeItem featureItem = findFeatureItem(context, section, attributeReader, featureId);
                        if (featureItem != null) {
                            emitter.onNext(featureItem);
                        }
                    }
                }
            }
            // Completion is reached only when some JSON text was found.
            emitter.onComplete();
        }
    }

    /**
     * Walks the home_section XML until END_DOCUMENT (1), checking each START_TAG (2) named
     * section. It returns the first section whose id equals sectionId, or null when none does.
     * Each section tag met before the match must carry an id, since that id is dereferenced
     * without a null check. The finally block closes the parser on both return and throw.
     */
    private HomeSection findSection(Context context, XmlAttributeReader attrReader, String sectionId) throws IOException, XmlPullParserException {
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.home_section);
        try {
            for (int eventType = xmlResourceParser.next(); eventType != 1; eventType = xmlResourceParser.next()) {
                if (eventType == 2) {
                    if ("section".equals(xmlResourceParser.getName())) {
                        String id = attrReader.readAttribute(xmlResourceParser, "id");
                        if (id.equals(sectionId)) {
                            String title = attrReader.readStringAttribute(xmlResourceParser, "title");
                            String subtitle = attrReader.readStringAttribute(xmlResourceParser, "subtitle");
                            String more = attrReader.readStringAttribute(xmlResourceParser, "more");
                            // clickable is false when the attribute is absent.
                            return new HomeSection(id, title, subtitle, more, attrReader.readBooleanAttribute(xmlResourceParser, "clickable"));
                        }
                    }
                }
            }
            return null;
        } finally {
            xmlResourceParser.close();
        }
    }

    /**
     * Opens and scans home_feature afresh for every id, so a list of n ids costs n full parses.
     * Expects a non-null section, which is dereferenced as soon as an item id matches.
     */
    private HomeItem findFeatureItem(Context context, HomeSection section, XmlAttributeReader attrReader, String itemId) throws IOException, XmlPullParserException {
        HomeItem homeItem;
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.home_feature);
        try {
            for (int eventType = xmlResourceParser.next(); eventType != 1; eventType = xmlResourceParser.next()) {
                if (eventType == 2) {
                    if ("item".equals(xmlResourceParser.getName())) {
                        String id = attrReader.readAttribute(xmlResourceParser, "id");
                        if (id.equals(itemId)) {
                            String sectionId = section.getId();
                            int match = -1;
                            // match becomes 0 only when the section id passes both the hash test
                            // and the equality check with SECTION_FEATURE.
                            if (sectionId.hashCode() == 2000167772 && sectionId.equals("SECTION_FEATURE")) {
                                match = 0;
                            }
                            // Only items of the feature section are built
                            if (match != 0) {
                                homeItem = null;
                            } else {
                                homeItem = new FeatureItem(section, id);
                                String title = attrReader.readStringAttribute(xmlResourceParser, "title");
                                String subtitle = attrReader.readStringAttribute(xmlResourceParser, "subtitle");
                                // image stays -1 when the item has no image attribute.
                                int image = attrReader.readIntAttribute(xmlResourceParser, "image");
                                homeItem.setTitle(title);
                                homeItem.setSubtitle(subtitle);
                                homeItem.setImage(image);
                            }
                            // A null result lets the scan continue to later item tags with the
                            // same id. When nothing is ever built, the method ends with null.
                            if (homeItem != null) {
                                return homeItem;
                            }
                        }
                    }
                }
            }
            return null;
        } finally {
            xmlResourceParser.close();
        }
    }

    public Single<Boolean> savePreviewPictureFlag(boolean isPreviewPicture, SharedPreferences defaultPref) {
        return Single.<Boolean>create(emitter -> emitPreviewPictureFlag(isPreviewPicture, defaultPref, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Stores and emits the inverse of the given flag: passing true writes false under
     * isPreviewPicture2 and emits false. With a null defaultPref nothing is written, but the value
     * is still emitted. apply() writes to disk asynchronously, so onSuccess can fire before the
     * write is persisted.
     */
    private static void emitPreviewPictureFlag(boolean isPreviewPicture, SharedPreferences defaultPref, SingleEmitter<Boolean> e) throws Exception {
        boolean z = !isPreviewPicture;
        if (defaultPref != null) {
            defaultPref.edit().putBoolean("isPreviewPicture2", z).apply();
        }
        e.onSuccess(Boolean.valueOf(z));
    }

    public Single<Boolean> saveStartAtCamera(boolean isStartAtCamera, SharedPreferences defaultPref) {
        return Single.<Boolean>create(emitter -> emitStartAtCamera(defaultPref, isStartAtCamera, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the preview flag, this value is stored and emitted unchanged.
     */
    private static void emitStartAtCamera(SharedPreferences defaultPref, boolean isStartAtCamera, SingleEmitter<Boolean> e) throws Exception {
        if (defaultPref != null) {
            defaultPref.edit().putBoolean("isStartAtCamera", isStartAtCamera).apply();
        }
        e.onSuccess(Boolean.valueOf(isStartAtCamera));
    }

    /**
     * Emits no items. Subscribers see only completion, or an error when the JSON or a requested
     * entry is malformed.
     */
    public Observable loadAdConfig(Context context, String... adIdList) {
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> fetchAdConfig(context, adIdList, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void fetchAdConfig(Context context, String[] adIdList, ObservableEmitter<Object> emitter) throws Exception {
        // The default asset is read on every call, even when ad_data is stored, because Java
        // evaluates the argument before getString runs.
        String remoteData = this.prefs.getString("ad_data", AssetUtil.readAsset(context, "default_ad.json"));
        Logger.e("robin admob remoteData : " + remoteData);
        JSONObject jsonData = new JSONObject(remoteData);
        // Ids absent from the JSON are skipped, and an empty adIdList just completes after
        // parsing.
        for (String adId : adIdList) {
            if (jsonData.has(adId)) {
                JSONObject adItem = jsonData.getJSONObject(adId);
                if (adItem != null) {
                    // Throws if an entry lacks its type or id
                    adItem.getInt("type");
                    adItem.getString("id");
                }
            }
        }
        emitter.onComplete();
    }

    public Single<Intent> createContactIntent() {
        return Single.<Intent>create(emitter -> emitContactIntent(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * SENDTO with a bare mailto: URI limits the chooser to email apps. The recipient, the subject
     * and a body template of blank labelled fields go into extras for the user to fill in.
     */
    private static void emitContactIntent(SingleEmitter<Intent> e) throws Exception {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"ads@studio.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "Candy Camera Advertising Inquiry");
        intent.putExtra("android.intent.extra.TEXT",
                "Name : \nEmail Address : \nCompany Name : \nSubject : \nMessage : ");
        e.onSuccess(intent);
    }
}
