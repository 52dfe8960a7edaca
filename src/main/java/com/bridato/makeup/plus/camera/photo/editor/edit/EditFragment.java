/*
 * Gives the image and video editors one shared frame for clicks, layout completion, show and hide
 * callbacks, and the album's delete and share actions. A one-shot global layout listener sets the
 * layout flag and calls onLayoutComplete after the first layout pass. onHiddenChanged turns into
 * onHide or onShow, and setEditMode records the mode before handing it to setEditState. The delete
 * and share buttons are fields that subclasses may leave null, and setButtonEnabled toggles
 * whichever are set.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;
import com.elvaren.base.ui.OnClickRippleListener;
import com.elvaren.base.util.DeviceUtil;

import java.io.File;

/**
 * Base of the image and video editors. Ripple clicks go to onClickView as clicks do; once the
 * view is laid out onLayoutComplete runs, because both editors build their own view in
 * onCreateView; hide and detach go through the fragment manager that holds the editor; delete and
 * share act on the album item the host shows.
 */
public abstract class EditFragment extends CandyFragment
        implements OnClickRippleListener {

    public enum EditMode {SAVED, NEED_SAVE, EDIT}

    protected boolean mIsFinishing;
    /**
     * Starts at SAVED; only setEditMode changes it in the code shown here.
     */
    protected EditMode editMode = EditMode.SAVED;
    protected View deleteButton;
    protected View shareButton;

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected void findViews(View root) {
    }

    @Override
    protected void init() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener removes itself on its first call, so onLayoutComplete runs once for each
        // created view rather than on every later relayout. The flag is set before the callback,
        // so onLayoutComplete already sees it as true.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mIsLayoutComplete = true;
                onLayoutComplete();
            }
        });
    }

    @Override
    public void onClickRipple(View view) {
        onClickView(view);
    }

    public void setEditMode(EditMode mode) {
        // The field is set before setEditState is called, so an override that reads editMode sees
        // the new value. setEditState does nothing here.
        editMode = mode;
        setEditState(mode);
    }

    public void setEditState(EditMode editMode) {
    }

    protected void showEditMenu(boolean show) {
    }

    protected void onFragmentShown() {
    }

    protected void onFragmentClosed() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    public void hideFragment() {
        // isAdded is checked first because getParentFragmentManager throws an
        // IllegalStateException when the fragment is not attached. When state is already saved,
        // the hide is skipped rather than queued.
        FragmentManager manager = isAdded() ? getParentFragmentManager() : null;
        if (manager != null && !manager.isStateSaved()) {
            manager.beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    protected Typeface getMainFont() {
        return DeviceUtil.getDefaultTypeface(getContext());
    }

    protected void turnOffKeepScreen() {
        // getActivity is null once the fragment is detached, so the flag is cleared only while an
        // activity is present.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected Uri getUriFromPath(String path) {
        return Uri.fromFile(new File(path));
    }

    protected void setButtonEnabled(boolean enabled) {
        if (deleteButton != null) deleteButton.setEnabled(enabled);
        if (shareButton != null) shareButton.setEnabled(enabled);
    }

    /** immediately deletes the shown item at once; otherwise the album's delete button path arms first. */
    protected void deleteItems(boolean immediately) {
        // instanceof is false for a null activity, so nothing happens when the fragment is
        // detached or hosted outside ActivityAlbum.
        if (getActivity() instanceof ActivityAlbum) {
            if (immediately) {
                ((ActivityAlbum) getActivity()).confirmDelete();
            } else {
                ((ActivityAlbum) getActivity()).clickDel(deleteButton);
            }
        }
    }

    protected void share() {
        // Like deleteItems, this acts only when the host is an ActivityAlbum and otherwise does
        // nothing.
        if (getActivity() instanceof ActivityAlbum) {
            ((ActivityAlbum) getActivity()).onShareClick();
        }
    }
}
