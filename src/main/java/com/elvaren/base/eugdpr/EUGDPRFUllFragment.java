/*
 * Base for a full-screen consent prompt. It inflates the layout, fades it in once after the first
 * layout pass, and wires the agree button to an owner-supplied listener. The privacy and terms
 * links open ContractsActvity with type 1 or 0. Subclasses supply setupViews, which runs after
 * bindViews so the protected view fields are already set. detachFragment fades the view out and
 * then removes the fragment through the activity's fragment manager.
 */
package com.elvaren.base.eugdpr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.base.R;
import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.fragment.BaseFragment;

public abstract class EUGDPRFUllFragment extends BaseFragment {
    protected View rootView;

    private View backgroundView;
    protected View mainBackgroundView;
    private boolean clickable = true;

    protected ImageView cautionIcon;
    protected TextView agreeButton;
    protected TextView privacyButton;
    protected TextView termsButton;
    protected TextView noticeView;
    protected DisplayHelper consentHelper;

    private View.OnClickListener agreeListener;

    /**
     * Not referenced by the code in this class.
     */
    private String siteUrl = "https://sites.example/view/app-policy/";
    /**
     * The underlined "privacy policy" is only styled text; tapping it is handled by the views, not
     * by this markup.
     */
    private String noticeHtml = "\n" +
            "<!DOCTYPE html>\n" +
            "<html><head>\n" +
            "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><link href=\"terms_files/bootstrap.css\" rel=\"stylesheet\"><link href=\"terms_files/bootstrap-theme.css\" rel=\"stylesheet\"><link href=\"terms_files/candy-theme.css\" rel=\"stylesheet\"></head><body>" +
            "<div class=\"container\"><h4>Before we start.</h4><p>This\n app collects information about the use of your mobile device, including\n the apps you use and websites you visit, for the purpose of market \nresearch and analytics. </p><p> </p>For more information, please see our <u>privacy policy</u>.</div></div></body></html>";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        rootView = inflater.inflate(getLayoutId(), parent, false);
        // The fade waits for the first layout pass. The listener then removes itself so later
        // layout passes do not restart it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16. Older versions only
                        // have the earlier-named method with the same effect.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        fadeIn();
                    }
                });
        // bindViews must run first, so setupViews in a subclass sees non-null view fields.
        bindViews();
        setupViews();
        return rootView;
    }

    private void fadeIn() {
        // Made transparent before the animator starts, so the view does not appear fully opaque
        // first.
        rootView.setAlpha(0f);
        ObjectAnimator o = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0f, 1f);
        // 300 ms, the same duration fadeOut uses.
        o.setDuration(300);
        o.start();
    }

    protected void bindViews() {
        backgroundView = rootView.findViewById(R.id.bg);
        backgroundView.setClickable(clickable);

        mainBackgroundView = rootView.findViewById(R.id.view_main_background);
        mainBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on the main background are consumed without action.
                if (agreeListener != null) {
                }
            }
        });

        cautionIcon = (ImageView) rootView.findViewById(R.id.iv_caution);

        agreeButton = (TextView) rootView.findViewById(R.id.btn_agree);

        privacyButton = (TextView) rootView.findViewById(R.id.tv_privacy);
        termsButton = (TextView) rootView.findViewById(R.id.tv_term);
        noticeView = (TextView) rootView.findViewById(R.id.tv_notify);
        noticeView.setText(Html.fromHtml(noticeHtml));
        // The notice is filled in but hidden. INVISIBLE keeps its layout space, so a subclass can
        // reveal it later without shifting other views.
        noticeView.setVisibility(View.INVISIBLE);

        consentHelper = DisplayHelper.getInstance(getActivity());

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set after the views are bound.
                // Taps before any listener is set do nothing.
                if (agreeListener != null) {
                    agreeListener.onClick(view);
                }
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is null once the fragment is detached, and the tap is then
                // ignored.
                if (getActivity() != null) {
                    Intent it = new Intent(getActivity(), ContractsActvity.class);
                    // Value 1 matches ContractsActvity.privacyType.
                    it.putExtra("type", 1);
                    getActivity().startActivity(it);
                }
            }
        });
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent it = new Intent(getActivity(), ContractsActvity.class);
                    // Value 0 matches ContractsActvity.termsType, and also matches that activity's
                    // fallback when no type is given.
                    it.putExtra("type", 0);
                    getActivity().startActivity(it);
                }
            }
        });
    }

    protected abstract void setupViews();

    /**
     * An override must point to a layout holding every id bindViews looks up; otherwise
     * findViewById returns null and bindViews throws.
     */
    protected int getLayoutId() {
        return R.layout.euro_consent_full_fragment;
    }

    public void setAgreeListener(View.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    /**
     * The fragment stays attached until the fade ends and is only removed in the animation
     * callback.
     */
    @Override
    public void detachFragment() {
        fadeOut(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // getActivity() may be null if the fragment was detached during the fade, and
                // commit throws IllegalStateException after the activity has saved its state.
                // Either failure is logged and the fragment is simply not removed.
                try {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(EUGDPRFUllFragment.this).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fadeOut(AnimatorListenerAdapter listener) {
        rootView.setAlpha(0f);
        ObjectAnimator o = ObjectAnimator.ofFloat(rootView, View.ALPHA, 1f, 0f);
        o.setDuration(300);
        o.addListener(listener);
        o.start();
    }
}
