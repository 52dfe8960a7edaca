package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.content.Intent;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.filter.DepthEffectFilter;
import com.elvaren.android.engine.filter.OutFocusFilter;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.JPActivity;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.camera.FileNames;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraModeEvent;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.image.SaveCallback;
import com.bridato.makeup.plus.camera.photo.editor.ui.CustomHorizontalScrollView;
import com.bridato.makeup.plus.camera.photo.editor.ui.EditDrawView;
import com.bridato.makeup.plus.camera.photo.editor.util.MoveGestureDetector;

/**
 * Handles the editor's gestures: swipes step through filters or open and close panels, pinch and
 * drag steer the out-focus effect, and taps toggle the host activity's controls.
 */
public class FragmentEditImage extends EditFragment implements SaveCallback,
        StartPointSeekBar.OnSeekBarChangeListener {
    private FilterController filterManager;
    private ConstraintLayout bottomBarLayout;
    private ConstraintLayout containerLayout;
    private GestureDetector gestureDetector;
    // minimum swipe distance for a fling to count
    private int defaultSize = 120;
    private ConstraintLayout adjustPanel;
    private ConstraintLayout beautyPanel;
    private ScaleTextView beautyLabel,
            beautyTitleLabel,
            beautyValueLabel,
            beautyDetailLabel;
    /**
     * While false, onDown uses the default answer, and flings on a bare screen toggle the
     * activity's controls.
     */
    private boolean isFromAlbum = false;
    private ScaleTextView autoBeautyTitleLabel;
    private ConstraintLayout softeningPanel;
    private ConstraintLayout whiteningPanel;
    private ImageSurface engineView;
    private CykikSparkleFilter filterEngine;
    private DepthEffectFilter depthEffect;
    private OutFocusFilter focusPointOne;
    private OutFocusFilter engineRender;
    private PointF focusPosition;
    private ConstraintLayout focusingPanel;
    private ProgressBar progressBar;
    private StartPointSeekBar intensitySeekBar;
    private TextView titleView;
    private ConstraintLayout bottomContainer;
    private ScaleGestureDetector scaleDetector;
    private View divider;
    private CustomHorizontalScrollView beautyScroll;
    private CustomHorizontalScrollView beautyDetailScroll;
    private CustomHorizontalScrollView bottomScroll;
    private EditDrawView drawView;
    private View overlayView;
    private View rootView;
    private ScaleTextView rotateLabel,  mosaicLabel,  autoBeautyLabel,  leftLabel, autoBeautyHintLabel;
    private ScaleTextView hintLabel;
    /**
     * When true, a fling that no panel or tool claims is reported as unhandled, after toggling
     * controls outside the album flow. When false, such flings are consumed.
     */
    private boolean autoHideEnabled = true;
    private EditModel editModel;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request/result pair rebuilds the filter panel. The id falls back to -1 when
        // the result carries no "filterId" extra.
        if (requestCode == 1003 && resultCode == 2002) {
            // Cleared before the rebuild. Until it is set again, swipes in the filter fragment do
            // not step between filters.
            filterManager = null;
            initFilterPanel(data.getIntExtra("filterId", -1));
            openEditFragment("frag_filter", false);
        }
    }

    private void applyFilterStrength(int strength) {
        // Read into a local once so the null check and the calls use the same instance.
        CykikSparkleFilter filterEngine = this.filterEngine;
        // Without a filter engine nothing is applied and no CameraModeEvent is posted.
        if (filterEngine != null) {
            filterEngine.setStrength(FileNames.scaleRange(strength, 0.0F, 1.0F));
            EventBus.getInstance().post(new CameraModeEvent());
        }
    }

    public EditModel getEditModel() {
        return editModel;
    }

    private void hideOptionsPanel() {
        try {
            // Only acts while the bottom bar is showing. Any exception thrown while hiding is
            // swallowed, so the menu stays as it was.
            if ((bottomBarLayout != null) && (bottomBarLayout.getVisibility() == View.VISIBLE)) {
                showEditMenu(false);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Linear map of a 0–80 progress onto from..to. For example, from 0 and to 1 give 0.25 at value
     * 20 and 1.0 at 80. Values outside 0–80 are not clamped and land beyond the range.
     */
    protected float progressToValue(int value, float from, float to) {
        return from + (((to - from) * 1.0f) * value) / (80);
    }

    @Override
    public void onStartTrackingTouch(StartPointSeekBar bar) {

    }

    @Override
    public void onStopTrackingTouch(StartPointSeekBar bar) {
    }

    /**
     * Holds a label and a size. Nothing changes the fields after construction.
     */
    public static class EditParams {
        private String label;
        private int width;
        private int height;

        public EditParams(String label, int width, int height) {
            this.label = label;
            this.width = width;
            this.height = height;
        }

        public String getLabel() {
            return label;
        }

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.width;
        }

    }

    /**
     * Holds two ints. Nothing changes them after construction.
     */
    public static class IntPair {
        private int first;
        private int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }

    public interface OnToggleListener {
        void onResult(boolean result);
    }

    public interface ActionListener {
        void onStart();
        void onFinish();
    }

    public interface LoadCallback {
        void onStart();
        void onFinish();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    private class OutFocusMoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector moveDetector) {
            // Dragging moves the blur center only while the focus panel is visible. The move is
            // reported as handled either way.
            if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                // Finger movement since the last move event, in view pixels.
                PointF delta = moveDetector.getFocusDelta();


                focusPosition = focusPointOne.getCenter();
                PointF activeFocus = engineRender.getCenter();


                // Pixels become a 0–1 fraction of the view: 250 px across a 1000 px wide view
                // moves x by 0.25. Y is subtracted because screen y grows downward while the
                // center's y grows upward.
                focusPosition.x += delta.x / engineView.getWidth();
                focusPosition.y -= delta.y / engineView.getHeight();

                // Clamped so the center never leaves the 0–1 range on either axis.
                focusPosition.x = Math.max(Math.min(focusPosition.x, 1.0f), 0.0f);
                focusPosition.y = Math.max(Math.min(focusPosition.y, 1.0f), 0.0f);

                //设置虚化中心点
                focusPointOne.setEnabled(true);
                engineRender.setEnabled(true);
                focusPointOne.setCenter(focusPosition);
                // Copied from focusPosition so both filters end up with the same center.
                activeFocus.set(focusPosition.x, focusPosition.y);
                engineRender.setCenter(activeFocus);

                //设置点击动画效果
                if (drawView != null) {
                    // Converted back to view pixels, flipping y again for the guide drawn on
                    // screen.
                    drawView.drawFadeGuide(drawView.getWidth() * focusPosition.x, drawView.getHeight() * (1 - focusPosition.y));
                }
                Logger.d("OUTFOCUS MOVE " + focusPosition + " " + delta);
            }
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            super.onMoveEnd(detector);
            // The guide is hidden and a render requested only when both the filter and the draw
            // view exist.
            if (focusPointOne != null) {
                if (drawView != null) {
                    drawView.hideFadeGuide();
                    engineView.requestRender();
                }
            }
        }
    }

    private class EditScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logger.e("scalee1!!!!!!!!!");

            // Returning false makes the ScaleGestureDetector ignore the rest of the pinch. Pinches
            // therefore do nothing unless the focus panel is showing and a draw view exists.
            if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE
                    && drawView != null) {
                drawView.showFadeGuide();
                return true;
            }

            return false;

        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Hides the guide that onScaleBegin showed.
            if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                if (drawView != null) {
                    drawView.hideFadeGuide();
                }
            }

            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Span changes under 4 px are left unhandled. The detector then keeps measuring from
            // the last handled event, so a slow pinch still adds up instead of being lost.
            if (Math.abs(detector.getPreviousSpan() - detector.getCurrentSpan()) < 4) {
                return false;
            }

            if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                if (focusPointOne != null) {
                    // The per-event factor is clamped to 0.8–1.2 and turned into a progress step
                    // of -20 to +20. For example, 1.05 gives +5.
                    float scaleFactor = 100 * (Math.max(Math.min(detector.getScaleFactor(), 1.2f), 0.8f) - 1.0f);
                    // Seek bar progress stays within 0–100.
                    float newProgress = Math.max(Math.min(intensitySeekBar.getProgress() + scaleFactor, 100), 0);
                    intensitySeekBar.setValue((int) newProgress);

                    if (focusPointOne != null) {
                        // Progress 0 gives 0.1 and progress 80 reaches the 0.5 cap, so the last 20
                        // points of the bar no longer widen the blur.
                        float fade = newProgress / 200 + 0.1f;
                        fade = Math.min(fade, 0.5f);
                        // The filters get fade + 0.1 (0.2 to 0.6), while the on-screen guide uses
                        // fade itself.
                        focusPointOne.setRadius(fade + 0.1f);
                        engineRender.setRadius(fade + 0.1f);
                        engineView.requestRender();
                        if (drawView != null && drawView.getVisibility() == View.VISIBLE) {
                            // Guide radius in pixels, measured against the shorter side. Progress
                            // 40 on a 1080 px wide view gives fade 0.3 and 324 px.
                            int guideRadius = (int) (Math.min(drawView.getWidth(), drawView.getHeight()) * fade);
                            drawView.setFadeRadius(guideRadius);
                            drawView.invalidate();
                        }

                    }
                    Logger.e("SCALE EDIT PRE " + newProgress);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    private class EditGestureListener extends GestureDetector.SimpleOnGestureListener {
        public EditGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A visible progress bar claims every down.
            if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
            {
                return true;
            }
            // Outside the album flow the default answer is used, which does not claim the touch.
            if(!isFromAlbum)
            {
                return super.onDown(e);
            }
            // The down is claimed while the filter fragment or the adjust view is open.
            if(findFilterFragment()!=null)
            {
                return true;
            }
            if (isAdjustVisible()) {
                Logger.e("1");
                return true;
            }

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean fromAlbum = isFromAlbum;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.e("jayden back");

            Logger.e("");

            // Taps are swallowed while the progress bar or any effect panel is visible.
            if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
            {
                return true;
            }

            if(focusingPanel!=null&&focusingPanel.getVisibility()==View.VISIBLE)
            {
                return true;
            }

            if(softeningPanel!=null&&softeningPanel.getVisibility()==View.VISIBLE)
            {
                return true;
            }

            if(whiteningPanel!=null&&whiteningPanel.getVisibility()==View.VISIBLE)
            {
                return true;
            }

            if (!isAdjustVisible() && findFaceLiftFragment() == null && findSpringFragment() == null
                    && findNoseFragment() == null && findEyeFragment() == null
                    && findBlurFragment() == null && findDarkCircleFragment() == null
                    && findSmileFragment() == null && findTiltFragment() == null
                    && findCropFragment() == null && findRotateFragment() == null
                    && findMosaicFragment() == null && findBreastFragment() == null
                    && findMaleAbsFragment() == null && findFemaleAbsFragment() == null
                    && findChestFragment() == null && findFemaleBreastFragment() == null
                    && findSkintoneFragment() == null && findWaistFragment() == null
                    && findPelvisFragment() == null) {
                boolean autoHide = autoHideEnabled;
            }
            // Otherwise every confirmed tap toggles the controls. The host must be a JPActivity or
            // the cast throws.
            if(getActivity() != null) {
                ((JPActivity) getActivity()).toggleControls();
            }

            // Reported as unhandled even after toggling.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            Logger.e("");
            try {
                // Whichever of the horizontal and vertical travel is larger picks the axis. The
                // travel on that axis must then exceed defaultSize pixels.
                if (Math.abs(event2.getX() - event1.getX()) > Math.abs(event2.getY() - event1.getY())) {
                    // Right-to-left swipe.
                    if (event1.getX() - event2.getX() > defaultSize) {
                        // Each check below consumes the fling, so an open panel or tool keeps the
                        // gesture. Only the filter fragment, auto beauty or a bare screen act on
                        // it.
                        if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(focusingPanel!=null&&focusingPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(softeningPanel!=null&&softeningPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(whiteningPanel!=null&&whiteningPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if (findFaceLiftFragment() != null) {
                            return true;
                        }

                        if (findSpringFragment() != null) {
                            return true;
                        }

                        if (findNoseFragment() != null) {
                            return true;
                        }

                        if (findEyeFragment() != null) {
                            return true;
                        }

                        if (findBlurFragment() != null) {
                            return true;
                        }

                        if (findDarkCircleFragment() != null) {
                            return true;
                        }

                        if (findSmileFragment() != null) {
                            return true;
                        }

                        if (findTiltFragment() != null) {
                            return true;
                        }

                        if (findCropFragment() != null) {
                            return true;
                        }

                        if (findRotateFragment() != null) {
                            return true;
                        }
                        if (findMosaicFragment() != null) {
                            return true;
                        }

                        if (findBreastFragment() != null) {
                            return true;
                        }

                        if (findMaleAbsFragment() != null) {
                            return true;
                        }

                        if (findFemaleAbsFragment() != null) {
                            return true;
                        }

                        if (findChestFragment() != null) {
                            return true;
                        }

                        if (findFemaleBreastFragment() != null) {
                            return true;
                        }

                        if (findSkintoneFragment() != null) {
                            return true;
                        }

                        if (findWaistFragment() != null) {
                            return true;
                        }

                        if (findPelvisFragment() != null) {
                            return true;
                        }

                        // Needs both the filter fragment and a controller. Without them the swipe
                        // counts as on a bare screen, unless auto beauty is open; auto beauty
                        // consumes it without any action.
                        if (findFilterFragment() != null && filterManager != null) {
                            filterManager.moveToNext();
                        } else if (findAutoBeautyFragment() != null) {

                        } else {
                            // A bare-screen swipe toggles controls only outside the album flow and
                            // is then reported as unhandled. With auto-hide off it is consumed.
                            if (autoHideEnabled) {
                                if(!isFromAlbum&&getActivity() != null) {
                                    ((JPActivity) getActivity()).toggleControls();
                                }
                                return false;
                            }
                        }
                    } else if (event2.getX() - event1.getX() > defaultSize) {
                        // Mirror of the left swipe: the same checks in the same order, stepping to
                        // the previous filter.
                        if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }


                        if(focusingPanel!=null&&focusingPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(softeningPanel!=null&&softeningPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if(whiteningPanel!=null&&whiteningPanel.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        if (findFaceLiftFragment() != null) {
                            return true;
                        }

                        if (findSpringFragment() != null) {
                            return true;
                        }

                        if (findNoseFragment() != null) {
                            return true;
                        }

                        if (findEyeFragment() != null) {
                            return true;
                        }

                        if (findBlurFragment() != null) {
                            return true;
                        }

                        if (findDarkCircleFragment() != null) {
                            return true;
                        }

                        if (findSmileFragment() != null) {
                            return true;
                        }

                        if (findTiltFragment() != null) {
                            return true;
                        }

                        if (findCropFragment() != null) {
                            return true;
                        }

                        if (findRotateFragment() != null) {
                            return true;
                        }
                        if (findMosaicFragment() != null) {
                            return true;
                        }

                        if (findBreastFragment() != null) {
                            return true;
                        }

                        if (findMaleAbsFragment() != null) {
                            return true;
                        }

                        if (findFemaleAbsFragment() != null) {
                            return true;
                        }

                        if (findChestFragment() != null) {
                            return true;
                        }

                        if (findFemaleBreastFragment() != null) {
                            return true;
                        }

                        if (findSkintoneFragment() != null) {
                            return true;
                        }

                        if (findWaistFragment() != null) {
                            return true;
                        }

                        if (findPelvisFragment() != null) {
                            return true;
                        }

                        if (findFilterFragment() != null && filterManager != null) {
                            filterManager.moveToPrevious();
                        } else if (findAutoBeautyFragment() != null) {
                        } else {
                            if (autoHideEnabled) {
                                if(!isFromAlbum && getActivity() != null) {
                                    ((JPActivity) getActivity()).toggleControls();
                                }
                                return false;
                            }
                        }
                    }
                } else {
                    // Upward swipe, since y shrinks toward the top.
                    if (event1.getY() - event2.getY() > defaultSize) {

                        if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
                        {
                            return true;
                        }

                        // With an effect panel open, the upward swipe is only logged and consumed.
                        if (whiteningPanel != null && whiteningPanel.getVisibility() == View.VISIBLE) {
                            Logger.e("layout_effect_whitenning_bottom pass");
                        } else if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                            Logger.e("layout_effect_outfocusing_bottom pass");
                        } else if (softeningPanel != null && softeningPanel.getVisibility() == View.VISIBLE) {
                            Logger.e("layout_effect_smoothskin_bottom pass");
                        } else {

                            if (findFaceLiftFragment() != null) {
                                return true;
                            }

                            if (findSpringFragment() != null) {
                                return true;
                            }

                            if (findNoseFragment() != null) {
                                return true;
                            }

                            if (findEyeFragment() != null) {
                                return true;
                            }

                            if (findBlurFragment() != null) {
                                return true;
                            }

                            if (findDarkCircleFragment() != null) {
                                return true;
                            }

                            if (findSmileFragment() != null) {
                                return true;
                            }
                            if (findTiltFragment() != null) {
                                return true;
                            }
                            if (findCropFragment() != null) {
                                return true;
                            }
                            if (findRotateFragment() != null) {
                                return true;
                            }
                            if (findMosaicFragment() != null) {
                                return true;
                            }

                            if (findBreastFragment() != null) {
                                return true;
                            }

                            if (findMaleAbsFragment() != null) {
                                return true;
                            }

                            if (findFemaleAbsFragment() != null) {
                                return true;
                            }

                            if (findChestFragment() != null) {
                                return true;
                            }

                            if (findFemaleBreastFragment() != null) {
                                return true;
                            }
                            if (findSkintoneFragment() != null) {
                                return true;
                            }

                            if (findWaistFragment() != null) {
                                return true;
                            }

                            if (findPelvisFragment() != null) {
                                return true;
                            }

                            if (findAutoBeautyFragment() != null) {
                                return true;
                            }

                            if (findFilterFragment() != null) {
                                return true;
                            }

                            // Opens the edit panel only when no tool or filter fragment is open
                            // and the beauty panel is not already showing.
                            if (beautyPanel != null && beautyPanel.getVisibility() != View.VISIBLE) {
                                showEditPanel(true);
                            }
                        }

                    } else if (event2.getY() - event1.getY() > defaultSize) {

                        // Unlike the other branches, a visible progress bar leaves a downward
                        // swipe unhandled.
                        if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE)
                        {
                            return false;
                        }

                        // A downward swipe closes the first open layer in this order through
                        // onBackPressed, one layer per swipe. The focus panel, the tool fragments
                        // and auto beauty absorb the swipe without closing anything.
                        if(findFilterFragment() !=null)
                        {
                            onBackPressed();
                        }
                        else if (beautyPanel != null && beautyPanel.getVisibility() == View.VISIBLE) {
                            onBackPressed();
                        }  else if(adjustPanel != null && adjustPanel.getVisibility() == View.VISIBLE){
                            onBackPressed();
                        }
                        else if (isAdjustVisible()) {
                            onBackPressed();
                        } else if(whiteningPanel != null && whiteningPanel.getVisibility() == View.VISIBLE){
                            onBackPressed();
                        } else if(softeningPanel != null && softeningPanel.getVisibility() == View.VISIBLE){
                            onBackPressed();
                        } else if (focusingPanel != null && focusingPanel.getVisibility() == View.VISIBLE) {
                        } else if (findFaceLiftFragment() != null) {
                        } else if (findSpringFragment() != null) {
                        } else if (findNoseFragment() != null) {
                        } else if (findEyeFragment() != null) {
                        } else if (findBlurFragment() != null) {
                        } else if (findDarkCircleFragment() != null) {
                        } else if (findSmileFragment() != null) {
                        } else if (findTiltFragment() != null) {
                        } else if (findCropFragment() != null) {
                        } else if (findRotateFragment() != null) {
                        } else if (findMosaicFragment() != null) {
                        } else if (findBreastFragment() != null) {
                        } else if (findMaleAbsFragment() != null) {
                        } else if (findFemaleAbsFragment() != null) {
                        } else if (findChestFragment() != null) {
                        } else if (findFemaleBreastFragment() != null) {
                        } else if (findSkintoneFragment() != null) {
                        } else if (findWaistFragment() != null) {
                        } else if (findPelvisFragment() != null) {
                        } else if (findAutoBeautyFragment() != null) {
                        } else {
                            // On a bare screen the swipe toggles controls outside the album flow
                            // and is reported as unhandled.
                            if (autoHideEnabled && getActivity() != null) {
                                if(!isFromAlbum &&getActivity() != null) {
                                    ((JPActivity) getActivity()).toggleControls();
                                }
                                return false;
                            }
                        }
                        // Every other downward swipe is consumed.
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from a null first event, is printed and the fling
                // then counts as consumed.
                e.printStackTrace();
            }

            // Swipes no longer than defaultSize on their axis also end here as consumed.
            return true;
        }

    }

}
