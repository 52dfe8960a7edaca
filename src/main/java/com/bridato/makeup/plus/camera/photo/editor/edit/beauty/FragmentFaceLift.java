/*
 * Hosts the face-lift / liquify editing screen: it wires the shared beauty-fragment controls
 * (strength and balance seek bars, toggle, move, original, undo and redo buttons) to a
 * FaceLiftView that does the actual image work. applyLayoutSizes binds and sizes the views and
 * hands the bitmap to the view, and initSeekBars later enables the bars, attaches the touch
 * listener and sets backEnabled; until then, toggling and back presses are ignored. The view's
 * getStatus() decides which layout setAutoMode applies: auto, with the balance controls shown and
 * undo/redo hidden, or manual, with move and undo/redo shown. The inherited flags exiting,
 * inputLocked, undoRedoEnabled and hideEnabled gate every input handler. updateUi detaches and
 * destroys the view, after which the fragment no longer drives it.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.elvaren.base.ui.BaseDialog;
import com.elvaren.base.ui.StartPointSeekBar;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyDialog;
import com.bridato.makeup.plus.camera.photo.editor.ui.FaceLiftView;

import io.reactivex.Single;

public class FragmentFaceLift extends JPBeautyFragment {
    private FaceLiftView faceLiftView;
    private TextView balanceLeftText;
    private TextView balanceRightText;
    private TextView balanceText;

    /**
     * Factory that only creates a fresh instance; no view or state exists until the base class
     * calls the layout hooks.
     */
    public static FragmentFaceLift dismissIfNotReadyOnView() {
        return new FragmentFaceLift();
    }

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_facelift;
    }

    @Override
    protected void applyLayoutSizes(View rootLayout){
        super.applyLayoutSizes(rootLayout);

        // The layout id is shared with other beauty screens, so the cast assumes this fragment's
        // layout places a FaceLiftView there.
        faceLiftView = (FaceLiftView) root.findViewById(R.id.layout_beauty);
        faceLiftView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });

        ConstraintLayout layout_bottom = (ConstraintLayout) root.findViewById(R.id.layout_bottom);
        android.view.ViewGroup.LayoutParams layoutParams = layout_bottom.getLayoutParams();
        layoutParams.height = AppSettings.bottomLayoutHeight;
        layout_bottom.setLayoutParams(layoutParams);

        undoRedoLayout.bringToFront();

        balanceText = (TextView) root.findViewById(R.id.tv_balance);

        balanceLeftText = (TextView) root.findViewById(R.id.tv_balance_left);
        balanceRightText = (TextView) root.findViewById(R.id.tv_balance_right);

        if(amountText != null){
            amountText.setText(getString(R.string.edit_face_lift_touch_area));
        }

        if(moveButton != null){
            moveButton.setVisibility(View.GONE);
            moveButton.setOnClickListener(this);
        }

        // Measuring with a 0 spec (UNSPECIFIED) yields the bar's natural height before layout,
        // which is then copied to the balance bar so both rows are the same height.
        valueSeekBar.measure(0, 0);
        valueSeekBar.setProgress(0);
        ((ConstraintLayout.LayoutParams)balanceSeekBar.getLayoutParams()).height = valueSeekBar.getMeasuredHeight();

        root.findViewById(R.id.btn_toggle).setOnClickListener(this);
        progressBar = (ProgressBar) root.findViewById(R.id.pb_beauty);

        if(balanceSeekBar != null){
            balanceSeekBar.setValue(0);
        }

        // Resets the view's edits and, only when undo/redo is off (auto mode), zeroes the strength
        // bar; the balance bar always returns to 0.
        setResetAction(new Runnable(){

            @Override
            public void run() {
                if(faceLiftView != null){
                    faceLiftView.reset();
                }
                if(valueSeekBar != null && !undoRedoEnabled){
                    valueSeekBar.setProgress(0);;
                }
                if(balanceSeekBar != null) {
                    balanceSeekBar.setValue(0);
                }
                hideButtons(false);
                MemoryUtil.release();
            }

        });

        if(faceLiftView != null){
            faceLiftView.setActivity(getActivity());
            // Falls back to the shared last bitmap when no bitmap was passed in; the strength
            // bar's max is given so the view can scale progress values against it.
            if(bitmap != null){
                faceLiftView.setData(bitmap, imageSize, valueSeekBar.getMax(), progressBar, isPreview, this);
            }else{
                faceLiftView.setData(AppSettings.lastBitmap, imageSize, valueSeekBar.getMax(), progressBar, isPreview, this);
            }
        }

        if(isPreview && amountText != null){
            try {
                amountText.setText(getString(R.string.liquify));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()) , R.dimen.fragment_edit_beauty_facelift_toggle_tv_text_size , new TextView[]{});
        uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()) , R.dimen.fragment_edit_beauty_tv_comment_text_size , new TextView[]{});
        uiHelper.setTextSize(DeviceUtil.getScreenType(getContext()) , R.dimen.fragment_edit_beauty_tv_hint_text_size , new TextView[]{});

        // Dimension resources are resolved to pixels and truncated to int before being applied as
        // padding, heights and margins below.
        int paddingLR = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_facelift_toggle_btn_padding_lr);
        int height = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_facelift_toggle_tv_size);
        int bottomMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_comment_margin_bottom);
        int topMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_margin_top);
        int paddingLR2 = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_tv_hint_padding_lr);

        CameraLayoutManager.setViewHeights(height, toggleButton);
        toggleButton.setPadding(paddingLR, toggleButton.getPaddingTop(), paddingLR, toggleButton.getPaddingBottom());
        ViewGroup.MarginLayoutParams toggleParams = (ViewGroup.MarginLayoutParams) toggleButton.getLayoutParams();
        toggleParams.rightMargin = (int) uiHelper.getDimenPx(R.dimen.fragment_edit_beauty_facelift_toggle_btn_margin_right);
        toggleButton.setLayoutParams(toggleParams);

        // amountText and balanceText share the same bottom margin, and the two balance labels
        // share a top margin; the left label is padded only on the left and the right label only
        // on the right, so each sits inward from its edge.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) amountText.getLayoutParams();
        marginParams.bottomMargin = bottomMargin;
        amountText.setLayoutParams(marginParams);

        marginParams = (ViewGroup.MarginLayoutParams) balanceText.getLayoutParams();
        marginParams.bottomMargin = bottomMargin;
        balanceText.setLayoutParams(marginParams);

        marginParams = (ViewGroup.MarginLayoutParams) balanceLeftText.getLayoutParams();
        marginParams.topMargin = topMargin;
        balanceLeftText.setLayoutParams(marginParams);
        balanceLeftText.setPadding(paddingLR2, balanceLeftText.getPaddingTop(), balanceLeftText.getPaddingRight(), balanceLeftText.getPaddingBottom());

        marginParams = (ViewGroup.MarginLayoutParams) balanceRightText.getLayoutParams();
        marginParams.topMargin = topMargin;
        balanceRightText.setLayoutParams(marginParams);
        balanceRightText.setPadding(balanceRightText.getPaddingLeft(), balanceRightText.getPaddingTop(), paddingLR2, balanceRightText.getPaddingBottom());

        // Preview mode is the liquify entry, so it gets the liquify tag and guide; otherwise both
        // bars stay disabled until initSeekBars enables them.
        if(isPreview){
            tag = getClass().getSimpleName() + "Liquify";
            postChangeEvent(R.raw.guide_liquify, R.string.guide_liquift);
        }else{
            valueSeekBar.setEnabled(false);
            balanceSeekBar.setEnabled(false);
            // Face lift opens in auto mode, which has no undo
            undoRedoLayout.setVisibility(View.GONE);
        }

        Logger.e("end");
    }

    /**
     * One listener serves the original, undo and redo controls, dispatching on the view id; it
     * always returns true, so those views consume every touch once exiting is false.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(exiting)
                return false;

            switch(v.getId()) {
                case R.id.btn_original: {
                    // While the original button is held, inputLocked is set and the view shows the
                    // unedited bitmap; releasing or cancelling restores both, and the lock state
                    // is reported either way.
                    switch(event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            inputLocked = true;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original_sel);
                            faceLiftView.showOriginalBitmap(true);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            inputLocked = false;
                            originalButton.setBackgroundResource(R.drawable.edit_btn_original);
                            faceLiftView.showOriginalBitmap(false);
                            break;
                    }

                    notifyEditImageChanged(inputLocked);
                    break;
                }

                case R.id.btn_undo:
                    if(!inputLocked) {
                        // Press only swaps in the pressed icon when an undo step exists; the undo
                        // itself runs on release, followed by a refresh of both icons from the
                        // view's state.
                        switch(event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                if(faceLiftView.isUndo()) {
                                    undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), undoIconRes, null));
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                                faceLiftView.undo();
                                updateUndoRedoButtons();
                                break;
                        }
                    }
                    break;

                case R.id.btn_redo:
                    if(!inputLocked) {
                        // Mirrors the undo branch: pressed icon on down if a redo step exists,
                        // redo and icon refresh on up.
                        switch(event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                if(faceLiftView.isRedo()) {
                                    redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), redoIconRes, null));
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                                faceLiftView.redo();
                                updateUndoRedoButtons();
                                break;
                        }
                    }
                    break;
            }

            return true;
        }
    };

    @Override
    @TargetApi(23)
    public void onClickView(View v) {
        // Clicks are dropped while the original image is being shown or the screen is closing,
        // before the base class sees them.
        if(inputLocked)
            return;

        if(exiting)
            return;

        super.onClickView(v);

        switch(v.getId()) {
            case R.id.btn_toggle:{
                if(faceLiftView == null)
                    return;

                // backEnabled becomes true only at the end of initSeekBars, so the mode dialog
                // cannot open before the bars are wired.
                if(!backEnabled)
                    return;

                // Each period in the message becomes an opening colour tag and each comma a
                // closing one, e.g. "a.b,c" becomes "a<font color='#454545'>b</font>c" before
                // Html.fromHtml renders it.
                String message = getString(R.string.beauty_reset).replace(".", "<font color='#454545'>").replace(",", "</font>");
                CandyDialog messageBox = new CandyDialog(getActivity(), Html.fromHtml(message), new BaseDialog.ResultListener() {
                    // Both answers call setAutoMode; the argument only controls the view's
                    // animation, while the layout chosen comes from the view's current status.
                    @Override
                    public void onResultPositive(BaseDialog msgboxdialog) {
                        setAutoMode(true);
                        msgboxdialog.dismiss();
                    }

                    @Override
                    public void onResultNegative(BaseDialog msgboxdialog) {
                        setAutoMode(false);
                        msgboxdialog.dismiss();
                    }
                }){
                    @Override
                    protected int getChideLayoutRes() {
                        return R.layout.custom_dialog_candy_edit;
                    }

                    @Override
                    protected void onInitLayout() {
                        super.onInitLayout();
                        // The dialog's layout params are edited in place during its own init,
                        // zeroing the soft-key spacer and sizing the dialog body to the bottom
                        // panel plus bottom padding.
                        View dummy = findViewById(R.id.dummy_softkey);
                        if(dummy != null){
                            android.view.ViewGroup.LayoutParams layoutParams = dummy.getLayoutParams();
                            layoutParams.height = 0;
                        }

                        if(ly_dialog != null){
                            android.view.ViewGroup.LayoutParams layoutParams = ly_dialog.getLayoutParams();
                            layoutParams.height = AppSettings.bottomLayoutHeight + AppSettings.bottomPaddingHeight;
                        }
                    }
                };
                messageBox.setDialogType(BaseDialog.DialogType.CUSTOM);
                messageBox.setCustomType(CandyDialog.CustomType.CANDY_INDUCE.toString());
                messageBox.show();

                break;
            }

            case R.id.btn_move: {
                if(faceLiftView == null)
                    return;

                // Flips the inherited moveMode flag and passes the new value to the view.
                toggleMoveMode();

                faceLiftView.setMoving(moveMode);

                break;
            }
        }
    }

    @Override
    protected void setMoveEnabled(boolean enabled) {
        if(faceLiftView != null)
            faceLiftView.setHideStatus(enabled);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes back presses until initSeekBars has run.
        if(!backEnabled)
            return true;

        // In move mode, back only leaves move mode and clears the view's moving state instead of
        // closing the screen.
        if(moveMode){
            toggleMoveMode();

            faceLiftView.setMoving(false);

            return true;
        }else{
            return super.onBackPressed();
        }
    }

    private void setAutoMode(boolean skipAni){
        if(faceLiftView == null)
            return;

        if (getActivity() == null)
            return;

        boolean isAuto;
        // The layout applied depends solely on the view's status, not on the argument, which is
        // only forwarded as the animation flag.
        if(faceLiftView.getStatus())  { isAuto = true; }
        else { isAuto = false; }

        // Auto layout: the toggle offers manual mode, balance controls appear, move and undo/redo
        // are hidden, and the strength bar is reset to 0 and re-anchored above tv_balance in place
        // of its parent top and bottom anchors.
        if(isAuto) {
            if (toggleButton != null) {
                toggleButton.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_liquify, null), null, null);
                toggleButton.setText(getString(R.string.beauty_manual_mode));
            }

            faceLiftView.setImageSelectStatus(FaceLiftView.TOGGLE.AUTO, skipAni);

            if (balanceRightText != null)
                balanceRightText.setVisibility(View.VISIBLE);
            if (balanceLeftText != null)
                balanceLeftText.setVisibility(View.VISIBLE);
            if (balanceSeekBar != null)
                balanceSeekBar.setVisibility(View.VISIBLE);
            if (balanceText != null)
                balanceText.setVisibility(View.VISIBLE);

            if(amountText != null){
                amountText.setText(getString(R.string.edit_face_lift_touch_area));
            }

            if(moveButton != null){
                moveButton.setVisibility(View.GONE);
            }

            if(undoRedoLayout != null) {
                undoRedoLayout.setVisibility(View.GONE);
            }

            if(valueSeekBar != null) {
                valueSeekBar.setProgress(0);

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)valueSeekBar.getLayoutParams();
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.bottomToTop = R.id.tv_balance;

                valueSeekBar.setLayoutParams(layoutParams);
            }

            undoRedoEnabled = false;
        }else {
            if (toggleButton != null) {
                toggleButton.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_auto, null), null, null);
                toggleButton.setText(R.string.beauty_auto_mode);
            }

            if (moveButton != null) {
                moveButton.setVisibility(View.VISIBLE);
            }

            if (undoRedoLayout != null) {
                undoRedoLayout.setVisibility(View.VISIBLE);
            }

            if (amountText != null) {
                amountText.setGravity(Gravity.CENTER);
                amountText.setText(getString(R.string.liquify));
            }

            // Set before the view switches to manual so undo/redo handling is already on when the
            // view changes status.
            undoRedoEnabled = true;

            faceLiftView.setImageSelectStatus(FaceLiftView.TOGGLE.MANUAL, skipAni);

            if (valueSeekBar != null) {
                valueSeekBar.setProgress(30);
            }

            hideManualControls();
        }

        hideButtons(false);
    }

    /**
     * Returns null without starting a new save while the progress bar is visible, treating that as
     * a save already running.
     */
    public Single<Bitmap> saveBitmap(Bitmap output) {
        if(progressBar != null){
            if(progressBar.getVisibility() == View.VISIBLE){
                return null;
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        // The progress bar is left visible when the view returns an observable; it is hidden here
        // only when the view gives no observable.
        Single<Bitmap> ob = faceLiftView.saveBitmap(output);

        if(ob != null)
            return ob;

        if(progressBar != null)
            progressBar.setVisibility(View.GONE);

        return null;
    }

    /**
     * Only reports the preview flag; it dismisses nothing itself.
     */
    public boolean dismissIfNotReady(){
        return isPreview;
    }

    @Override
    public void updateUndoRedoButtons() {
        // Any undo/redo change also re-enables button hiding and shows the overlay buttons before
        // the icons are chosen.
        hideEnabled = true;
        showButtons(true);

        // Each icon reflects availability on its own: the "on" drawable when the view has a step
        // in that direction, the plain drawable otherwise.
        if(faceLiftView.isUndo()) {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo_on, null));
        } else {
            undoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_undo, null));
        }

        if(faceLiftView.isRedo()) {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo_on, null));
        } else {
            redoIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_btn_redo, null));
        }
    }

    @Override
    protected void updateUi() {
        // Tears down the view: its touch listener is removed, it is destroyed and released, and
        // the fragment's own touch listener is dropped, so later calls that attach touchListener
        // pass null.
        if(faceLiftView != null){
            faceLiftView.setOnTouchListener(null);
            faceLiftView.destory();
            ViewUtil.release((View) faceLiftView);
        }
        touchListener = null;
    }

    @Override
    public void applyDefaultLayout() {
        toggleButton.setVisibility(View.GONE);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) valueSeekBar.getLayoutParams();
        // 25dp side margins on each bar, converted with the display density and truncated, e.g.
        // 25dp at density 2.0 becomes 50px.
        layoutParams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), layoutParams.topMargin, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), layoutParams.bottomMargin);

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) balanceSeekBar.getLayoutParams();
        layoutParams2.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), layoutParams2.topMargin, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), layoutParams2.bottomMargin);

        // The current bar value is pushed first, then both are forced to 30, so the view ends at
        // 30 whatever the bar held.
        faceLiftView.setProgress(valueSeekBar.getProgress());

        moveButton.setVisibility(View.VISIBLE);
        amountText.setGravity(Gravity.CENTER);

        undoRedoEnabled = true;

        hideManualControls();
        valueSeekBar.setProgress(30);
        faceLiftView.setProgress(30);
    }

    /**
     * Hides the balance label, seek bar and side labels, and anchors the strength bar to the
     * parent top and bottom (0 is the parent id) instead of above tv_balance, which undoes the
     * auto-layout anchoring.
     */
    private void hideManualControls(){
        balanceRightText.setVisibility(View.GONE);
        balanceLeftText.setVisibility(View.GONE);
        balanceSeekBar.setVisibility(View.GONE);
        balanceText.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)valueSeekBar.getLayoutParams();
        layoutParams.topToTop = 0;
        layoutParams.bottomToBottom = 0;
        layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        valueSeekBar.setLayoutParams(layoutParams);

        // The first-manual flag defaults to true and is written false once, the first time manual
        // controls are hidden with an editor available.
        if(prefs != null && prefs.getBoolean("isFirstFaceLiftManual", true)){
            if(prefsEditor != null){
                prefsEditor.putBoolean("isFirstFaceLiftManual", false).apply();
            }
        }
    }

    @Override
    public void initSeekBars(int iconRes, int max) {
        // Re-enables bars that applyLayoutSizes disabled outside preview.
        valueSeekBar.setEnabled(true);
        balanceSeekBar.setEnabled(true);

        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                if(exiting)
                    return;

                if(inputLocked)
                    return;

                // Clears the view's processing flag when a drag ends; it was set when the drag
                // started.
                faceLiftView.setProcessingFlag(false);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                if(exiting)
                    return;

                if(inputLocked)
                    return;

                // In auto mode a drag brings back hidden overlay buttons, and hiding is re-armed
                // only when an edit-image fragment is attached.
                if(!undoRedoEnabled) {
                    if (originalButton.getVisibility() == View.INVISIBLE) {
                        showButtons(true);
                    }
                }

                if(!undoRedoEnabled && !hideEnabled) {
                    if(editImageFragment != null) {
                        hideEnabled = true;
                    }
                }

                faceLiftView.setProcessingFlag(true);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress,
                                          boolean fromUser) {
                if(exiting)
                    return;

                if(inputLocked)
                    return;

                // The latest strength is kept in spareIconRes so balance changes can re-apply it.
                spareIconRes = progress;

                faceLiftView.setProgress(spareIconRes);
            }
        });

        balanceSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(StartPointSeekBar start, double progress) {
                if(exiting)
                    return;

                if(inputLocked)
                    return;

                // Balance is applied, then the stored strength is re-sent so the view recomputes
                // with the new balance, e.g. balance 10 with strength 30 leads to setBalance(10)
                // then setProgress(30).
                faceLiftView.setBalance((int) progress);

                faceLiftView.setProgress(spareIconRes);
            }

            @Override
            public void onStartTrackingTouch(StartPointSeekBar start) {
                if(exiting)
                    return;

                if(inputLocked)
                    return;

                // Buttons reappear on a balance drag only when hiding is enabled and the original
                // button is currently invisible.
                if(hideEnabled && originalButton.getVisibility() == View.INVISIBLE)
                    showButtons(true);
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar start) {
            }
        });

        // From here on, toggle and back presses are handled.
        backEnabled = true;

        originalButton.setOnTouchListener(touchListener);
        undoLayout.setOnTouchListener(touchListener);
        redoLayout.setOnTouchListener(touchListener);

        // Raised so the bottom panel draws above the face-lift view.
        View view = root.findViewById(R.id.layout_bottom);
        view.bringToFront();

        // The guide and tag follow the view's status: the liquify guide when getStatus() is true,
        // the face-lift guide otherwise.
        if(faceLiftView.getStatus()){
            tag = getClass().getSimpleName() + "Liquify";
            postChangeEvent(R.raw.guide_liquify, R.string.guide_liquift);
        }else{
            tag = getClass().getSimpleName();
            postChangeEvent(R.raw.guide_facelift, R.string.guide_facelift);
        }
    }

    @Override
    public void markChanged(int id, int progress, int progressFrom, int completeSeekbarTouch) {
        hideEnabled = true;
    }

}
