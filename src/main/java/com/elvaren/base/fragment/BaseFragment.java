package com.elvaren.base.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's fragments: knows when its view is laid out, hands clicks on to
 * {@link #onClickView(View)} and can take itself off its fragment manager.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    // true once the fragment's view has been laid out
    protected boolean mIsLayoutComplete = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsLayoutComplete = false;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mIsLayoutComplete = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        onClickView(v);
    }

    protected void onClickView(View v) {
    }

    /** Busy while its view is not laid out yet: back and taps wait for it. */
    public boolean isBusy() {
        return isAdded() && !mIsLayoutComplete;
    }

    /** Turns the fragment's view on or off for taps. */
    protected void setButtonEnabled(boolean enabled) {
        if (getView() != null)
            getView().setEnabled(enabled);
    }

    /** Keeps the screen on while the fragment's window shows. */
    protected void turnOnKeepScreen() {
        if (getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Removes this fragment from the manager that holds it. */
    public void detachFragment() {
        if (!isAdded())
            return;
        FragmentManager manager = getParentFragmentManager();
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
