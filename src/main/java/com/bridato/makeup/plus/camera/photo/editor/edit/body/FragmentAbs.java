/*
 * Lets the user pick a body overlay from a horizontal thumbnail strip, place and shape it through
 * ControllerView, tune its opacity and saturation with two sliders, and render the edited bitmap
 * off the main thread. applyLayoutSizes picks ten overlays by bodyType, hands them to
 * BeautyAdapter, and wires every button. A tapped thumbnail's position maps to items[position -
 * 1], whose image goes to the controller. The edit and adjust panels slide in and out with
 * ValueAnimators that write translationY through ConstraintSets. Back presses close layers one at
 * a time: the download screen, then the adjust panel, then the edit panel, then move mode.
 * setBodyType must be called before the view is set up, because the overlay list and the guide are
 * chosen from it.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.body;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.ui.ScaleImageView;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.AbsItem;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyAdapter;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.ui.DownloadWithAdFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;

public class FragmentAbs extends JPBeautyFragment implements SeekBar.OnSeekBarChangeListener, BeautyAdapter.Callback {

    /**
     * Each constant picks a set of ten overlay drawables and a guide. Its name() also heads the
     * preference key that downloadItem writes when an overlay is unlocked, for example
     * "PECSlock4".
     */
    public enum BodyType {
        MALE, FEMALE, PECS, FEMALE_BREAST
    }

    private ConstraintLayout rootLayout;
    private RecyclerView absList;
    private Space bottomSpace;
    private ConstraintLayout editMenuLayout;
    private ConstraintLayout editLayout;
    private ConstraintLayout adjustLayout;

    private ImageView closeButton;
    private ConstraintLayout editModeButton;
    private ConstraintLayout adjustButton;
    private ScaleImageView directOpacityButton;
    private TextView editModeText;
    private ImageView editModeIcon;
    private SeekBar opacitySeekBar;
    private SeekBar saturationSeekBar;

    private ConstraintLayout downloadLayout;

    private ControllerView controller;
    private BeautyAdapter adapter;

    /**
     * Starts true and is replaced in applyLayoutSizes by the stored "is_enable_abs_guide"
     * preference.
     */
    private boolean guideEnabled = true;

    /**
     * Read only in applyLayoutSizes and downloadItem, so a change after the view is set up does
     * not swap the overlay list.
     */
    private BodyType bodyType = BodyType.MALE;

    /**
     * Overlay i in this list is shown at adapter position i + 1. Adapter position 0 means no
     * overlay, which is why each lookup subtracts one.
     */
    private ArrayList<AbsItem> items = new ArrayList<>();

    /**
     * Returns a fresh instance whose bodyType stays MALE until setBodyType is called.
     */
    public static FragmentAbs dismissIfNotReady() {
        return new FragmentAbs();
    }

    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_abs;
    }

    @Override
    protected void init() {
        undoRedoEnabled = true;
    }

    @Override
    protected void applyLayoutSizes(View root) {
        super.applyLayoutSizes(root);
        // Defaults to true, so the guide is shown until the preference has been stored as false.
        guideEnabled = getPref().getBoolean("is_enable_abs_guide", true);

        undoRedoLayout = null;
        resetButton = null;

        rootLayout = root.findViewById(R.id.rootLayout);
        absList = root.findViewById(R.id.list_abs);
        bottomSpace = root.findViewById(R.id.space_bottom);
        editMenuLayout = root.findViewById(R.id.layout_edit_menu);
        editLayout = root.findViewById(R.id.layout_edit);
        adjustLayout = root.findViewById(R.id.layout_adjust);
        // Gives the adjust panel a click listener, so taps on it are handled here and do not fall
        // through to views behind it.
        adjustLayout.setOnClickListener(FragmentAbs::onAdjustLayoutClick);
        closeButton = root.findViewById(R.id.btn_edit_close);
        closeButton.setOnClickListener(this::onCloseClick);
        editModeButton = root.findViewById(R.id.btn_edit_mode);
        editModeButton.setOnClickListener(this::onEditModeClick);
        adjustButton = root.findViewById(R.id.btn_edit_adjust);
        adjustButton.setOnClickListener(this::onEditAdjustClick);
        directOpacityButton = root.findViewById(R.id.btn_direct_opacity);
        directOpacityButton.setOnClickListener(this::onDirectOpacityClick);
        editModeText = root.findViewById(R.id.tv_edit_mode);
        editModeIcon = root.findViewById(R.id.iv_edit_mode);
        opacitySeekBar = root.findViewById(R.id.sb_opacity);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar = root.findViewById(R.id.sb_saturation);
        saturationSeekBar.setOnSeekBarChangeListener(this);

        // Clones the current constraints so only the three heights below change. The edit panel is
        // sized to the bottom offset plus the spacer height.
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        set.constrainHeight(absList.getId(), AppSettings.topOffset);
        set.constrainHeight(bottomSpace.getId(), AppSettings.spaceHeight);
        set.constrainHeight(editLayout.getId(), AppSettings.bottomOffset + AppSettings.spaceHeight);
        set.applyTo(rootLayout);

        controller = root.findViewById(R.id.controller);
        // Hands the controller the base fragment's bitmap and image size before any thumbnail can
        // send it an overlay resource.
        controller.setup(bitmap, imageSize, this);

        // Every case appends exactly ten items. The three guide-enabled branches for MALE, FEMALE
        // and PECS share the R.string.guide_abs text, while FEMALE_BREAST uses its own string;
        // each sets a distinct tag suffix before posting.
        switch (bodyType) {
            case MALE:
                items.add(new AbsItem(R.drawable.thumb_abs_male_01, R.drawable.abs_male_01));
                items.add(new AbsItem(R.drawable.thumb_abs_male_02, R.drawable.abs_male_02));
                items.add(new AbsItem(R.drawable.thumb_abs_male_03, R.drawable.abs_male_03));
                items.add(new AbsItem(R.drawable.thumb_abs_male_04, R.drawable.abs_male_04));
                items.add(new AbsItem(R.drawable.thumb_abs_male_05, R.drawable.abs_male_05));
                items.add(new AbsItem(R.drawable.thumb_abs_male_06, R.drawable.abs_male_06));
                items.add(new AbsItem(R.drawable.thumb_abs_male_07, R.drawable.abs_male_07));
                items.add(new AbsItem(R.drawable.thumb_abs_male_08, R.drawable.abs_male_08));
                items.add(new AbsItem(R.drawable.thumb_abs_male_09, R.drawable.abs_male_09));
                items.add(new AbsItem(R.drawable.thumb_abs_male_10, R.drawable.abs_male_10));
                if (guideEnabled) {
                    tag = getClass().getSimpleName() + "male";
                    postChangeEvent(R.raw.guide_abs_male, R.string.guide_abs);
                }
                break;
            case FEMALE:
                items.add(new AbsItem(R.drawable.thumb_abs_female_01, R.drawable.abs_female_01));
                items.add(new AbsItem(R.drawable.thumb_abs_female_02, R.drawable.abs_female_02));
                items.add(new AbsItem(R.drawable.thumb_abs_female_03, R.drawable.abs_female_03));
                items.add(new AbsItem(R.drawable.thumb_abs_female_04, R.drawable.abs_female_04));
                items.add(new AbsItem(R.drawable.thumb_abs_female_05, R.drawable.abs_female_05));
                items.add(new AbsItem(R.drawable.thumb_abs_female_06, R.drawable.abs_female_06));
                items.add(new AbsItem(R.drawable.thumb_abs_female_07, R.drawable.abs_female_07));
                items.add(new AbsItem(R.drawable.thumb_abs_female_08, R.drawable.abs_female_08));
                items.add(new AbsItem(R.drawable.thumb_abs_female_09, R.drawable.abs_female_09));
                items.add(new AbsItem(R.drawable.thumb_abs_female_10, R.drawable.abs_female_10));
                if (guideEnabled) {
                    tag = getClass().getSimpleName() + "female";
                    postChangeEvent(R.raw.guide_abs_female, R.string.guide_abs);
                }
                break;
            case PECS:
                items.add(new AbsItem(R.drawable.thumb_chest_01, R.drawable.chest_01));
                items.add(new AbsItem(R.drawable.thumb_chest_02, R.drawable.chest_02));
                items.add(new AbsItem(R.drawable.thumb_chest_03, R.drawable.chest_03));
                items.add(new AbsItem(R.drawable.thumb_chest_04, R.drawable.chest_04));
                items.add(new AbsItem(R.drawable.thumb_chest_05, R.drawable.chest_05));
                items.add(new AbsItem(R.drawable.thumb_chest_06, R.drawable.chest_06));
                items.add(new AbsItem(R.drawable.thumb_chest_07, R.drawable.chest_07));
                items.add(new AbsItem(R.drawable.thumb_chest_08, R.drawable.chest_08));
                items.add(new AbsItem(R.drawable.thumb_chest_09, R.drawable.chest_09));
                items.add(new AbsItem(R.drawable.thumb_chest_10, R.drawable.chest_10));
                if (guideEnabled) {
                    tag = getClass().getSimpleName() + "chest";
                    postChangeEvent(R.raw.guide_chest, R.string.guide_abs);
                }
                break;
            case FEMALE_BREAST:
                items.add(new AbsItem(R.drawable.thumb_breast_01, R.drawable.breast_01));
                items.add(new AbsItem(R.drawable.thumb_breast_02, R.drawable.breast_02));
                items.add(new AbsItem(R.drawable.thumb_breast_03, R.drawable.breast_03));
                items.add(new AbsItem(R.drawable.thumb_breast_04, R.drawable.breast_04));
                items.add(new AbsItem(R.drawable.thumb_breast_05, R.drawable.breast_05));
                items.add(new AbsItem(R.drawable.thumb_breast_06, R.drawable.breast_06));
                items.add(new AbsItem(R.drawable.thumb_breast_07, R.drawable.breast_07));
                items.add(new AbsItem(R.drawable.thumb_breast_08, R.drawable.breast_08));
                items.add(new AbsItem(R.drawable.thumb_breast_09, R.drawable.breast_09));
                items.add(new AbsItem(R.drawable.thumb_breast_10, R.drawable.breast_10));
                if (guideEnabled) {
                    tag = getClass().getSimpleName() + "female_breast";
                    postChangeEvent(R.raw.guide_female_breast, R.string.guide_female_breast);
                }
                break;
        }

        downloadLayout = root.findViewById(R.id.ly_download);

        // With the guide off, the same event is still posted, but with -1 for both the media and
        // the text id.
        if (!guideEnabled) {
            postChangeEvent(-1, -1);
        }

        // bodyType.name() is the same string downloadItem uses to build its unlock preference key.
        adapter = new BeautyAdapter(getContext(), items, bodyType.name(), this);

        absList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        absList.setAdapter(adapter);

        // The inherited original and move buttons are wired here to this class's press-and-hold
        // preview and hide-all handler.
        originalButton.setOnTouchListener(originalTouchListener);
        moveButton.setOnClickListener(this::onHideAllClick);

        backEnabled = true;
    }

    @Override
    protected void updateUi() {

    }

    /**
     * Closes only the topmost panel, so one tap with both panels open leaves the edit panel
     * showing.
     */
    private void onCloseClick(View view) {
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            setAdjustLayoutVisible(false);
        } else {
            setEditLayoutVisible(false);
        }
    }

    /**
     * Refreshes the icon and label right after toggling, so they match the controller's new mode.
     */
    private void onEditModeClick(View view) {
        if (controller != null) {
            controller.toggleMode();
            updateEditModeIcon(controller.getMode());
        }
    }

    private void onEditAdjustClick(View view) {
        setAdjustLayoutVisible(true);
    }

    /**
     * The edit panel is opened first if needed, because the adjust panel is animated inside
     * editMenuLayout. The second call flips the adjust panel open or closed.
     */
    private void onDirectOpacityClick(View view) {
        if (editLayout.getVisibility() != View.VISIBLE) {
            setEditLayoutVisible(true);
        }
        setAdjustLayoutVisible(adjustLayout.getVisibility() != View.VISIBLE);
    }

    /**
     * Closes any open panel, then flips move mode in both the base fragment and the controller.
     * The direct-opacity button is hidden while moving and shown again on leaving.
     */
    private void onHideAllClick(View view) {
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            setAdjustLayoutVisible(false);
        }
        if (editLayout.getVisibility() == View.VISIBLE) {
            setEditLayoutVisible(false);
        }
        if (controller != null) {
            toggleMoveMode();
            controller.setMoving(moveMode);
            if (directOpacityButton != null) {
                directOpacityButton.setVisibility(moveMode ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Stores the flag in exiting. While it is true, originalTouchListener returns false and does
     * nothing.
     */
    @Override
    protected void setMoveEnabled(boolean enabled) {
        exiting = enabled;
    }

    @Override
    public boolean onBackPressed() {
        // A running download swallows back without changing anything. A finished or idle download
        // screen is removed and also consumes the press.
        if (getDownloadFragment() != null) {
            if (getDownloadFragment().isDownloading()) {
                return true;
            }
            getDownloadFragment().remove();
            return true;
        }
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            setAdjustLayoutVisible(false);
            return true;
        }
        if (editLayout.getVisibility() == View.VISIBLE) {
            setEditLayoutVisible(false);
            return true;
        }
        // When backEnabled is false, back is consumed here, after both panels are closed but
        // before move mode or the base handler is reached.
        if (!backEnabled) {
            return true;
        }
        if (moveMode) {
            // leaves move mode as the Move button does; both panels are already closed here
            onHideAllClick(moveButton);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * In move mode the selection is refused with false and nothing changes. Position 0 hides the
     * opacity button and sends -1 to the controller. Position 3, for example, sends
     * items.get(2).getImageResource(), the third overlay.
     */
    @Override
    public boolean onThumbSelected(int position) {
        if (moveMode) return false;

        if (directOpacityButton != null) {
            directOpacityButton.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
        }

        if (controller != null) {
            controller.setResource(position > 0 ? items.get(position - 1).getImageResource() : -1);
        }

        return true;
    }

    /**
     * Opens the edit panel unless move mode is on.
     */
    @Override
    public void dismissIfNotReadyOnView() {
        if (moveMode) return;
        setEditLayoutVisible(true);
    }

    /**
     * Uses the same position - 1 offset as onThumbSelected. Bringing the container to front draws
     * the download screen above its siblings.
     */
    @Override
    public void downloadItem(int position) {
        downloadLayout.bringToFront();
        DownloadWithAdFragment fragment = DownloadWithAdFragment.newFragment(items.get(position - 1).getDownloadKey());
        fragment.setDownloadCompleteListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The completion callback can run after the fragment has changed state. It returns
                // early without an adapter and skips the preference write without a context.
                if (adapter == null) {
                    return;
                }
                if (getContext() != null) {
                    // Writes false under bodyType name + "lock" + position, for example
                    // "FEMALElock2". It then marks the adapter row unlocked, redraws, and selects
                    // the overlay as if it had been tapped.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(bodyType.name() + "lock" + position, false).apply();
                }
                adapter.setUnlocked(position);
                adapter.notifyDataSetChanged();
                onThumbSelected(position);
            }
        });
        // The tag is the class's simple name, the same tag getDownloadFragment searches for, so
        // onBackPressed can find this screen.
        getChildFragmentManager().beginTransaction().add(R.id.ly_download, fragment, DownloadWithAdFragment.class.getSimpleName()).commit();
    }

    private DownloadWithAdFragment getDownloadFragment() {
        return (DownloadWithAdFragment) getChildFragmentManager().findFragmentByTag(DownloadWithAdFragment.class.getSimpleName());
    }

    /**
     * A GONE view is not laid out, so it is switched to INVISIBLE first and gets a real height.
     * Posting the animation lets it start after the next layout pass, when getHeight is no longer
     * zero. bringChildToFront draws the panel above its siblings.
     */
    private void setEditLayoutVisible(boolean visible) {
        if (visible) {
            if (editLayout.getVisibility() == View.GONE) {
                editLayout.setVisibility(View.INVISIBLE);
            }
            rootLayout.bringChildToFront(editLayout);
            editLayout.post(this::animateEditLayoutIn);
        } else {
            editLayout.post(this::animateEditLayoutOut);
        }
    }

    private void animateEditLayoutIn() {
        editLayout.setVisibility(View.VISIBLE);
        // Moves from the current translation to minus the panel's own height, so a panel 400 px
        // tall ends at -400 and rises fully into view. Starting from the current value lets a
        // reversal part way through continue without a jump.
        ValueAnimator animator = ValueAnimator.ofFloat(editLayout.getTranslationY(), -editLayout.getHeight());
        ConstraintSet set = new ConstraintSet();
        animator.addUpdateListener(valueAnimator -> updateEditLayoutIn(set, valueAnimator));
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Re-clones rootLayout on every frame, so the applied set carries the layout's current
     * constraints with only editLayout's translation changed.
     */
    private void updateEditLayoutIn(ConstraintSet set, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        set.clone(rootLayout);
        set.setTranslationY(editLayout.getId(), value);
        set.applyTo(rootLayout);
    }

    private void animateEditLayoutOut() {
        // Slides back to translation 0, then makes the panel INVISIBLE rather than GONE, so it
        // keeps its measured height for the next slide-in.
        ValueAnimator animator = ValueAnimator.ofFloat(editLayout.getTranslationY(), 0);
        ConstraintSet set = new ConstraintSet();
        animator.addUpdateListener(valueAnimator -> updateEditLayoutOut(set, valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (editLayout != null) {
                    editLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void updateEditLayoutOut(ConstraintSet set, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        set.clone(rootLayout);
        set.setTranslationY(editLayout.getId(), value);
        set.applyTo(rootLayout);
    }

    private void setAdjustLayoutVisible(boolean visible) {
        // Runs on both open and close, so each showing of the adjust panel starts from cleared
        // controller adjustments. Because the seek bars' listener is this fragment, setProgress
        // also pushes 100 and 50 to the controller through onProgressChanged whenever those values
        // change.
        if (controller != null) {
            controller.clearAdjust();
        }
        // and the sliders show the overlay's own opacity (100) and saturation (50) again
        opacitySeekBar.setProgress(100);
        saturationSeekBar.setProgress(50);
        if (visible) {
            if (adjustLayout.getVisibility() == View.GONE) {
                adjustLayout.setVisibility(View.INVISIBLE);
            }
            adjustLayout.post(this::animateAdjustLayoutIn);
        } else {
            adjustLayout.post(this::animateAdjustLayoutOut);
        }
    }

    // Consumes clicks so they do not reach the views behind the adjust panel.
    private static void onAdjustLayoutClick(View view) {

    }

    /**
     * Unlike the edit panel, this one first jumps to a translation equal to its own height. A 300
     * px panel therefore slides from 300 up to 0 on every open, even if it was mid-way.
     */
    private void animateAdjustLayoutIn() {
        adjustLayout.setTranslationY(adjustLayout.getHeight());
        adjustLayout.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(adjustLayout.getTranslationY(), 0);
        ConstraintSet set = new ConstraintSet();
        animator.addUpdateListener(valueAnimator -> updateAdjustLayoutIn(set, valueAnimator));
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Applies through editMenuLayout's constraints, not rootLayout's, on every frame.
     */
    private void updateAdjustLayoutIn(ConstraintSet set, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        set.clone(editMenuLayout);
        set.setTranslationY(adjustLayout.getId(), value);
        set.applyTo(editMenuLayout);
    }

    private void animateAdjustLayoutOut() {
        // Slides down by the panel's height, then hides it as INVISIBLE. The null check covers the
        // callback running after the view reference is gone.
        ValueAnimator animator = ValueAnimator.ofFloat(adjustLayout.getTranslationY(), adjustLayout.getHeight());
        ConstraintSet set = new ConstraintSet();
        animator.addUpdateListener(valueAnimator -> updateAdjustLayoutOut(set, valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (adjustLayout != null) {
                    adjustLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void updateAdjustLayoutOut(ConstraintSet set, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        set.clone(editMenuLayout);
        set.setTranslationY(adjustLayout.getId(), value);
        set.applyTo(editMenuLayout);
    }

    /**
     * Shows the name and icon of the other mode. In STRETCH it displays reshape, and in any other
     * mode it displays stretch.
     */
    private void updateEditModeIcon(ControllerView.Mode mode) {
        editModeIcon.setImageResource(mode == ControllerView.Mode.STRETCH ? R.drawable.edit_btn_reshape : R.drawable.edit_btn_stretch);
        editModeText.setText(getString(mode == ControllerView.Mode.STRETCH ? R.string.abs_edit_reshape : R.string.abs_edit_stretch));
    }

    /**
     * fromUser is ignored, so programmatic resets in setAdjustLayoutVisible reach the controller
     * just like drags do. Opacity and saturation are passed as raw progress values.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_opacity:
                if (controller != null) {
                    controller.setAbsAlpha(progress);
                }
                break;
            case R.id.sb_saturation:
                if (controller != null) {
                    controller.setAbsSatu(progress);
                }

                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onDataReady() {
        hideEnabled = true;
        showButtons(true);
    }

    // Shows the unedited image while the original button is held down.
    private View.OnTouchListener originalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While exiting is true, returning false leaves the event unconsumed and the preview
            // is not toggled.
            if (exiting) {
                return false;
            }
            if (v.getId() == R.id.btn_original) {
                // CANCEL is treated like UP, so the lock and the original view are released even
                // when the gesture is taken away from the button. Every event on the button,
                // including moves, re-sends the current lock state through notifyEditImageChanged.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        inputLocked = true;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                        controller.setShowOriginal(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        inputLocked = false;
                        originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                        controller.setShowOriginal(false);
                        break;
                }
                notifyEditImageChanged(inputLocked);
            }
            // Consuming the down event is what keeps later MOVE, UP and CANCEL events arriving at
            // this listener.
            return true;
        }
    };


    // Returns null while the original is shown or the progress bar is visible.
    public Single<Bitmap> processBitmapAsync(Bitmap bitmap) {
        // Callers must handle null. inputLocked is true only between a press and release of the
        // original button.
        if (inputLocked) {
            return null;
        }
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            return null;
        }
        // Nothing runs until subscription. controller.renderBitmap then runs on the computation
        // scheduler, and the result or error is delivered on the main thread.
        return Single
                .<Bitmap>create(emitter -> processBitmap(bitmap, emitter))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null or already recycled result is reported as an error whose message names which case it
     * was. An exception thrown by renderBitmap is routed by Single.create to the subscriber's
     * error path.
     */
    private void processBitmap(Bitmap bitmap, SingleEmitter<Bitmap> emitter) throws Exception {
        Bitmap result = controller.renderBitmap(bitmap);
        if (result == null || result.isRecycled()) {
            emitter.onError(new Throwable("Bitmap is " + (result == null ? "null" : "recycled")));
            return;
        }
        emitter.onSuccess(result);
    }
}
