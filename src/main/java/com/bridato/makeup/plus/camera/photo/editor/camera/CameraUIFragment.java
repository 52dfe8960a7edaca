package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterFragment;
import com.bridato.makeup.plus.camera.photo.editor.filter.ui.FilterSettingFragment;
import com.bridato.makeup.plus.camera.photo.editor.image.GalleryLoader;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollagueIconView;
import com.bridato.makeup.plus.camera.photo.editor.ui.FocusCirclularView;
import com.bridato.makeup.plus.camera.photo.editor.ui.RotateTextView;
import com.bridato.makeup.plus.camera.photo.editor.ui.VerticalSeekBar;
import com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView;
import com.bridato.makeup.plus.camera.photo.editor.ui.ZoomView;
import com.bridato.makeup.plus.camera.photo.editor.util.PrepareStackNextEvent;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.animation.animators.FadeInAnimator;
import com.elvaren.base.ui.ArcProgress;
import com.elvaren.base.ui.LetterSpacingTextView;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.RoundedImageView;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.ui.TouchableViewPager;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.log.Logger;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * Long clicks are handled only for the shot button, where they request video capture. Ordinary
 * clicks come from the base class into onClickView, because findViews registers this fragment as
 * the click listener of every button.
 */
public class CameraUIFragment extends CandyFragment implements View.OnLongClickListener {

    public static String TAG = "CameraUIFragment";


    /**
     * Created lazily when recording starts. updateRecordTime writes the clock only once this is
     * non-null, although the clock text itself is built with String.format.
     */
    private Date date;

    private SimpleDateFormat dateFormat;


    /**
     * Loaded in init and played on bottomPanel by showShotModeHint. Its listener hides the panel
     * when the run ends, unless hintShown was set to true after that run started.
     */
    private Animation blinkAnimation;


    /**
     * Most panel animations clone this layout into a ConstraintSet on every frame, change alpha,
     * scale or translation for a few ids, and apply the set back. A view's look at rest is
     * therefore whatever the last applied set left.
     */
    private ConstraintLayout rootLayout;

    /**
     * Its height is set by applyCameraRatio to the preview height for the current ratio, capped at
     * infoBottomMargin.
     */
    private FrameLayout previewContainer;

    /**
     * setupLayout sets this view to GONE through the ConstraintSet.
     */
    private View guideView;

    /**
     * setupLayout sets its height to AppSettings.bottomMargin.
     */
    private View bottomSubView;

    /**
     * The only touch surface for gestures. Its touch listener sends every event to onPreviewTouch.
     */
    private View overlayView;


    /**
     * The btn_home view. A click calls goHome, which asks the callback to go home.
     */
    private ScaleImageView topLeftButton;

    /**
     * Opens and closes moreLayout through toggleMore. It fades and is disabled together with the
     * other top buttons in toggleTopButtons.
     */
    private ScaleImageView moreButton;

    /**
     * The btn_switch_cam view. A click goes to onShutterClick, which asks the callback to switch
     * camera. It belongs to both the top-row and the bottom-row fades.
     */
    private ScaleImageView bottomLeftButton;

    /**
     * Opens the gallery through finishPhotoCapture. setAlbumIcon and applyCameraRatio swap its
     * icon between a plain version and a "new" version.
     */
    private ScaleImageView albumButton;

    /**
     * Starts disabled in findViews. It becomes visible and enabled only when
     * animateControlsVisibility(true) finishes, that is, while the filter panel is open.
     */
    private ScaleImageView beautyButton;

    private ScaleImageView stickerButton;

    /**
     * Toggles cykikLayout. Its icon shows the "on" image while isBlingOn is true and otherwise a
     * black or white "off" image chosen by the ratio.
     */
    private ScaleImageView blingButton;

    private ScaleImageView filterButton;

    /**
     * The btn_shot view. A click goes to dismissOverlays, which closes open panels and then asks
     * the callback to shoot. A long press asks the callback to switch to video.
     * setVideoShutterVisible cross-fades it with videoShutter.
     */
    private ScaleImageView flashButton;

    /**
     * The btn_filter_setting2 view. It opens the filter settings and, like beautyButton, is shown
     * only while the filter panel is open.
     */
    private ScaleImageView addFilterButton;

    /**
     * The btn_change_ratio view. A click toggles the ratio and collage list. setCollageInfo makes
     * it show either the current collage or the current ratio's icon.
     */
    private CollagueIconView collageIconView;


    /**
     * The "more" menu. toggleMore fades it in and out, and sets it GONE once a fade-out ends.
     */
    private ConstraintLayout moreLayout;

    /**
     * The layout_filter_label view. It shows the current filter or shot-mode name. showShotMode
     * fades it with hintAnimator, and showShotModeHint blinks it with blinkAnimation.
     */
    private ConstraintLayout bottomPanel;

    /**
     * Shown only by showGreeting, which fades it in and out with flashAnimator.
     */
    private ConstraintLayout filterFavorLayout;

    /**
     * The panel that holds beautySeekbar. setBottomBarVisible fades it in and out.
     */
    private ConstraintLayout beautyLayout;

    /**
     * The panel that holds the sb_cykik slider. setModeBarVisible fades it in and out.
     */
    private ConstraintLayout cykikLayout;


    private TextView toastText;

    private TextView filterLabelText;

    private TextView filterLabelSubText;

    private TextView filterFavorText;

    private TextView filterFavorSubText;

    private LetterSpacingTextView beautyText;

    private LetterSpacingTextView cykikText;


    /**
     * Shows the zoom level. Pinch and zoom-key handling set its zoom mode to 10 and later restore
     * it to 11. onPreviewTouch feeds the gesture detector only while the mode is 11, and onFling
     * ignores flings while it is 10.
     */
    private ZoomView zoomView;

    /**
     * The sb_cykik slider inside cykikLayout, whatever the field name says. Any positive value
     * turns isBlingOn on, and onPause resets it to 0.
     */
    private NumberSeekbar brightnessSeekbar;

    /**
     * The sb_beauty slider. seekBarListener forwards its values to the callback, and
     * setBeatProgress sets it from ProgressEvent.
     */
    private NumberSeekbar beautySeekbar;


    /**
     * Draws the regions of the active collage. onCollageEvent moves the highlighted region as each
     * part is captured.
     */
    private CollageView collageView;

    /**
     * The save-progress ring. It is shown after a capture, advanced to countdownSeconds, and
     * hidden again once that target is 100.
     */
    private ArcProgress arcProgress;


    /**
     * Holds a 43dp thumbnail of the last captured picture. It is shown and scaled together with
     * arcProgress.
     */
    private RoundedImageView roundedImage;


    /**
     * The tap-to-focus marker. onFocusTouch passes it state 301 with the tap point, and recording
     * start and the first-launch guide pass it 300.
     */
    private FocusCirclularView focusCircleView;

    /**
     * The tv_timer text. It shows the chosen timer seconds or the live countdown, runs the
     * countdown pop animations, and rotates with the device.
     */
    private RotateTextView rotateTextView;


    /**
     * The sb_exposure bar. progressListener reports its progress to the callback, and
     * onSeekBarTouch dims it to half alpha outside a touch.
     */
    private VerticalSeekBar verticalSeekBar;


    /**
     * A boxed Boolean, so null means the "is533User" preference has not been read yet. The first
     * capture or save event fills it, and it is not read again after that.
     */
    private Boolean cached533User;

    /**
     * A cached copy of "pref_is_fast_flash", read lazily in the same way as cached533User.
     */
    private Boolean cachedFastFlash;


    /**
     * The layout_video_popup panel. scheduleSlidePanel slides it up by its own height and back
     * down.
     */
    private ConstraintLayout bottomLayout;


    /**
     * The btn_touch_shot view. Its alpha is 1 or 0.4 following the touch-shot setting passed to
     * setLabelAlpha.
     */
    private ScaleTextView labelTextView;

    /**
     * The btn_show_result view. Its alpha mirrors the conshot setting, and setCaptureMode disables
     * it in video mode.
     */
    private ScaleTextView conshotTextView;

    private ScaleTextView effectButton;

    private ScaleTextView gridButton;

    /**
     * The flash button inside the more menu. setFlashMode picks its icon from the FlashMode, and
     * setFlashModeWithTag gives it a fresh tag object for front-only flash and a null tag
     * otherwise.
     */
    private ScaleTextView flashButton2;

    /**
     * Opaque while the exposure bar is shown and dimmed to 0.4 while it is hidden. See
     * setZoomVisible.
     */
    private ScaleTextView brightnessButton;

    /**
     * updateTimerIndicator picks its icon and alpha from the timer seconds.
     */
    private ScaleTextView timerButton;

    private ScaleTextView filterSettingButton;

    /**
     * The btn_video_cancel view, whatever the field name says. A click toggles the slide-up panel.
     * It is shown while recording by animateHomePager.
     */
    private ScaleTextView exposureText;

    /**
     * The btn_video_save view. A click asks the callback to stop the video. Like exposureText, it
     * is visible only while recording.
     */
    private ScaleTextView focusText;


    /**
     * The photo and video mode tabs. Page 0 means picture. Any other page requests video, and page
     * 2 also hides both button rows.
     */
    private TouchableViewPager modePager;


    /**
     * The balloon tail of the ratio list. It fades together with filterList.
     */
    private ImageView filterListButton;

    /**
     * The balloon tail of moreLayout. It fades together with that menu.
     */
    private ImageView arrowImage;

    /**
     * A horizontal list from RatioAdapter. The plain ratios come first and the collages follow,
     * which onCollageSelected relies on when it converts positions.
     */
    private RecyclerView filterList;


    /**
     * Its mode (NORMAL, PAUSE or RESUME) decides whether a click starts, pauses or resumes video
     * in handleShutterClick. The recording methods switch the mode.
     */
    private VideoShutterView videoShutter;

    private FrameLayout shutterContainer;


    /**
     * The layout_flash_frame view. showIndicator fades it in when a capture is signalled, and
     * hideIndicator fades it out.
     */
    private ImageView fadeImage;

    private ScaleTextView levelLabel;


    /**
     * The tv_recording_infinite text. It shows the recording clock as hours, minutes and seconds,
     * and it is faded in while recording by animateHomePager.
     */
    private TextView hintText;


    /**
     * zoomLevel is the zoom step last sent to callback.onZoom. collageCount is the number of
     * regions in the current collage, or 0 when none is active. countdownSeconds is the target
     * progress of the save ring: 20 right after a capture and 100 once the file is saved.
     */
    private int zoomLevel, collageCount, countdownSeconds;

    /**
     * The candidate zoom step, clamped between 0 and maxZoomLevel before it is compared with
     * zoomLevel.
     */
    private float zoomScale;

    /**
     * The timer seconds last passed to setTimer. A value above 0 makes the recording-end paths
     * redraw the timer and makes restoreCollageState show the countdown.
     */
    private int savedZoomLevel;

    /**
     * Wall-clock milliseconds at which the current recording segment began.
     */
    private long recordStartTime;

    /**
     * Milliseconds recorded in earlier segments, added up by pauseRecording so the clock keeps
     * counting across pauses.
     */
    private long recordElapsed;

    /**
     * True while a countdown is running (message 112 with a nonzero arg1). It blocks onClickView
     * and the upward fling, and decides whether the countdown pop-out animation follows the
     * pop-in. Save failures, setTimer and handleVideoStopped clear it.
     */
    private boolean flashAnimationEnabled;


    /**
     * Shared with the filter and filter-setting fragments. Horizontal swipes and the guide's
     * follow-up step through its filters.
     */
    private FilterController filterController;

    /**
     * True while the ratio and collage list is open or opening. setFilterListVisible sets it
     * before its fade starts.
     */
    private boolean isFilterListShown;

    /**
     * True while the beauty panel is open or opening.
     */
    private boolean beautyExpanded;

    private boolean isZoomVisible;

    /**
     * True while the cykik panel is open or opening.
     */
    private boolean cykikExpanded;


    /**
     * Receives almost every user action. It is null before setCallback and after onDestroy, and
     * each call site checks for null first.
     */
    private CameraCallback2 callback;

    /**
     * Adapter of filterList. Its first getRatioCount() positions are plain ratios, and the
     * collages follow them.
     */
    private RatioAdapter collageHelper;

    /**
     * Adapter of modePager. It stays null when the fragment was opened for an image or video
     * capture request.
     */
    private CameraPresenter presenter;


    /**
     * Set by newInstance. init reads three boolean extras from it, and a null intent leaves all
     * three false.
     */
    private Intent intent;


    /**
     * The collage in use, or null for a plain ratio. setCollageInfo sets it, and a non-null value
     * hides the mode pager.
     */
    private RegionInfo cameraConfig;
    /**
     * Makes applyFilterState open the start page's panel once only, on the first filter that
     * arrives.
     */
    private boolean startPageOpened;


    /**
     * One of six countdown animators on rotateTextView. Each is created on first use and reused by
     * every later countdown. This one scales X through 0.8, 1.1 and 1 during the pop-in.
     */
    private ObjectAnimator scaleXAnimator;

    /**
     * Fades bottomPanel through the values current, 1, 1, 1, 0 over one second. It is created on
     * the first showShotMode call and restarted on later calls.
     */
    private ObjectAnimator hintAnimator;


    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleDetector;


    /**
     * Animates the save ring's progress toward countdownSeconds, whatever the field name says.
     * Each animateProgressToTarget call replaces it.
     */
    private ValueAnimator zoomAnimator;


    /**
     * The 300 ms delay before refreshModeUi when setCaptureMode runs with shouldRestart.
     */
    private Disposable albumDisposable;

    /**
     * One-second ticks that refresh the recording clock. It is disposed on pause, stop, finish and
     * destroy, and recreated on start and resume.
     */
    private Disposable timerDisposable;

    /**
     * A 2-second timer that restores the zoom mode after a zoom-key press. Each press disposes the
     * old timer and starts a new one, so repeated presses push the restore back.
     */
    private Disposable cameraDisposable;


    /**
     * The running countdown pop-in set. setTimer cancels it and drops it.
     */
    private AnimatorSet animatorSet;

    /**
     * The pop-out set that follows the pop-in after a 300 ms delay. It is created only if the
     * countdown is still active when the pop-in ends.
     */
    private AnimatorSet delayedAnimatorSet;

    /**
     * Scales Y through 0.8, 1.1 and 1 during the countdown pop-in, whatever the field name says.
     */
    private ObjectAnimator hideAnimator;

    /**
     * The fade animator of showGreeting. It is built once, so its start alpha is the layout's
     * alpha at that first call.
     */
    private ObjectAnimator flashAnimator;

    /**
     * Scales X from 1 to 1.1 during the countdown pop-out.
     */
    private ObjectAnimator flashSlideAnimator;

    /**
     * Scales Y from 1 to 1.1 during the countdown pop-out.
     */
    private ObjectAnimator focusAnimator;

    /**
     * Fades rotateTextView in from 0 to 1 during the countdown pop-in.
     */
    private ObjectAnimator alphaInAnimator;

    /**
     * Fades rotateTextView out from 1 to 0 during the countdown pop-out.
     */
    private ObjectAnimator alphaOutAnimator;


  /**
   * Null until showFirstLaunchGuide sets CAMERA_CHANGE_CAMERA. While it is null, showGuide picks
   * the first step from switchFilterGuideFirst.
   */
  private FragmentGuide.GuideState guideState;
  // the first guide starts with switching filters until that step has been dismissed once
  private boolean switchFilterGuideFirst = true;


    /**
     * Subscriptions made in init. They stay alive across stop and start and are cleared only in
     * onDestroy.
     */
    private CompositeDisposable busDisposables = new CompositeDisposable();

    /**
     * Subscriptions made in onStart. onStop clears them, so these events are handled only while
     * the fragment is started.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    /**
     * The current PictureRatio, whatever the field name says. It is null until setCameraListener
     * or a RegionEvent supplies one, and applyCameraRatio does nothing while it is null.
     */
    private PictureRatio cameraListener = null;


    /**
     * IDLE unless recording. startRecording and startRecordTimer set RECORDING, and pauseRecording
     * sets PAUSED. Flings, fades and the album button check it.
     */
    private RecordState recordState = RecordState.IDLE;


    /**
     * True while the filter-strength bar (seekBar) is shown, whatever the field name says. Only
     * setSeekBarVisible changes it.
     */
    private boolean brightnessShown = false;

    /**
     * True in video capture mode. It picks the video or photo shutter, the video or photo counter
     * for the album badge, and the hint text.
     */
    private boolean videoMode = false;

    /**
     * Whether the album button shows its "new" icon. applyCameraRatio reads it when it swaps icon
     * colours.
     */
    private boolean hasNewAlbumItem = false;

    private boolean showFilterRequested = false;

    /**
     * The controller's isApplied answer for the last filter received. While it is true, closing
     * the beauty or cykik panel does not bring back the strength bar.
     */
    private boolean isFilterApplied = false;

    private boolean isTimerRunning = false;

    /**
     * True only for the full ratio. It selects the white bottom-row icons and the white text
     * colours.
     */
    private boolean isDarkUi = false;

    private boolean isFlashOn = false;

    private boolean isCandyCall = false;

    /**
     * Read from the "isImageCaptureIntent" extra. When set, the mode pager is hidden and no
     * presenter is built, and album counts and start-page panels are skipped.
     */
    private boolean captureInProgress = false;

    /**
     * Read from the "isVideoCaptureIntent" extra. It has the same effects as captureInProgress,
     * and onPostEnterAnim also switches to video mode.
     */
    private boolean isGuideShown = false;

    /**
     * True while the sb_cykik value is above 0. It selects the "on" icon of blingButton.
     */
    private boolean isBlingOn = false;

    /**
     * True while the sb_cykik thumb is being dragged. It makes setModeBarVisible and
     * dismissOverlays return at once.
     */
    private boolean isInputLocked = false;

    /**
     * Set to true by showShotModeHint and back to false when a blink run starts. A blink run hides
     * bottomPanel at its end only if the flag is still false.
     */
    private boolean hintShown = false;

    /**
     * The highest zoom step reported by the ZoomLimit event. Pinch and key zoom never go above it.
     */
    private int maxZoomLevel;

    /**
     * backCount counts new photos and frontCount counts new videos. The album query sets them,
     * each capture adds to backCount, deletions take from it, and opening the gallery resets the
     * count of the current mode. The album badge shows while the count for the current mode is
     * above 0.
     */
    private int frontCount = 0, backCount = 0;

    private int previewOffset = 0;

    /**
     * The window brightness used by raiseScreenBrightness. init sets it from the "flash_bright"
     * percentage, so 80 becomes 0.8, and 0.5 is the default.
     */
    private float defaultBrightness = 0.5F;


    /**
     * Receives taps from the ratio and collage list. Both kinds of tap close the list after asking
     * the callback to change ratio.
     */
    private RatioAdapter.RatioSelectListener scaleListener = new RatioAdapter.RatioSelectListener() {

        @Override
        public boolean onRatioSelected(PictureRatio ratio) {

            if(collageHelper == null)
                return false;
            if(callback != null) {
                // No collage is passed here, and the last argument is true; collage selections
                // pass false instead.
                callback.changePictureRatio(ratio, null, true);
            }

            setFilterListVisible(false);
            return true;
        }

        @Override
        public void onCollageSelected(PictureRatio ratio, int position) {

            if(collageHelper != null) {
                if(callback != null) {
                    // Adapter positions list the ratios first, so subtracting getRatioCount gives
                    // an index into AppSettings.filterItems. With 3 ratios, position 4 becomes
                    // collage 1, and positions that are still negative or too large fail the range
                    // check below.
                    position = position - collageHelper.getRatioCount();
                    if(collageIconView != null && AppSettings.filterItems.size() > 0 && (position > -1 && position < AppSettings.filterItems.size())) {
                        RegionInfo collage = AppSettings.filterItems.get(position);
                        // Collages with a negative column count are skipped, so the callback is
                        // not called for them.
                        if(collage.columns > -1)
                            callback.changePictureRatio(ratio, collage, false);
                    }
                }

                // The list closes even when no collage was applied.
                setFilterListVisible(false);
            }
        }
    };


    /**
     * Turns the pager's scroll offsets into presenter.setSelection calls, so the tab highlight
     * changes as soon as a drag passes halfway. It also turns settled pages into capture-mode
     * requests.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // The page last reported to the presenter, or -1 before the first scroll.
        int lastPos = -1;
        // Set once a report has been sent. From then on, a scroll is reported only when its
        // rounded page differs from lastPos.
        boolean isAlreadyScrolled = false;
        @Override
        public void onPageScrolled(int position, float v, int i1) {
            int screenWidth = AppSettings.screenSize.x;

            if (lastPos == -1) {
                lastPos = position;
            }

            // past the halfway point the next page counts as the current one
            if (v > 0.5) {
                // For example, position 0 with offset 0.7 counts as page 1, and offset 0.3 stays
                // on page 0.
                position = position + 1;
            }

            // Repeated scroll callbacks for the same rounded page are ignored, so setSelection
            // runs once per change.
            if (isAlreadyScrolled) {
                if (lastPos == position) {
                    return;
                }
            }

            lastPos = position;

            if (null != presenter) {
                isAlreadyScrolled = true;
                // isDarkUi is passed along with the page, so the selection is redrawn for the
                // current ratio's colour scheme.
                presenter.setSelection(position, isDarkUi);
            }
        }


        @Override
        public void onPageSelected(int position) {
            if(callback != null) {
                // Page 0 requests picture mode and every other page requests video. The second
                // argument is false here, and the long press on the shot button passes true.
                callback.changeCaptureMode((position == 0 ? CaptureMode.PICTURE : CaptureMode.VIDEO), false);
            }
            // The third page (index 2) hides both button rows, and pages 0 and 1 show them. Both
            // toggles return at once when already in the requested state.
            toggleBottomButtons((position != 2));
            toggleTopButtons((position != 2));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    /**
     * Shared by beautySeekbar and the sb_cykik slider. It tells the two apart by view id, and both
     * forward their values to the callback as CHANGE, START or STOP.
     */
    private StartPointSeekBar.OnSeekBarChangeListener seekBarListener = new StartPointSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(StartPointSeekBar seekbar, double value) {

            switch (seekbar.getId()) {
                case com.bridato.makeup.plus.camera.photo.editor.R.id.sb_beauty:
                    if(callback != null) {
                        callback.onSeekBarChanged(seekbar.getId(), (int) value , CameraAction.CHANGE);
                    }
                    break;

                case com.bridato.makeup.plus.camera.photo.editor.R.id.sb_cykik:
                    // Any positive value counts as on. The icon is updated after the callback so
                    // that it shows the new state.
                    isBlingOn = value > 0;
                    if(callback != null) {
                        callback.onSeekBarChanged(seekbar.getId(), (int) value ,  CameraAction.CHANGE);
                    }

                    setBlingIcon(isBlingOn);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(StartPointSeekBar seekbar) {
            if(callback != null) {
                callback.onSeekBarChanged(seekbar.getId(), (int) seekbar.getProgress(), CameraAction.START);
            }

            // Locks panel toggles while the cykik thumb is held, so a stray tap cannot close the
            // panel mid-drag. The lock is released in onStopTrackingTouch.
            if(seekbar.getId() == com.bridato.makeup.plus.camera.photo.editor.R.id.sb_cykik) {
                isInputLocked = true;
            }

        }

        @Override
        public void onStopTrackingTouch(StartPointSeekBar seekbar) {
            if(callback != null) {
                callback.onSeekBarChanged(seekbar.getId(), (int) seekbar.getProgress(), CameraAction.STOP);
            }

            if(seekbar.getId() == com.bridato.makeup.plus.camera.photo.editor.R.id.sb_cykik) {
                isInputLocked = false;
            }
        }
    };


    /**
     * Used by the vertical exposure bar. It forwards the integer progress with the bar's id and
     * START, CHANGE or STOP.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(callback != null) {
                callback.onSeekBarChanged(seekBar.getId(), progress , CameraAction.CHANGE);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if(callback != null) {
                callback.onSeekBarChanged(seekBar.getId(), seekBar.getProgress() , CameraAction.START);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(callback != null) {
                callback.onSeekBarChanged(seekBar.getId(), seekBar.getProgress() , CameraAction.STOP);
            }
        }
    };

    private ScaleImageView randomButton;

    /**
     * The first-run bubble for the cykik panel. setFirstHintVisible fades it with cykikTail, and
     * tapping it opens the cykik panel.
     */
    private TextView cykikGuideText;

    /**
     * The first-run bubble for the beauty panel. setSecondHintVisible fades it, and tapping it
     * opens the beauty panel.
     */
    private TextView beautyGuideText;

    /**
     * The first-run bubble for filter settings. setTimerTextVisible fades it, and tapping it opens
     * the settings.
     */
    private TextView filterGuideText;

    /**
     * The btn_panel view. slideFilterPanel enables it only while the slide-up panel is shown.
     */
    private ScaleImageView panelToggleA;

    /**
     * The btn_ok view from the engine module's resources. A click closes the slide panel, shows
     * the top buttons again and asks the callback to cancel the video.
     */
    private ScaleImageView okButton;

    /**
     * A full-screen view shown while the screen is brightened for a front flash and hidden on
     * restore.
     */
    private View brightnessOverlay;

    /**
     * The filter-strength bar (sb_strength). Moving it sets the sparkle filter strength and the
     * controller's intensity, and releasing it saves the filter set. setSeekBarVisible shows it
     * only while the filter panel exists.
     */
    private NumberSeekbar seekBar;

    private ImageView filterFavorIcon;

    private ImageView filterSettingTail;

    private ImageView beautyTail;

    private ImageView cykikTail;

    /**
     * The thumb drawable's height plus the strength-bar font size, computed in setupLayout.
     */
    private float filterSeekbarHeight;

    /**
     * The largest preview height applyCameraRatio allows. setupLayout computes it, and until then
     * it is 0.
     */
    private int infoBottomMargin = 0;

    private ValueAnimator valueAnimator;


    //ui state
    private boolean isAnimating;

    /**
     * Set at the start of toggleMore, before its fade runs. The fade-end handler reads it again,
     * so a reopen during a fade-out leaves the menu visible.
     */
    private boolean isModeBarShown = false;


    /**
     * The last requested state of the top button row. toggleTopButtons does nothing when asked for
     * the same state again.
     */
    private boolean topButtonsVisible = true;

    /**
     * The last requested state of the bottom button row. It is guarded the same way by
     * toggleBottomButtons.
     */
    private boolean bottomButtonsVisible = true;


    /**
     * True while the cykik guide bubble is shown, whatever the field name says. Only
     * setFirstHintVisible changes it.
     */
    private boolean isExposureShown = false;

    /**
     * True while the beauty guide bubble is shown. Only setSecondHintVisible changes it.
     */
    private boolean beautyPanelOpen = false;

    /**
     * True while the filter-setting guide bubble is shown. Only setTimerTextVisible changes it.
     */
    private boolean isThirdHintShown = false;

    /**
     * True while bottomLayout is slid up. scheduleSlidePanel sets it before the slide starts.
     */
    private boolean isSlidePanelShown = false;


    /**
     * Chooses the beauty bubble over the cykik bubble as the first-run hint in
     * animateControlsVisibility. setKeepRecording sets it, and RegionEvent sets it to the opposite
     * of the event's restored flag.
     */
    private boolean isBeautyGuideEnabled = false;


    /**
     * Set when the guide fragment is added. It is cleared when a dismiss succeeds or when the
     * guide reports that all steps are done.
     */
    private boolean guidePending;

    /**
     * Allows at most one first-run bubble per fragment instance, and showGuide sets it too. The
     * per-bubble preferences stop each bubble on later launches.
     */
    private boolean guideShownOnce = false;


  // state


  private boolean isCapturing;

    /**
     * Whether the filter button shows its "new" icon. applyCameraRatio reapplies it so the icon
     * keeps the right colour after a ratio change.
     */
    private boolean filterSelected;

    private ObjectAnimator alphaAnimator;

    /**
     * True for the 4:3 and full ratios. It selects the white top-row icons: more, home and switch.
     */
    private boolean isWhiteUi = false;


    /**
     * Tab taps from the mode tabs scroll the pager to that index with animation, and the page
     * listener then reacts as for a swipe.
     */
    private CameraTabFragment.OnTabSelectedListener filterTabListener
            = new CameraTabFragment.OnTabSelectedListener() {

        @Override
        public void onTabSelected(int index) {
            if (modePager != null) {
                modePager.setCurrentItem(index, true);
            }
        }
    };

    /**
     * Becomes true only when a ZoomLimit event reports a nonzero maximum. ScaleListener has its
     * own field of the same name, so this one is read there as CameraUIFragment.this.zoomEnabled.
     */
    private boolean zoomEnabled;

    /**
     * When true, showProgress and animateProgressToTarget return without touching the save ring.
     */
    private boolean progressDisabled;

    /**
     * The window brightness saved by raiseScreenBrightness, written back by
     * restoreScreenBrightness.
     */
    private float originalBrightness;


    /**
     * Duration in milliseconds of the rotation animation for each view when the orientation
     * changes.
     */
    private static final int ROTATE_DURATION = 250;

    private ScaleImageView ivQuick;

    private ScaleImageView ivApp;

    /**
     * Makes the default branch of handleGuideAction ask for applyFirstFilter at most once per
     * fragment.
     */
    private boolean filterShown = false;




    /**
     * PAUSED is set only by pauseRecording. Checks against IDLE treat RECORDING and PAUSED alike,
     * while the fling handler blocks only RECORDING.
     */
    private enum RecordState {
        RECORDING,
        PAUSED,
        IDLE
    }


    /**
     * Reads swipes on the overlay. Horizontal swipes step through filters, an upward swipe opens
     * the filter panel and a downward swipe closes a layer or switches camera. While the guide is
     * visible, a swipe only counts as progress through the guide.
     */
    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap, which does not fire during a double tap, becomes a focus tap
            // or closes an open panel.
            return onFocusTouch(e);
        }

        /**
         * The minimum distance in pixels along the dominant axis. A 100 px drag is ignored, while
         * a 150 px drag counts.
         */
        protected int swipeThreshold = 120;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            // Flings are ignored while the zoom display is in mode 10, which pinch and key zoom
            // set, so a pinch is not read as a swipe.
            if (zoomView != null && zoomView.getZoomMode() == 10) {
                return false;
            }

            try {
                // The dominant axis decides. With dx = -200 and dy = 50, the swipe is horizontal,
                // and because e1.x - e2.x = 200 > 120 it counts as a swipe to the left.
                if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                    // Horizontal swipe
                    if (e1.getX() - e2.getX() > swipeThreshold) {
                        // Swipe to the left
                        if (isGuideVisible()) {
                            // During the guide, the swipe marks the switch-filter step as
                            // succeeded and records FLAG_SECOND. The filter is not changed here:
                            // handleGuideAction reads the flag later and moves to the next filter.
                            if (getGuideFragment() != null && getGuideFragment().getGuideState() != null) {
                                if (getGuideFragment().getGuideState() == FragmentGuide.GuideState.CAMERA_SWITCH_FILTER) {
                                    getGuideFragment().setSucceeded(true);
                                }
                                getGuideFragment().getGuideState()
                                        .setValue(FragmentGuide.GuideState.FLAG_SECOND);
                                if (getGuideFragment().isAllGuidesDone()) {
                                    guidePending = false;
                                }
                            }
                            return false;
                        }

                        // Camera is recording
                        if (recordState == RecordState.RECORDING) {
                            return false;
                        }

                        // Other operation, handle it first
                        if (isFilterListShown) {
                            setFilterListVisible(false);
                        }
                        if (isModeBarShown) {
                            toggleMore(false);
                        }

                        if (filterController != null) {
                            // A swipe to the left moves to the next filter, and a swipe to the
                            // right moves to the previous one.
                            filterController.moveToNext();
                        }
                    } else if (e2.getX() - e1.getX() > swipeThreshold) {
                        // Swipe to the right
                        if (isGuideVisible()) {
                            // Same handling as the left swipe, but FLAG_FIRST is recorded so that
                            // the guide's follow-up moves to the previous filter.
                            if (getGuideFragment() != null && getGuideFragment().getGuideState() != null) {
                                if (getGuideFragment().getGuideState() == FragmentGuide.GuideState.CAMERA_SWITCH_FILTER) {
                                    getGuideFragment().setSucceeded(true);
                                }
                                getGuideFragment().getGuideState()
                                        .setValue(FragmentGuide.GuideState.FLAG_FIRST);
                                if (getGuideFragment().isAllGuidesDone()) {
                                    guidePending = false;
                                }
                            }
                            return false;
                        }

                        // Camera is recording
                        if (recordState == RecordState.RECORDING) {
                            return false;
                        }

                        // Other operation, handle it first
                        if (isFilterListShown) {
                            setFilterListVisible(false);
                        }
                        if (isModeBarShown) {
                            toggleMore(false);
                        }

                        if (filterController != null) {
                            filterController.moveToPrevious();
                        }
                    }
                } else {
                    // An upward swipe is ignored once the filter panel already exists. During the
                    // guide, it only completes the show-filter step.
                    if (e1.getY() - e2.getY() > swipeThreshold) {
                        // Up moving
                        if(getFilterFragment() != null){
                            return  false;
                        }
                        if (isGuideVisible()) {
                            if (getGuideFragment() != null && getGuideFragment().getGuideState() != null) {
                                if (getGuideFragment().getGuideState() == FragmentGuide.GuideState.CAMERA_SHOW_FILTER) {
                                    getGuideFragment().setSucceeded(true);
                                }
                                if (getGuideFragment().isAllGuidesDone()) {
                                    guidePending = false;
                                }
                            }
                            return false;
                        }

                        // Camera is recording
                        if (recordState == RecordState.RECORDING) {
                            return false;
                        }

                        // No filter panel while a countdown is running.
                        if (flashAnimationEnabled) {
                            return false;
                        }

                        // Other operation, handle it first
                        if (isFilterListShown) {
                            setFilterListVisible(false);
                            return true;
                        } else if (isModeBarShown) {
                            toggleMore(false);
                            return true;
                        }

                        openFilter(false);
                    } else if (e2.getY() - e1.getY() > swipeThreshold) {
                        // Down moving
                        if (e1.getY() < 50) {
                            return false;
                        }
                        // A downward swipe first tries every layer onBackPressed would close, and
                        // it switches camera only when nothing took the back press.
                        if (!onBackPressed()) {
                            onShutterClick();
                        }

                        // Checked after the back handling. If the guide is still visible, the
                        // change-camera step is marked as succeeded.
                        if (isGuideVisible()) {
                            if (getGuideFragment() != null && getGuideFragment().getGuideState() != null) {
                                if (getGuideFragment().getGuideState() == FragmentGuide.GuideState.CAMERA_CHANGE_CAMERA) {
                                    getGuideFragment().setSucceeded(true);
                                }
                                if (getGuideFragment().isAllGuidesDone()) {
                                    guidePending = false;
                                }
                            }
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
            }

            return false;
        }
    }


    /**
     * Pinch zoom in steps of 2 levels per scale event, limited to the range 0 to maxZoomLevel.
     * Each step is reported to the callback and drawn on zoomView.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Whether the callback allowed zoom when the current pinch began. It stays false when
         * there is no callback.
         */
        boolean zoomEnabled = false;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!zoomEnabled) {
                return false;
            }
            // Span changes under 4 px return false. ScaleGestureDetector then keeps adding up
            // movement until a change is large enough, so slow pinches still step.
            if (Math.abs(detector.getPreviousSpan() - detector.getCurrentSpan()) < 4) {
                return false;
            }
            // Even when the pinch is allowed, nothing happens until a ZoomLimit event has enabled
            // zoom for the fragment.
            if (CameraUIFragment.this.zoomEnabled) {
                if (detector.getScaleFactor() > 1) {
                    // For example, level 5 with maximum 6 gives 6. At the maximum, zoomScale
                    // equals zoomLevel, so no call is made.
                    zoomScale = Math.min(zoomLevel + 2, maxZoomLevel);
                    try {
                        if (zoomLevel < zoomScale) {
                            zoomLevel = (int) zoomScale;
                            if (callback != null) {
                                callback.onZoom(zoomLevel);
                            }
                            zoomView.setZoomMode(10);
                            zoomView.setZoomLevel(zoomLevel);
                            zoomView.invalidate();
                        }
                    } catch (Exception e) {
                        return false;
                    }
                } else if (detector.getScaleFactor() < 1) {
                    // Zooming out stops at 0. From level 1, the next step goes to 0 rather than
                    // -1.
                    zoomScale = Math.max(zoomLevel - 2, 0);
                    try {
                        if (zoomLevel > zoomScale) {
                            zoomLevel = (int) zoomScale;
                            if (callback != null) {
                                callback.onZoom(zoomLevel);
                            }
                            zoomView.setZoomMode(10);
                            zoomView.setZoomLevel(zoomLevel);
                            zoomView.invalidate();
                        }
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (callback != null) {
                // Zoom availability is asked again at the start of every pinch. Returning false
                // makes the detector ignore the rest of that gesture.
                zoomEnabled = callback.isZoomAvailable();
                if (zoomEnabled) {
                    zoomView.setZoomMode(10);
                    zoomView.invalidate();
                }
            }
            return zoomEnabled;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The display stays in mode 10 for 200 ms after the pinch ends. During that time
            // onPreviewTouch also keeps taps and flings from the gesture detector.
            zoomView.postDelayed(() -> restoreZoomMode(), 200L);
            super.onScaleEnd(detector);
        }

        private void restoreZoomMode() {
            zoomView.setZoomMode(11);
            zoomView.invalidate();
        }
    }


    /**
     * Reads the launch flags, builds the ratio list and, for normal launches, the mode pager. It
     * creates the detectors, copies the stored AppSettings into the button states and shows the
     * filter badge on first runs. It also subscribes to the bus events that must outlive onStop.
     */
    @Override
    protected void init() {

        if(intent  != null) {
            captureInProgress = intent.getBooleanExtra("isImageCaptureIntent",false);
            isGuideShown = intent.getBooleanExtra("isVideoCaptureIntent", false);
            isCandyCall = intent.getBooleanExtra("candycall", false);

        }


        // The ratio and collage list scrolls horizontally.
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Full ratio support is decided once per device and passed to the adapter.
        collageHelper = new RatioAdapter(getActivity(), FileNames.isFullRatioSupported(getContext()));
        collageHelper.setListener(scaleListener);
        filterList.setAdapter(collageHelper);
        collageIconView.setSelect(true);
        collageIconView.enableShadow(true);

        // For capture requests the pager is hidden and presenter stays null, so the page listener
        // never fires and every presenter call is skipped.
        if(captureInProgress || isGuideShown) {
            modePager.setVisibility(View.GONE);
        }else {
            presenter = new CameraPresenter(getChildFragmentManager(), loadFilterItems());
            modePager.setAdapter(presenter);
            // Every tab page is kept alive, so swiping between modes never rebuilds a page.
            modePager.setOffscreenPageLimit(presenter.getCount());
            modePager.addOnPageChangeListener(pageChangeListener);
            modePager.setCurrentItem(0);
        }

        gestureDetector = new GestureDetector(getActivity(), new FlingGestureListener());
        scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
        // Every overlay touch goes through onPreviewTouch, which feeds both detectors.
        overlayView.setOnTouchListener((v, event) -> onPreviewTouch(v, event));


        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_label);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hintShown = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(null != bottomPanel && !hintShown) {
                    bottomPanel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The true first argument marks this as a setting being applied, so no toast is shown.
        setConshotState(true, AppSettings.isLandscape);

        setTimer(AppSettings.currentStep);
        // AppSettings.isAnimating, despite its name, decides here whether the exposure bar starts
        // visible.
        setZoomVisible(AppSettings.isAnimating);

        // The effect button is fully opaque only when AppSettings.exposureLevel is 0, and dimmed
        // otherwise.
        setEffectButtonEnabled(AppSettings.exposureLevel == 0x00);

        setGridMode(AppSettings.gridType);

        setLabelAlpha(AppSettings.isTouchBlocked);

        // Passes the ratio given to setCameraListener, if any, so the icons and preview height
        // match it from the start. With a null ratio, nothing happens.
        applyCameraRatio(cameraListener, null);

        // Two one-time flags. The first launch sets isFilterBadge02 and shows the badge; a later
        // launch sets pref_new_filter_03 and shows it once more. After that, no badge is shown
        // from here.
        if(null != getPref()) {
            if(!getPref().getBoolean("isFilterBadge02",false)) {
                getPref().edit().putBoolean("isFilterBadge02",true).apply();
                setFilterIcon(true);
            }else if(!getPref().getBoolean("pref_new_filter_03",false)) {
                getPref().edit().putBoolean("pref_new_filter_03",true).apply();
                setFilterIcon(true);
            }

            // "flash_bright" is stored as a percentage. The default 50 becomes 0.5 window
            // brightness.
            defaultBrightness = (float) getPref().getInt("flash_bright",50)/100;
        }

        // A failed save arrives here and shows an error toast.
        busDisposables.add(EventBus.getInstance().subscribe(CameraEvents.CaptureFailEvent.class, event -> handleSaveEvent(event)));
        busDisposables.add(EventBus.getInstance().subscribe(CameraEvents.CaptureFailEvent.class, new Consumer() {
            @Override
            public void accept(Object event) throws Exception {
                onSaveEvent((CameraEvents.CaptureFailEvent) event);
            }

            public void onSaveEvent(CameraEvents.CaptureFailEvent event) throws Exception {

            }
        }));

        // The event's value goes to finishRecording as its withError flag, so true shows the
        // save-error toast.
        busDisposables.add(EventBus.getInstance().subscribe(CameraEvents.UpdateSizeEvent.class, event -> handleFinishEvent(event)));
    }


    /**
     * The scale detector sees every event. The gesture detector is fed only while the zoom display
     * is in mode 11, or when there is no zoom display, so taps and flings do not fire during a
     * pinch. Returning true keeps the rest of the touch stream coming to this view.
     */
    private boolean onPreviewTouch(View v, MotionEvent event) {
        ScaleGestureDetector scaleDetector = this.scaleDetector;
        if(scaleDetector != null && gestureDetector != null) {
            try {
                scaleDetector.onTouchEvent(event);
                if(zoomView == null || zoomView.getZoomMode() == 11)
                    gestureDetector.onTouchEvent(event);
                return true;
            } catch (Exception e) {
                // If a detector throws, the touch falls back to a plain click on the overlay.
                return overlayView.performClick();
            }
        }

        return false;
    }


    private void handleSaveEvent(CameraEvents.CaptureFailEvent event) throws Exception {
        // 3000 marks a failed save
        if(event.getCode() == 3000) {
            // Also clears the countdown flag, so clicks are accepted again after the failure.
            flashAnimationEnabled = false;
            if(getContext() != null) {
                showToast(true, getString(R.string.not_saved_error));
            }
        }
    }


    private void handleFinishEvent(CameraEvents.UpdateSizeEvent event) throws Exception {
        finishRecording(event.getValue());
    }


    /**
     * Looks up every view, registers this fragment for clicks and applies typefaces. The beauty,
     * add-filter and bling buttons start disabled and are enabled only when the filter panel
     * opens. setupLayout runs at the end because it needs all of these fields.
     */
    @Override
    protected void findViews(View root) {
        rootLayout = root.findViewById(R.id.root);
        previewContainer = (FrameLayout) root.findViewById(R.id.frame_camera);
        videoShutter = (VideoShutterView) root.findViewById(R.id.btn_video_shot);
        videoShutter.setOnClickListener(this);
        moreButton = (ScaleImageView) root.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        albumButton = (ScaleImageView) root.findViewById(R.id.btn_album);
        albumButton.setOnClickListener(this);
        beautyButton = (ScaleImageView) root.findViewById(R.id.btn_beauty);
        beautyButton.setOnClickListener(this);
        beautyButton.setEnabled(false);
        addFilterButton = (ScaleImageView) root.findViewById(R.id.btn_filter_setting2);
        addFilterButton.setOnClickListener(this);
        addFilterButton.setEnabled(false);
        stickerButton = (ScaleImageView) root.findViewById(R.id.btn_sticker);
        stickerButton.setOnClickListener(this);
        blingButton = (ScaleImageView) root.findViewById(R.id.btn_cykik);
        blingButton.setOnClickListener(this);
        blingButton.setEnabled(false);
        filterButton = (ScaleImageView) root.findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(this);
        randomButton = (ScaleImageView) root.findViewById(R.id.btn_random);
        randomButton.setOnClickListener(this);
        flashButton = (ScaleImageView) root.findViewById(R.id.btn_shot);
        flashButton.setOnClickListener(this);
        // Only the shot button also gets a long-click listener.
        flashButton.setOnLongClickListener(this);
        guideView = root.findViewById(R.id.view_softkey);
        rotateTextView = (RotateTextView) root.findViewById(R.id.tv_timer);
        rotateTextView.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        moreLayout = (ConstraintLayout) root.findViewById(R.id.ly_more);
        labelTextView = (ScaleTextView) moreLayout.findViewById(R.id.btn_touch_shot);
        labelTextView.setOnClickListener(this);
        conshotTextView = (ScaleTextView) moreLayout.findViewById(R.id.btn_show_result);
        conshotTextView.setOnClickListener(this);
        effectButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_vignette);
        effectButton.setOnClickListener(this);
        gridButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_grid);
        gridButton.setOnClickListener(this);
        flashButton2 = (ScaleTextView) moreLayout.findViewById(R.id.btn_flash);
        flashButton2.setOnClickListener(this);
        brightnessButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_brightness);
        brightnessButton.setOnClickListener(this);
        timerButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_timer);
        timerButton.setOnClickListener(this);
        filterSettingButton = (ScaleTextView) moreLayout.findViewById(R.id.btn_filter_setting);
        filterSettingButton.setOnClickListener(this);
        levelLabel = (ScaleTextView) moreLayout.findViewById(R.id.btn_setting);
        levelLabel.setOnClickListener(this);
        bottomSubView = root.findViewById(R.id.view_bottom_sub);
        bottomLeftButton = (ScaleImageView) root.findViewById(R.id.btn_switch_cam);
        bottomLeftButton.setOnClickListener(this);
        modePager = (TouchableViewPager) root.findViewById(R.id.pager_mode);
        filterList = (RecyclerView) root.findViewById(R.id.rv_ratio_collage);
        filterListButton = (ImageView) root.findViewById(R.id.iv_ratio_balloon_tail);
        arrowImage = (ImageView) root.findViewById(R.id.iv_more_balloon_tail);
        collageIconView = (CollagueIconView) root.findViewById(R.id.btn_change_ratio);
        collageIconView.setOnClickListener(this);
        topLeftButton = (ScaleImageView) root.findViewById(R.id.btn_home);
        topLeftButton.setOnClickListener(this);
        shutterContainer = (FrameLayout) root.findViewById(R.id.frame_social);
        toastText = (TextView) root.findViewById(R.id.tv_toast);
        bottomPanel = (ConstraintLayout) root.findViewById(R.id.layout_filter_label);
        filterFavorLayout = (ConstraintLayout) root.findViewById(R.id.layout_filter_favor);
        filterFavorIcon = (ImageView) root.findViewById(R.id.iv_filter_favor);
        filterLabelText = (TextView) root.findViewById(R.id.tv_filter_label);
        filterLabelText.setTypeface(DeviceUtil.getTypeface(getContext()));
        filterLabelSubText = (TextView) root.findViewById(R.id.tv_filter_label_sub);
        filterLabelSubText.setTypeface(DeviceUtil.getTypeface(getContext()));
        filterFavorText = (TextView) root.findViewById(R.id.tv_filter_favor);
        filterFavorText.setTypeface(DeviceUtil.getTypeface(getContext()));
        filterFavorSubText = (TextView) root.findViewById(R.id.tv_filter_favor_sub);
        filterFavorSubText.setTypeface(DeviceUtil.getTypeface(getContext()));
        zoomView = (ZoomView) root.findViewById(R.id.layout_zoomview);
        overlayView = root.findViewById(R.id.layout_touch);
        fadeImage = (ImageView) root.findViewById(R.id.layout_flash_frame);
        beautyLayout = (ConstraintLayout) root.findViewById(R.id.layout_beauty);
        beautyText = (LetterSpacingTextView) beautyLayout.findViewById(R.id.tv_beauty);
        beautyText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        beautySeekbar = (NumberSeekbar) beautyLayout.findViewById(R.id.sb_beauty);
        cykikLayout = (ConstraintLayout) root.findViewById(R.id.layout_cykik);
        cykikText = (LetterSpacingTextView) cykikLayout.findViewById(R.id.tv_cykik);
        cykikText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        brightnessSeekbar = (NumberSeekbar) cykikLayout.findViewById(R.id.sb_cykik);
        collageView = (CollageView) root.findViewById(R.id.view_collage);
        arcProgress = (ArcProgress) root.findViewById(R.id.pb_save);
        roundedImage = (RoundedImageView) root.findViewById(R.id.iv_save_status);
        hintText = (TextView) root.findViewById(R.id.tv_recording_infinite);
        exposureText = (ScaleTextView) root.findViewById(R.id.btn_video_cancel);
        exposureText.setOnClickListener(this);
        focusText = (ScaleTextView) root.findViewById(R.id.btn_video_save);
        focusText.setOnClickListener(this);
        focusCircleView = (FocusCirclularView) root.findViewById(R.id.focus_view);
        verticalSeekBar = (VerticalSeekBar) root.findViewById(R.id.sb_exposure);
        bottomLayout = (ConstraintLayout) root.findViewById(R.id.layout_video_popup);
        panelToggleA = (ScaleImageView)root.findViewById(R.id.btn_panel);
        panelToggleA.setOnClickListener(this);
        // This id comes from the engine module's resources rather than from the app's R.
        okButton = (ScaleImageView)root.findViewById(com.elvaren.android.engine.R.id.btn_ok);
        okButton.setOnClickListener(this);

        cykikGuideText = (TextView) root.findViewById(R.id.cykik_guide);
        cykikGuideText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        cykikGuideText.setOnClickListener(this);
        cykikTail = (ImageView) root.findViewById(R.id.iv_cykik_tail);
        beautyGuideText = (TextView) root.findViewById(R.id.beauty_guide);
        beautyGuideText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        beautyGuideText.setOnClickListener(this);
        beautyTail = (ImageView) root.findViewById(R.id.iv_beauty_tail);
        filterGuideText = (TextView) root.findViewById(R.id.filter_guide);
        filterGuideText.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        filterGuideText.setOnClickListener(this);
        filterSettingTail = (ImageView) root.findViewById(R.id.iv_filter_setting_tail);
        brightnessOverlay = root.findViewById(R.id.flash_view);
        seekBar = (NumberSeekbar)root.findViewById(R.id.sb_strength);


        setupLayout();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void setupLayout() {
        Activity activity = getActivity();
        if (activity == null) {
            new Throwable("no activity");
            return;
        }
        CameraLayoutManager m = CameraLayoutManager.getInstance2(activity);
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        set.setVisibility(guideView.getId(), View.GONE);
        set.constrainHeight(bottomSubView.getId(), AppSettings.bottomMargin);
        set.constrainHeight(moreButton.getId(), (int)AppSettings.horizontalOffset);
        set.constrainHeight(topLeftButton.getId(), (int)AppSettings.horizontalOffset);
        set.constrainHeight(collageIconView.getId(), (int)AppSettings.horizontalOffset);
        set.constrainHeight(bottomLeftButton.getId(), (int)AppSettings.horizontalOffset);

        // The shot button takes half the height of the bottom menu.
        set.constrainHeight(flashButton.getId(), AppSettings.bottomMenuHeight / 2);

        set.constrainHeight(exposureText.getId(), AppSettings.bottomMargin);
        set.constrainHeight(focusText.getId(), AppSettings.bottomMargin);
        set.constrainHeight(toastText.getId(), (int)AppSettings.horizontalOffset);

        // 34dp square for both the save ring and the thumbnail. Centred pivots make the scale-in
        // in updateProgressConstraints grow from the middle.
        int saveIconSize = (int) m.dpToPx(34.0F);
        set.constrainWidth(roundedImage.getId(), saveIconSize);
        set.constrainHeight(roundedImage.getId(), saveIconSize);

        set.constrainWidth(arcProgress.getId(), saveIconSize);
        set.constrainHeight(arcProgress.getId(), saveIconSize);

        // 80dp square for the timer number, with a centred pivot for its pop animations and
        // rotation.
        int timerSize = (int) m.dpToPx(80.0F);
        set.constrainWidth(rotateTextView.getId(), timerSize);
        set.constrainHeight(rotateTextView.getId(), timerSize);

        // The recording clock sits above the shutter: twice the shutter height with large buttons,
        // otherwise the bottom menu height. The gone margin keeps the same offset when its anchor
        // is GONE.
        set.setMargin(hintText.getId(), ConstraintSet.BOTTOM, AppSettings.isButtonLarge ? AppSettings.shutterHeight * 2 : AppSettings.bottomMenuHeight);
        set.setGoneMargin(hintText.getId(), ConstraintSet.BOTTOM, AppSettings.isButtonLarge ? AppSettings.shutterHeight * 2 : AppSettings.bottomMenuHeight);

        set.setMargin(rotateTextView.getId(), ConstraintSet.TOP, (int) AppSettings.horizontalOffset);

        set.setTransformPivot(arcProgress.getId(), saveIconSize / 2f, saveIconSize / 2f);
        set.setTransformPivot(roundedImage.getId(), saveIconSize / 2f, saveIconSize / 2f);
        set.setTransformPivot(rotateTextView.getId(), timerSize / 2f, timerSize / 2f);

        // The preview cap is the display height, minus half the bottom menu, minus 126dp. For
        // example, 2000 − 200 − 378 = 1422 px at 3× density with a 400 px menu.
        infoBottomMargin = (int) (AppSettings.displaySize.y - AppSettings.bottomMenuHeight / 2 - m.dpToPx(126.0F));

        set.applyTo(rootLayout);

        collageView.setINTERVAL(0L);

        verticalSeekBar.setOnSeekBarChangeListener(progressListener);
        int thumbWidth = (int) m.dpToPx(20.0F);
        verticalSeekBar.setThumbOffset(thumbWidth);
        verticalSeekBar.setPadding(thumbWidth,0,thumbWidth,0 );
        // The exposure bar starts in the middle at 50 and half transparent. onSeekBarTouch makes
        // it opaque while touched.
        verticalSeekBar.setProgressAndThumb(50);
        verticalSeekBar.setAlpha(0.5f);
        verticalSeekBar.setOnTouchListener((v, event) -> onSeekBarTouch(v, event));

        beautySeekbar.setVisibility(View.VISIBLE);
        beautySeekbar.setTypeface(DeviceUtil.getDefaultTypeface(this.getContext()));
        beautySeekbar.setOnSeekBarChangeListener(this.seekBarListener);
        beautySeekbar.setThumb(ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_thumb));
        beautySeekbar.setPeekDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_peek));
        beautySeekbar.setFontSize(m.dpToPx(11.0F));
        // Both sliders show the text "OFF" at zero.
        beautySeekbar.setZero("OFF");
        beautySeekbar.setMagnetic(true);
        beautySeekbar.setBackgroundColor(0x77ffffff);
        beautySeekbar.setRangeColor(Color.WHITE);

        brightnessSeekbar.setVisibility(View.VISIBLE);
        brightnessSeekbar.setTypeface(DeviceUtil.getDefaultTypeface(this.getContext()));
        brightnessSeekbar.setOnSeekBarChangeListener(this.seekBarListener);
        brightnessSeekbar.setFontSize(40.0F);
        brightnessSeekbar.setThumb(ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_thumb));
        brightnessSeekbar.setPeekDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_peek));
        brightnessSeekbar.setFontSize(m.dpToPx(11.0F));
        brightnessSeekbar.setZero("OFF");
        brightnessSeekbar.setMagnetic(true);
        brightnessSeekbar.setBackgroundColor(0x77ffffff);
        brightnessSeekbar.setRangeColor(Color.WHITE);

        // Side padding, together with setClipToPadding(false), lets the neighbouring tabs show
        // beside the current one. For example, (1080 − 300) / 1.93 ≈ 404 px on each side.
        int margin = (int) ((AppSettings.displaySize.x - AppSettings.pageLimit) / 1.93f);
        modePager.setPadding(margin, 0, margin, 0);
        modePager.setClipToPadding(false);
        modePager.setPageMargin(0);

        filterSeekbarHeight = ContextCompat.getDrawable(this.getActivity(), R.drawable.draw_sb_thumb).getIntrinsicHeight() +
                this.getResources().getDimension(R.dimen.filter_sb_font_size);

        // 4:3 preview height minus the space above the bottom bar
        double activeBottomBarHeight = AppSettings.displaySize.y - AppSettings.bottomMenuHeight;
        // For example, a 1080 px wide screen gives a 1440 px preview. With a 2000 px display and a
        // 400 px menu, 1600 px remain, so previewOffset is −160.
        double activePreviewHeight = AppSettings.displaySize.x * 1.33333333333333;
        previewOffset = (int) activePreviewHeight - (int) activeBottomBarHeight;
        Math.abs(previewOffset);

        seekBar.setTypeface(DeviceUtil.getDefaultTypeface(getContext()));
        seekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.draw_sb_thumb));
        seekBar.setFontSize(getResources().getDimension(R.dimen.filter_sb_font_size));
        seekBar.setSuffix("%");
        seekBar.setMagnetic(false);
        seekBar.setRangeColor(Color.WHITE);
        // The strength bar acts only when a sparkle-filter instance exists. The value is written
        // back to the bar, to the filter and to the controller's current intensity, and the
        // controller saves the filter set when the thumb is released.
        seekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                if (filterController != null) filterController.saveFilterSet();
            }
            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, double progress) {
                CykikSparkleFilter sparkleFilter = CykikSparkleFilter.Companion.getInstance();
                if (sparkleFilter != null) {
                    CameraUIFragment.this.seekBar.setValue((int) progress, false);
                    sparkleFilter.setStrength((int) progress);
                    if (filterController != null) filterController.setCurrentIntensity((int) progress);
                }
            }
        });


    }


    // Dims the seek bar again once the touch ends.
    private boolean onSeekBarTouch(View view, MotionEvent event) {
        // A press makes the bar fully opaque and takes the event. Other actions before release
        // return performClick's result, and release or cancel dims it again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            verticalSeekBar.setAlpha(1.0f);
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return view.performClick();
        }
        verticalSeekBar.setAlpha(0.5f);
        return true;
    }


    /**
     * There is no enter animation: the pre and post hooks run one after the other, and the adapter
     * is not used.
     */
    @Override
    protected void enterAnim(AnimatorListenerAdapter adapter) {
        onPreEnterAnim();
        onPostEnterAnim();
    }


    /**
     * After entry, counts new album items and asks the callback to attach the camera. For video
     * capture requests it then switches to video mode.
     */
    @Override
    protected void onPostEnterAnim() {
        super.onPostEnterAnim();
        loadAlbumUpdates();
        if (callback != null) callback.attachCameraFragment();

        if (isGuideShown) {
            selectVideoMode();
        }
    }


    /**
     * Sets the intent, the callback and the filter controller before the fragment is attached, so
     * init can read the intent flags.
     */
    public static CameraUIFragment newInstance(Intent intent, FilterController filterController, CameraCallback2 callback) {
        CameraUIFragment fragment = new CameraUIFragment();
        fragment.setIntent(intent);
        fragment.setCallback(callback);
        fragment.setFilterController(filterController);
        return fragment;
    }


    /**
     * Meant to be chained onto newInstance before init runs, so init's applyCameraRatio picks up
     * this ratio.
     */
    public CameraUIFragment setCameraListener(PictureRatio listener) {
        cameraListener = listener;
        return this;
    }

    /**
     * Sets the flag that makes the beauty guide bubble, not the cykik one, the first-run hint.
     */
    public CameraUIFragment setKeepRecording(boolean isEnabled) {
        isBeautyGuideEnabled = isEnabled;
        return this;
    }


    public void setCallback(CameraCallback2 callback) {
        this.callback = callback;
    }


    /**
     * Closes an open filter panel first, because that panel was built with the previous
     * controller.
     */
    public void setFilterController(FilterController filterController) {
        if (getFilterFragment() != null) {
            animateControlsVisibility(false);
            getFilterFragment().remove();
        }
        this.filterController = filterController;
    }


    public void setIntent(Intent intent) {
        this.intent = intent;
    }


    /**
     * A long press on the shot button asks for video mode with true as the second argument. Other
     * views return false, so their normal click still follows.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == null) {
            Logger.e("!! error");
            return false;
        }
        switch (view.getId()) {
            case R.id.btn_shot:
                if (callback != null) {
                    callback.changeCaptureMode(CaptureMode.VIDEO, true);
                    return true;
                }
                else {
                    new Throwable("callback is null");
                }
                break;
        }
        return false;
    }


    /**
     * Clicks are dropped while a countdown runs or a panel animates, so an animation is never
     * interrupted halfway. While the guide is visible, any click only tries to dismiss it.
     * Otherwise each id maps to a callback call or a panel toggle.
     */
    @Override
    protected void onClickView(final View view) {
        super.onClickView(view);

        if (flashAnimationEnabled) return;

        if (isAnimating) return;


        if (view == null) {
            Logger.e("!! error");
            return;
        }


        if (isGuideVisible()) {
            FragmentGuide fragment = getGuideFragment();
            if (fragment.dismiss()) {
                guidePending = false;
            }
            return;
        }

        switch (view.getId()) {
            // The three guide bubbles open the panel they point at: filter settings, beauty or
            // cykik.
            case R.id.filter_guide:
                showFilterSetting();
                break;
            case R.id.beauty_guide:
                setBottomBarVisible(true);
                break;
            case R.id.cykik_guide:
                setModeBarVisible(true);
                break;

            case R.id.btn_shot:
                // The photo shot closes open panels before asking the callback to shoot.
                dismissOverlays();
                break;
            case R.id.btn_filter:
                // Opens the filter panel through hideZoomPanel, whatever that name says.
                hideZoomPanel();

                break;
            case R.id.btn_change_ratio:
                setFilterListVisible(!isFilterListShown);
                break;

            case R.id.btn_filter_setting:
                showFilterSetting();
                break;

            case R.id.btn_filter_setting2:

                showFilterSetting();
                break;


            case R.id.btn_flash:
                if (callback != null) {
                    callback.changeFlash();
                } else {
                    new Throwable("callback is null");
                }
                break;

            case R.id.btn_timer:
                if (callback != null) {
                    callback.changeTimer();
                } else {
                    new Throwable("callback is null");
                }

                break;
            case R.id.btn_brightness:
                if (callback != null) {
                    callback.changeBrightness();
                } else {
                    new Throwable("callback is null");
                }

                break;
            case R.id.btn_grid:
                if (callback != null) {
                    callback.changeGrid();
                } else {
                    new Throwable("callback is null");
                }
                break;
            case R.id.btn_sticker:
                // Opens stickers through the callback with false as its argument.
                setRecordingState(false);

                break;

            case R.id.btn_home:
                goHome();
                break;
            case R.id.btn_video_shot:
                handleShutterClick();
                break;

            case R.id.btn_setting:
                if (callback != null) {
                    callback.openSetting();
                }

            case R.id.btn_more:
                toggleMore(!isModeBarShown);
                break;

            case R.id.btn_switch_cam:
                onShutterClick();
                break;

            case R.id.btn_cykik:
                setModeBarVisible(!cykikExpanded);
                break;
            case R.id.btn_album:
                // Opens the gallery and clears the "new" badge. The argument false is passed on to
                // openGallery.
                finishPhotoCapture(false);
                break;

            case R.id.btn_beauty:
                setBottomBarVisible(!beautyExpanded);
                break;

            case R.id.btn_show_result:
                if (callback != null) {
                    callback.requestShowResultChange();
                }
                else {
                    new Throwable("callback is null");
                }
                break;
            case R.id.btn_touch_shot:
                if (callback != null) {
                    callback.toggleTouchShot();
                } else {
                    new Throwable("callback is null");
                }
                break;

            case R.id.btn_random:
                if (callback != null) {
                    callback.onFilterButtonClick();
                } else {
                    new Throwable("callback is null");
                }
                break;
            case R.id.btn_vignette:
                if (callback != null) {
                    callback.toggleVignette();
                } else {
                    new Throwable("callback is null");
                }
                break;

            case com.elvaren.android.engine.R.id.btn_ok:
                // Closes the slide-up panel, shows the top buttons again and cancels the video.
                if (isSlidePanelShown) {
                    scheduleSlidePanel(false);
                }

                toggleTopButtons(true);

                if (callback != null) {
                    callback.cancelVideo();
                } else {
                    new Throwable("callback is null");
                }
                break;
            case R.id.btn_agree:

                // Forwards to the callback's onPrivacyAgreed through pauseCamera.
                pauseCamera();
                break;
            case 2131296374:
                if (isSlidePanelShown) {
                    scheduleSlidePanel(false);
                }
                break;

            case R.id.btn_video_cancel:
                // Toggles the slide-up panel that holds btn_panel and btn_ok.
                scheduleSlidePanel(!isSlidePanelShown);
                break;
            case R.id.btn_video_save:
                // Asks the callback to stop and keep the video.
                if (callback != null) {
                    callback.stopVideo();
                } else {
                    new Throwable("callback is null");
                }
                break;
        }
    }


    @Override
    public boolean onBackPressed() {
        FrontFlashNotiFragment flashFragment = getFrontFlashNoti();
        if (flashFragment != null) {
            getFrontFlashNoti().remove();
            return true;
        }

        if (isGuideVisible()) {
            FragmentGuide fragment = getGuideFragment();
            if (fragment.dismiss()) {
                guidePending = false;
            }
            return true;
        }

        if (isThirdHintShown) {
            setTimerTextVisible(false);
            return true;
        }

        if (isExposureShown) {
            setFirstHintVisible(false);
            return true;
        }

        if (beautyPanelOpen) {
            setSecondHintVisible(false);
            return true;
        }


        if (isModeBarShown) {
            toggleMore(false);
            return true;
        }

        if (isFilterListShown) {
            setFilterListVisible(false);
            return true;
        }

        if (beautyExpanded) {
            setBottomBarVisible(false);
            return true;
        }

        if (cykikExpanded) {
            setModeBarVisible(false);
            return true;
        }


        if (isSlidePanelShown) {
            scheduleSlidePanel(false);
            return true;
        }


        if (getFilterSettingFragment() != null) {
            // The settings fragment gets the back press first. It is removed only if it did not
            // use the press itself.
            boolean hasTemplate = getFilterSettingFragment().onBackPressed();
            if (!hasTemplate) {
                getFilterSettingFragment().remove();
            }
            return true;
        }
        else if (getFilterFragment() != null) {
            // The filter panel likewise gets the press first. Closing it also hides the strength
            // bar and brings back the normal bottom row.
            boolean effect = getFilterFragment().onBackPressed();
            if (!effect) {
                if (brightnessShown) {
                    setSeekBarVisible(false);
                }
                animateControlsVisibility(false);
                getFilterFragment().remove();
            }
            return true;
        }


        // While recording or paused, back opens the slide-up panel rather than leaving the screen.
        if (recordState != RecordState.IDLE) {
            scheduleSlidePanel(true);
            return true;
        }

        // From video mode, back returns to the photo page; the page listener then changes the
        // capture mode.
        if (videoMode) {
            modePager.setCurrentItem(0, true);
            return true;
        }

        // Back is also used up while a panel is animating, so the screen is not left
        // mid-animation.
        return isAnimating || super.onBackPressed();
    }


    private void goHome() {
        if (callback != null) callback.goHome();
    }



    /**
     * Fades the more menu and its tail in or out over 250 ms, closing the ratio list first so only
     * one of the two is open. The views are made INVISIBLE before the posted start, so they are
     * laid out when the fade begins.
     */
    private void toggleMore(final boolean show) {
        isAnimating = true;
        if (isFilterListShown) {
            setFilterListVisible(false);
        }

        if (moreLayout == null || rootLayout == null) {
            new Throwable("view is null");
            return;
        }

        // The new state is stored before the fade runs, so the end handler and other callers see
        // the requested state at once.
        isModeBarShown = show;

        if (arrowImage != null && arrowImage.getVisibility() == View.GONE) {
            arrowImage.setVisibility(View.INVISIBLE);
        }

        if (moreLayout.getVisibility() == View.GONE) {
            moreLayout.setVisibility(View.INVISIBLE);
        }

        moreLayout.post(new Runnable() {
            @Override
            public void run() {
                moreLayout.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.VISIBLE);

                final ConstraintSet set = new ConstraintSet();
                // 0 to 1 when showing and 1 to 0 when hiding. Each frame re-clones the root so
                // that other running constraint animations are kept.
                final ValueAnimator animator = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
                animator.setDuration(250);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        set.clone(rootLayout);
                        set.setAlpha(moreLayout.getId(), value);
                        set.setAlpha(arrowImage.getId(), value);
                        set.applyTo(rootLayout);
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The field, not the show argument, is checked, so a menu reopened during
                        // a fade-out is not set GONE.
                        if (!isModeBarShown && moreLayout != null) {
                            moreLayout.setVisibility(View.GONE);
                            arrowImage.setVisibility(View.GONE);
                        }

                        isAnimating = false;
                    }
                });

                animator.start();
            }
        });
    }


    /**
     * Fades the more, home, switch and ratio buttons over 250 ms. They are enabled or disabled
     * only when the fade ends, so they cannot be tapped while half visible.
     */
    private void toggleTopButtons(final boolean visible) {
        // A repeated request returns at once, so the page listener and the recording paths can
        // call this freely.
        if (topButtonsVisible == visible) {
            return;
        }

        topButtonsVisible = visible;

        if (rootLayout == null) {
            new Throwable("view is null");
            return;
        }

        final ConstraintSet set = new ConstraintSet();
        final ValueAnimator animator = ValueAnimator.ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateTopButtonsAlpha(set, animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (moreButton != null) moreButton.setEnabled(visible);
                if (topLeftButton != null) topLeftButton.setEnabled(visible);
                if (bottomLeftButton != null) bottomLeftButton.setEnabled(visible);
                if (collageIconView != null) collageIconView.setEnabled(visible);
            }
        });

        animator.start();
    }


    private void updateTopButtonsAlpha(ConstraintSet set, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        set.clone(rootLayout);
        set.setAlpha(moreButton.getId(), value);
        set.setAlpha(topLeftButton.getId(), value);
        set.setAlpha(bottomLeftButton.getId(), value);
        set.setAlpha(collageIconView.getId(), value);
        set.applyTo(rootLayout);
    }


    /**
     * Fades the bottom-row buttons, including both shutters, over 250 ms, and enables or disables
     * them when the fade ends. Repeated requests return at once.
     */
    private void toggleBottomButtons(final boolean visible) {
        if (bottomButtonsVisible == visible) {
            return;
        }

        bottomButtonsVisible = visible;

        if (rootLayout == null) {
            new Throwable("view is null");
            return;
        }

        final ConstraintSet set = new ConstraintSet();
        final ValueAnimator animator = ValueAnimator.ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateBottomButtonsAlpha(set, animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (albumButton != null) albumButton.setEnabled(visible);
                if (filterButton != null) filterButton.setEnabled(visible);
                if (flashButton != null) flashButton.setEnabled(visible);
                if (videoShutter != null) videoShutter.setEnabled(visible);
                if (stickerButton != null) stickerButton.setEnabled(visible);
                if (bottomLeftButton != null) bottomLeftButton.setEnabled(visible);
            }
        });

        animator.start();
    }


    private void updateBottomButtonsAlpha(ConstraintSet set, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        set.clone(rootLayout);
        set.setAlpha(albumButton.getId(), value);
        set.setAlpha(filterButton.getId(), value);
        set.setAlpha(flashButton.getId(), value);
        set.setAlpha(videoShutter.getId(), value);
        set.setAlpha(stickerButton.getId(), value);
        set.setAlpha(bottomLeftButton.getId(), value);
        set.applyTo(rootLayout);
    }


    /**
     * Used when recording pauses (true) and resumes (false). Sticker, filter and switch fade
     * between 0 and 1, and the album button only between 0 and 0.5. Those three buttons are
     * enabled at the end only when shown.
     */
    private void animateSettingPanel(final boolean show) {
        // Any of the three recording views that is GONE is made VISIBLE; its alpha stays as the
        // constraints set it.
        if (focusText != null && focusText.getVisibility() == View.GONE) {
            focusText.setVisibility(View.VISIBLE);
        }

        if (exposureText != null && exposureText.getVisibility() == View.GONE) {
            exposureText.setVisibility(View.VISIBLE);
        }

        if (hintText != null && hintText.getVisibility() == View.GONE) {
            hintText.setVisibility(View.VISIBLE);
        }


        final ConstraintSet set = new ConstraintSet();
        final PropertyValuesHolder pvhAlphaA = PropertyValuesHolder.ofFloat("pvh_a", show ? 0.f : 1.f, show ? 1.f : 0.f);
        // The album button's own range reaches only 0.5, so it is never fully opaque while paused.
        final PropertyValuesHolder pvhAlphaA2 = PropertyValuesHolder.ofFloat("pvh_a2", show ? 0.f : 0.5f, show ? 0.5f : 0.f);
        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvhAlphaA, pvhAlphaA2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateSettingPanelAlpha(pvhAlphaA, pvhAlphaA2, set, animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (stickerButton != null) stickerButton.setEnabled(show);
                if (filterButton != null) filterButton.setEnabled(show);
                if (bottomLeftButton != null) bottomLeftButton.setEnabled(show);
            }
        });

        animator.setDuration(300);
        animator.start();
    }


    // only alpha changes: the album button fades to half, the others fully
    private void updateSettingPanelAlpha(PropertyValuesHolder pvhAlphaA, PropertyValuesHolder pvhAlphaA2, ConstraintSet set,
            ValueAnimator animator) {
        final float alpha1 = (float) animator.getAnimatedValue(pvhAlphaA.getPropertyName());
        final float alpha2 = (float) animator.getAnimatedValue(pvhAlphaA2.getPropertyName());

        set.clone(rootLayout);
        set.setAlpha(albumButton.getId(), alpha2);
        set.setAlpha(stickerButton.getId(), alpha1);
        set.setAlpha(filterButton.getId(), alpha1);
        set.setAlpha(bottomLeftButton.getId(), alpha1);
        set.applyTo(rootLayout);
    }


    /**
     * With true, as at recording start, the album, sticker, filter and switch buttons and the mode
     * pager fade out while the save, cancel and clock views fade in. With false the fades run the
     * other way. The pager is set GONE at the end when hidden.
     */
    private void animateHomePager(final boolean show) {
        if (focusText != null && focusText.getVisibility() == View.GONE) {
            focusText.setVisibility(View.VISIBLE);
        }

        if (exposureText != null && exposureText.getVisibility() == View.GONE) {
            exposureText.setVisibility(View.VISIBLE);
        }

        if (hintText != null && hintText.getVisibility() == View.GONE) {
            hintText.setVisibility(View.VISIBLE);
        }


        final ConstraintSet set = new ConstraintSet();
        final PropertyValuesHolder pvhAlphaA = PropertyValuesHolder.ofFloat("pvh_a", show ? 1.f : 0.f, show ? 0.f : 1.f);

        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvhAlphaA);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyModeSwitchFrame(pvhAlphaA, set, animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (modePager != null) {
                    modePager.setEnabled(!show);
                    modePager.setVisibility(show ? View.GONE : View.VISIBLE);
                }

                if (albumButton != null) albumButton.setEnabled(!show);
                if (stickerButton != null) stickerButton.setEnabled(!show);
                if (filterButton != null) filterButton.setEnabled(!show);
                if (bottomLeftButton != null) bottomLeftButton.setEnabled(!show);

                if (focusText != null) {
                    focusText.setEnabled(show);
                    // When the recording views are hidden, the save and cancel buttons are made
                    // GONE again, so they cannot catch touches.
                    if (!show) {
                        focusText.setVisibility(View.GONE);
                    }
                }

                if (exposureText != null) {
                    exposureText.setEnabled(show);
                    if (!show) {
                        exposureText.setVisibility(View.GONE);
                    }
                }

            }
        });

        animator.setDuration(300);
        animator.start();
    }


    /**
     * One value drives both groups in opposite directions. At fs = 0.25 the normal buttons are at
     * 0.25 and the recording views at 0.75.
     */
    private void applyModeSwitchFrame(PropertyValuesHolder scale, ConstraintSet constraintSet, ValueAnimator valueAnimator) {
        float fs = (float) valueAnimator.getAnimatedValue(scale.getPropertyName());
        constraintSet.clone(rootLayout);
        constraintSet.setAlpha(albumButton.getId(), fs);
        constraintSet.setAlpha(stickerButton.getId(), fs);
        constraintSet.setAlpha(filterButton.getId(), fs);
        constraintSet.setAlpha(bottomLeftButton.getId(), fs);
        constraintSet.setAlpha(modePager.getId(), fs);
        constraintSet.setAlpha(focusText.getId(), 1 - fs);
        constraintSet.setAlpha(exposureText.getId(), 1 - fs);
        constraintSet.setAlpha(hintText.getId(), 1 - fs);
        constraintSet.applyTo(rootLayout);
    }


    /**
     * Runs the 300 ms shift between the normal bottom row and the row used while the filter panel
     * is open. With show, the row shrinks from 1 to 0.8 and moves down 50dp, the pager, album,
     * sticker and filter fade out, and the beauty, add-filter and bling buttons fade in. At the
     * end it stores the new button scales and enabled states, and it may show a first-run bubble
     * or hide the bubbles.
     */
    private void animateControlsVisibility(final boolean show) {
        if (rootLayout != null) {
            if (blingButton != null && blingButton.getVisibility() == View.GONE) {
                blingButton.setVisibility(View.VISIBLE);
            }
            if (beautyButton != null && beautyButton.getVisibility() == View.GONE) {
                beautyButton.setVisibility(View.VISIBLE);
            }
            if (addFilterButton != null && addFilterButton.getVisibility() == View.GONE) {
                addFilterButton.setVisibility(View.VISIBLE);
            }
            final CameraLayoutManager manager = CameraLayoutManager.getInstance2(getActivity());
            final ConstraintSet set = new ConstraintSet();
            // Translation goes from 0 to 50dp when showing and back to 0 when hiding; the scale
            // and alpha ranges mirror it.
            final PropertyValuesHolder ty = PropertyValuesHolder.ofFloat("pvh_ty", show ? 0 : manager.dpToPx(50), show ? manager.dpToPx(50) : 0);
            final PropertyValuesHolder scaleXY = PropertyValuesHolder.ofFloat("pvh_sxy", show ? 1f : 0.8f, !show ? 1f : 0.8f);
            final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("pvh_a", show ? 1f : 0f, !show ? 1f : 0f);
            final ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(scaleXY, ty, alpha);
            valueAnimator.addUpdateListener(a -> applyControlsAnimationFrame(ty, scaleXY, alpha, set, a));

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;

                    // The end state is stored in each button's own scales: 0.8 at rest and 0.7 as
                    // the target while the panel is open, 1 and 0.9 otherwise. These match the
                    // size the animation just finished at.
                    float sxy = show ? 0.8f : 1f;
                    float sxy2 = show ? 0.7f : 0.9f;
                    if (modePager != null) {
                        modePager.setEnabled(!show);
                    }
                    if (flashButton != null) {
                        flashButton.setDefaultScale(sxy);
                        flashButton.setTargetScale(sxy2);
                    }
                    if (albumButton != null) {
                        albumButton.setDefaultScale(sxy);
                        albumButton.setTargetScale(sxy2);
                        // While recording, the album button keeps its disabled state whatever the
                        // panel does.
                        if (recordState == RecordState.IDLE) {
                            albumButton.setEnabled(!show);
                        }
                    }
                    if (stickerButton != null) {
                        stickerButton.setDefaultScale(sxy);
                        stickerButton.setTargetScale(sxy2);
                        stickerButton.setEnabled(!show);
                    }
                    if (filterButton != null) {
                        filterButton.setDefaultScale(sxy);
                        filterButton.setTargetScale(sxy2);
                        filterButton.setEnabled(!show);
                    }
                    if (bottomLeftButton != null) {
                        bottomLeftButton.setDefaultScale(sxy);
                        bottomLeftButton.setTargetScale(sxy2);
                    }
                    if (beautyButton != null) {
                        beautyButton.setDefaultScale(sxy);
                        beautyButton.setTargetScale(sxy2);
                        beautyButton.setEnabled(show);
                        if (!show) {
                            beautyButton.setVisibility(View.GONE);
                        }
                    }
                    if (addFilterButton != null) {
                        addFilterButton.setDefaultScale(sxy);
                        addFilterButton.setTargetScale(sxy2);
                        addFilterButton.setEnabled(show);
                        if (!show) {
                            addFilterButton.setVisibility(View.GONE);
                        }
                    }
                    if (blingButton != null) {
                        blingButton.setDefaultScale(sxy);
                        blingButton.setTargetScale(sxy2);
                        blingButton.setEnabled(show);
                        if (!show) {
                            blingButton.setVisibility(View.GONE);
                        }
                    }
                    if (show) {
                        // Shows at most one first-run guide, each only until it has been seen once.
                        if (!isGuideShown) {
                            // The filter-setting bubble is tried first. If it was already seen,
                            // the beauty or cykik bubble is tried instead, depending on
                            // isBeautyGuideEnabled. Each preference defaults to true and is
                            // written false once its bubble appears.
                            if (null != getPref() && getPref().getBoolean("filter_setting_guide", true) && !guideShownOnce) {
                                guideShownOnce = true;
                                setTimerTextVisible(true);
                                getPref().edit().putBoolean("filter_setting_guide", false).apply();
                            } else if (isBeautyGuideEnabled) {
                                if (null != getPref() && getPref().getBoolean("beauty_guide", true) && !guideShownOnce) {
                                    guideShownOnce = true;
                                    setSecondHintVisible(true);
                                    getPref().edit().putBoolean("beauty_guide", false).apply();
                                }
                            } else {
                                if (null != getPref() && getPref().getBoolean("cykik_guide", true) && !guideShownOnce) {
                                    guideShownOnce = true;
                                    setFirstHintVisible(true);
                                    getPref().edit().putBoolean("cykik_guide", false).apply();
                                }
                            }
                        }
                    } else {
                        if (isExposureShown) {
                            setFirstHintVisible(false);
                        }
                        if (beautyPanelOpen) {
                            setSecondHintVisible(false);
                        }
                        if (isThirdHintShown) {
                            setTimerTextVisible(false);
                        }
                    }

                }
            });
            valueAnimator.setDuration(300);
            valueAnimator.start();
            // The flag is set after start and cleared only by the end listener. Clicks and back
            // presses stay blocked until the animation finishes.
            isAnimating = true;
        } else {
            new Throwable("view is null");
        }
    }


    /**
     * Applies one frame of animateControlsVisibility. The beauty, add-filter and bling buttons get
     * 1 − alpha, so at the midpoint both groups are at 0.5. The guide bubbles and their tails move
     * with the buttons they point at.
     */
    private void applyControlsAnimationFrame(PropertyValuesHolder ty, PropertyValuesHolder pvsxy, PropertyValuesHolder pvsa, ConstraintSet constraintSet, ValueAnimator valueAnimator) {
        float ts = (float) valueAnimator.getAnimatedValue(ty.getPropertyName());
        float sxy = (float) valueAnimator.getAnimatedValue(pvsxy.getPropertyName());
        float alpha = (float) valueAnimator.getAnimatedValue(pvsa.getPropertyName());
        constraintSet.clone(rootLayout);
        constraintSet.setScaleX(flashButton.getId(), sxy);
        constraintSet.setScaleY(flashButton.getId(), sxy);
        constraintSet.setScaleX(videoShutter.getId(), sxy);
        constraintSet.setScaleY(videoShutter.getId(), sxy);
        constraintSet.setScaleX(albumButton.getId(), sxy);
        constraintSet.setScaleY(albumButton.getId(), sxy);
        constraintSet.setScaleX(stickerButton.getId(), sxy);
        constraintSet.setScaleY(stickerButton.getId(), sxy);
        constraintSet.setScaleX(filterButton.getId(), sxy);
        constraintSet.setScaleY(filterButton.getId(), sxy);
        constraintSet.setScaleX(bottomLeftButton.getId(), sxy);
        constraintSet.setScaleY(bottomLeftButton.getId(), sxy);
        constraintSet.setScaleX(beautyButton.getId(), sxy);
        constraintSet.setScaleY(beautyButton.getId(), sxy);
        constraintSet.setScaleX(addFilterButton.getId(), sxy);
        constraintSet.setScaleY(addFilterButton.getId(), sxy);
        constraintSet.setScaleX(blingButton.getId(), sxy);
        constraintSet.setScaleY(blingButton.getId(), sxy);

        constraintSet.setAlpha(modePager.getId(), alpha);
        constraintSet.setAlpha(focusText.getId(), alpha);
        constraintSet.setAlpha(exposureText.getId(), alpha);
        constraintSet.setAlpha(filterButton.getId(), alpha);
        // While recording, the album button only fades out, never back in.
        if (recordState != RecordState.IDLE) {
            if (alpha <= 0.5f) {
                constraintSet.setAlpha(albumButton.getId(), alpha);
            }
        } else {
            constraintSet.setAlpha(albumButton.getId(), alpha);
        }
        constraintSet.setAlpha(stickerButton.getId(), alpha);
        constraintSet.setAlpha(beautyButton.getId(), 1 - alpha);
        constraintSet.setAlpha(addFilterButton.getId(), 1 - alpha);
        constraintSet.setAlpha(blingButton.getId(), 1 - alpha);

        constraintSet.setTranslationY(flashButton.getId(), ts);
        constraintSet.setTranslationY(videoShutter.getId(), ts);
        constraintSet.setTranslationY(albumButton.getId(), ts);
        constraintSet.setTranslationY(stickerButton.getId(), ts);
        constraintSet.setTranslationY(filterButton.getId(), ts);
        constraintSet.setTranslationY(bottomLeftButton.getId(), ts);
        constraintSet.setTranslationY(beautyButton.getId(), ts);
        constraintSet.setTranslationY(addFilterButton.getId(), ts);
        constraintSet.setTranslationY(blingButton.getId(), ts);

        constraintSet.setTranslationY(cykikGuideText.getId(), ts);
        constraintSet.setTranslationY(beautyGuideText.getId(), ts);
        constraintSet.setTranslationY(filterGuideText.getId(), ts);
        constraintSet.setTranslationY(filterSettingTail.getId(), ts);
        constraintSet.setTranslationY(beautyTail.getId(), ts);
        constraintSet.setTranslationY(cykikTail.getId(), ts);

        constraintSet.applyTo(rootLayout);
    }


    /**
     * Opens or closes the beauty panel with a 300 ms fade, after closing the cykik panel, ratio
     * list, more menu and any guide bubble. The strength bar is hidden while the panel opens; on
     * close it comes back unless isFilterApplied is set.
     */
    private void setBottomBarVisible(boolean show) {
        if (cykikExpanded) {
            setModeBarVisible(false);
        }
        if (isFilterListShown) {
            setFilterListVisible(false);
        }
        if (isModeBarShown) {
            toggleMore(false);
        }
        if (isExposureShown) {
            setFirstHintVisible(false);
        }
        if (isThirdHintShown) {
            setTimerTextVisible(false);
        }
        if (beautyPanelOpen) {
            setSecondHintVisible(false);
        }
        isAnimating = true;
        // The state is recorded before the fade, like the other panel toggles.
        beautyExpanded = show;
        if (show) {
            if (beautyLayout != null) {
                beautyLayout.setVisibility(View.VISIBLE);
                beautyLayout.clearAnimation();
                beautyLayout.setAlpha(0f);
                beautyLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }
                }).start();
                if (brightnessShown) {
                    setSeekBarVisible(false);
                }
            }
        } else {
            if (beautyLayout != null) {
                beautyLayout.clearAnimation();
                beautyLayout.setAlpha(1f);
                beautyLayout.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (beautyLayout != null) {
                            beautyLayout.setVisibility(View.GONE);
                        }
                        isAnimating = false;
                    }
                }).start();
                // setSeekBarVisible(true) itself does nothing unless a filter panel exists.
                if (!isFilterApplied) {
                    setSeekBarVisible(true);
                }
            }
        }
    }


    /**
     * Same pattern as setBottomBarVisible, for the cykik panel. The whole call is ignored while
     * its slider is being dragged, so the panel cannot close under the finger.
     */
    private void setModeBarVisible(boolean show) {
        if (isInputLocked) {
            return;
        }
        if (beautyExpanded) {
            setBottomBarVisible(false);
        }
        if (isModeBarShown) {
            toggleMore(false);
        }
        if (isFilterListShown) {
            setFilterListVisible(false);
        }
        if (isExposureShown) {
            setFirstHintVisible(false);
        }
        if (isThirdHintShown) {
            setTimerTextVisible(false);
        }
        if (beautyPanelOpen) {
            setSecondHintVisible(false);
        }

        isAnimating = true;
        cykikExpanded = show;
        if (show) {
            if (isExposureShown) {
                setFirstHintVisible(false);
            }
            if (isThirdHintShown) {
                setTimerTextVisible(false);
            }
            if (beautyPanelOpen) {
                setSecondHintVisible(false);
            }
            if (cykikLayout != null) {
                cykikLayout.setVisibility(View.VISIBLE);
                cykikLayout.clearAnimation();
                cykikLayout.setAlpha(0f);
                cykikLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }
                }).start();
                if (brightnessShown) {
                    setSeekBarVisible(false);
                }
            }
        } else {
            if (cykikLayout != null) {
                cykikLayout.clearAnimation();
                cykikLayout.setAlpha(1f);
                cykikLayout.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (cykikLayout != null) {
                            cykikLayout.setVisibility(View.GONE);
                        }
                        isAnimating = false;
                    }
                }).start();
                if (!isFilterApplied) {
                    setSeekBarVisible(true);
                }
            }
        }
    }


    /**
     * Fades the strength bar in or out over 300 ms. Showing needs an existing filter panel and a
     * bar that is not already visible. Hiding stops early when the bar is already GONE.
     * brightnessShown changes only when a fade actually starts.
     */
    private void setSeekBarVisible(boolean show) {
        if (show) {
            if (getFilterFragment() == null) {
                return;
            }
            if (seekBar != null) {
                if (seekBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                brightnessShown = show;
                seekBar.setVisibility(View.VISIBLE);
                seekBar.clearAnimation();
                seekBar.setAlpha(0f);
                seekBar.animate().alpha(1f).setDuration(300).setListener(null).start();
            }
        } else {
            if (seekBar.getVisibility() == View.GONE) {
                return;
            }
            if (seekBar != null) {
                brightnessShown = show;
                seekBar.clearAnimation();
                seekBar.setAlpha(1f);
                seekBar.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (seekBar != null) {
                            seekBar.setVisibility(View.GONE);
                        }
                    }
                }).start();
            }
        }
    }


    private void scheduleSlidePanel(final boolean show) {
        // Slides the video popup panel up or down. The flag is set before the posted slide runs,
        // so another toggle during the slide sees the new state.
        isAnimating = true;
        isSlidePanelShown = show;
        if (bottomLayout != null) {
            // Made INVISIBLE first so the panel is measured before the slide starts.
            if (bottomLayout.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.INVISIBLE);
            }
            bottomLayout.post(() -> slideFilterPanel(show));
        }
    }


    /**
     * Slides the panel from its current translation to minus its height when showing, or to 0 when
     * hiding. With a 300 px panel it goes from 0 to −300. Starting from the current value lets a
     * reversal during a slide continue smoothly. When the slide ends, the panel is set GONE if
     * hidden and its two buttons are enabled only if shown.
     */
    private void slideFilterPanel(final boolean show) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            final ConstraintSet set = new ConstraintSet();
            final ValueAnimator animator = ValueAnimator.ofInt((int) bottomLayout.getTranslationY(), show ? -bottomLayout.getHeight() : 0);
            animator.setDuration(300);
            animator.addUpdateListener(animation -> applySlideFrame(set, animation));
            // The interval value is an int, so each frame applies a whole-pixel translation.
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!show) {
                        if (bottomLayout != null) {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                    if (panelToggleA != null) {
                        panelToggleA.setEnabled(show);
                    }
                    if (okButton != null) {
                        okButton.setEnabled(show);
                    }
                    isAnimating = false;
                }
            });
            animator.start();
        }
    }


    private void applySlideFrame(ConstraintSet set, ValueAnimator animation) {
        if (rootLayout != null && bottomLayout != null) {
            final int spf = (int) animation.getAnimatedValue();
            set.clone(rootLayout);
            set.setTranslationY(bottomLayout.getId(), spf);
            set.applyTo(rootLayout);
        }
    }


    /**
     * Fades the cykik guide bubble and its tail over 300 ms, starting from the bubble's current
     * alpha so an interrupted fade continues from where it was. Both are set GONE after a
     * fade-out. Returns early if either view is missing.
     */
    private void setFirstHintVisible(final boolean show) {
        if (cykikGuideText == null || cykikTail == null) {
            return;
        }
        isExposureShown = show;
        if (cykikGuideText.getVisibility() == View.GONE) {
            cykikGuideText.setVisibility(View.INVISIBLE);
        }
        if (cykikTail.getVisibility() == View.GONE) {
            cykikTail.setVisibility(View.INVISIBLE);
        }
        cykikGuideText.post(new Runnable() {
            @Override
            public void run() {
                cykikGuideText.setVisibility(View.VISIBLE);
                cykikTail.setVisibility(View.VISIBLE);
                final ConstraintSet constraintSet = new ConstraintSet();
                final ValueAnimator animator = ValueAnimator.ofFloat(cykikGuideText.getAlpha(), show ? 1 : 0);
                animator.setDuration(300);
                animator.addUpdateListener(animation -> applyGuideFrame(constraintSet, animation));
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!show) {
                            if (cykikGuideText != null) {
                                cykikGuideText.setVisibility(View.GONE);
                            }
                            if (cykikTail != null) {
                                cykikTail.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                animator.start();
            }

            private void applyGuideFrame(ConstraintSet set, ValueAnimator anim) {
                if (cykikGuideText == null || cykikTail == null) {
                    return;
                }
                final float alpha = (float) anim.getAnimatedValue();
                set.clone(rootLayout);
                set.setAlpha(cykikGuideText.getId(), alpha);
                set.setAlpha(cykikTail.getId(), alpha);
                set.applyTo(rootLayout);
            }
        });
    }


    /**
     * Same fade and GONE handling as setFirstHintVisible, for the beauty guide bubble and its
     * tail. beautyPanelOpen follows the request.
     */
    private void setSecondHintVisible(final boolean show) {
        if (beautyGuideText == null || beautyTail == null) {
            return;
        }
        beautyPanelOpen = show;
        if (beautyGuideText.getVisibility() == View.GONE) {
            beautyGuideText.setVisibility(View.INVISIBLE);
        }
        if (beautyTail.getVisibility() == View.GONE) {
            beautyTail.setVisibility(View.INVISIBLE);
        }
        beautyGuideText.post(new Runnable() {
            @Override
            public void run() {
                beautyGuideText.setVisibility(View.VISIBLE);
                beautyTail.setVisibility(View.VISIBLE);
                final ConstraintSet constraintSet = new ConstraintSet();
                final ValueAnimator animator = ValueAnimator.ofFloat(beautyGuideText.getAlpha(), show ? 1 : 0);
                animator.setDuration(300);
                animator.addUpdateListener(animation -> applyGuideFrame(constraintSet, animation));
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!show) {
                            if (beautyGuideText != null) {
                                beautyGuideText.setVisibility(View.GONE);
                            }
                            if (beautyTail != null) {
                                beautyTail.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                animator.start();
            }

            private void applyGuideFrame(ConstraintSet set, ValueAnimator anim) {
                if (beautyGuideText == null || beautyTail == null) {
                    return;
                }
                final float alpha = (float) anim.getAnimatedValue();
                set.clone(rootLayout);
                set.setAlpha(beautyGuideText.getId(), alpha);
                set.setAlpha(beautyTail.getId(), alpha);
                set.applyTo(rootLayout);
            }
        });
    }


  // ---------- animation helpers ----------

  private void setTimerTextVisible(final boolean visible) {
    // The filter-setting guide bubble, with the same fade from the current alpha and the same
    // GONE-at-end handling as the other two bubbles. isThirdHintShown follows the request.
    if (filterGuideText == null || filterSettingTail == null) return;
    isThirdHintShown = visible;

    if (filterGuideText.getVisibility() == View.GONE) {
      filterGuideText.setVisibility(View.INVISIBLE);
    }
    if (filterSettingTail.getVisibility() == View.GONE) {
      filterSettingTail.setVisibility(View.INVISIBLE);
    }

    filterGuideText.post(new Runnable() {
      @Override public void run() {
        filterGuideText.setVisibility(View.VISIBLE);
        filterSettingTail.setVisibility(View.VISIBLE);

        final androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();
        ValueAnimator a = ValueAnimator.ofFloat(filterGuideText.getAlpha(), visible ? 1f : 0f);
        a.setDuration(300L);
        a.addUpdateListener(update -> {
          if (filterGuideText == null || filterSettingTail == null) return;
          final float v = (float) update.getAnimatedValue();
          cs.clone(rootLayout);
          cs.setAlpha(filterGuideText.getId(), v);
          cs.setAlpha(filterSettingTail.getId(), v);
          cs.applyTo(rootLayout);
        });
        a.addListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (!visible) {
              if (filterGuideText != null) filterGuideText.setVisibility(View.GONE);
              if (filterSettingTail != null) filterSettingTail.setVisibility(View.GONE);
            }
          }
        });
        a.start();
      }
    });
  }


  // --- zoom bar

  private void setZoomVisible(boolean visible) {
    // Shows or hides the vertical exposure bar and dims the brightness button to 0.4 while the bar
    // is hidden. Called from init and from BrightnessEvent.
    isZoomVisible = visible;
    if (visible) {
      if (brightnessButton != null) brightnessButton.setAlpha(1f);
      if (verticalSeekBar != null) verticalSeekBar.setVisibility(View.VISIBLE);
    } else {
      if (brightnessButton != null) brightnessButton.setAlpha(0.4f);
      if (verticalSeekBar != null) verticalSeekBar.setVisibility(View.GONE);
    }
  }


  // --- mode changes

  private void selectVideoMode() {
    // Requests video mode without the restart flag. Called at entry for video capture requests.
    if (callback != null) {
      callback.changeCaptureMode(CaptureMode.VIDEO, false);
    } else {
      new Throwable("callback is null");
    }
  }


  // --- shutter & camera lifecycle helpers

  private void onShutterClick() {
    // Asks the callback to switch camera. Reached from the switch button, from downward swipes and
    // from the guide's change-camera step.
    if (callback != null) {
      callback.switchCamera();
    } else {
      new Throwable("callback is null");
    }
  }


  private void finishPhotoCapture(boolean isLandscape) {
    // Opening the album counts the new items of the current mode as seen: videos in video mode,
    // photos otherwise. The badge is cleared before the gallery opens.
    if (videoMode) {
      frontCount = 0;
    } else {
      backCount = 0;
    }
    setAlbumIcon(false);
    if (callback != null) {
      callback.openGallery(isLandscape);
    } else {
      new Throwable("callback is null");
    }
  }


  public void setRecordingState(boolean saving) {
    // Passes the flag to the callback's openSticker. The sticker button passes false.
    if (callback != null) {
      callback.openSticker(saving);
    }
  }


  private void hideZoomPanel() {
    // Opens the filter panel. This is the same path as the filter button, the start page and the
    // guide's show-filter step.
    openFilter(false);
  }


  // --- filter settings

  private void showFilterSetting() {
    if (isModeBarShown) {
      toggleMore(false);
    }
    if (isExposureShown) {
      setFirstHintVisible(false);
    }
    if (isThirdHintShown) {
      setTimerTextVisible(false);
    }
    if (beautyPanelOpen) {
      setSecondHintVisible(false);
    }
    getChildFragmentManager()
        .beginTransaction()
        .add(R.id.frame_filter_setting,
            FilterSettingFragment.Factory.create(filterController, new FilterSettingFragment.Callback() {
              @Override public void onApplied(boolean hasChange) {
                if (hasChange) {
                  filterController.rebuildVisibleList();
                  EventBus.getInstance().post(new CameraEvents.NotifyNewFilterEvent());
                }
                filterController.notifyCurrentFilter();
              }

              @Override public void onFilterChanged(FilterItem item) {
                filterController.applyFilter(item);
              }
            }), FilterSettingFragment.class.getSimpleName())
        .commitAllowingStateLoss();
  }


  // ======= overlays =======

  private void dismissOverlays() {
    // The photo-shutter path. It does nothing while the cykik slider is held or a collage capture
    // is running. Otherwise it closes every panel, including the filter panel, before asking the
    // callback to shoot.
    if (isInputLocked) return;
    if (isCapturing) return;
    if (beautyExpanded) {
      setBottomBarVisible(false);
    }
    if (brightnessShown) {
      setSeekBarVisible(false);
    }
    if (getFilterFragment() != null) {
      animateControlsVisibility(false);
      getFilterFragment().remove();
    }
    if (cykikExpanded) {
      setModeBarVisible(false);
    }
    if (isModeBarShown) {
      toggleMore(false);
    }
    if (isFilterListShown) {
      setFilterListVisible(false);
    }
    if (callback != null) {
      callback.onShutterClick();
    } else {
      new Throwable("callback is null");
    }
  }


  private void handleShutterClick() {
    // The video-shutter path. It refuses with a toast during a phone call and ignores taps while
    // the shutter is animating. It closes every panel, then starts, pauses or resumes recording
    // according to the shutter's mode.
    TelephonyManager tm =
        (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
      showToast(true, getString(R.string.cant_capture_video_during_call));
      return;
    }
    if (videoShutter != null && videoShutter.isAnimating()) return;
    if (isFilterListShown) {
      setFilterListVisible(false);
    }
    if (isModeBarShown) {
      toggleMore(false);
    }
    if (cykikExpanded) {
      setModeBarVisible(false);
    }
    if (beautyExpanded) {
      setBottomBarVisible(false);
    }
    if (brightnessShown) {
      setSeekBarVisible(false);
    }

    if (getFilterFragment() != null) {
      animateControlsVisibility(false);
      getFilterFragment().remove();
    }

    if (videoShutter != null) {
      // The shutter's mode is the state here. Recording start sets PAUSE, so the next tap pauses;
      // pausing sets RESUME; and stop or finish returns to NORMAL.
      switch (videoShutter.getMode()) {
        case NORMAL:
          if (callback != null) {
            callback.startVideoCapture();
          } else {
            new Throwable("callback is null");
          }
          break;
        case PAUSE:
          if (callback != null) {
            callback.pauseVideo();
          } else {
            new Throwable("callback is null");
          }
          break;
        case RESUME:
          if (callback != null) {
            callback.resumeVideo();
          } else {
            new Throwable("callback is null");
          }
          break;
      }
    }
  }


  private void setFilterListVisible(final boolean visible) {
    // Fades the ratio and collage list with its tail over 250 ms. It closes the more menu first,
    // and toggleMore closes this list, so at most one of the two is open. The list is set GONE at
    // the end only if the field still says hidden.
    isAnimating = true;
    if (isModeBarShown) {
      toggleMore(false);
    }
    if (filterListButton == null
        || filterList == null
        || rootLayout == null
    ) {
      new Throwable("view is null");
      return;
    }

    isFilterListShown = visible;

    if (filterListButton.getVisibility() == View.GONE) {
      filterListButton.setVisibility(View.INVISIBLE);
    }
    if (filterList.getVisibility() == View.GONE) {
      filterList.setVisibility(View.INVISIBLE);
    }

    filterList.post(new Runnable() {
      @Override public void run() {
        filterList.setVisibility(View.VISIBLE);
        filterListButton.setVisibility(View.VISIBLE);

        final androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();
        ValueAnimator a = ValueAnimator.ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
        a.setDuration(250L);
        a.addUpdateListener(update -> {
          final float v = (float) update.getAnimatedValue();
          cs.clone(rootLayout);
          cs.setAlpha(filterList.getId(), v);
          cs.setAlpha(filterListButton.getId(), v);
          cs.applyTo(rootLayout);
        });
        a.addListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (!isFilterListShown && filterList != null) {
              filterList.setVisibility(View.GONE);
              filterListButton.setVisibility(View.GONE);
            }
            isAnimating = false;
          }
        });
        a.start();
      }
    });
  }


  private void setVideoShutterVisible(final boolean visible) {
    // Cross-fades the photo and video shutters: the video shutter goes to v and the photo button
    // to 1 − v. Both are disabled while the fade runs, and the video shutter is reset to NORMAL.
    // At the end, the video shutter follows videoMode and the photo button is enabled only when
    // the video shutter is hidden.
    isAnimating = true;
    if (flashButton == null
        || videoShutter == null
        || rootLayout == null
    ) {
      new Throwable("view is null");
      return;
    }

    if (flashButton.getVisibility() == View.GONE) {
      flashButton.setVisibility(View.INVISIBLE);
    }
    if (videoShutter.getVisibility() == View.GONE) {
      videoShutter.setVisibility(View.INVISIBLE);
    }

    videoShutter.post(new Runnable() {
      @Override public void run() {
        flashButton.setVisibility(View.VISIBLE);
        videoShutter.setVisibility(View.VISIBLE);

        final androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();
        ValueAnimator a = ValueAnimator.ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
        a.setDuration(250L);
        a.addUpdateListener(update -> {
          final float v = (float) update.getAnimatedValue();
          cs.clone(rootLayout);
          cs.setAlpha(videoShutter.getId(), v);
          cs.setAlpha(flashButton.getId(), 1 - v);
          cs.applyTo(rootLayout);
        });
        a.addListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (videoShutter != null) {
              videoShutter.setEnabled(videoMode);
              if (!visible) {
                videoShutter.setVisibility(View.GONE);
              }
            }
            if (flashButton != null) flashButton.setEnabled(!visible);
            isAnimating = false;
          }

          @Override public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (videoShutter != null) {
              videoShutter.setEnabled(false);
              if (videoShutter.getMode() != VideoShutterView.ModeVideoShutter.NORMAL) {
                videoShutter.setMode(VideoShutterView.ModeVideoShutter.NORMAL);
              }
            }
            if (flashButton != null) flashButton.setEnabled(false);
          }
        });
        a.start();
      }
    });
  }


  /**
   * These camera events are handled only between start and stop. They are registered again on
   * every start because onStop clears the set.
   */
  @Override public void onStart() {
    super.onStart();
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.PictureEvent.class, this::handleCaptureResult));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.SavedUriEvent.class, this::handleVideoStopped));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.NotifyCaptureEvent.class, this::onIndicatorEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.VideoStartedEvent.class, this::onRecordStartEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.VideoFinishUpdateEvent.class, this::onRecordStopEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.TimerEvent.class, this::handleEffectChanged));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.ShutterEvent.class, this::handleShutterEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.ChangeResultModeEvent.class, this::onConshotEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.OnboardingDoneEvent.class, this::onGuideEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.FirstLaunchEvent.class, this::onFirstLaunchEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.VignetteSettingEvent.class, this::onEffectAlphaEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.NotifyGridModeEvent.class, this::onGridEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.ShotModeEvent.class, this::onShotModeEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.ZoomEvent.class, this::handleZoomEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.ZoomLimit.class, this::onZoomLimit));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.TouchSettingEvent.class, this::onLabelEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.BrightnessEvent.class, this::onZoomVisibleEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.OnCameraSwitchUiEvent.class, this::onGreetingEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.RegionEvent.class, this::handleCollageEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.SlideEvent.class, this::onCollageEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.ResumeEvent.class, this::onCollageRestoreEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.DeleteImageEvent.class, this::decrementPending));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.ActivityResultEvent.class, this::handleActivityResult));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.OrientationChangedEvent.class, this::setTimerDisplay));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.ProgressEvent.class, this::setCaptureState));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.FlashDelayEvent.class, this::onBrightnessUpEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.FlashFinishEvent.class, this::onBrightnessRestoreEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.ToastEvent.class, this::handleToastEvent));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.CameraSessionEvent.class, this::handleFilterApplied));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.MessageEvent.class, event -> handleMessage(event.getMessage())));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.HardwareKeyEvent.class, event -> handleKeyCode(event.getKeyCode())));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.CaptureModeEvent.class, event -> setCaptureMode(event.getMode(), event.isForce())));
    // Flash changes from the picker pass true, so picking torch may show the front-flash notice.
    // FlashStateEvent passes false and only updates the icon.
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.FlashControlEvent.class, event -> setFlashModeWithTag(event.getMode(), event.isFrontOnly(), true)));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.FlashStateEvent.class, event -> setFlashModeWithTag(event.getMode(), event.isFrontOnly(), false)));
    disposables.add(EventBus.getInstance().subscribe(CameraEvents.DisplayStickerEvent.class, event -> animateUiVisibility(event.isVisible())));
  }


    /**
     * After a capture, when the cached preferences and AppSettings.isLandscape allow it, shows the
     * picture's thumbnail and starts the save ring toward 20. The new photo is then counted, twice
     * when the original is also saved, and the album badge is turned on.
     */
    private void handleCaptureResult(CameraEvents.PictureEvent event) throws Exception {
        if (cached533User == null) {
            cached533User = getPref().getBoolean("is533User", false);
        }
        if (cachedFastFlash == null) {
            cachedFastFlash = getPref().getBoolean("pref_is_fast_flash", false);
        }
        if (cachedFastFlash) {
            if (!cached533User && !AppSettings.isLandscape || !AppSettings.isLandscape) {
                if (event.getImage().mainBitmap != null && !event.getImage().mainBitmap.isRecycled()) {
                    int albumIconSize = (int) CameraLayoutManager.getInstance2(getActivity()).dpToPx(43.0F);
                    // Squashed to a 43dp square regardless of aspect ratio; false turns off bitmap
                    // filtering for the scale. At 3× density this gives 129 × 129 px.
                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(event.getImage().mainBitmap, albumIconSize, albumIconSize, false);
                    roundedImage.setImageBitmap(resizeBitmap);
                }
                // 20 is the ring's first target. handleVideoStopped later moves it to 100, which
                // hides the ring.
                countdownSeconds = 20;
                showProgress(true);
            }
        } else {
            if (!cached533User || !AppSettings.isLandscape) {
                if (event.getImage().mainBitmap != null && !event.getImage().mainBitmap.isRecycled()) {
                    int albumIconSize = (int) CameraLayoutManager.getInstance2(getActivity()).dpToPx(43.0F);
                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(event.getImage().mainBitmap, albumIconSize, albumIconSize, false);
                    roundedImage.setImageBitmap(resizeBitmap);
                }
                countdownSeconds = 20;
                showProgress(true);
            }
        }
        // The extra count for the original matches decrementPending, which subtracts 2 in the same
        // setting.
        if (AppSettings.isSaveOrig) {
            backCount++;
        }
        backCount++;
        setAlbumIcon(true);
    }


    private void handleVideoStopped(CameraEvents.SavedUriEvent event) throws Exception {
        // A saved file ends any collage capture and countdown, so the shutter and other clicks
        // work again. The ring then runs to 100 under the same conditions as in
        // handleCaptureResult.
        isCapturing = false;
        flashAnimationEnabled = false;
        if (cached533User == null) {
            cached533User = getPref().getBoolean("is533User", false);
        }
        if (cachedFastFlash == null) {
            cachedFastFlash = getPref().getBoolean("pref_is_fast_flash", false);
        }
        if (cachedFastFlash) {
            if (!cached533User && !AppSettings.isLandscape || !AppSettings.isLandscape) {
                countdownSeconds = 100;
                animateProgressToTarget();
            }
        } else {
            if (!cached533User || !AppSettings.isLandscape) {
                countdownSeconds = 100;
                animateProgressToTarget();
            }
        }
    }


    private void onIndicatorEvent(CameraEvents.NotifyCaptureEvent event) throws Exception {
        showIndicator();
    }


    private void onRecordStartEvent(CameraEvents.VideoStartedEvent event) throws Exception {
        startRecording();
    }


    private void onRecordStopEvent(CameraEvents.VideoFinishUpdateEvent event) throws Exception {
        stopRecording();
    }


    private void handleEffectChanged(CameraEvents.TimerEvent event) throws Exception {
        setTimer(event.getSeconds());
    }


    private void handleShutterEvent(CameraEvents.ShutterEvent event) throws Exception {
        handleShutterMode(event.getState());
    }


    private void onConshotEvent(CameraEvents.ChangeResultModeEvent event) throws Exception {
        setConshotState(false, event.getValue());
    }


    private void onGuideEvent(CameraEvents.OnboardingDoneEvent event) throws Exception {
        showGuide();
    }


    private void onFirstLaunchEvent(CameraEvents.FirstLaunchEvent event) throws Exception {
        showFirstLaunchGuide();
    }


    private void onEffectAlphaEvent(CameraEvents.VignetteSettingEvent event) throws Exception {
        setEffectButtonEnabled(event.isEnabled());
    }


    private void onGridEvent(CameraEvents.NotifyGridModeEvent event) throws Exception {
        setGridMode(event.getMode());
    }


    private void onShotModeEvent(CameraEvents.ShotModeEvent event) throws Exception {
        showShotMode(event.getMode(), event.getOption());
    }


    /**
     * Applies the camera's current level and maximum to the field and to the display; min is not
     * used.
     */
    private void onZoomChanged(int level, int min, int max) {
        zoomLevel = level;
        if (zoomView != null) {
            zoomView.setMaxZoom(max);
            zoomView.setZoomLevel(level);
        }
    }


    private void handleZoomEvent(CameraEvents.ZoomEvent event) throws Exception {
        onZoomChanged(event.getLevel(), event.getMin(), event.getMax());
    }


    private void onLabelEvent(CameraEvents.TouchSettingEvent event) throws Exception {
        setLabelAlpha(event.isVisible());
    }


    private void onZoomVisibleEvent(CameraEvents.BrightnessEvent event) throws Exception {
        setZoomVisible(event.isVisible());
    }


    private void onGreetingEvent(CameraEvents.OnCameraSwitchUiEvent event) throws Exception {
        showGreeting(event.isVisible());
    }


    private void handleCollageEvent(CameraEvents.RegionEvent event) throws Exception {
        // A restored region turns the beauty-guide choice off, and any other region turns it on.
        isBeautyGuideEnabled = !event.isRestored();
        applyCameraRatio(event.getRatio(), event.getRegion());
    }


    private void onCollageRestoreEvent(CameraEvents.ResumeEvent event) throws Exception {
        restoreCollageState();
    }


    /**
     * Undoes the counting in handleCaptureResult. For example, with originals saved, backCount 2
     * becomes 0 and the badge goes off. The badge follows the counter of the current mode.
     */
    private void decrementPending(CameraEvents.DeleteImageEvent event) throws Exception {
        backCount -= AppSettings.isSaveOrig ? 2 : 1;
        setAlbumIcon(!videoMode ? backCount > 0 : frontCount > 0);
    }


    private void handleActivityResult(CameraEvents.ActivityResultEvent event) throws Exception {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }


    private void setTimerDisplay(CameraEvents.OrientationChangedEvent event) throws Exception {
        rotateViewsTo(event.getDegrees());
    }


    private void setCaptureState(CameraEvents.ProgressEvent event) throws Exception {
        setBeatProgress(event.getProgress());
    }


    private void onBrightnessUpEvent(CameraEvents.FlashDelayEvent event) throws Exception {
        raiseScreenBrightness();
    }


    private void onBrightnessRestoreEvent(CameraEvents.FlashFinishEvent event) throws Exception {
        restoreScreenBrightness();
    }


    private void handleStackEvent(PrepareStackNextEvent event) throws Exception {
        runPendingTask(event.getStack());
    }


    private void handleToastEvent(CameraEvents.ToastEvent event) throws Exception {
        showToast(event.isError(), event.getMessage());
    }


    private void handleFilterApplied(CameraEvents.CameraSessionEvent event) throws Exception {
        // Asks the controller whether the incoming filter is applied. The strength bar is shown
        // only when it is not, and only if a filter panel exists.
        isFilterApplied = filterController.isApplied(event.getItem().getId());
        setSeekBarVisible(!isFilterApplied);
        applyFilterState(event.getItem());
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        if (brightnessSeekbar != null) {
            brightnessSeekbar.setValue(0.0);
            isBlingOn = false;
            setBlingIcon(false);
        }
        super.onPause();
    }


    /**
     * Only the onStart subscriptions end here; the init subscriptions in busDisposables live until
     * onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 取消所有注册
        disposables.clear();
    }


    private void handleShutterMode(int mode) {
        // Only state 4 is handled. It turns on the shutter's touch animation and puts it into
        // PAUSE mode, as when recording starts.
        if (mode == 4) {
            if (videoShutter != null) {
                videoShutter.setTouchAnimation(true);
                videoShutter.setMode(VideoShutterView.ModeVideoShutter.PAUSE);
            }
        }
    }


    private void handleTimerTick(int progress, ArrayList<String> endFixEffects, ArrayList<String> startFilterEffects, boolean isApply) {
        if (progress == 11) {
            boolean isPreviewPicture = AppSettings.isLandscape;
            backCount -= AppSettings.isSaveOrig ? 2 : 1;
            setAlbumIcon(backCount > 0);
            toggleTopButtons(true);
        }
    }


    /**
     * Builds the mode tabs for the pager, whatever the method name says. Each tab gets
     * filterTabListener so tab taps move the pager.
     */
    private List<CameraTabFragment> loadFilterItems() {
        return new ModeTabProvider().createTabs(getActivity(), filterTabListener);
    }


    private void runPendingTask(Stack<Runnable> stack) {
        // Runs only the top task of the stack; an empty stack is ignored.
        if (stack.size() > 0) {
            Runnable r = stack.pop();
            r.run();
        }
    }


    /**
     * 设置CaptureMode值
     */
    private void setCaptureMode(final CaptureMode mode, final boolean shouldRestart) {
        // Closes the strength bar and the filter panel before switching capture mode.
        if (brightnessShown) {
            setSeekBarVisible(false);
        }

        if (getFilterFragment() != null) {
            animateControlsVisibility(false);
            getFilterFragment().remove();
        }

        // Any mode other than VIDEO counts as photo.
        videoMode = mode == CaptureMode.VIDEO;

        if (videoMode) {
            // Video mode drops any collage, shows the video badge count and forces
            // AppSettings.isLandscape false. The conshot button is disabled and dimmed.
            if (cameraConfig != null) {
                setCollageInfo(null);
            }
            setAlbumIcon(frontCount > 0);
            AppSettings.isLandscape = false;

            if (conshotTextView != null) {
                conshotTextView.setButtonEnabled(false);
                // 视频模式，禁用按钮
                conshotTextView.setAlpha(0.4F);
            }
        } else {
            setAlbumIcon(backCount > 0);
            // Photo mode restores isLandscape from "isPreviewPicture2", default true, and the
            // conshot button's alpha mirrors it.
            AppSettings.isLandscape = getPref().getBoolean("isPreviewPicture2", true);
            if (conshotTextView != null) {
                if (AppSettings.isLandscape) {
                    conshotTextView.setAlpha(1.0F);
                } else {
                    conshotTextView.setAlpha(0.4F);
                }
                conshotTextView.setButtonEnabled(true);
            }
        }

        // default Camera (0)
        // video Camera (1)
        modePager.setCurrentItem(videoMode ? 1 : 0);

        // The ratio list wraps its content in video mode, where the adapter excludes collages, and
        // fills the width in photo mode.
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        set.constrainWidth(filterList.getId(), videoMode ? ConstraintSet.WRAP_CONTENT : ConstraintSet.MATCH_CONSTRAINT);
        set.applyTo(rootLayout);
        setVideoShutterVisible(videoMode);
        if (collageHelper != null) {
            collageHelper.setCollageMode(videoMode ? RatioAdapter.CollageMode.excludeCollage : RatioAdapter.CollageMode.includeCollage);
        }

        // With the restart flag the mode hint waits 300 ms; otherwise it shows at once.
        if (shouldRestart) {
            albumDisposable = Completable.timer(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(() -> {
                refreshModeUi();
            });
        } else {
            showShotModeHint();
        }
    }


    /**
     * Both branches show the same hint, which names the current mode.
     */
    private void refreshModeUi() throws Exception {
        if (videoMode) {
            showShotModeHint();
        } else {
            showShotModeHint();
        }
    }


    /**
     * Stores the new ratio and picks the colour scheme: 1:1 uses black icons everywhere, 4:3 white
     * top icons, and full white icons everywhere. It then updates the collage display, the preview
     * height, the icons, the text colours and the zoom display's square mode. Nothing happens for
     * a null ratio.
     */
    private void applyCameraRatio(PictureRatio ratio, RegionInfo info) {
        PictureRatio prevRatio = cameraListener;
        cameraListener = ratio;

        if (cameraListener != null) {
            switch (cameraListener) {
                case PIC_1X1:
                    isWhiteUi = false;
                    isDarkUi = false;

                    break;
                case PIC_4X3:
                    isWhiteUi = true;
                    isDarkUi = false;
                    break;
                case PIC_FULL:
                    isWhiteUi = true;
                    isDarkUi = true;
                    break;
            }

            setCollageInfo(info);
            ConstraintSet set = new ConstraintSet();
            set.clone(rootLayout);

            // The preview height is the screen width times the ratio's height factor. 1:1 keeps
            // the width and also adds horizontalOffset, 4:3 multiplies by 4/3 and full by 16/9.
            double h = AppSettings.screenSize.x;
            double focusMultiple = 1;
            if (cameraListener == PictureRatio.PIC_FULL) {
                focusMultiple = 1.77777777777778;   // 正16:9
            } else if (cameraListener == PictureRatio.PIC_4X3) {
                focusMultiple = 1.33333333333333;
            }
            h *= focusMultiple;

            int preH = (ratio == PictureRatio.PIC_1X1) ? (int) AppSettings.horizontalOffset : 0;
            // Capped at infoBottomMargin. For example, 1080 × 16/9 = 1920 is cut to 1422, while
            // 1080 × 4/3 = 1440 also exceeds 1422 and is cut too.
            int finalH = ((int) h + preH > infoBottomMargin) ? infoBottomMargin : ((int) h + preH);

            set.constrainHeight(previewContainer.getId(), finalH);

            set.applyTo(rootLayout);

            // Image Res Setting
            if (moreButton != null) {
                // More
                moreButton.setImageResource(isWhiteUi ? R.drawable.camera_btn_more_w : R.drawable.camera_btn_more_b);
            }
            // The top-row icons, including more above, follow isWhiteUi. The album, sticker,
            // filter, random, beauty and add-filter icons below follow isDarkUi and are white only
            // for the full ratio.
            if (topLeftButton != null) {
                // Main
                topLeftButton.setImageResource(isWhiteUi ? R.drawable.camera_btn_main_w : R.drawable.camera_btn_main_b);
            }
            if (bottomLeftButton != null) {
                // Switch
                bottomLeftButton.setImageResource(isWhiteUi ? R.drawable.camera_btn_switch_w : R.drawable.camera_btn_switch_b);
            }
            if (albumButton != null) {
                // Album
                if (hasNewAlbumItem) {
                    albumButton.setImageResource(isDarkUi ? R.drawable.camera_btn_album_w_new : R.drawable.camera_btn_album_b_new);
                } else {
                    albumButton.setImageResource(isDarkUi ? R.drawable.camera_btn_album_w : R.drawable.camera_btn_album_b);
                }
            }
            if (stickerButton != null) {
                // Sticker
                stickerButton.setImageResource(isDarkUi ? R.drawable.camera_btn_sticker_w : R.drawable.camera_btn_sticker_b);
            }
            if (filterButton != null) {
                // Filter
                filterButton.setImageResource(isDarkUi ? R.drawable.camera_btn_filter_w : R.drawable.camera_btn_filter_b);
            }
            if (randomButton != null) {
                // Random
                randomButton.setImageResource(isDarkUi ? R.drawable.camera_btn_random_w : R.drawable.camera_btn_random_b);
            }
            if (beautyButton != null) {
                // Beauty
                beautyButton.setImageResource(isDarkUi ? R.drawable.camera_btn_beauty_w : R.drawable.camera_btn_beauty_b);
            }
            if (addFilterButton != null) {
                // AddFilter
                addFilterButton.setImageResource(isDarkUi ? R.drawable.camera_btn_add_filter_w : R.drawable.camera_btn_add_filter_b);
            }
            if (blingButton != null) {
                // Bling
                blingButton.setImageResource(isBlingOn ? R.drawable.camera_btn_bling_on : isDarkUi ? R.drawable.camera_btn_bling_off_w : R.drawable.camera_btn_bling_off_b);
            }
            if (presenter != null) {
                // Reselects the current tab so it is drawn with the new isDarkUi value.
                presenter.setSelection(presenter.getSelectedIndex(), isDarkUi);
            }
            // Others
            if (hintText != null) {
                // The recording clock is white on the full ratio. For the other ratios it is white
                // on screens that are not tall, except for 1:1, where the accent colour is used.
                final int color;
                if (isDarkUi) {
                    color = Color.WHITE;
                } else {
                    if (!AppSettings.isTallScreen && ratio != PictureRatio.PIC_1X1) {
                        color = Color.WHITE;
                    } else {
                        color = AppSettings.accentColor;
                    }
                }
                hintText.setTextColor(color);
            }
            if (focusText != null) {
                final int color;
                if (isDarkUi) {
                    color = Color.WHITE;
                } else {
                    color = AppSettings.accentColor;
                }
                focusText.setTextColor(color);
            }
            if (exposureText != null) {
                final int color;
                if (isDarkUi) {
                    color = Color.WHITE;
                } else {
                    color = AppSettings.accentColor;
                }
                exposureText.setTextColor(color);
            }

            if (zoomView != null) {
                // The zoom display is told whether the preview is square.
                zoomView.setIsSquare(ratio == PictureRatio.PIC_1X1);
            }
            // Reapplies the filter badge state so its icon switches to the new colour.
            setFilterIcon(filterSelected);
        }
    }


    // 取消倒计时动画并显示所选的定时器
    private void setTimer(int value) {
        // Also clears the countdown flag and resets the scale and alpha left behind by a cancelled
        // countdown, then shows the chosen seconds.
        if (getContext() == null) {
            return;
        }
        flashAnimationEnabled = false;
        savedZoomLevel = value;
        isTimerRunning = false;
        if (animatorSet != null) {
            // cancel() also runs the end listener, but the flag is already false, so no pop-out
            // set is started. The listeners are removed before the set is dropped.
            if (animatorSet.isRunning() || animatorSet.isStarted()) {
                animatorSet.cancel();
            }
            animatorSet.removeAllListeners();
            animatorSet = null;
        }

        if (delayedAnimatorSet != null) {
            if (delayedAnimatorSet.isRunning() || delayedAnimatorSet.isStarted()) {
                delayedAnimatorSet.cancel();
            }
            delayedAnimatorSet.removeAllListeners();
            delayedAnimatorSet = null;
        }

        if (rotateTextView != null) {
            rotateTextView.setAlpha(1.0f);
            rotateTextView.setScaleX(1f);
            rotateTextView.setScaleY(1f);
            updateTimerIndicator(value);
        }
    }


    /**
     * 0 hides the number and dims the timer button. 3, 5, 10 and 15 show the number with the
     * matching icon. Any other value leaves the views unchanged.
     */
    private void updateTimerIndicator(int value) {
        if (getContext() == null) {
            return;
        }
        switch (value) {
            case 0:
                rotateTextView.setVisibility(View.INVISIBLE);
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer), null, null);
                    timerButton.setAlpha(0.4F);
                }
                break;
            case 3:
                rotateTextView.setVisibility(View.VISIBLE);
                rotateTextView.setText(String.format("%d", 3));
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer_3s), null, null);
                    timerButton.setAlpha(1.0F);
                }
                break;
            case 5:
                rotateTextView.setVisibility(View.VISIBLE);
                rotateTextView.setText(String.format("%d", 5));
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer_5s), null, null);
                    timerButton.setAlpha(1.0F);
                }
                break;
            case 10:
                rotateTextView.setVisibility(View.VISIBLE);
                rotateTextView.setText(String.format("%d", 10));
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer_10s), null, null);
                    timerButton.setAlpha(1.0F);
                }
                break;
            case 15:
                rotateTextView.setVisibility(View.VISIBLE);
                rotateTextView.setText(String.format("%d", 15));
                if (timerButton != null) {
                    timerButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getContext(), R.drawable.camera_btn_timer_15s), null, null);
                    timerButton.setAlpha(1.0F);
                }
                break;
        }
    }


    /**
     * A positive value shows the remaining seconds. 0 or less hides the text and sets its alpha to
     * 0.
     */
    private void showCountdown(int value) {
        if (value > 0) {
            rotateTextView.setVisibility(View.VISIBLE);
            rotateTextView.setText(String.valueOf(value));
            rotateTextView.setAlpha(1f);
        } else {
            rotateTextView.setVisibility(View.INVISIBLE);
            rotateTextView.setText(String.valueOf(value));
            rotateTextView.setAlpha(0f);
        }
    }


    /**
     * Full alpha when the flag is true, 0.4 otherwise. Called with the stored exposure level and
     * with VignetteSettingEvent.
     */
    private void setEffectButtonEnabled(boolean isFull) {
        if (effectButton != null) {
            if (isFull) {
                effectButton.setAlpha(1.0F);
            } else {
                effectButton.setAlpha(0.4F);
            }
        }
    }


    /**
     * -1 shows the plain grid icon dimmed, 0 the plain icon at full alpha and 1 the circle grid
     * icon. Other values change nothing.
     */
    private void setGridMode(int state) {
        if (getContext() == null) return;
        Context context = getContext();
        switch (state) {
            case -1:
                if (gridButton != null) {
                    gridButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_grid), null, null);
                    gridButton.setAlpha(0.4f);
                }
                break;
            case 0:
                if (gridButton != null) {
                    gridButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_grid), null, null);
                    gridButton.setAlpha(1.0f);
                }
                break;
            case 1:
                if (gridButton != null) {
                    gridButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_grid_circle), null, null);
                    gridButton.setAlpha(1.0f);
                }
                break;
        }
    }


    /**
     * OFF is dimmed; AUTO and TORCH are opaque with their own icons. Only TORCH picked from the
     * picker shows the front-flash notice. Other modes leave the button unchanged.
     */
    private void setFlashMode(FlashMode state, boolean fromPickerSetting) {
        if (getContext() == null) return;
        Context context = getContext();
        if (flashButton2 != null) {
            switch (state) {
                case OFF:
                    flashButton2.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_flash), null, null);
                    flashButton2.setAlpha(0.4f);
                    break;
                case AUTO:
                    flashButton2.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_flash_auto), null, null);
                    flashButton2.setAlpha(1.0f);
                    break;
                case TORCH:
                    if (fromPickerSetting) {
                        showFrontFlashNoti();
                    }
                    flashButton2.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.camera_btn_flash_torch), null, null);
                    flashButton2.setAlpha(1.0f);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Shown only on Android 8.0 (API 26) and later while "front_flash_noti" is true. This method
     * reads that preference but does not write it.
     */
    private void showFrontFlashNoti() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean shown = getPref().getBoolean("front_flash_noti", true);
            if (shown) {
                FrontFlashNotiFragment frontFlashNotiFragment = FrontFlashNotiFragment.newInstance();
                frontFlashNotiFragment.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissFrontFlashNoti(frontFlashNotiFragment, v);
                    }
                });
                getChildFragmentManager().beginTransaction().add(R.id.frame_noti, frontFlashNotiFragment, FrontFlashNotiFragment.class.getSimpleName()).commit();
            }
        }
    }


    /**
     * The OK button of the notice removes it.
     */
    private static void dismissFrontFlashNoti(FrontFlashNotiFragment fragment, View v) {
        fragment.remove();
    }


    /**
     * Found by its class name, the same tag used when it was added. onBackPressed uses it to close
     * the notice first.
     */
    private FrontFlashNotiFragment getFrontFlashNoti() {
        return (FrontFlashNotiFragment) getChildFragmentManager().findFragmentByTag(FrontFlashNotiFragment.class.getSimpleName());
    }


    /**
     * The countdown pop: alpha 0 to 1 and scale 0.8 to 1.1 to 1 over 350 ms. If the countdown is
     * still active at the end, a pop-out follows after 300 ms: alpha 1 to 0 and scale 1 to 1.1,
     * also over 350 ms. The animators are made once because they always target rotateTextView.
     */
    private void startButtonAnimation() {

        // A new set is made on every countdown tick and stored, so setTimer can cancel the latest
        // one.
        animatorSet = new AnimatorSet();

        if (alphaInAnimator == null) {
            alphaInAnimator = ObjectAnimator.ofFloat(rotateTextView, "alpha", 0f, 1f);
        }

        if (alphaOutAnimator == null) {
            alphaOutAnimator = ObjectAnimator.ofFloat(rotateTextView, "alpha", 1f, 0f);
        }

        if (scaleXAnimator == null) {
            scaleXAnimator = ObjectAnimator.ofFloat(rotateTextView, "scaleX", 0.8f, 1.1f, 1f);
        }

        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(rotateTextView, "scaleY", 0.8f, 1.1f, 1f);
        }

        if (flashSlideAnimator == null) {
            flashSlideAnimator = ObjectAnimator.ofFloat(rotateTextView, "scaleX", 1f, 1.1f);
        }

        if (focusAnimator == null) {
            focusAnimator = ObjectAnimator.ofFloat(rotateTextView, "scaleY", 1f, 1.1f);
        }

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (flashAnimationEnabled) {
                    delayedAnimatorSet = new AnimatorSet();
                    delayedAnimatorSet.setDuration(350).playTogether(alphaOutAnimator, flashSlideAnimator, focusAnimator);
                    delayedAnimatorSet.setStartDelay(300);
                    delayedAnimatorSet.start();
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.setDuration(350).playTogether(alphaInAnimator, scaleXAnimator, hideAnimator);
        animatorSet.start();
    }


    /**
     * The button's alpha shows the setting: 1 when on, 0.4 when off. A toast is shown only for
     * changes that arrive by event, not when the stored setting is applied.
     */
    private void setConshotState(boolean isFromExif, boolean isConshotOn) {
        if (isConshotOn) {
            conshotTextView.setAlpha(1.0f);
        } else {
            conshotTextView.setAlpha(0.4f);
        }
        if (!isFromExif) {
            showToast(isConshotOn ? getString(R.string.camera_conshot_off) : getString(R.string.camera_conshot));
        }
    }


    /**
     * Marks the flash button with a tag for front-only flash and clears it otherwise, then updates
     * the icon.
     */
    private void setFlashModeWithTag(FlashMode state, boolean isSelfie, boolean fromPickerSetting) {
        if (isSelfie) {
            if (flashButton2 != null)
                flashButton2.setTag(new Object());
        } else {
            if (flashButton2 != null)
                if (getActivity() != null)
                    flashButton2.setTag(null);
        }
        setFlashMode(state, fromPickerSetting);
    }


    /**
     * Runs for every filter change. It closes the beauty and cykik panels and the guide bubbles,
     * sets the strength bar to the filter's strength and flashes the filter name. On the first
     * filter of a normal launch, it opens the panel of the configured start page.
     */
    public void applyFilterState(FilterItem filterItem) {
        if (beautyExpanded) {
            setBottomBarVisible(false);
        }
        if (cykikExpanded) {
            setModeBarVisible(false);
        }
        if (isExposureShown) {
            setFirstHintVisible(false);
        }
        if (isThirdHintShown) {
            setTimerTextVisible(false);
        }
        if (beautyPanelOpen) {
            setSecondHintVisible(false);
        }
        if (seekBar != null)
            seekBar.setValue(filterItem.getStrength());
        showShotMode(filterItem.getName(), filterItem.getFullName());
        // once the first filter is on, the chosen start page opens its panel, as its button does
        if (!startPageOpened && !captureInProgress && !isGuideShown) {
            // A back-camera filter start page opens the filter panel, and a front beauty start
            // page opens the beauty panel; other start pages open nothing.
            startPageOpened = true;
            if (AppSettings.startPage == AppSettings.CameraPage.FILTER_CAMERA_BACK)
                hideZoomPanel();
            else if (AppSettings.startPage == AppSettings.CameraPage.BEAUTY_CAMERA_FRONT)
                setBottomBarVisible(true);
        }
    }


    /**
     * Full alpha when the flag is true, 0.4 otherwise, whatever the parameter name says.
     */
    private void setLabelAlpha(boolean isSelfie) {
        if (labelTextView != null) {
            if (isSelfie) {
                labelTextView.setAlpha(1f);
            } else {
                labelTextView.setAlpha(0.4f);
            }
        }
    }



    /**
     * Shows the collage on the ratio button, or for no collage the current ratio's icon together
     * with the matching adapter row. The field and region count are updated, and the collage view
     * and mode pager are shown or hidden; for normal launches the pager is visible only without a
     * collage.
     */
    private void setCollageInfo(RegionInfo collage) {
        if (collage != null) {
            int radiusDim = (int) CameraLayoutManager.getInstance2(getActivity()).dpToPx(52.0f);
            collageIconView.setCollague(collage, radiusDim, 0, 0);
        } else {
            collageIconView.setCollague(null, 0, 0, 0);
            if (cameraListener == PictureRatio.PIC_1X1) {
                collageIconView.setImageResource(R.drawable.camera_btn_ratio_1x1);
                if (collageHelper != null) {
                    // Adapter rows for plain ratios are ordered full (0), 4:3 (1), 1:1 (2).
                    collageHelper.select(2);
                }
            } else if (cameraListener == PictureRatio.PIC_4X3) {
                collageIconView.setImageResource(R.drawable.camera_btn_ratio_3x4);
                if (collageHelper != null) {
                    collageHelper.select(1);
                }
            } else if (cameraListener == PictureRatio.PIC_FULL) {
                collageIconView.setImageResource(R.drawable.camera_btn_ratio_full);
                if (collageHelper != null) {
                    collageHelper.select(0);
                }
            }
        }


        // A reference comparison: only a different object, or a change to or from null, counts as
        // a change.
        boolean hasChanged = cameraConfig != collage;

        cameraConfig = collage;
        if (cameraConfig != null) {
            collageCount = cameraConfig.regions.size();
        } else {
            collageCount = 0;
        }
        if (hasChanged) {
            if (modePager != null) {
                if (captureInProgress || isGuideShown  || cameraConfig != null) {
                    modePager.setVisibility(View.GONE);
                } else {
                    modePager.setVisibility(View.VISIBLE);
                }
            }
        }

        CameraLayoutManager layoutManager = CameraLayoutManager.getInstance2(getActivity());
        if (collage == null) {
            collageView.setVisibility(View.GONE);
            if (!captureInProgress && !isGuideShown) {
                if (modePager != null) {
                    modePager.setVisibility(View.VISIBLE);
                }
            }
        } else {
            collageView.setCollague(collage, (int) layoutManager.dpToPx(54.0f));
            collageView.setVisible(true);
            collageView.setVisibility(View.VISIBLE);
            if (!captureInProgress && !isGuideShown) {
                if (modePager != null) {
                    modePager.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Follows a collage capture part by part. A position inside the collage moves the highlight.
     * RESET ends the capture and redraws the collage. Every other phase counts a photo. FIRST
     * hides the top buttons, and LAST shows them again and marks the capture as still saving.
     */
    private void onCollageEvent(CameraEvents.SlideEvent event) {
        if (event.getPosition() < collageCount) {
            if (collageView != null) {
                collageView.setSelPosition(event.getPosition());
                collageView.invalidate();
            }
        }
        if (event.getPhase() == SlidePhase.RESET) {
            isCapturing = false;
            toggleTopButtons(true);
            setCollageInfo(cameraConfig);
        } else {
            if (AppSettings.isSaveOrig) {
                backCount++;
            }
            backCount++;
            setAlbumIcon(true);

            if (event.getPhase() == SlidePhase.LAST) {
                // isCapturing stays true until the saved event or a RESET arrives, so
                // dismissOverlays refuses another shot in the meantime.
                isCapturing = true;
                toggleTopButtons(true);
            } else {
                if (event.getPhase() == SlidePhase.FIRST) {
                    toggleTopButtons(false);
                }
            }
        }
    }



    /**
     * Counts photos and videos added since the last visit, on an I/O thread, and turns on the
     * badge for the current mode on the main thread. It is skipped for capture requests and when
     * storage permissions are missing. Errors are dropped, and no badge appears.
     */
    private void loadAlbumUpdates() {
        if (!captureInProgress && !isGuideShown)
            if (checkPermissionOnly(new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            })) {
                Completable.create(emitter -> queryAlbumCounts(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        Logger.e("get album new data update ui newPhoto : " + backCount + " newVideo : " + frontCount);

                        if (backCount > 0 && !videoMode) {
                            setAlbumIcon(true);
                        } else {
                            if (frontCount > 0 && videoMode) {
                                setAlbumIcon(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

            }
    }


    /**
     * Reads the last-seen dates, in seconds, from preferences. A missing date falls back to
     * defDate2, which is created as the current time on first use, so on a fresh install nothing
     * counts as new. The counts are then queried from MediaStore since those dates.
     */
    private void queryAlbumCounts(CompletableEmitter emitter) throws Exception {
        if (getPref() != null) {
            Logger.e("get album new data start " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
            long defLastDate = -1;
            long lastImageDate = getPref().getLong("lastImageDate2", -1);
            long lastVideoDate = getPref().getLong("lastVideoDate2", -1);
            if (lastImageDate == -1) {
                defLastDate = getPref().getLong("defDate2", -1);
                if (defLastDate == -1) {
                    defLastDate = System.currentTimeMillis() / 1000;
                    getPref().edit().putLong("defDate2", defLastDate).apply();
                }
                lastImageDate = defLastDate;
            }
            if (lastVideoDate == -1) {
                defLastDate = getPref().getLong("defDate2", -1);
                if (defLastDate == -1) {
                    defLastDate = System.currentTimeMillis() / 1000;
                    getPref().edit().putLong("defDate2", defLastDate).apply();
                }
                lastVideoDate = defLastDate;
            }
            final int images = GalleryLoader.countItemsSince(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastImageDate);
            final int videos = GalleryLoader.countItemsSince(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastVideoDate);
            // The counters are also changed on the main thread, so they are written there.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                backCount = images;
                frontCount = videos;
                emitter.onComplete();
            });
            return;
        }
        // Without preferences the Completable finishes with the counters unchanged.
        emitter.onComplete();
    }


    /**
     * Sets "Hello, " or "Bye, " and fades the favourite layout over one second. The keyframes
     * current, 1, 1, 1, 0 are evenly spaced, so the fade-out takes only the last 250 ms. The
     * layout is set GONE at the end.
     */
    private void showGreeting(boolean isSelfieMode) {
        if (filterFavorLayout == null) return;

        if (isSelfieMode) {
            if (filterFavorText != null) filterFavorText.setText("Hello, ");
        } else {
            if (filterFavorText != null) filterFavorText.setText("Bye, ");
        }

        // A blink running on the filter label is stopped first.
        if (bottomPanel != null && bottomPanel.getAnimation() != null) {
            bottomPanel.clearAnimation();
        }

        if (flashAnimator == null) {
            filterFavorLayout.setVisibility(View.VISIBLE);

            flashAnimator = ObjectAnimator.ofFloat(filterFavorLayout, View.ALPHA, filterFavorLayout.getAlpha(), 1f,
                    1f, 1f, 0.0f);

            flashAnimator.setDuration(1000);

            flashAnimator.addListener(new AnimatorListenerAdapter()

            {
                @Override
                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);
                    if (filterFavorLayout != null)
                        filterFavorLayout.setVisibility(View.GONE);

                }
            });

            flashAnimator.start();
        } else {

            filterFavorLayout.setVisibility(View.VISIBLE);
            flashAnimator.start();

        }
    }


    /**
     * Writes the label and, when non-empty, the sub-label in parentheses: "Soft" with "Soft Pink"
     * shows "(Soft Pink)". The panel then fades through the same one-second keyframes as
     * showGreeting, and a running fade is cancelled and restarted.
     */
    private void showShotMode(String shotMode, String camFreemodeState) {
        // Label shows the shot mode
        filterLabelText.setText(shotMode);
        
        // Sub label shows camFreemodeState in parentheses if available
        if (camFreemodeState != null && !camFreemodeState.isEmpty()) {
            String subText = "(" + camFreemodeState + ")";
            filterLabelSubText.setText(subText);
            filterLabelSubText.setVisibility(View.VISIBLE);
        } else {
            filterLabelSubText.setVisibility(View.GONE);
        }

        // The start keyframe is fixed to the alpha the panel had at this first call.
        if (hintAnimator == null) {
            hintAnimator = ObjectAnimator.ofFloat(bottomPanel, View.ALPHA, bottomPanel.getAlpha(), 1f,
                    1f, 1f, 0.0f);

            hintAnimator.setDuration(1000);
            hintAnimator.addListener(new AnimatorListenerAdapter()

            {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (bottomPanel != null)
                        bottomPanel.setVisibility(View.GONE);

                }
            });
        } else {
            if (hintAnimator.isRunning()) {
                hintAnimator.cancel();
            }
        }

        bottomPanel.setVisibility(View.VISIBLE);
        hintAnimator.start();
    }


    /**
     * Shows "Photo" or "Video" on the label and blinks it with blinkAnimation. hintShown is set
     * before the old run is cancelled, so that run's end does not hide the panel the new run is
     * using.
     */
    private void showShotModeHint() {
        if (bottomPanel == null) return;

        // Show "Photo" or "Video" mode
        if (filterLabelText != null)
            filterLabelText.setText(videoMode ? R.string.camera_shot_mode_video : R.string.camera_shot_mode_photo);
        if (filterLabelSubText != null)
            filterLabelSubText.setVisibility(View.GONE);
        
        bottomPanel.setAlpha(1f);
        bottomPanel.setVisibility(View.VISIBLE);
        hintShown = true;

        blinkAnimation.cancel();
        bottomPanel.clearAnimation();

        bottomPanel.startAnimation(blinkAnimation);
    }


    /**
     * Stores the flag and picks the plain or "new" album icon in the current colour scheme.
     */
    private void setAlbumIcon(boolean newItem) {
        hasNewAlbumItem = newItem;
        if (albumButton != null) {
            if (hasNewAlbumItem) {
                albumButton.setImageResource(isDarkUi ? R.drawable.camera_btn_album_w_new : R.drawable.camera_btn_album_b_new);
            } else {
                albumButton.setImageResource(isDarkUi ? R.drawable.camera_btn_album_w : R.drawable.camera_btn_album_b);
            }
        }
    }


    /**
     * When off, the icon is black for 1:1 and 4:3 and white for full, the same choice that
     * applyCameraRatio makes from isDarkUi.
     */
    private void setBlingIcon(boolean kiss) {
        if (blingButton == null) return;
        if (kiss) {
            blingButton.setImageResource(R.drawable.camera_btn_bling_on);
        } else {
            switch (cameraListener) {
                case PIC_1X1:
                case PIC_4X3:
                    blingButton.setImageResource(R.drawable.camera_btn_bling_off_b);
                    break;
                case PIC_FULL:
                    blingButton.setImageResource(R.drawable.camera_btn_bling_off_w);
                    break;
            }
        }
    }



    /**
     * A maximum of 0 leaves zoom disabled and the current level untouched. Otherwise zoom is
     * enabled, the level resets to 0 and the display takes the new maximum and the display width.
     */
    private void onZoomLimit(CameraEvents.ZoomLimit event) {
        maxZoomLevel = event.getMaxZoom();
        if (maxZoomLevel != 0) {
            zoomEnabled = true;
            zoomScale = 1.0f;
            zoomLevel = 0;
            if (zoomView != null) {
                zoomView.setMaxZoom(maxZoomLevel);
                zoomView.setMaxRectSize(AppSettings.displaySize.x);
                zoomView.setZoomLevel(zoomLevel);
            }
        }
    }



    /**
     * Stores the badge state and picks the plain or "new" filter icon in the current colour
     * scheme.
     */
    private void setFilterIcon(boolean showNew) {
        filterSelected = showNew;
        if (filterButton != null) {
            if (filterSelected) {
                filterButton.setImageResource(isDarkUi ? R.drawable.camera_btn_filter_w_new : R.drawable.camera_btn_filter_b_new);
            } else {
                filterButton.setImageResource(isDarkUi ? R.drawable.camera_btn_filter_w : R.drawable.camera_btn_filter_b);
            }
        }
    }



    /**
     * Opens the filter panel once; a second call while it exists does nothing. It logs the click,
     * switches the bottom row to panel mode, and adds the fragment under the tag getFilterFragment
     * looks for. The panel gets true for its last argument on the full ratio. The fullScreen
     * parameter is not read.
     */
    private void openFilter(boolean fullScreen) {
        if (getFilterFragment() != null) {
            return;
        }
        try {
            AnalyticsTracker.getInstance(getContext()).logTypedEvent("filter_click", AnalyticsTracker.EventType.ACTION, "click_source", "camera");
        } catch (Exception ignored) {
        }

        animateControlsVisibility(true);

        getChildFragmentManager().beginTransaction().add(R.id.frame_filter, FilterFragment.Factory.newInstance(filterController, new FilterFragment.FilterCallback() {
            @Override
            public void onClose() {
                // When the panel closes itself, a retry toast is shown and the normal bottom row
                // comes back.
                showToast(true, getString(R.string.problem_retry));

                if (getFilterFragment() != null) {
                    animateControlsVisibility(false);
                    getFilterFragment().remove();
                }
            }

            @Override
            public void onAddClick() {
                showToast(getString(R.string.filter_favor_explain_way));
            }

            @Override
            public void onEditClick() {

            }

        }, cameraListener == PictureRatio.PIC_FULL ? true :
                false), "FilterFragment").commitAllowingStateLoss();
        setSeekBarVisible(true);
    }


    /**
     * Looks the panel up by the tag used in openFilter. A failed lookup or cast gives null, which
     * callers read as "no panel".
     */
    private FilterFragment getFilterFragment() {
        try {
            return (FilterFragment) getChildFragmentManager().findFragmentByTag("FilterFragment");
        } catch (Exception e) {
            return null;
        }
    }


    private FilterSettingFragment getFilterSettingFragment() {
        FilterSettingFragment fragment = null;
        try {
            fragment = (FilterSettingFragment) getChildFragmentManager().findFragmentByTag(FilterSettingFragment.class.getSimpleName());
            return fragment;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Saves the window's current brightness, applies defaultBrightness and shows the full-screen
     * flash view. restoreScreenBrightness undoes both.
     */
    private void raiseScreenBrightness() {
        try {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            originalBrightness = layoutParams.screenBrightness;

            layoutParams.screenBrightness = defaultBrightness;
            getActivity().getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        brightnessOverlay.setVisibility(View.VISIBLE);
    }


    /**
     * Restores the brightness saved by raiseScreenBrightness and hides the flash view. If raise
     * never ran, the saved value is still the field's default of 0.
     */
    private void restoreScreenBrightness() {
        try {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();

            layoutParams.screenBrightness = originalBrightness;
            getActivity().getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        brightnessOverlay.setVisibility(View.GONE);
    }


    /**
     * Fades the flash frame in over 150 ms. When the fade ends it is faded straight back out if a
     * collage is active and AppSettings.maxPreviewSize is below its region count, or if
     * AppSettings.isFlashOn is set.
     */
    private void showIndicator() {

        FadeInAnimator fadeInAnimator = new FadeInAnimator();
        fadeInAnimator.setTargetAlpha(1.0f);
        YoYo.with(fadeInAnimator)
                .duration(150L).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (fadeImage != null) {
                            fadeImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (cameraConfig != null && (AppSettings.maxPreviewSize < collageCount) || AppSettings.isFlashOn) {
                            hideIndicator();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(fadeImage);
    }


    /**
     * Fades the flash frame out over 150 ms and sets it INVISIBLE. It returns early if the frame
     * is not visible.
     */
    private void hideIndicator() {
        if(fadeImage.getVisibility() != View.VISIBLE){
            return;
        }
        YoYo.with(Techniques.FadeOut).duration(150).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (fadeImage != null) {
                    fadeImage.clearAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (fadeImage != null) {
                    fadeImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).playOn(fadeImage);
    }


    /**
     * Fades most controls out (hidden true) or in over 250 ms. hide() is called after a fade-out,
     * and show() before a fade-in starts.
     */
    private void animateUiVisibility(boolean hidden) {
        if (rootLayout != null) {
            final ConstraintSet constraintSet = new ConstraintSet();
            ValueAnimator alphaAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("alpha_pvh", hidden ? 1f : 0f, hidden ? 0f : 1f));
            alphaAnimator.setDuration(250);
            alphaAnimator.addUpdateListener(animation -> updateIdleConstraints(constraintSet, animation));
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (hidden) {
                        hide();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (!hidden) {
                        show();
                    }
                }
            });
            alphaAnimator.start();
        } else {
            new Throwable("view is null");
        }
    }


    /**
     * While idle, the whole top row, the album button and the pager fade. While recording, only
     * the album button changes, and only for values below 0.4. The shutter that fades is the one
     * for the current mode.
     */
    private void updateIdleConstraints(ConstraintSet constraintSet, ValueAnimator animator) {
        float animatedValue = (float) animator.getAnimatedValue();
        constraintSet.clone(rootLayout);
        if (recordState == RecordState.IDLE) {
            constraintSet.setAlpha(moreButton.getId(), animatedValue);
            constraintSet.setAlpha(topLeftButton.getId(), animatedValue);
            constraintSet.setAlpha(bottomLeftButton.getId(), animatedValue);
            constraintSet.setAlpha(collageIconView.getId(), animatedValue);
            constraintSet.setAlpha(albumButton.getId(), animatedValue);
            constraintSet.setAlpha(modePager.getId(), animatedValue);
        } else if (animatedValue < 0.4f) {
            constraintSet.setAlpha(albumButton.getId(), animatedValue);
        }

        if (videoMode) {
            constraintSet.setAlpha(videoShutter.getId(), animatedValue);
        } else {
            constraintSet.setAlpha(flashButton.getId(), animatedValue);
        }
        constraintSet.setAlpha(stickerButton.getId(), animatedValue);
        constraintSet.setAlpha(filterButton.getId(), animatedValue);
        constraintSet.setAlpha(bottomLeftButton.getId(), animatedValue);

        constraintSet.applyTo(rootLayout);
    }


    /**
     * Enters recording. It hides the top buttons, closes every panel, returns the zoom display to
     * mode 11 and resets the focus marker. The clock restarts at 00:00:00 with one-second ticks,
     * and the shutter's next tap will pause. The normal controls then swap for the recording
     * controls.
     */
    private void startRecording() {
        recordState = RecordState.RECORDING;

        toggleTopButtons(false);
        if (isModeBarShown) {
            toggleMore(false);
        }
        if (isFilterListShown) {
            setFilterListVisible(false);
        }

        if (cykikExpanded) {
            setModeBarVisible(false);
        }
        if (beautyExpanded) {
            setBottomBarVisible(false);
        }
        if (brightnessShown) {
            setSeekBarVisible(false);
        }

        if (getFilterFragment() != null) {
            animateControlsVisibility(false);
            getFilterFragment().remove();
        }

        if (zoomView != null && zoomView.getZoomMode() == 10) {
            zoomView.setZoomMode(11);
            zoomView.invalidate();
        }
        if (focusCircleView != null) {
            focusCircleView.setFocusState(300);
        }

        if (hintText != null) {

            hintText.setText("00:00:00");
            recordStartTime = System.currentTimeMillis();
            recordElapsed = 0L;
            if (date == null) {
                date = new Date();
            }
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("hh:mm:ss");
            }
            // Each tick recomputes the time from the wall clock, so a late or skipped tick does
            // not make the clock drift.
            timerDisposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(this::updateRecordTime);
        }
        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.PAUSE);
        }
        animateHomePager(true);

    }


    /**
     * Resumes after a pause. A new segment starts and recordElapsed is kept, so the clock
     * continues from the paused time. The shutter's next tap pauses again.
     */
    void startRecordTimer() {
        recordState = RecordState.RECORDING;
        recordStartTime = System.currentTimeMillis();
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::updateRecordTime);
        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.PAUSE);
        }
        animateSettingPanel(false);

    }


    /**
     * Adds the finished segment to recordElapsed and stops the ticks. For example, 12 s recorded,
     * a pause, then 5 s more shows 00:00:17. The shutter's next tap resumes, and the paused-state
     * buttons fade in.
     */
    void pauseRecording() {
        recordState = RecordState.PAUSED;
        recordElapsed += (System.currentTimeMillis() - recordStartTime);

        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.RESUME);
        }
        animateSettingPanel(true);
    }


    private void runHideAnimation() {

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, 0f);

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                clearListeners(animation);
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clearListeners(animation);
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            private void clearListeners(Animator animation) {
                animation.removeAllListeners();
            }
        });
        alphaAnimator.setDuration(250);
        alphaAnimator.start();
    }


    /**
     * Back to idle: the ticks stop, the shutter returns to NORMAL and the normal controls come
     * back. If a timer is set, its number is redrawn.
     */
    private void stopRecording() {
        recordState = RecordState.IDLE;

        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.NORMAL);
        }
        animateHomePager(false);
        if (savedZoomLevel > 0) {
            setTimer(AppSettings.currentStep);
        }
    }


    /**
     * Like stopRecording, but it also switches off the shutter's touch animation and shows a saved
     * or error toast. The top buttons are shown again too. A toast failure is caught, so the
     * remaining steps still run.
     */
    private void finishRecording(boolean withError) {
        recordState = RecordState.IDLE;
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        if(AppSettings.isFlashOn){
            runHideAnimation();
        }

        if (videoShutter != null) {
            videoShutter.setTouchAnimation(false);
        }
        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.ModeVideoShutter.NORMAL);
        }
        try {
            if (withError) {
                showToast(true, getString(R.string.error_camera_save));
            } else {
                showToast(getString(R.string.video_saved));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        animateHomePager(false);
        if (savedZoomLevel > 0) {
            setTimer(AppSettings.currentStep);
        }
        toggleTopButtons(true);
    }


    /**
     * Volume and camera keys act as the shutter of the current mode, or as back while the guide
     * exists. Zoom keys step the zoom by 2 within 0 to maxZoomLevel. The display returns to mode
     * 11 two seconds after the last key press.
     */
    private void handleKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                if (getGuideFragment() != null) {
                    onBackPressed();
                    return;
                }
                if (videoMode) {
                    handleShutterClick();
                } else {
                    dismissOverlays();
                }
                break;
            case KeyEvent.KEYCODE_ZOOM_IN:
                if (zoomEnabled) {
                    zoomScale = Math.min(zoomLevel + 2, maxZoomLevel);
                    try {
                        if (zoomLevel < zoomScale) {
                            zoomLevel = (int) zoomScale;
                            zoomView.setZoomMode(10);
                            zoomView.setZoomLevel(zoomLevel);
                            zoomView.invalidate();
                            if (callback != null) {
                                callback.onZoom(zoomLevel);
                            }

                            if (cameraDisposable != null && !cameraDisposable.isDisposed()) {
                                cameraDisposable.dispose();
                            }
                            cameraDisposable = Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                    .subscribe(this::onZoomInTimeout);
                        }
                    } catch (Exception e) {

                    }
                }
                break;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                if (zoomEnabled) {
                    zoomScale = Math.max(zoomLevel - 2, 0);
                    try {
                        if (zoomLevel > zoomScale) {
                            zoomLevel = (int) zoomScale;
                            zoomView.setZoomMode(10);
                            zoomView.setZoomLevel(zoomLevel);
                            zoomView.invalidate();

                            if (callback != null) {
                                callback.onZoom(zoomLevel);
                            }
                            if (cameraDisposable != null && !cameraDisposable.isDisposed()) {
                                cameraDisposable.dispose();
                            }
                            cameraDisposable = Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                    .subscribe(this::onZoomOutTimeout);
                        }
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }


    /**
     * Ends the zoom display state set by a zoom-in key. It runs on the main thread when the
     * 2-second timer fires.
     */
    private void onZoomInTimeout() throws Exception {
        zoomView.setZoomMode(11);
        zoomView.invalidate();
    }


    private void onZoomOutTimeout() throws Exception {
        zoomView.setZoomMode(11);
        zoomView.invalidate();
    }


    /**
     * A tap first closes one layer: guide, more menu, ratio list, beauty or cykik panel, then the
     * filter panel. Hiding the strength bar does not use up the tap. Only when nothing else was
     * open does it place the focus marker and send the tap point to the callback.
     */
    protected boolean onFocusTouch(MotionEvent event) {
        if (isGuideVisible()) {

            if (getGuideFragment().dismiss()) {
                guidePending = false;
            }
            return true;
        }
        if (isModeBarShown) {
            toggleMore(false);
            return true;
        }
        if (isFilterListShown) {
            setFilterListVisible(false);
            return true;
        }
        if (beautyExpanded) {
            setBottomBarVisible(false);
            return true;
        }
        if (cykikExpanded) {
            setModeBarVisible(false);
            return true;
        }
        if (brightnessShown) {
            setSeekBarVisible(false);
        }

        if (getFilterFragment() != null) {
            animateControlsVisibility(false);
            getFilterFragment().remove();
            return true;
        }

        if (callback != null) {
            focusCircleView.setFocusState(301, (int) event.getX(), (int) event.getY());
            callback.onPreviewTouch((int) event.getX(), (int) event.getY());
        }

        return true;
    }


    /**
     * Total time is the earlier segments plus the running one. For example, 3 725 000 ms gives
     * 3725 s, shown as 01:02:05.
     */
    private void updateRecordTime(long aLong) {


        if (hintText != null && date != null) {
            long diff = System.currentTimeMillis() - recordStartTime;
            long totalSeconds = (recordElapsed + diff) / 1000;
            String dstStr = String.format("%02d:%02d:%02d", totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60);

            hintText.setText(dstStr);
        }

    }


    /**
     * After returning to the camera, the collage highlight goes back to its first region and a set
     * timer's number is shown again. The callback is then told to restore.
     */
    private void restoreCollageState() {
        if (cameraConfig != null && collageView != null) {
            collageView.setSelPosition(0);
            collageView.setVisible(true);
        }
        if (savedZoomLevel > 0) {
            showCountdown(savedZoomLevel);
        }

        if (callback != null) {
            callback.restoreFromLanding();
        }
    }


    /**
     * Makes the ring and thumbnail INVISIBLE first so they are laid out before the posted scale
     * animation runs.
     */
    private void showProgress(boolean visible) {
        if (progressDisabled) return;
        if (arcProgress != null) {

            if (arcProgress.getVisibility() == View.GONE) {
                arcProgress.setVisibility(View.INVISIBLE);
                roundedImage.setVisibility(View.INVISIBLE);
            }

            arcProgress.post(() -> animateProgress(visible));
        }
    }


    /**
     * Scales the ring and thumbnail from 0 to 1, or back to 0, over 150 ms. After showing, the
     * progress is advanced to countdownSeconds. After hiding, both are set GONE and the progress
     * resets to 0 for the next capture.
     */
    private void animateProgress(boolean show) {
        final ConstraintSet constraintSet = new ConstraintSet();
        arcProgress.setVisibility(View.VISIBLE);
        roundedImage.setVisibility(View.VISIBLE);
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
        alphaAnimator.addUpdateListener(animation -> updateProgressConstraints(constraintSet, animation));
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (show) {
                    animateProgressToTarget();
                } else {
                    if (arcProgress != null){
                        arcProgress.setVisibility(View.GONE);
                        arcProgress.setProgress(0);
                    }
                    if (roundedImage != null) {
                        roundedImage.setVisibility(View.GONE);
                    }
                }
            }

        });
        alphaAnimator.setDuration(150);
        alphaAnimator.start();

    }


    private void updateProgressConstraints(ConstraintSet constraintSet, ValueAnimator animator) {
        float animatedValue = (float) animator.getAnimatedValue();
        constraintSet.clone(rootLayout);
        constraintSet.setScaleX(arcProgress.getId(), animatedValue);
        constraintSet.setScaleY(arcProgress.getId(), animatedValue);
        constraintSet.setScaleX(roundedImage.getId(), animatedValue);
        constraintSet.setScaleY(roundedImage.getId(), animatedValue);
        constraintSet.applyTo(rootLayout);
    }


    /**
     * Moves the ring from its current progress to countdownSeconds in 200 ms. A running earlier
     * move loses its listeners, so it cannot redraw or hide the ring. Reaching 100 hides the ring.
     */
    private void animateProgressToTarget() {
        if (progressDisabled) return;
        if (arcProgress != null) {

            if (zoomAnimator != null && zoomAnimator.isRunning()) {
                zoomAnimator.removeAllUpdateListeners();
                zoomAnimator.removeAllListeners();
            }

            zoomAnimator = ValueAnimator.ofInt(arcProgress.getProgress(), countdownSeconds);
            zoomAnimator.addUpdateListener(animation -> updateProgressValue(animation));


            zoomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (countdownSeconds == 100) {
                        showProgress(false);
                    }
                }
            });

            zoomAnimator.setDuration(200);
            zoomAnimator.start();
        }
    }


    private void updateProgressValue(ValueAnimator animator) {
        if (arcProgress != null) {
            int animatedValue = (int) animator.getAnimatedValue();
            arcProgress.setProgress(animatedValue);
        }

    }


    /**
     * Only messages with what 112 are handled. An arg1 of 0 ends the countdown and hides its
     * number. Any other value shows arg1 as the seconds left and plays the pop.
     */
    private void handleMessage(Message msg) {
        if (msg.what == 112) {
            if (msg.arg1 == 0) {
                flashAnimationEnabled = false;
                rotateTextView.setVisibility(View.INVISIBLE);
            } else {
                flashAnimationEnabled = true;
                showCountdown(msg.arg1);
                startButtonAnimation();
            }
        }
    }


    /**
     * Marks the guide as seen and adds FragmentGuide over the preview, offset by the preview
     * position plus the top padding. It starts at the step stored in guideState, or at the step
     * chosen by switchFilterGuideFirst.
     */
    private void showGuide() {
        // set showed guide
        guideShownOnce = true;
        getPref().edit().putBoolean("isCameraFirst", true).apply();

        final FragmentGuide fragmentGuide = FragmentGuide.newInstance();
        fragmentGuide.setOffsetY(AppSettings.previewPosition.y + AppSettings.topPadding);

        final FrameLayout layout = root.findViewById(R.id.frame_guide);

        fragmentGuide.setFinishListener(finished -> onGuideDismissed(fragmentGuide, layout, finished));

        if (guideState == null) {
            fragmentGuide.setGuideState(switchFilterGuideFirst ? FragmentGuide.GuideState.CAMERA_SWITCH_FILTER : FragmentGuide.GuideState.CAMERA_SHOW_FILTER);
        } else {
            fragmentGuide.setGuideState(guideState);
        }
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().add(R.id.frame_guide, fragmentGuide, FragmentGuide.TAG).commitAllowingStateLoss();

            // guidePending is set only when the container exists and the guide was actually added.
            guidePending = true;
        }
    }


    /**
     * Handles the end of a guide step. The switch-filter step makes later guides start at
     * show-filter and leaves the container visible. The show-filter and change-camera steps hide
     * the container. When action is true, the step's follow-up runs through handleGuideAction.
     */
    private void onGuideDismissed(FragmentGuide fragmentGuide, FrameLayout layout, boolean action) {
        if (fragmentGuide != null) {

            if (fragmentGuide.getGuideState() == FragmentGuide.GuideState.CAMERA_SWITCH_FILTER) {
                switchFilterGuideFirst = false;
                fragmentGuide.setSucceeded(false);
                if (action) {

                    handleGuideAction(FragmentGuide.GuideState.CAMERA_SWITCH_FILTER);
                }
            } else if (fragmentGuide.getGuideState() == FragmentGuide.GuideState.CAMERA_SHOW_FILTER) {
                fragmentGuide.setSucceeded(false);
                layout.setVisibility(View.GONE);
                if (action) {
                    handleGuideAction(FragmentGuide.GuideState.CAMERA_SHOW_FILTER);
                } else {
                    handleGuideAction(FragmentGuide.GuideState.NONE);
                }

            } else if (fragmentGuide.getGuideState() == FragmentGuide.GuideState.CAMERA_CHANGE_CAMERA) {
                fragmentGuide.setSucceeded(false);
                layout.setVisibility(View.GONE);
                if (action) {

                    handleGuideAction(FragmentGuide.GuideState.CAMERA_CHANGE_CAMERA);
                }
            }
        } else {
            layout.setVisibility(View.GONE);
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * The follow-up for each guide step: move the filter in the swiped direction, open the filter
     * panel, or switch camera. NONE does nothing. Any other step requests the first filter once.
     */
    private void handleGuideAction(FragmentGuide.GuideState guide) {
        switch (guide) {
            case CAMERA_SWITCH_FILTER:
                if (filterController != null) {
                    if (getGuideFragment() != null && getGuideFragment().getGuideState() != null) {
                        // The direction comes from the flag that onFling recorded: FLAG_SECOND
                        // came from a left swipe and means next, FLAG_FIRST means previous.
                        if (getGuideFragment().getGuideState().getValue() == FragmentGuide.GuideState.FLAG_SECOND) {
                            // Moving to next.
                            filterController.moveToNext();
                        } else if (getGuideFragment().getGuideState().getValue() == FragmentGuide.GuideState.FLAG_FIRST) {
                            // Moving to previous.
                            filterController.moveToPrevious();
                        }
                    }
                }
                break;
            case CAMERA_SHOW_FILTER:
                showFilterRequested = true;
                hideZoomPanel();
                break;
            case CAMERA_CHANGE_CAMERA:
                // Switch camera
                if (callback != null) {
                    callback.switchCamera();
                }
                break;
            case NONE:
                break;
            default:
                if (!filterShown) {
                    filterShown = true;
                    if (callback != null) {
                        callback.applyFirstFilter();
                    }
                }
                break;
        }
    }


    /**
     * Rotates the buttons, labels and timer to the new orientation over 250 ms. The views are
     * rotated and not re-laid out, so their positions do not change.
     */
    private void rotateViewsTo(int newOrientation) {
        rotateViews(ROTATE_DURATION, newOrientation, videoShutter, moreButton, topLeftButton,
                collageIconView, bottomLeftButton, flashButton, bottomLeftButton,
                labelTextView, brightnessButton, filterSettingButton, timerButton, flashButton2,
                gridButton, levelLabel, effectButton, levelLabel, albumButton, filterButton,
                rotateTextView, bottomPanel, filterFavorLayout);
    }


    private void rotateViews(int duration, int rotation, View... views) {
        for (View view : views) {
            view.animate().setDuration(duration).rotation(rotation);
        }
    }


    /**
     * A guide that is still entering also counts, so taps and swipes during its enter animation go
     * to the guide.
     */
    private boolean isGuideVisible() {
        return getGuideFragment() != null
                && (getGuideFragment().isVisible() || getGuideFragment().isEntering());
    }


    /**
     * Found by FragmentGuide.TAG, the tag used in showGuide. A lookup error is printed and gives
     * null.
     */
    private FragmentGuide getGuideFragment() {
        try {
            return (FragmentGuide) getChildFragmentManager()
                    .findFragmentByTag(FragmentGuide.TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Resets the focus marker, then shows the change-camera guide once per install; the
     * "isCameraSecond" preference records that it was shown.
     */
    private void showFirstLaunchGuide() {
        if (focusCircleView != null) {
            focusCircleView.setFocusState(300);
        }

        if (getPref() != null && !getPref().getBoolean("isCameraSecond", false)) {
            guideState = FragmentGuide.GuideState.CAMERA_CHANGE_CAMERA;
            showGuide();
            getPref().edit().putBoolean("isCameraSecond", true)
                    .apply();
        }

    }


    private void pauseCamera() {
        if (callback != null) {
            callback.onPrivacyAgreed();
        }
    }


    /**
     * Sets the beauty slider from ProgressEvent and logs the value.
     */
    private void setBeatProgress(int beautyProgress) {
        Logger.e("Alex sbBeat : " + beautyProgress);
        if (beautySeekbar != null) {
            beautySeekbar.setValue(beautyProgress);
        }
    }


    /**
     * Ends the init subscriptions and the clock ticks, and drops the callback so later
     * asynchronous work finds it null and skips its calls.
     */
    @Override
    public void onDestroy() {
        busDisposables.clear();
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        callback = null;
        super.onDestroy();
    }


    /**
     * The layout from which findViews looks up every view.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_camera_ui;
    }
}
