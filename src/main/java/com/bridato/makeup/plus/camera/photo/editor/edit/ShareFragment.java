/*
 * Displays a share panel in a custom snackbar: a row of app items built in code from Thumbnail
 * entries, each passing its Thumbnail to a ShareListener when tapped. init takes the app list from
 * ThumbnailLoader's cache. If the cache is empty, it loads the list asynchronously, doing the work
 * on an io thread and delivering the results on the main thread. If there is no context yet, the
 * load is put off until onAttach by means of pendingLoad. populateApps maps each entry's title to
 * a bundled icon and label, then adds the items to the first row. onDestroy clears the
 * subscription and releases ThumbnailLoader.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.base.CustomSnackbar;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.image.ThumbnailLoader;
import com.bridato.makeup.plus.camera.photo.editor.model.Thumbnail;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ShareFragment extends CandyFragment {

    public static final String TAG = ShareFragment.class.getSimpleName();

    private LinearLayout bottomLayout;
    private ScaleImageView closeButton;
    private View backgroundView;
    private CustomSnackbar snackbar;

    /**
     * The row that receives the app items, which populateApps makes visible when it adds an item.
     */
    private LinearLayout appLayout1;
    private LinearLayout appLayout2;

    /**
     * Null-checked in onAppClicked, so a fragment built without a listener ignores taps.
     */
    private ShareListener listener;
    /**
     * Set in init and read by both item builders for the side padding, so items can only be built
     * after init.
     */
    private DisplayHelper displayHelper;

    /**
     * Holds the loadApps subscription, so clearing it in onDestroy stops further results from
     * arriving.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Set only when init runs without a context, so that onAttach performs the load later.
     */
    private boolean pendingLoad;

    public interface ShareListener {
        void onAppSelected(Thumbnail app);
    }

    public static ShareFragment newInstance(ShareListener listener) {
        ShareFragment fragment = new ShareFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_share;
    }

    @Override
    protected void findViews(View contentView) {
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.layout_bottom);
        backgroundView = (View) contentView.findViewById(R.id.view_background);
        View snackbarBody = View.inflate(getContext(), R.layout.custom_snackbar_share, null);
        closeButton = (ScaleImageView) snackbarBody.findViewById(R.id.btn_close);
        appLayout2 = (LinearLayout)  snackbarBody.findViewById(R.id.layout_app_2);
        appLayout1 = (LinearLayout)  snackbarBody.findViewById(R.id.layout_app_1);
        snackbar = CustomSnackbar.createFromView(snackbarBody, bottomLayout, -2);
    }

    @Override
    protected void init() {
        displayHelper = DisplayHelper.getInstance(getActivity());
        closeButton.setOnClickListener(this::onCloseClicked);
        if (getContext() != null) {
            loadShareApps();
        } else {
            pendingLoad = true;
        }
    }

    private void onCloseClicked(View view) {
        remove();
    }

    @Override
    protected void onLayoutComplete() {
        super.onLayoutComplete();
        enterAnim();
        snackbar.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pendingLoad) {
            loadShareApps();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
        if (ThumbnailLoader.getInstance() != null)
            ThumbnailLoader.getInstance().release();
    }

    @Override
    public boolean onBackPressed() {
        remove();
        return super.onBackPressed();
    }

    @Override
    protected void enterAnim(AnimatorListenerAdapter listener) {
        onPreEnterAnim();
        bottomLayout.setAlpha(0);
        bottomLayout.setTranslationY(300);

        final PropertyValuesHolder alpha_pvh = PropertyValuesHolder.ofFloat("alpha_pvh", 0, 1);
        final PropertyValuesHolder trans_pvh = PropertyValuesHolder.ofFloat("trans_pvh", 300, 0);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(alpha_pvh, trans_pvh);
        valueAnimator.addUpdateListener(animation -> applyEnterFrame(alpha_pvh, trans_pvh, animation));
        valueAnimator.setDuration(300);

        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onPostEnterAnim();
            }
        });

        valueAnimator.start();
    }

    private void applyEnterFrame(PropertyValuesHolder alpha_pvh, PropertyValuesHolder trans_pvh, ValueAnimator animator) {
        float alphaValue = (float) animator.getAnimatedValue(alpha_pvh.getPropertyName());
        float transValue = (float) animator.getAnimatedValue(trans_pvh.getPropertyName());

        backgroundView.setAlpha(alphaValue);
        bottomLayout.setAlpha(alphaValue);
        bottomLayout.setTranslationY(transValue);
    }

    @Override
    protected void exitAnim(AnimatorListenerAdapter listener) {
        final PropertyValuesHolder alpha_pvh = PropertyValuesHolder.ofFloat("alpha_pvh", root.getAlpha(), 0);
        final PropertyValuesHolder trans_pvh = PropertyValuesHolder.ofFloat("trans_pvh", root.getTranslationY(), 300);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(alpha_pvh, trans_pvh);
        valueAnimator.addUpdateListener(animation -> applyExitFrame(alpha_pvh, trans_pvh, animation));
        valueAnimator.setDuration(300);
        valueAnimator.addListener(listener);
        valueAnimator.start();
    }

    private void applyExitFrame(PropertyValuesHolder alpha_pvh, PropertyValuesHolder trans_pvh, ValueAnimator animator) {
        float alphaValue = (float) animator.getAnimatedValue(alpha_pvh.getPropertyName());
        float transValue = (float) animator.getAnimatedValue(trans_pvh.getPropertyName());

        backgroundView.setAlpha(alphaValue);
        bottomLayout.setAlpha(alphaValue);
        bottomLayout.setTranslationY(transValue);
    }

    /**
     * Checks the cache first, and a non-empty cached list is shown at once. Otherwise loadApps
     * runs on the io scheduler and is observed on the main thread, because populateApps touches
     * views. With no activity there is no context to load from, so the panel is closed through
     * onBackPressed.
     */
    private void loadShareApps() {
        ArrayList<Thumbnail> thumbnailArrayList = ThumbnailLoader.getInstance().getCachedApps();
        if (thumbnailArrayList != null && thumbnailArrayList.size() > 0) {
            populateApps(thumbnailArrayList);
        } else {
            if (getActivity() != null) {
                ThumbnailLoader.getInstance().loadApps(getActivity().getApplicationContext(), AppSettings.sharePackages).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable s) {
                        disposables.add(s);
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Observer delivers an Object, which is cast to a Thumbnail list,
                        // so loadApps has to emit that type.
                        showApps((ArrayList<Thumbnail>) o);
                    }

                    public void showApps(ArrayList<Thumbnail> thumbnail1) {
                        // Skips population if the fragment lost its context while loading, because
                        // the item builders need it.
                        if (getContext() != null) {
                            populateApps(thumbnail1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the panel stays open without any app items.
                        Logger.e("load share error : " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Builds one vertical cell 92 dp tall: a 36 dp icon, then a label 12 dp tall with 9 dp text, 6
     * dp below it. The width splits the screen width, less 20 dp on each side, into five parts.
     * For example, a 1080 px screen where dpToPx(20) gives 60 yields (1080 - 120) / 5 = 192 px.
     * The index is stored as the tag so that onAppClicked can find the entry.
     */
    private ViewGroup createAppItem(String title, int resId, int index) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        int layoutW = (int) ((AppSettings.screenSize.x - displayHelper.dpToPx(20) * 2)/5.0f);
        int layoutH = (int) CameraLayoutManager.getInstance2(getContext()).dpToPx(92);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(layoutW, layoutH);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setVerticalGravity(Gravity.CENTER);

        ImageView appIcon = new ImageView(getActivity());
        int iconSize = (int) CameraLayoutManager.getInstance2(getContext()).dpToPx(36);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        appIcon.setLayoutParams(iconParams);
        appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        appIcon.setImageResource(resId);
        linearLayout.addView(appIcon);

        TextView appLabel = new TextView(getActivity());
        int textH = (int) CameraLayoutManager.getInstance2(getContext()).dpToPx(12);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textH);
        textParams.topMargin = (int) CameraLayoutManager.getInstance2(getContext()).dpToPx(6);
        appLabel.setLayoutParams(textParams);
        appLabel.setText(title);
        appLabel.setTextColor(Color.parseColor("#454545"));
        appLabel.setGravity(Gravity.CENTER);
        appLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        appLabel.setTypeface(DeviceUtil.getTypeface(getContext()));
        linearLayout.addView(appLabel);

        linearLayout.setTag(index);
        return linearLayout;
    }

    /**
     * Builds the same cell as createAppItem but with a Drawable icon, and is used when the
     * Thumbnail supplies one; a layout change must be made in both builders.
     */
    private ViewGroup createAppItemWithDrawable(String title, Drawable resId, int index) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        int layoutW = (int) ((AppSettings.screenSize.x - displayHelper.dpToPx(20) * 2)/5.0f);
        int layoutH = (int) CameraLayoutManager.getInstance2(getContext()).dpToPx(92);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(layoutW, layoutH);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setVerticalGravity(Gravity.CENTER);

        ImageView appIcon = new ImageView(getActivity());
        int iconSize = (int) CameraLayoutManager.getInstance2(getContext()).dpToPx(36);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        appIcon.setLayoutParams(iconParams);
        appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        appIcon.setImageDrawable(resId);
        linearLayout.addView(appIcon);

        TextView appLabel = new TextView(getActivity());
        int textH = (int) CameraLayoutManager.getInstance2(getContext()).dpToPx(12);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textH);
        textParams.topMargin = (int) CameraLayoutManager.getInstance2(getContext()).dpToPx(6);
        appLabel.setLayoutParams(textParams);
        appLabel.setText(title);
        appLabel.setTextColor(Color.parseColor("#454545"));
        appLabel.setGravity(Gravity.CENTER);
        appLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        appLabel.setTypeface(DeviceUtil.getTypeface(getContext()));
        linearLayout.addView(appLabel);

        linearLayout.setTag(index);
        return linearLayout;
    }

    private void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * For each entry, compares the title case-insensitively against fixed package names, the "..."
     * entry and ThumbnailLoader's SMS package, choosing a bundled icon and label from the first
     * match. An unmatched entry keeps an empty title and a resId of -1. A Drawable supplied by the
     * Thumbnail takes the place of the bundled icon.
     */
    private void populateApps(List<Thumbnail> apps) {
        if (apps != null && apps.size() > 0) {
            for (int index=0; index<apps.size(); index++) {
                String title = "";
                int resId = -1;
                Drawable icon = apps.get(index).getIcon();
                if (apps.get(index).getTitle().equalsIgnoreCase("com.kakao.talk")) {
                    resId = R.drawable.share_ic_kakaotalk;
                    title = getString(R.string.share_kakaotalk);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.instagram.android")) {
                    resId = R.drawable.share_ic_insta;
                    title = getString(R.string.share_instagram);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.facebook.katana")) {
                    resId = R.drawable.share_ic_facebook;
                    title = getString(R.string.share_facebook);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.com.kakao.story")) {
                    resId = R.drawable.share_ic_kakaostory;
                    title = getString(R.string.share_kakaostory);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.pinterest")) {
                    resId = R.drawable.share_ic_pinterest;
                    title = getString(R.string.share_pinterest);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.facebook.orca")) {
                    resId = R.drawable.share_ic_orca;
                    title = getString(R.string.share_facebook_orca);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.twitter.android")) {
                    resId = R.drawable.share_ic_twitter;
                    title = getString(R.string.share_twitter);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.whatsapp")) {
                    resId = R.drawable.share_ic_whatsapp;
                    title = getString(R.string.share_whatapp);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.tumblr")) {
                    resId = R.drawable.share_ic_tumblr;
                    title = getString(R.string.share_tumblr);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.tencent.minihd.qq")) {
                    resId = R.drawable.share_ic_tencent;
                    title = getString(R.string.share_tencent_qq);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.tencent.mm")) {
                    resId = R.drawable.share_ic_wechat;
                    title = getString(R.string.share_tencent);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("jp.naver.line.android")) {
                    resId = R.drawable.share_ic_line;
                    title = getString(R.string.share_line);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("com.google.android.apps.plus")) {
                    resId = R.drawable.share_ic_googleplus;
                    title = getString(R.string.share_google_plus);
                } else if (apps.get(index).getTitle().equalsIgnoreCase("...")) {
                    resId = R.drawable.share_ic_more;
                    title = getString(R.string.share_more);
                } else if (apps.get(index).getTitle().equalsIgnoreCase(ThumbnailLoader.getInstance().getSmsPackage())) {
                    resId = R.drawable.share_ic_sms;
                    title = getString(R.string.share_sms);
                }

                // only the first five apps are shown, all in the first row
                if (index < 5 && appLayout1 != null) {
                    ViewGroup appItem = null;
                    if (icon != null) {
                        appItem = createAppItemWithDrawable(title, icon, index);
                    } else {
                        appItem = createAppItem(title, resId, index);
                    }
                    // The lambda captures the full list and the tag holds the position, so a click
                    // maps back to apps.get(index).
                    appItem.setOnClickListener(view -> onAppClicked(apps, view));
                    appLayout1.addView(appItem);

                    // The row is revealed once an item is added, so an empty list leaves its
                    // visibility unchanged.
                    if(appLayout1.getVisibility() != View.VISIBLE) {
                        appLayout1.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Reads the position back from the tag, bounds-checks it against the list and skips null
     * entries before passing the Thumbnail on. For example, a tap on the third item has tag 2 and
     * sends apps.get(2).
     */
    private void onAppClicked(List apps, View view) {
        if (listener != null) {
            int index = (int) view.getTag();
            if (index >= 0 && apps.size() > index && apps.get(index) != null) {
                listener.onAppSelected((Thumbnail) apps.get(index));
            }
        }
    }
}
