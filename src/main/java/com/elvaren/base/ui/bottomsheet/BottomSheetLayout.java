package com.elvaren.base.ui.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose content can be covered from the bottom by a sheet. The sheet slides up, at most
 * its peek height tall, and slides down when dismissed; a touch on the content may dismiss it.
 */
public class BottomSheetLayout extends FrameLayout {

    private static final long DURATION = 250L;

    private final List<OnSheetDismissedListener> dismissedListeners = new ArrayList<>();
    private View sheetView;
    private float peekSheetTranslation = -1;
    private boolean interceptContentTouch;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How high the sheet may show; until set, its whole height. */
    public void setPeekSheetTranslation(float translation) {
        this.peekSheetTranslation = translation;
        requestLayout();
    }

    /** With true, a touch on the content while the sheet shows dismisses the sheet. */
    public void setInterceptContentTouch(boolean intercept) {
        this.interceptContentTouch = intercept;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.add(listener);
    }

    public View getSheetView() {
        return sheetView;
    }

    /** Slides the view up over the content as the sheet. */
    public void showWithSheetView(View view) {
        if (sheetView != null)
            removeView(sheetView);
        sheetView = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(view, params);
        view.setTranslationY(getHeight());
        post(() -> view.animate().translationY(0).setDuration(DURATION).start());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // a sheet taller than its peek is held to it on every layout, and its content scrolls there
        if (sheetView != null && peekSheetTranslation >= 0 && sheetView.getMeasuredHeight() > peekSheetTranslation)
            sheetView.measure(MeasureSpec.makeMeasureSpec(sheetView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) peekSheetTranslation, MeasureSpec.EXACTLY));
    }

    /** Slides the sheet down, takes it away and tells the dismissed listeners. */
    public void dismissSheet() {
        View view = sheetView;
        if (view == null)
            return;
        sheetView = null;
        view.animate().translationY(getHeight()).setDuration(DURATION).withEndAction(() -> {
            removeView(view);
            for (OnSheetDismissedListener listener : new ArrayList<>(dismissedListeners))
                listener.onDismissed(this);
            dismissedListeners.clear();
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptContentTouch && sheetView != null && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getY() < sheetView.getY()) {
            dismissSheet();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
