/*
 * Full-screen dialog that shows a drawable chosen by name. The view slides up from below the
 * screen in 500 ms. A tap anywhere on the root, or back, slides it down and dismisses it. A tap on
 * the image also sets passListener, so the registered click listener runs with the image view
 * after the dismiss. The context and resource name must be set before the view is created, or no
 * image is loaded.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

public class EventDialogYumYum extends DialogFragment {

    private View root;
    private ImageView iv_event;
    private Context mContext;
    private View dummy;
    private View.OnClickListener mListener;

    /**
     * Drawable name looked up when the view is created; change it with setResource before showing.
     */
    private String mResourceName = "popup_yumyum";
    /**
     * Set only by a tap on the image; it decides whether mListener runs after dismissal.
     */
    private boolean passListener = false;

    public EventDialogYumYum() {
        // Required empty public constructor
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomAlertDialog);
    }

    public static EventDialogYumYum newInstance(Context context) {
        EventDialogYumYum fragment = new EventDialogYumYum();
        fragment.setContext(context);
        return fragment;
    }

    public void setResource(String name) {
        mResourceName = name;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the window cover the screen, so taps anywhere
            // reach the root.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.dialog_event_yumyum, container, false);
        iv_event = root.findViewById(R.id.iv_event);

        if (mContext != null) {
            // getIdentifier returns 0 when no drawable with this name exists in the package.
            int drawableResourceId = mContext.getResources().getIdentifier(mResourceName, "drawable", mContext.getPackageName());
            iv_event.setImageResource(drawableResourceId);
        }

        dummy = root.findViewById(R.id.dummy);
        // The spacer takes the top padding stored in AppSettings.
        dummy.getLayoutParams().height = AppSettings.topPadding;

        // A tap on the root dismisses without firing the listener, because passListener stays
        // false.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnim();
            }
        });

        iv_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passListener = true;
                dismissAnim();
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (root != null) {
            // The view starts one screen height below its place and animates up to 0.
            root.setTranslationY(AppSettings.screenSize.y);
            root.animate().translationY(0).setDuration(500).start();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back plays the slide-down dismissal when the view exists; otherwise the default
                // back handling applies.
                if (root != null) {
                    dismissAnim();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }

    /**
     * Needs root from onCreateView. The dialog is dismissed only after the 500 ms slide ends, and
     * the listener then runs with iv_event as the clicked view.
     */
    public void dismissAnim() {
        root.animate().translationY(AppSettings.screenSize.y).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
                if (passListener && mListener != null) {
                    mListener.onClick(iv_event);
                }
            }
        }).setDuration(500).start();
    }

    /**
     * The listener runs only after an image tap and the exit animation.
     */
    public void setOnClickListener(View.OnClickListener onClick) {
        mListener = onClick;
    }
}
