package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.base.ui.NumberSeekbar;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.ui.CollagueIconView;
import com.bridato.makeup.plus.camera.photo.editor.ui.FocusCirclularView;
import com.bridato.makeup.plus.camera.photo.editor.ui.RotateTextView;
import com.bridato.makeup.plus.camera.photo.editor.ui.ZoomView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraUIFragment extends CandyFragment implements View.OnLongClickListener {

    public static String TAG = "CameraUIFragment";

    private static final int ROTATE_DURATION = 250;

    private ConstraintLayout rootLayout;

    private FrameLayout previewContainer;
    private ScaleImageView shutterRecordButton;
    private ScaleImageView moreButton;
    private ScaleImageView topLeftButton;
    private ScaleImageView bottomLeftButton;
    private ScaleImageView albumButton;
    private ScaleImageView cameraSwitchButton;
    private ScaleImageView filterButton;
    private ScaleImageView ivQuick;
    private ScaleImageView ivApp;
    private ScaleImageView flashButton;
    private CollagueIconView collageIconView;

    private ConstraintLayout bottomPanel;
    private ConstraintLayout filterFavorLayout;

    private ZoomView zoomView;

    private ScaleTextView labelTextView;
    private ScaleTextView brightnessButton;
    private ScaleTextView filterButton2;
    private ScaleTextView countdownButton;
    private ScaleTextView flashTextButton;
    private ScaleTextView gridTextButton;
    private ScaleTextView settingTextButton;
    private ScaleTextView effectButton;
    private ScaleTextView levelLabel;

    private NumberSeekbar seekbarBrightness;
    private io.reactivex.disposables.CompositeDisposable busDisposables = new io.reactivex.disposables.CompositeDisposable();

    private SimpleDateFormat dateFormat;
    private Date date;

    private CameraPresenter presenter;
    private AnimatorSet animatorSet;

    private FilterController filterController;


    private RotateTextView tv_timeLabel;
    private Animation blinkAnimation;
    private FocusCirclularView focusCircleView;
    /**
     * RECORDING blocks horizontal and up swipes. Down swipes are not blocked.
     */
    private RecordState recordState = RecordState.IDLE;

    private boolean isModeBarShown = false;

    private boolean isFilterListShown = false;
    private boolean filterShown = false;
    private boolean zoomSupported;


    private FragmentGuide.GuideState guideState;
    private boolean guidePending;
    private boolean showFilterRequested = false;


    private float zoomScale = 1.0f;
    /**
     * Kept within 0 to maxZoomLevel by the clamps in onScale. zoomScale holds the clamped target
     * before it is copied here.
     */
    private int zoomLevel = 0;
    private int maxZoomLevel;
    private io.reactivex.disposables.Disposable albumDisposable;
    private CameraCallback2 callback;
    private RegionInfo cameraConfig;
    private boolean flashAnimationEnabled;

    private enum RecordState {
        RECORDING,
        PAUSED,
        IDLE
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return onFocusTouch(e);
        }

        /**
         * A swipe must move more than this many pixels along its dominant axis. Shorter flings
         * fall through to return false.
         */
        protected int swipeThreshold = 120;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            // The pinch handlers set the zoom view to mode 10 and put it back to 11 only 200 ms
            // after the pinch ends. Any fling in that window is ignored, so a pinch that lifts off
            // quickly cannot also change the filter or fire the shutter.
            if (zoomView != null && zoomView.getZoomMode() == 10) {
                return false;
            }

            try {
                // The larger axis of movement wins, and ties count as vertical. Example: dx =
                // -150, dy = 40 is horizontal, and 150 > 120 makes it a left swipe.
                if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                    // Horizontal swipe
                    if (e1.getX() - e2.getX() > swipeThreshold) {
                        // Swipe to the left
                        if (isGuideVisible()) {
                            if (getGuideFragment() != null && getGuideFragment().getCurrentGuide() != null) {
                                if (getGuideFragment().getCurrentGuide() == FragmentGuide.GuideState.CAMERA_SWITCH_FILTER) {
                                    getGuideFragment().setGuideCompleted(true);
                                }
                                getGuideFragment().getCurrentGuide()
                                        .setValue(FragmentGuide.GuideState.FLAG_SECOND);
                                if (getGuideFragment().isAllGuidesDone()) {
                                    // guidePending is cleared only once every guide is done, not
                                    // after each step.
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
                            filterController.moveToNext();
                        }
                    } else if (e2.getX() - e1.getX() > swipeThreshold) {
                        // Swipe to the right
                        if (isGuideVisible()) {
                            if (getGuideFragment() != null && getGuideFragment().getCurrentGuide() != null) {
                                if (getGuideFragment().getCurrentGuide() == FragmentGuide.GuideState.CAMERA_SWITCH_FILTER) {
                                    getGuideFragment().setGuideCompleted(true);
                                }
                                getGuideFragment().getCurrentGuide()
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
                    if (e1.getY() - e2.getY() > swipeThreshold) {
                        // Up moving
                        if(getFilterFragment() != null){
                            return  false;
                        }
                        if (isGuideVisible()) {
                            if (getGuideFragment() != null && getGuideFragment().getCurrentGuide() != null) {
                                if (getGuideFragment().getCurrentGuide() == FragmentGuide.GuideState.CAMERA_SHOW_FILTER) {
                                    getGuideFragment().setGuideCompleted(true);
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

                        // This flag blocks only the up swipe. The other directions do not check
                        // it.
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
                        // Down swipe asks onBackPressed first and presses the shutter only when
                        // nothing took the back action. This runs before the guide check, so the
                        // shutter can fire even while a guide is visible.
                        if (!onBackPressed()) {
                            onShutterClick();
                        }

                        if (isGuideVisible()) {
                            if (getGuideFragment() != null && getGuideFragment().getCurrentGuide() != null) {
                                if (getGuideFragment().getCurrentGuide() == FragmentGuide.GuideState.CAMERA_CHANGE_CAMERA) {
                                    getGuideFragment().setGuideCompleted(true);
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

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        boolean zoomEnabled = false;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // zoomEnabled is set only in onScaleBegin. When callback is null it keeps its last
            // value, and it starts as false.
            if (!zoomEnabled) {
                return false;
            }
            // Span changes under 4 px are treated as jitter and skipped.
            if (Math.abs(detector.getPreviousSpan() - detector.getCurrentSpan()) < 4) {
                return false;
            }
            // When zoom is unsupported the event is still consumed, but the level does not change.
            if (zoomSupported) {
                if (detector.getScaleFactor() > 1) {
                    // Each scale event moves two levels, clamped to maxZoomLevel. Example: level 5
                    // with max 6 goes to 6, and at 6 nothing changes and setZoom is not called
                    // again.
                    zoomScale = Math.min(zoomLevel + 2, maxZoomLevel);
                    try {
                        if (zoomLevel < zoomScale) {
                            zoomLevel = (int) zoomScale;
                            if (callback != null) {
                                callback.setZoom(zoomLevel);
                            }
                            zoomView.setZoomMode(10);
                            zoomView.setZoomLevel(zoomLevel);
                            zoomView.invalidate();
                        }
                    } catch (Exception e) {
                        return false;
                    }
                } else if (detector.getScaleFactor() < 1) {
                    // Zooming out also steps by two and stops at 0. Example: level 1 goes to 0.
                    zoomScale = Math.max(zoomLevel - 2, 0);
                    try {
                        if (zoomLevel > zoomScale) {
                            zoomLevel = (int) zoomScale;
                            if (callback != null) {
                                callback.setZoom(zoomLevel);
                            }
                            zoomView.setZoomMode(10);
                            zoomView.setZoomLevel(zoomLevel);
                            zoomView.invalidate();
                        }
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    // A scale factor of exactly 1 is not consumed.
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (callback != null) {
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
            // The 200 ms delay keeps mode 10 active briefly after the pinch, which is what lets
            // onFling ignore the trailing movement.
            zoomView.postDelayed(() -> restoreZoomMode(), 200L);
            super.onScaleEnd(detector);
        }

        private void restoreZoomMode() {
            zoomView.setZoomMode(11);
            zoomView.invalidate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Replays the action a guide step asked for. For filter switching it uses the same direction
     * mapping as a real swipe.
     */
    private void handleGuideAction(FragmentGuide.GuideState guide) {
        switch (guide) {
            case CAMERA_SWITCH_FILTER:
                if (filterController != null) {
                    if (getGuideFragment() != null && getGuideFragment().getCurrentGuide() != null) {
                        if (getGuideFragment().getCurrentGuide().getValue() == FragmentGuide.GuideState.FLAG_SECOND) {
                            // Moving to next.
                            filterController.moveToNext();
                        } else if (getGuideFragment().getCurrentGuide().getValue() == FragmentGuide.GuideState.FLAG_FIRST) {
                            // Moving to previous.
                            filterController.moveToPrevious();
                        }
                    }
                }
                break;
            case CAMERA_SHOW_FILTER:
                // This only records the request and hides the zoom panel. The filter itself is not
                // opened here.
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
                // filterShown is set only here, so showFilterContent runs on the first unhandled
                // guide state only.
                if (!filterShown) {
                    filterShown = true;
                    if (callback != null) {
                        callback.showFilterContent();
                    }
                }
                break;
        }
    }

    private void rotateViewsTo(int newOrientation) {
        // Every listed view must already be bound, because rotateViews calls animate() on each one
        // without a null check.
        rotateViews(ROTATE_DURATION, newOrientation, shutterRecordButton, moreButton, topLeftButton,
                collageIconView, bottomLeftButton, ivQuick, flashButton, cameraSwitchButton,
                ivApp, labelTextView, brightnessButton, filterButton2, countdownButton, flashTextButton,
                gridTextButton, settingTextButton, effectButton, levelLabel, albumButton, filterButton,
                tv_timeLabel, bottomPanel, filterFavorLayout);
    }

    private void rotateViews(int duration, int rotation, View... views) {
        for (View view : views) {
            // rotation() targets an absolute angle, so repeated orientation changes settle on the
            // latest angle instead of adding up.
            view.animate().setDuration(duration).rotation(rotation);
        }
    }

    private boolean isGuideVisible() {
        // The guide counts as visible if either the fragment is visible or it reports that it is
        // showing.
        return getGuideFragment() != null
                && (getGuideFragment().isVisible() || getGuideFragment().isShowing());
    }

    /**
     * Returns null when there is no guide fragment or the lookup throws, for example when this
     * fragment is not attached to a host.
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

    private void showFirstLaunchGuide() {
        if (focusCircleView != null) {
            focusCircleView.setFocusState(300);
        }

        // A missing key reads as false, so the change-camera guide is shown once. After that, the
        // flag is written as true.
        if (getPref() != null && !getPref().getBoolean("isCameraSecond", false)) {
            guideState = FragmentGuide.GuideState.CAMERA_CHANGE_CAMERA;
            showGuide();
            getPref().edit().putBoolean("isCameraSecond", true)
                    .apply();
        }

    }

    private void pauseCamera() {
        if (callback != null) {
            callback.pause();
        }
    }

    private void setBeatProgress(int beautyProgress) {
        Logger.e("Alex sbBeat : " + beautyProgress);
        if (seekbarBrightness != null) {
            seekbarBrightness.setValue(beautyProgress);
        }
    }

    @Override
    public void onDestroy() {
        busDisposables.clear();
        // Every use of callback in this class is null-checked, so code that runs after destroy
        // does nothing.
        callback = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_camera_ui;
    }
}
