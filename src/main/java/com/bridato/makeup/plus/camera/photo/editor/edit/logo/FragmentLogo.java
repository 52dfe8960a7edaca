/*
 * Shows a slide-up panel with a two-column grid of date drawables from LogoDataManager, and passes
 * a selection to a LogoSelectListener as a Drawable, or as null for "none". The panel slides up
 * when the activity is created or when the fragment is unhidden. It slides down on back or hide,
 * and when that animation ends the fragment removes itself. The disabled and alreadyAttached flags
 * show a message overlay that swallows touches; alreadyAttached also detaches the selection
 * listener. onDestroyView notifies the dismiss listener, saves the repository history and drops
 * its references.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.logo;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OneShotPreDrawListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.ui.OnClickRippleListener;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.ViewUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;

public class FragmentLogo extends CandyFragment implements OnClickRippleListener {
    /**
     * Passed to readShotDate when the view is created, so setLogoId must be called before
     * onCreateView to take effect.
     */
    private String logoId;

    private DismissListener closeListener;
    private LogoSelectListener drawableListener;
    private boolean enabled = false;

    private View rootView = null;
    private CameraLayoutManager layoutHelper;

    private ConstraintLayout container;
    private ImageView imageView;

    private Animation showAnimation;
    private Animation hideAnimation;

    private AnimationStartListener animationStartListener = null;

    private View fragmentView = null;

    private final int disabledColor = 0xFF999999;
    private final int enabledColor = 0xFFD1D1D1;
    /**
     * Duration in milliseconds given to both the slide-up and slide-down animations.
     */
    private final int animationDuration = 250;

    private int position = 0;

    private GridLayoutManager gridLayoutManager;
    private LogoDataManager logoRepository;
    private LogoAdapter adapter;
    private RecyclerView logoRecyclerView;

    private boolean disabled;
    private boolean alreadyAttached;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * -1 means no logo; otherwise it is the adapter position minus one.
     */
    private int selectedIndex;

    private TextView disabledText;

    private LogoType logoType = LogoType.WATERMARK;

    public FragmentLogo() {

    }

    public void setRootView(View _rootView) {
        rootView = _rootView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_logo;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViews(View _view) {

    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        // Both animations are built once per fragment instance, not once per view.
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        showAnimation.setDuration(animationDuration);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (null != animationStartListener) {
                    animationStartListener.onShowStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide-up ends, the layout is marked complete and the grid jumps back to
                // its first item.
                mIsLayoutComplete = true;
                logoRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        hideAnimation.setDuration(animationDuration);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the fragment, then makes the view INVISIBLE, which is the state
                // showWithAnimation checks before it plays again.
                remove();
                if (null != fragmentView) {
                    fragmentView.clearAnimation();
                    fragmentView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {

        // Without an activity no view is built and null is returned.
        if (getActivity() == null) {
            if (getActivity() != null && getActivity().getFragmentManager() != null
                    && getActivity().getFragmentManager().beginTransaction() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            return null;
        }

        layoutHelper = CameraLayoutManager.getInstance2(getContext());
        logoRepository = LogoDataManager.getInstance(getContext());

        fragmentView = _inflater.inflate(R.layout.fragment_logo, _container, false);
        fragmentView.setFocusableInTouchMode(true);
        fragmentView.requestFocus();
        // Starts INVISIBLE so that showWithAnimation, which only acts on a view that is not
        // VISIBLE, plays the slide-up.
        fragmentView.setVisibility(View.INVISIBLE);

        disabledText = (TextView) fragmentView.findViewById(R.id.tv_disable);
        disabledText.setTypeface(DeviceUtil.getTypeface(getContext()));
        // The message overlay consumes every touch, so the grid under it cannot be tapped while it
        // shows.
        disabledText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setAutoMeasureEnabled(false);

        // Puts the message top at half the screen height minus the top bar, e.g. (1920 / 2) - 120
        // = 840.
        CameraLayoutManager.setViewTop((AppSettings.screenSize.y / 2) - AppSettings.topBarHeight, disabledText);

        setLogoType(logoType);

        // The adapter gets the disabled flag only here; setDisabled later changes only the
        // message.
        adapter = new LogoAdapter(getContext(), logoRepository, disabled);
        adapter.setSelectionListener(changeListener);
        adapter.setFragmentListener(noOpListener);

        logoRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.rv_logo);

        // A zero change duration makes item updates redraw at once instead of cross-fading.
        logoRecyclerView.getItemAnimator().setChangeDuration(0L);

        CameraLayoutManager.setViewTop((AppSettings.screenSize.y / 2) - AppSettings.topBarHeight, logoRecyclerView);

        logoRecyclerView.setLayoutManager(gridLayoutManager);
        logoRecyclerView.setAdapter(adapter);
        logoRecyclerView.setHasFixedSize(true);

        if (null != logoRepository) {
            // Loads data for the given logoId, then refreshes all dates, before the first layout.
            logoRepository.readShotDate(logoId);
            logoRepository.refreshAllDates();
        }


        return fragmentView;
    }

    private void showDisableMessage(TextView _disabledText, DisableState _state) {
        if (null != _disabledText) {
            // Only DISABLE_ALREADY_ATTACHED sets the text; for DISABLE_OFF the text stays as it
            // was and only visibility changes.
            switch (_state) {
                case DISABLE_ALREADY_ATTACHED:
                    _disabledText.setText(getString(R.string.watermark_already_applied));
                    break;
            }

            _disabledText.setVisibility(View.VISIBLE);
            if (logoRecyclerView != null) {
                logoRecyclerView.scrollToPosition(0);
            }
        }
    }

    private void hideDisableMessage(TextView _disabledText) {
        if (null != _disabledText) {
            _disabledText.setVisibility(View.GONE);
        }
    }

    public void setSelectedIndex(int _index) {
        selectedIndex = _index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean _disabled) {
        disabled = _disabled;
        if (disabled) {
            showDisableMessage(disabledText, DisableState.DISABLE_OFF);
        } else {
            hideDisableMessage(disabledText);
        }
    }

    public void setAlreadyAttached(boolean _attached) {
        if (adapter != null) {
            // Has an effect only once the adapter exists (after onCreateView); an earlier call
            // leaves the flag unchanged.
            alreadyAttached = _attached;

            if (alreadyAttached) {
                showDisableMessage(disabledText, DisableState.DISABLE_ALREADY_ATTACHED);
            } else {
                hideDisableMessage(disabledText);
            }

            // With the listener removed, taps on the grid no longer reach drawableListener.
            adapter.setSelectionListener(alreadyAttached ? null : changeListener);
        }
    }

    public boolean isAlreadyAttached() {
        return alreadyAttached;
    }

    private LogoAdapter.OnPositionSelectedListener changeListener = new LogoAdapter.OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(int _position) {
            // Position 0 or below means no logo: the index becomes -1 and a null drawable is sent.
            // For example, position 3 gives index 2 and getDateDrawables().get(2).
            if (_position <= 0) {
                selectedIndex = -1;
            } else {
                selectedIndex = _position - 1;
            }
            if (null != drawableListener && logoRepository != null) {
                if (!alreadyAttached) {
                    drawableListener.onLogoSelected(_position <= 0 ? null : (Drawable) logoRepository.getDateDrawables().get(_position - 1));
                }
            }
        }
    };

    /**
     * SilentListener declares no methods, so this instance carries no behaviour.
     */
    private SilentListener noOpListener = new SilentListener() {
    };

    public enum DisableState {
        DISABLE_OFF,
        DISABLE_ALREADY_ATTACHED
    }

    public void setDrawableListener(LogoSelectListener _listener) {
        drawableListener = _listener;
    }

    public void setCloseListener(DismissListener _listener) {
        closeListener = _listener;
    }

    private void setLogoType(LogoType _type) {
        // Returns at once when the type is unchanged. Only DATE_TIME does any work; any other type
        // is just stored.
        if (logoType != null && logoType == _type) return;

        logoType = _type;
        switch (logoType) {
            case DATE_TIME:
                if (logoRecyclerView != null && adapter != null) {
                    adapter.selectPosition(selectedIndex == -1 ? -1 : selectedIndex);
                    adapter.setEnabled(alreadyAttached);
                }

                // An attached watermark takes priority over the disabled message.
                if (alreadyAttached) {
                    showDisableMessage(disabledText, DisableState.DISABLE_ALREADY_ATTACHED);
                } else if (disabled) {
                    showDisableMessage(disabledText, DisableState.DISABLE_OFF);
                } else {
                    hideDisableMessage(disabledText);
                }
                break;
        }
    }

    @Override
    public void onClickRipple(View v) {
        onClickView(v);
    }

    @Override
    public void onDestroyView() {
        Logger.trace();

        // The image and container are taken out of their parents before the references are
        // cleared.
        if (null != imageView && null != imageView.getParent()) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
            imageView = null;
        }

        if (null != container && null != container.getParent()) {
            ((ViewGroup) container.getParent()).removeView(container);
            container = null;
        }

        // The dismiss listener is called and then cleared, so it cannot be called from here twice.
        if (null != closeListener) {
            closeListener.onDismiss();
            closeListener = null;
        }

        // The animations are made in onCreate, so a view made again uses them too.
        if (null != showAnimation) {
            showAnimation.cancel();
        }

        if (null != hideAnimation) {
            hideAnimation.cancel();
        }

        if (null != fragmentView) {
            ViewUtil.release(fragmentView);
            fragmentView = null;
        }

        if (null != logoRepository) {
            // History is saved before the repository reference is dropped.
            logoRepository.saveHistory();
            logoRepository = null;
        }

        drawableListener = null;

        preferencesEditor = null;
        preferences = null;

        MemoryUtil.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The animations were built in onCreate, so they are released only here, when the fragment
        // itself ends.
        showAnimation = null;
        hideAnimation = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle _savedInstanceState) {
        super.onActivityCreated(_savedInstanceState);

        showWithAnimation();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed; the fragment is removed only when the hide animation ends.
        hideWithAnimation();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean _hidden) {
        super.onHiddenChanged(_hidden);
        // Hiding or showing the fragment drives the matching slide animation.
        if (_hidden) {
            hideWithAnimation();
        } else {
            showWithAnimation();
        }
    }

    public void hideWithAnimation() {
        // The dismiss listener fires at the start of the hide, before the animation runs.
        if (null != closeListener) {
            closeListener.onDismiss();
        }

        // Plays only while the view is VISIBLE; it stays VISIBLE during the slide-down, so a
        // second call restarts the animation.
        if (null != fragmentView && fragmentView.getVisibility() == View.VISIBLE) {
            fragmentView.startAnimation(hideAnimation);
        }
    }


    public void showWithAnimation() {
        // Does nothing while the panel is already visible, so repeated calls do not restart the
        // slide-up.
        if (null != fragmentView && fragmentView.getVisibility() != View.VISIBLE) {
            fragmentView.setVisibility(View.VISIBLE);
            // Started once the panel is laid out: the show listener reads the panel's place.
            final View view = fragmentView;
            OneShotPreDrawListener.add(view, () -> view.startAnimation(showAnimation));
        }
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface LogoSelectListener {
        void onLogoSelected(Drawable _drawable);
    }

    public interface SilentListener {

    }

    public void setAnimationStartListener(AnimationStartListener _listener) {
        animationStartListener = _listener;
    }

    public interface AnimationStartListener {
        void onShowStart();
    }

    public float getViewY() {
        // Returns 0 while no view exists.
        return null == fragmentView ? 0f : fragmentView.getY();
    }

    /**
     * The field starts as WATERMARK; setLogoType handles only DATE_TIME.
     */
    public enum LogoType {
        DATE_TIME,
        WATERMARK
    }
}
