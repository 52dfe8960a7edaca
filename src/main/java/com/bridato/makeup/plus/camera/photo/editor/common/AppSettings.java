package com.bridato.makeup.plus.camera.photo.editor.common;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.elvaren.android.engine.config.EngineConfig;
import com.bridato.makeup.plus.camera.photo.editor.ad.ImageAdUtil;
import com.bridato.makeup.plus.camera.photo.editor.camera.FlashMode;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;

import java.util.ArrayList;

public class AppSettings extends EngineConfig {
    // the one SharedPreferences file of the app, set when the application starts
    public static String prefName;
    // log output on, for debuggable builds
    public static boolean debugLogging = false;

    // build and remote-config flags
    public static boolean isNonLduBuild = true;
    public static boolean isTStore = false;
    // a build without a store to send the user to (no forced-update dialog)
    public static boolean isMarketBlocked = false;
    // where the home screen's curation videos are downloaded from
    public static String curationServer = "https://storage.googleapis.com/sample-bucket/";
    public static boolean skipUpdateCheck = false;
    public static boolean isNoah = false;
    public static boolean isRateAlert = false;
    public static boolean isConShot = false;
    public static boolean useAppTypeface = false;
    public static int picQuality;
    public static int albumGridAdType;
    public static int albumGridAdBySection;
    public static int previewPictureFadeTime;
    public static int nativeBannerPreloadSize;

    // the chosen date-stamp style (index into the logo list), -1 for none
    public static int selectedFilterId = -1;

    // heights of the editor's top bar and of its tool panel
    public static int topBarHeight = 0;
    public static int panelHeight = 0;
    // the gap kept below the filter strip on the full-screen and on the compact camera layout
    public static int fullLayoutOffset = 0;
    public static int compactLayoutOffset = 0;
    // heights of the editor tools' bottom panel and of its button row; nothing measures them, so the
    // layouts keep their own
    public static int bottomLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static int bottomButtonsHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    // the sticker picker's pack tab row: its height and the gap below it; the height of the
    // picker's message bar. Nothing measures them, so the layouts keep their own
    public static int packageListHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static int packageListMargin = 0;
    public static float horizontalOffset = ViewGroup.LayoutParams.WRAP_CONTENT;
    // the app's accent colour
    public static int primaryColor = 0xFF1ED8C5;

    // the display size without the navigation bar, set by CameraLayoutManager
    public static Point displaySize;
    // the update dialog's height: content plus buttons; wraps its content until a layout sets them
    public static int dialogContentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static int dialogButtonHeight = 0;
    // emoji code points that dialogs and snackbars end their message with
    public static int[] colorPalette = {0x1F600, 0x1F604, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C, 0x1F31F, 0x1F496, 0x1F389, 0x1F44D};
    public static float minZoomStep = 0.1f;
    public static boolean isAutoFocus = true;
    public static boolean isHdrEnabled = false;

    public static final String photoDirectory = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/CandyCam/";
    public static final String photoFolderPath = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/CandyCam";
    public static String videoDirectory = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/CandyCam";

    public static ArrayList<RegionInfo> filterItems = null;
    public static ArrayList<String> recentPhotoPaths;
    public static boolean isSaving;
    public static Uri outputUri;

    public static CameraPage startPage = CameraPage.START_PAGE_MAIN;
    public static boolean isGridVisible = false;
    public static boolean isShutterEnabled = true;
    public static boolean isDebugMode = false;

    public static boolean isKoreanLocale;
    public static boolean isFlashOn;
    public static boolean isPaused;
    public static int timerSeconds;
    public static int jpegQuality = 100;
    public static boolean isFaceDetected;
    public static boolean isPreviewReady;
    public static boolean isLoading;
    public static boolean isCropped;

    public static String ratioStandard = "1:0.25";
    public static String ratioWide = "1:0.25";
    public static String ratioDefault = "1:0.25";

    public static Location lastLocation;
    public static boolean isRecordingVideo;
    public static boolean isMirrored;
    public static Quality qualityLevel = Quality.HIGH;
    public static int cameraId = -1;
    public static int exposureLevel;
    public static boolean isNightMode = false;
    public static float screenScale;

    public static String lastPhotoPath;
    public static String lastVideoPath;
    public static String lastSavedName;
    public static int maxPictureSize;
    public static int maxPreviewSize;
    public static Bitmap lastBitmap;
    public static Uri lastPhotoUri;
    public static String tempFilePath;
    public static int lastIndex;

    public static String filterName;
    public static String effectName;
    public static String stickerName;

    public static boolean isEditMode;
    public static boolean isCameraRoot = false;

    public static int frameWidth;
    public static int frameHeight;

    public static int collageCount = -1;
    public static int collageItemID = -1;

    public static boolean isSoundEnabled = true;
    public static int defaultHeaderMode = ImageAdUtil.AdMode.ADD_WITH_LINE_FRONT_OF_HEADER.ordinal();
    public static int maxRetries = 5;
    public static boolean isUploading = false;

    public static final String photoRequestCode = String.valueOf(33205);
    public static final String videoRequestCode = String.valueOf(11221);

    // screen height / width >= 1.8
    public static boolean isTallScreen = false;
    // screen height / width <= 1.4
    public static boolean isShortScreen = false;
    public static int topPadding = 0;
    public static int bottomOffset = 0;
    // half of the difference between the 4:3 preview height and the screen width
    public static float squareOffset = 0.0f;
    // shutter button is taller than half of the bottom menu
    public static boolean isButtonLarge = false;
    public static int shutterHeight = 0;

    // editor and album panel sizes, set by CameraLayoutManager.updateLayout from the bottom menu
    public static int bottomHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static int bottomBarHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static int bottomFullHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /** Height of the camera's content area under the preview; 0 until the camera has measured it. */
    public static int contentHeight;
    /** Space kept around the camera's content area (the update dialog adds it to contentHeight). */
    public static int contentPadding;
    /** A captured picture was saved from the result screen. */
    public static boolean pictureSaved;
    public static int listHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static int subMenuHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static int menuMinHeight = 0;
    public static int expandedHeight = 0;
    public static int collapsedHeight = 0;
    public static int headerHeight = 0;
    public static int footerHeight = 0;
    public static int navBarHeight = 0;
    public static int topOffset = 0;
    public static int spaceHeight = 0;
    public static int bottomSpaceHeight = 0;
    public static int bottomPaddingHeight = 0;
    public static int bottomMargin = 0;
    public static int fullHeight = 0;
    public static int visibleHeight = 0;

    public static boolean logoEnabled;
    public static int logoIndex = -1;
    public static boolean isProcessing;
    public static boolean isExternalRequest;
    public static boolean hasSavedImage;
    public static boolean editImageReady;
    public static String savedImagePath;
    public static int lastMediaId;
    public static int selectedIndex;
    public static String ad;
    // the worldwide build (its share hashtag names the app)
    public static boolean isGlobalBuild = true;
    // the share sheet's targets, in the order they are offered
    public static String[] sharePackages = {"com.instagram.android", "com.facebook.katana", "com.kakao.talk",
            "com.facebook.orca", "com.twitter.android", "com.whatsapp", "jp.naver.line.android", "com.tencent.mm",
            "com.pinterest", "com.tumblr", "com.google.android.apps.plus", "com.tencent.minihd.qq", "com.com.kakao.story"};

    public static int accentColor = -14755643;
    public static int darkGrayColor = -12237499;
    public static int dimColor = 2135246149;

    public static boolean isAnimating = false;
    public static int animationDuration = 3000;
    public static int currentStep = 0;
    public static boolean isTouchBlocked = false;
    // the camera screen: the device orientation when the picture was taken, the grid overlay
    // (-1 none), the collage cells shot so far and the space the mode pages keep
    public static int captureOrientation;
    public static int gridType = -1;
    public static int collageShotCount;
    // where the camera preview starts on screen
    public static Point previewPosition = new Point();
    public static int pageLimit;
    // capture from the preview frame instead of the camera's picture (front camera), reopen the
    // preview after a capture, free the camera while a picture is processed
    public static boolean isMuteCapture;
    public static boolean isRestartPreview;
    public static boolean releaseOnCapture;
    // GLES 3 available; burst shot on by default; the preview blur setting (-1 unset)
    public static boolean supportsGles3;
    public static boolean isDefConShot;
    public static int previewBlur = -1;
    // video: log each recording step, mirror front-camera video, bitrate
    public static boolean debugRecording;
    public static boolean frontVideoFlip;
    public static int videoBitrate = 10_000_000;
    public static boolean isLandscape = false;
    // the settings' switches: save the original beside the filtered picture (offered while
    // saveOrig is on), mirror front-camera photos, add the location to photos (geotag), and rate
    // the app in the ONE store instead of Google Play
    public static boolean saveOrig = true;
    public static boolean isSaveOrig;
    public static boolean isFlipLeft;
    public static boolean isGeoTag;
    public static boolean collabEnabled;
    public static FlashMode flashMode = FlashMode.OFF;
    public static int selectedStickerId = 0;
    public static boolean isFront;
    public static int layoutResID = -1;

    @Deprecated
    public static boolean isFreeVersion = false;
    @Deprecated
    public static String currentAppliedFilterName = "";

    public static int adFrequency = 5;
    // screen width in dp, computed lazily
    public static int displayWidthDp = 0;
    public static AdSize adSize = null;

    public enum Quality {
        HIGH, MEDIUM, NORMAL
    }

    public enum CameraPage {
        START_PAGE_MAIN, FILTER_CAMERA_BACK, BEAUTY_CAMERA_FRONT
    }

}
