/*
 * Shows an onboarding overlay of a hand image, an arrow and a hint text, laid out and animated
 * differently for each GuideState. updateGuide reads guideState, rebuilds the layout constraints
 * and creates the animators. showListener catches the end of translateAnimator and starts
 * reverseAnimator or showAnimatorSet; switchListener catches their end and starts
 * translateAnimator again, so the hand loops until canceled. dismiss fades the view out, then
 * finishGuide reports to the GuideFinishListener, moves to CAMERA_SHOW_FILTER, rebuilds, and posts
 * MSG_SHOW_ANIM so handleMessage fades the view back in; when dismiss asked for removal, the
 * fragment is also removed. Lifecycle callbacks pause and restart the animations and drop the
 * message handler on stop.
 */
package com.bridato.makeup.plus.camera.photo.editor.common.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.UiHandler;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;

import java.util.List;

@SuppressWarnings("deprecation")
public class FragmentGuide extends CandyFragment implements UiHandler.MessageListener {
    public static final String TAG = "FragmentGuide";

    /**
     * Fade-in time of the whole root view in enterAnim, in milliseconds.
     */
    private final int enterDuration = 700;
    /**
     * Fade-out time of exitAnim before finishGuide runs, in milliseconds.
     */
    private final int exitDuration = 350;

    /**
     * What-code of the message that finishGuide posts and handleMessage answers by playing
     * enterAnim.
     */
    private final int MSG_SHOW_ANIM = 11;
    /**
     * Delay in milliseconds between finishGuide rebuilding the next step and the fade-in being
     * handled.
     */
    private final int guideDelay = 100;

    /**
     * Each constant selects a hint text, arrow, hand image and animation in updateGuide; NONE
     * makes updateGuide dismiss the guide.
     */
    public enum GuideState {
        CAMERA_SWITCH_FILTER, CAMERA_SHOW_FILTER, EDIT_BACK_TO_PREVIEW, ALBUM_CHOOSE_DIRECTORY, CAMERA_CHANGE_CAMERA, NONE;
        /**
         * Static and not final, so a change made anywhere is seen process-wide.
         */
        public static int FLAG_FIRST = 0;
        public static int FLAG_SECOND = 1;

        /**
         * Stored on the enum constant itself, so a value set through one reference is seen by
         * every holder of that constant for the life of the process.
         */
        private int value;

        public void setValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    private ConstraintLayout guideLayout;
    private ImageView guideImage;
    private ImageView arrowImage;
    private TextView guideText;
    /**
     * Frame animation of the album hint image; started in onResume and stopped in onPause.
     */
    private AnimationDrawable handAnimation;
    /**
     * First leg of the looping hand move; updateGuide starts it directly for the vertical states,
     * and onResume starts it for every state.
     */
    private ObjectAnimator translateAnimator;
    /**
     * Return leg of the horizontal swipe; showListener starts it, and its end reaches
     * switchListener, which starts translateAnimator again.
     */
    private ObjectAnimator reverseAnimator;
    /**
     * Second leg of the vertical states: it moves the hand further while fading it out.
     */
    private AnimatorSet showAnimatorSet;
    private GuideFinishListener finishListener;

    private CameraLayoutManager sizeHelper;

    /**
     * Current step. updateGuide switches on it, and both animator listeners read it on every
     * callback, so changing it mid-loop changes what the loop does next.
     */
    private GuideState guideState = GuideState.NONE;
    /**
     * Passed to the finish listener on each finish or detach, and returned by isAllGuidesDone.
     */
    private boolean succeeded = false;
    /**
     * Set by dismiss; when true, finishGuide removes this fragment after the exit fade.
     */
    private boolean detachAfterExit = false;
    /**
     * Height given to the guide area. When it reaches the full screen height, the guide is placed
     * above the guide_center view instead of being centered.
     */
    private int offsetY;

    private Resources resources;

    /**
     * onResume restarts showAnimatorSet only when this is true.
     */
    private boolean canStartAnimator;
    /**
     * True from the start of the enter fade until the exit fade ends or finishGuide runs; exposed
     * through isEntering.
     */
    private boolean entering = false;
    /**
     * Stops a second exit fade from starting while one is running.
     */
    private boolean exiting = false;

    /**
     * Posts MSG_SHOW_ANIM back to handleMessage; onStop sets it to null and onStart creates a new
     * one.
     */
    private UiHandler messageHandler = new UiHandler(this);

    public static FragmentGuide newInstance() {
        return new FragmentGuide();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_ANIM:
                // Drops any other pending fade-in so that one burst of posts plays enterAnim only
                // once.
                messageHandler.removeMessages(MSG_SHOW_ANIM);
                enterAnim();

                break;

            default:
                break;
        }
    }

    @Override
    protected void init() {
        // Both are skipped when there is no context: updateGuide fetches sizeHelper again, and
        // getFormattedString falls back to the fragment's context resources.
        if (getContext() != null) {
            sizeHelper = CameraLayoutManager.getInstance2(getContext());
            resources = getContext().getApplicationContext().getResources();
        }
        if (sizeHelper != null) {
            // Scales the hint text size from a dimension resource according to the device's screen
            // type.
            sizeHelper.setTextSize(DeviceUtil.getScreenType(getContext()), R.dimen.guide_hint_font_size,
                    new TextView[]{guideText});
        }
        // Builds the step for the current guideState, which starts as NONE, so the guide dismisses
        // itself unless setGuideState ran first.
        updateGuide();
    }

    @Override
    protected void findViews(View view) {
        guideLayout = view.findViewById(R.id.layout_guide);
        guideImage = view.findViewById(R.id.iv_guide);
        arrowImage = view.findViewById(R.id.iv_guide_arrow);
        guideText = view.findViewById(R.id.tv_guide);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_guide;
    }

    @Override
    protected void enterAnim() {
        // Starts from fully transparent so the fade always runs from 0 to 1, even when an earlier
        // exit left the view partly faded.
        if (root != null) {
            root.setAlpha(0);
            // This listener only marks entering; it replaces any listener an earlier exitAnim set
            // on the same view animator.
            root.animate().alpha(1.0f).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            entering = true;
                        }
                    }
            ).setDuration(enterDuration).start();
        }
    }

    @Override
    protected void exitAnim(AnimatorListenerAdapter listener) {
        // With no view, or with an exit already running, the fade is skipped and finishGuide runs
        // at once, so a caller always gets a finish.
        if (root != null && !exiting) {
            root.animate().alpha(0.0f).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            exiting = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            exiting = false;
                            entering = false;
                            finishGuide();
                        }
                    }
            ).setDuration(exitDuration).start();
        } else {
            finishGuide();
        }
    }

    /**
     * Fades the guide out and reports whether the fragment will be removed. In
     * CAMERA_SWITCH_FILTER it stays for the next step and false is returned; in every other state
     * it is removed after the fade and true is returned.
     */
    public boolean dismiss() {
        if (guideState != null && guideState == GuideState.CAMERA_SWITCH_FILTER) {
            detachAfterExit = false;
            exitAnim(null);
            return false;
        } else {
            detachAfterExit = true;
            exitAnim(null);
            return true;
        }
    }

    public GuideState getGuideState() {
        return guideState;
    }

    /**
     * Runs after the exit fade, or at once when exitAnim skips the fade.
     */
    private void finishGuide() {
        if (finishListener != null) {
            finishListener.onGuideFinishAnimation(succeeded);
        }
        // Always advances to CAMERA_SHOW_FILTER, whatever step just ended, and rebuilds the layout
        // and animators for it.
        guideState = GuideState.CAMERA_SHOW_FILTER;
        updateGuide();
        entering = false;
        if (messageHandler != null) {
            // The fade-in is posted with guideDelay instead of being run here; when onStop has
            // nulled the handler, no fade-in is scheduled.
            messageHandler.sendEmptyMessageDelayed(MSG_SHOW_ANIM, guideDelay);
        }
        // Removal goes through the manager that owns this fragment: the parent's child manager
        // when nested, else the activity's. commitAllowingStateLoss lets it run even after the
        // state has been saved.
        if (detachAfterExit) {
            if (getParentFragment() != null) {
                getParentFragment().getChildFragmentManager().beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
            }
        }
    }

    public void setFinishListener(GuideFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Rebuilds the hint for guideState: it places the guide area, sets the text, arrow and hand
     * images and constraints, and creates the animators. Without an activity or any of the views,
     * it reports to the finish listener and detaches instead.
     */
    private void updateGuide() {
        if (getActivity() == null) {
            detachFragment();
            return;
        }

        if (sizeHelper == null && getContext() != null) {
            sizeHelper = CameraLayoutManager.getInstance2(getContext());
        }

        // Screen size and offsetY are filled only by the first call that finds
        // AppSettings.screenSize unset; later calls keep the offsetY from setOffsetY or from the
        // earlier run. A failure while computing offsetY is swallowed and leaves it unchanged.
        if (AppSettings.screenSize == null) {
            AppSettings.screenSize = sizeHelper.getScreenSize();
            try {
                offsetY = AppSettings.screenSize.y - AppSettings.bottomOffset;
            } catch (Exception e) {
// no-op
            }
        }

        // The album step skips this; every other step sizes the ly_guide_area view to offsetY
        // pixels.
        if (guideState != FragmentGuide.GuideState.ALBUM_CHOOSE_DIRECTORY) {
            CameraLayoutManager.setViewHeight(offsetY, root.findViewById(R.id.ly_guide_area));
        }

        if (guideLayout != null) {
            // In ConstraintLayout params, 0 is the parent and -1 unsets a constraint. When the
            // guide area is as tall as the screen, the guide is centered horizontally and sits
            // just above guide_center; otherwise it is centered in its parent.
            if (offsetY >= AppSettings.screenSize.y) {
                ConstraintLayout.LayoutParams layoutLp = (ConstraintLayout.LayoutParams) guideLayout.getLayoutParams();
                layoutLp.leftToLeft = 0;
                layoutLp.rightToRight = 0;
                layoutLp.topToTop = -1;
                layoutLp.bottomToBottom = -1;
                layoutLp.bottomToTop = R.id.guide_center;
                guideLayout.setLayoutParams(layoutLp);
            } else {
                ConstraintLayout.LayoutParams layoutLp = (ConstraintLayout.LayoutParams) guideLayout.getLayoutParams();
                layoutLp.leftToLeft = 0;
                layoutLp.rightToRight = 0;
                layoutLp.topToTop = 0;
                layoutLp.bottomToBottom = 0;
                layoutLp.bottomToTop = -1;
                guideLayout.setLayoutParams(layoutLp);
            }
        }

        // Checked after the placement above, which needs only guideLayout.
        if (guideImage == null || arrowImage == null || guideText == null || guideLayout == null || guideState == null) {
            detachFragment();
            return;
        }

        // Marks that the EDIT_BACK_TO_PREVIEW text is already set, so the shared code below does
        // not overwrite it.
        boolean bSet = false;
        ConstraintLayout.LayoutParams layoutLp = (ConstraintLayout.LayoutParams) guideLayout.getLayoutParams();
        ConstraintLayout.LayoutParams handLp = (ConstraintLayout.LayoutParams) guideImage.getLayoutParams();
        ConstraintLayout.LayoutParams arrowLp = (ConstraintLayout.LayoutParams) arrowImage.getLayoutParams();

        String htmlText;

        switch (guideState) {
            // Falls into CAMERA_SWITCH_FILTER: both steps use the same horizontal swipe, and only
            // the text differs.
            case EDIT_BACK_TO_PREVIEW:
                bSet = true;
                htmlText = getFormattedString(R.string.guide_edit_back_to_preview, "");
                guideText.setText(Html.fromHtml(htmlText));
                // falls through
            case CAMERA_SWITCH_FILTER:
                if (!bSet) {
                    htmlText = getFormattedString(R.string.guide_camera_switch_filter, "");
                    guideText.setText(Html.fromHtml(htmlText));
                }
                arrowImage.setImageResource(R.drawable.guide_arrow1);
                guideImage.setImageResource(R.drawable.guide_hand);
                // The arrow is 130 scaled dp wide and centered; the hand sits 5 scaled dp under
                // it, also centered.
                arrowLp.width = sizeHelper.dpIntToScaledPx(130);
                arrowLp.leftToLeft = 0;
                arrowLp.rightToRight = 0;
                handLp.topToBottom = R.id.iv_guide_arrow;
                handLp.leftToLeft = 0;
                handLp.rightToRight = 0;
                handLp.setMargins(0, sizeHelper.dpIntToScaledPx(5), 0, 0);
                guideImage.setLayoutParams(handLp);
                arrowImage.setLayoutParams(arrowLp);

                // The hand swings from minus the _end dimension to plus the _start dimension. With
                // 60 px and 40 px, for example, it moves from -40 to 60 px and back, 1200 ms each
                // way with deceleration. Neither animator is started here; onResume starts
                // translateAnimator.
                int endX = (int) sizeHelper.dimenToScaledPx(R.dimen.guide_camera_switch_filter_start);
                int startX = (int) -sizeHelper.dimenToScaledPx(R.dimen.guide_camera_switch_filter_end);
                translateAnimator = ObjectAnimator.ofFloat(guideImage, View.TRANSLATION_X, startX, endX);
                translateAnimator.setDuration(1200);
                translateAnimator.setInterpolator(new DecelerateInterpolator());
                translateAnimator.addListener(showListener);
                reverseAnimator = ObjectAnimator.ofFloat(guideImage, View.TRANSLATION_X, endX, startX);
                reverseAnimator.setDuration(1200);
                reverseAnimator.setInterpolator(new DecelerateInterpolator());
                reverseAnimator.addListener(switchListener);
                break;

            case CAMERA_SHOW_FILTER:
                // Stops the animators left from an earlier step before the vertical ones replace
                // them. When they are running, their cancel callbacks see this state and strip
                // their listeners.
                if (translateAnimator != null) {
                    translateAnimator.cancel();
                }
                if (reverseAnimator != null) {
                    reverseAnimator.cancel();
                }

                // Re-centers the hand horizontally at the top in integer pixels: a 400 px layout
                // with a 100 px image gives x = 150.
                guideImage.setX((guideLayout.getWidth() - guideImage.getWidth()) / 2);
                guideImage.setY(0);

                htmlText = getFormattedString(R.string.guide_camera_show_filter, "");
                guideText.setText(Html.fromHtml(htmlText));
                arrowImage.setImageResource(R.drawable.guide_arrow2);
                guideImage.setImageResource(R.drawable.guide_hand);
                // -2 is WRAP_CONTENT. The arrow is pinned to the parent's left and bottom, and the
                // hand sits to its right with an 18.75 dp gap, bottom-aligned.
                arrowLp.width = -2;
                arrowLp.leftToLeft = 0;
                arrowLp.rightToRight = -1;
                arrowLp.topToTop = -1;
                arrowLp.bottomToBottom = 0;
                handLp.setMargins((int) sizeHelper.dpToPx(18.75f), 0, 0, 0);
                handLp.leftToRight = R.id.iv_guide_arrow;
                handLp.rightToRight = -1;
                handLp.bottomToBottom = 0;
                guideLayout.setLayoutParams(layoutLp);
                guideImage.setLayoutParams(handLp);
                arrowImage.setLayoutParams(arrowLp);
                guideImage.setAlpha(1.0f);

                // Both targets are negated, so the hand moves upward. It first goes from half its
                // own height above its place to -start over 1000 ms, then from -start to -end
                // while fading from 1 to 0 over 500 ms.
                int start = (int) -sizeHelper.dimenToScaledPx(R.dimen.guide_camera_show_filter_start);
                int end = (int) -sizeHelper.dimenToScaledPx(R.dimen.guide_camera_show_filter_end);

                translateAnimator = ObjectAnimator.ofFloat(guideImage, View.TRANSLATION_Y, -guideImage.getHeight() / 2, start);
                translateAnimator.setDuration(1000);
                translateAnimator.addListener(showListener);
                ObjectAnimator translate = ObjectAnimator.ofFloat(guideImage, View.TRANSLATION_Y, start,
                        end);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(guideImage, View.ALPHA, 1, 0);
                showAnimatorSet = new AnimatorSet();
                showAnimatorSet.setDuration(500);
                showAnimatorSet.playTogether(translate, alpha);
                // switchListener restores full alpha and restarts translateAnimator, so the swipe
                // loops.
                showAnimatorSet.addListener(switchListener);

                // Started here, unlike in the horizontal states.
                translateAnimator.start();
                break;

            // Same layout as CAMERA_SHOW_FILTER but with the third arrow. translateAnimator moves
            // the hand from 0 to the _end dimension; showListener's default branch handles this
            // state, so the same move reruns 300 ms after each end.
            case CAMERA_CHANGE_CAMERA:
                guideImage.setX((guideLayout.getWidth() - guideImage.getWidth()) / 2);
                guideImage.setY(0);

                htmlText = getFormattedString(R.string.guide_camera_change_camera, "");
                guideText.setText(Html.fromHtml(htmlText));
                arrowImage.setImageResource(R.drawable.guide_arrow3);
                guideImage.setImageResource(R.drawable.guide_hand);
                arrowLp.width = -2;
                arrowLp.leftToLeft = 0;
                arrowLp.topToTop = 0;
                arrowLp.bottomToBottom = 0;
                handLp.setMargins((int) sizeHelper.dpToPx(18.75f), 0, 0, 0);
                handLp.leftToRight = R.id.iv_guide_arrow;
                guideLayout.setLayoutParams(layoutLp);
                guideImage.setLayoutParams(handLp);
                arrowImage.setLayoutParams(arrowLp);
                guideImage.setAlpha(1);

                start = (int) sizeHelper.dimenToScaledPx(R.dimen.guide_camera_switch_camera_start);
                end = (int) sizeHelper.dimenToScaledPx(R.dimen.guide_camera_switch_camera_end);
                translateAnimator = ObjectAnimator.ofFloat(guideImage, View.TRANSLATION_Y, 0, end);
                translateAnimator.setDuration(1000);
                translateAnimator.addListener(showListener);
                translate = ObjectAnimator.ofFloat(guideImage, View.TRANSLATION_Y, start, end);
                alpha = ObjectAnimator.ofFloat(guideImage, View.ALPHA, 1, 0);
                showAnimatorSet = new AnimatorSet();
                showAnimatorSet.setDuration(500);
                showAnimatorSet.playTogether(translate, alpha);
                showAnimatorSet.addListener(switchListener);

                translateAnimator.start();
                break;

            case ALBUM_CHOOSE_DIRECTORY:
                htmlText = getFormattedString(R.string.guide_album_switch_directory, "");
                guideText.setText(Html.fromHtml(htmlText));

                layoutLp.leftToLeft = 0;
                layoutLp.rightToRight = 0;
                layoutLp.topToTop = 0;
                layoutLp.bottomToBottom = -1;

                // The hand's top margin is the album header height divided by 2.3 and truncated: a
                // 92 px header gives 40 px.
                handLp.topMargin = (int) (sizeHelper.dimenToScaledPx(R.dimen.album_grid_header_height) / 2.3);
                arrowImage.setVisibility(View.GONE);
                guideImage.setImageResource(R.drawable.guide_album_choose_directory);

                handLp.width = (int) sizeHelper.dimenToScaledPx(R.dimen.guide_album_choose_directory_width);
                handLp.height = (int) sizeHelper.dimenToScaledPx(R.dimen.guide_album_choose_directory_height);

                guideLayout.setLayoutParams(layoutLp);
                guideImage.setLayoutParams(handLp);

                // The drawable must be an AnimationDrawable or this cast throws; onResume starts
                // it.
                handAnimation = (AnimationDrawable) guideImage.getDrawable();
                break;

            case NONE:
                // Fades the guide out; because this is not CAMERA_SWITCH_FILTER, dismiss also
                // removes the fragment afterwards.
                dismiss();
                break;

            default:
                break;

        }
    }

    /**
     * Takes effect on the next updateGuide, and only if that call finds AppSettings.screenSize
     * already set; otherwise offsetY is recomputed.
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Loads the string and turns its markers into HTML for Html.fromHtml: '-=' opens a font tag
     * with the given color and '==' closes it. For example, 'Tap -=here==' with '#FF0000' becomes
     * Tap <font color='#FF0000'>here</font>. Returns an empty string when no resources are
     * reachable or loading fails.
     */
    private String getFormattedString(int textId, String colorString) {
        try {
            if (resources == null && getContext() != null) {
                resources = getContext().getResources();
            }
            if (resources != null) {
                String originString = resources.getString(textId);
                String startTag = "<font color='" + colorString + "'>";
                String endTag = "</font>";
                return originString.replace("-=", startTag).replace("==", endTag);
            }

        } catch (Exception e) {
            Logger.d("", "Exception : " + e.toString());
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.e("");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.e("");
        // onStop drops the handler; the next step's animation needs one again
        if (messageHandler == null) messageHandler = new UiHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e("");
        // Restarts whatever the current step built; a restarted animator plays again from its
        // first value.
        if (handAnimation != null) handAnimation.start();
        if (translateAnimator != null) translateAnimator.start();
        if (showAnimatorSet != null && canStartAnimator) showAnimatorSet.start();
    }

    @Override
    public void onPause() {
        Logger.e("");
        // Stops everything while paused; for running animators in CAMERA_SHOW_FILTER, these
        // cancels trigger the listeners' cancel callbacks below.
        if (handAnimation != null) handAnimation.stop();
        if (translateAnimator != null) translateAnimator.cancel();
        if (reverseAnimator != null) reverseAnimator.cancel();
        if (showAnimatorSet != null) showAnimatorSet.cancel();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Removes the pending fade-in and drops the handler, so finishGuide cannot schedule a new
        // one while stopped.
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_SHOW_ANIM);
            messageHandler = null;
        }
        Logger.e("");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.e("");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.e("");
        // Releases the animators, listeners and hand animation together with the view so that they
        // do not hold on to it.
        translateAnimator = null;
        reverseAnimator = null;
        showAnimatorSet = null;
        showListener = null;
        switchListener = null;

        ViewUtil.release(root);

        handAnimation = null;
        MemoryUtil.release();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.e("");
    }

    public void setGuideState(GuideState state) {
        guideState = state;
    }

    /**
     * Also reached from updateGuide when there is no activity or a view is missing, so the
     * listener learns the guide ended even though no exit fade ran.
     */
    @Override
    public void detachFragment() {
        if (finishListener != null) {
            finishListener.onGuideFinishAnimation(succeeded);
        }
        super.detachFragment();
    }

    public void setSucceeded(boolean suc) {
        succeeded = suc;
    }

    /** The guide's steps are all done: the user has followed its last one. */
    public boolean isAllGuidesDone() {
        return succeeded;
    }

    public boolean isEntering() {
        return entering;
    }

    /**
     * Called from finishGuide and detachFragment with the current succeeded flag.
     */
    public interface GuideFinishListener {
        void onGuideFinishAnimation(boolean succeeded);
    }

    /**
     * Handles the end of the first leg of each step's loop.
     */
    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
// no-op
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Picks the second leg by state: the fade set for CAMERA_SHOW_FILTER, the return swipe
            // for the horizontal states, and the same animation again 300 ms later for any other
            // state.
            switch (guideState) {
                case CAMERA_SHOW_FILTER:
                    if (showAnimatorSet != null) showAnimatorSet.start();
                    break;

                case CAMERA_SWITCH_FILTER:
                case EDIT_BACK_TO_PREVIEW:
                    if (reverseAnimator != null) reverseAnimator.start();
                    break;

                default:
                    // The Handler binds to the looper of the thread delivering the callback, which
                    // for these view animators is the main thread.
                    new Handler().postDelayed(() -> animation.start(), 300);
                    break;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Only in CAMERA_SHOW_FILTER: listeners are removed so the canceled leg stops
            // chaining, and for a set, each child runs back with zero duration, returning the hand
            // to the children's start position and full alpha.
            if (guideState == GuideState.CAMERA_SHOW_FILTER) {
                animation.removeAllListeners();
                animation.setDuration(0);
                if (animation instanceof AnimatorSet) {
                    List<Animator> animatorList = ((AnimatorSet) animation)
                            .getChildAnimations();
                    for (Animator child : animatorList) {
                        if (child != null && child instanceof ObjectAnimator) {
                            ((ObjectAnimator) child).reverse();
                        }
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
// no-op
        }
    };

    /**
     * Handles the end of the second leg and restarts the first, closing the loop.
     */
    private Animator.AnimatorListener switchListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
// no-op
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            switch (guideState) {
                case CAMERA_SWITCH_FILTER:
                case EDIT_BACK_TO_PREVIEW:
                case CAMERA_SHOW_FILTER:
                    // The fade set left the hand at alpha 0, so it is made visible again before
                    // the next swipe.
                    if (guideState == GuideState.CAMERA_SHOW_FILTER) {
                        if (guideImage != null) {
                            guideImage.setAlpha(1);
                        }
                    }
                    if (translateAnimator != null) translateAnimator.start();
                    break;

                default:
                    // Any other state reruns the same animation after 300 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animation.start();
                        }
                    }, 300);
                    break;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Same undo as in showListener, but the children are cast without a type check, so a
            // child that is not an ObjectAnimator throws ClassCastException, which is caught and
            // printed here.
            if (guideState == GuideState.CAMERA_SHOW_FILTER) {
                animation.removeAllListeners();
                animation.setDuration(0);
                try {
                    if (animation instanceof AnimatorSet) {
                        List<Animator> animatorList = ((AnimatorSet) animation)
                                .getChildAnimations();
                        for (Animator child : animatorList) {
                            ((ObjectAnimator) child).reverse();
                        }
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
// no-op
        }
    };


}
