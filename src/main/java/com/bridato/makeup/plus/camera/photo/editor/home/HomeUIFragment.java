/*
 * Home screen that binds its feature buttons, hosts a curation child fragment in the title frame
 * and fills a vertical RecyclerView with feature items. Every button, label and list-item click
 * goes to a HomeNavigator. That navigator is set through newInstance, or taken from the host
 * activity when a child fragment attaches. The calls must come in order: findViews binds the
 * views, init adds the curation fragment and the layout manager, and onLayoutComplete starts
 * loadDataSet. loadDataSet streams HomeRepository items into the shared items list, which
 * showItems wraps in a new adapter and getFeatureCode searches. The repository subscription is
 * kept in disposables and cleared in onDestroy.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.elvaren.base.ui.ScaleConstraintLayout;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.home.model.HomeItem;
import com.bridato.makeup.plus.camera.photo.editor.ui.DownloadWithAdFragment;

import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as a FeatureCodeProvider, which maps a feature code to its row position in the
 * loaded item list.
 */
public class HomeUIFragment extends CandyFragment implements FeatureCodeProvider {
    public static String TAG = "HomeUIFragment";

    private HomeScrollView scrollView;
    private ConstraintLayout mainLayout;
    /**
     * Receives every click action, and each use is null-checked. It is not stored in the fragment
     * arguments, so a fragment recreated by the system has no listener until onAttachFragment
     * takes it from the activity.
     */
    private HomeNavigator listener;

    private FrameLayout titleFrame;

    private ScaleImageView settingButton;

    private ConstraintLayout mainButtonLayout;
    private ScaleImageView galleryButton;
    private TextView galleryText;
    private ScaleImageView filterButton;
    private TextView filterText;
    private ScaleConstraintLayout adButton;
    private TextView adText;
    private ImageView adIcon;
    private ImageView candyStoreNewIcon;
    private LottieAnimationView candyStoreAnim;
    private ScaleImageView bodyButton;
    private TextView bodyText;
    private ScaleImageView beautyButton;
    private TextView beautyText;
    private ScaleImageView cameraButton;
    private TextView cameraText;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first repository subscription. After that it is cleared and refilled on
     * each load, so a reload replaces rows instead of appending them. getFeatureCode reads it to
     * turn codes into positions.
     */
    private List<HomeItem> items;
    private FlexibleAdapter<HomeItem> adapter;
    private boolean pendingReset;

    /**
     * Holds the repository subscription so onDestroy can drop it. clear() disposes the held
     * subscriptions but leaves the container usable, unlike dispose().
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The listener is set on the instance right away instead of going through a Bundle, so it
     * exists only for this object's lifetime.
     */
    public static HomeUIFragment newInstance(HomeNavigator listener) {
        HomeUIFragment fragment = new HomeUIFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(HomeNavigator listener){
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home_ui;
    }

    /**
     * Runs before init, which relies on adIcon, the candy-store views and recyclerView being bound
     * here. Each button and its label register this fragment as their click listener, so
     * onClickView sees either id and handles both in the same case. The labels use the typeface
     * from DeviceUtil.
     */
    @Override
    protected void findViews(View root) {
        scrollView = root.findViewById(R.id.main_scroll_view);
        mainLayout = root.findViewById(R.id.main_layout);

        titleFrame = root.findViewById(R.id.frame_title);

        settingButton = root.findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);

        mainButtonLayout = root.findViewById(R.id.layout_main_button);

        galleryButton = root.findViewById(R.id.btn_gallery);
        galleryButton.setOnClickListener(this);

        galleryText = root.findViewById(R.id.tv_gallery);
        galleryText.setOnClickListener(this);
        galleryText.setTypeface(DeviceUtil.getTypeface(getContext()));

        filterButton = root.findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(this);

        filterText = root.findViewById(R.id.tv_filter);
        filterText.setOnClickListener(this);
        filterText.setTypeface(DeviceUtil.getTypeface(getContext()));

        adButton = root.findViewById(R.id.btn_ad);
        adButton.setOnClickListener(this);

        adText = root.findViewById(R.id.tv_ad);
        adText.setOnClickListener(this);
        adText.setTypeface(DeviceUtil.getTypeface(getContext()));

        adIcon = root.findViewById(R.id.iv_ad);

        if("playStore".equals("ldu")){
            adIcon.setImageResource(R.drawable.main_btn_setting_b);
            adText.setText(R.string.text_setting);
        }

        candyStoreAnim = root.findViewById(R.id.iv_candy_store);
        candyStoreNewIcon = root.findViewById(R.id.iv_candy_store_new);

        bodyButton = root.findViewById(R.id.btn_body);
        bodyButton.setOnClickListener(this);

        bodyText = root.findViewById(R.id.tv_body);
        bodyText.setOnClickListener(this);
        bodyText.setTypeface(DeviceUtil.getTypeface(getContext()));

        beautyButton = root.findViewById(R.id.btn_beauty);
        beautyButton.setOnClickListener(this);

        beautyText = root.findViewById(R.id.tv_beauty);
        beautyText.setOnClickListener(this);
        beautyText.setTypeface(DeviceUtil.getTypeface(getContext()));

        cameraButton = root.findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(this);

        cameraText = root.findViewById(R.id.tv_camera);
        cameraText.setOnClickListener(this);
        cameraText.setTypeface(DeviceUtil.getTypeface(getContext()));

        recyclerView = root.findViewById(R.id.recycler_view);
    }

    /**
     * No adapter is set here; it arrives in showItems once data has loaded. Nested scrolling is
     * turned off so the list does not run its own nested scroll inside the surrounding scroll
     * view.
     */
    @Override
    protected void init() {
        CompositeDisposable compositeSubscription = disposables;

        showCurationFragment();

        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    /**
     * Shows the ad icon and hides both candy-store views, then adds the curation fragment to
     * frame_title, tagged with its class simple name so getCurationFragment can find it again.
     * commitAllowingStateLoss lets the add go through even after the fragment's state has been
     * saved.
     */
    private void showCurationFragment(){
        adIcon.setVisibility(View.VISIBLE);
        candyStoreNewIcon.setVisibility(View.GONE);
        candyStoreAnim.setVisibility(View.GONE);

        getChildFragmentManager().beginTransaction()
                .add(R.id.frame_title, HomeCurationFragment.newInstance(new HomeCurationFragment.Listener() {
                    @Override
                    public void onCurationClick(String curationFeatureCode) {
                        // Routes by code. A null code throws here, because equals is called on it.
                        // "ITEM_FEATURE_FILTER_DOWNLOAD" opens ad item 10004 directly once the
                        // stored flag is true. Before that, the download overlay is shown first.
                        // "ITEM_EDIT_FILTER" calls setSectionTitle(null), and any other code goes
                        // to openFeature with true.
                        if (curationFeatureCode.equals("ITEM_FEATURE_FILTER_DOWNLOAD")) {
                            if (getPref().getBoolean("isAvailableBannerFilter2", false)) {
                                if (listener != null) {
                                    listener.openAdItem(false, 10004, null);
                                }
                            } else {
                                // Both overlay callbacks run when their animation ends. The
                                // download-complete one stores the flag, so later taps skip the
                                // overlay, and reloads the curation. The removal one opens the
                                // same ad item, so either way the user ends at openAdItem(false,
                                // 10004, null).
                                DownloadWithAdFragment downloadFragment = DownloadWithAdFragment.newFragment(R.drawable.filter_thumb_100_in02);
                                downloadFragment.setDownloadCompleteListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (getPref() != null) {
                                            getPref().edit().putBoolean("isAvailableBannerFilter2", true).apply();
                                            if (getCurationFragment() != null) {
                                                getCurationFragment().loadCuration();
                                            }
                                        }
                                    }
                                });
                                downloadFragment.setRemoveFragmentListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (listener != null) {
                                            listener.openAdItem(false, 10004, null);
                                        }
                                    }
                                });

                                // The tag is the class simple name, which getDownloadFragment
                                // looks up, so onBackPressed can close this overlay.
                                getChildFragmentManager().beginTransaction()
                                        .add(R.id.ly_download, downloadFragment, DownloadWithAdFragment.class.getSimpleName())
                                        .commit();
                            }
                        } else if (curationFeatureCode.equals("ITEM_EDIT_FILTER")) {
                            if (listener != null)
                                listener.setSectionTitle(null);
                        }else {
                            if (listener != null)
                                listener.openFeature(curationFeatureCode, true);
                        }
                    }

                    // The no-argument curation callback leads to showMoveToExternalDialog through
                    // onCurationBack.
                    @Override
                    public void onCurationClick() {
                        onCurationBack();
                    }
                }), HomeCurationFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Returns null if the curation fragment has not been added yet or has been removed, so callers
     * null-check it.
     */
    public HomeCurationFragment getCurationFragment() {
        return (HomeCurationFragment) getChildFragmentManager().findFragmentByTag(HomeCurationFragment.class.getSimpleName());
    }

    /**
     * Does nothing when the fragment has no context. Example: if the repository emits items A, B,
     * C and then completes, onSubscribe resets items, onNext appends each one to give [A, B, C],
     * and onComplete passes that list to showItems, producing three rows. On error the failure is
     * only logged and showItems is not called.
     */
    private void loadDataSet() {
        if (getContext() == null)
            return;

        HomeRepository repository = new HomeRepository(getContext());

        repository.loadFeatures(getContext()).subscribe(new Observer<HomeItem>() {

            @Override
            public void onSubscribe(Disposable d) {
                Logger.d("generateDataSet onSubscribe");
                disposables.add(d);
                if (items == null)
                    items = new ArrayList<>();
                else
                    items.clear();
            }

            @Override
            public void onNext(HomeItem homeItem) {
                addItem(homeItem);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("generateDataSet onError : " + e.toString());
            }

            @Override
            public void onComplete() {
                Logger.d("generateDataSet onComplete");
                showItems(items);
            }

            // Helper on the anonymous observer. The null check covers an emission arriving when
            // items was never created.
            public void addItem(HomeItem item) {
                Logger.d("generateDataSet onNext : " + item.getFeatureCode());
                if (items != null)
                    items.add(item);
            }
        });
    }

    /**
     * Builds a new adapter on every call and stores it in the adapter field, which onItemClick
     * reads to map a position to an item. The candy-store animation is started only if it is not
     * already running, so a repeated call does not restart it.
     */
    public void showItems(List<HomeItem> items) {
        adapter = new FlexibleAdapter<>(items, (FlexibleAdapter.OnItemClickListener) (view, position) -> {
            return onItemClick(view, position);
        }).setDisplayHeadersAtStartUp(true);

        recyclerView.setAdapter(adapter);
        if (pendingReset) {
            pendingReset = false;
        }

        if (candyStoreAnim != null && !candyStoreAnim.isAnimating()) {
            candyStoreAnim.playAnimation();
        }
    }

    /**
     * Returns true and asks the download overlay to remove itself when one is showing. Returns
     * false when there is none.
     */
    @Override
    public boolean onBackPressed() {

        boolean back = false;

        if (getDownloadFragment() != null) {
            back = true;
            getDownloadFragment().remove();
        }

        return back;
    }

    /**
     * Button and label ids share each case, so tapping either one triggers the same navigator
     * call. A null view is ignored.
     */
    @Override
    protected void onClickView(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_setting:
                    if (listener != null)
                        listener.showNoSpaceDialog();

                    break;
                case R.id.btn_gallery:
                case R.id.tv_gallery:
                    if (listener != null)
                        listener.onResumeCheck();

                    break;
                case R.id.btn_filter:
                case R.id.tv_filter:
                    if (listener != null)
                        listener.setSectionTitle(null);

                    break;
                case R.id.btn_ad:
                case R.id.tv_ad:
                    // Any exception raised by the navigator for the ad button is logged and
                    // swallowed, so this click cannot propagate an error.
                    try {
                        if (listener != null){

                            if("playStore".equals("ldu")){
                                listener.showNoSpaceDialog();
                            }else{
                                listener.checkStoragePath();
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("error btn_ad");
                    }

                    break;
                case R.id.btn_body:
                case R.id.tv_body:
                    if (listener != null)
                        listener.canWriteToDirectory(null);

                    break;
                case R.id.btn_beauty:
                case R.id.tv_beauty:
                    if (listener != null)
                        listener.openFeature(null, false);

                    break;
                case R.id.btn_camera:
                case R.id.tv_camera:
                    if (listener != null)
                        listener.setLoading(false);

                    break;
            }
        }
    }

    /**
     * Returns true only when the position resolves to an item and a listener exists. Example: a
     * tap at position 2 of [A, B, C] calls openFeature(C's code, false). Curation taps pass true
     * instead.
     */
    private boolean onItemClick(View view, int position) {
        HomeItem item = adapter.getItem(position);

        if (item != null) {

            if (listener != null) {
                listener.openFeature(item.getFeatureCode(), false);
                return true;
            }
        }
        return false;
    }

    /**
     * No enter animation is played; the pre and post hooks run back to back.
     */
    @Override
    protected void enterAnim(AnimatorListenerAdapter endListener) {
        onPreEnterAnim();

        onPostEnterAnim();
    }

    /**
     * Loading waits until layout has completed, so recyclerView is already bound and sized when
     * showItems sets the adapter.
     */
    @Override
    protected void onLayoutComplete() {
        super.onLayoutComplete();

        loadDataSet();
    }

    private void onCurationBack(){
        if(listener != null){
            listener.showMoveToExternalDialog();
        }
    }


    /**
     * Clearing disposes the pending repository subscription, so later emissions cannot reach items
     * or the views after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        disposables.clear();
    }

    private DownloadWithAdFragment getDownloadFragment(){
        return (DownloadWithAdFragment) getChildFragmentManager().findFragmentByTag(DownloadWithAdFragment.class.getSimpleName());
    }

    /**
     * Linear scan that returns the index of the first matching item, or -1 when there is no match
     * or items is still null. Example: for codes [X, Y, Y], the code Y gives 1. Each item's
     * feature code must be non-null, because equals is called on it.
     */
    @Override
    public int getFeatureCode(String code) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getFeatureCode().equals(code)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Fallback: if no listener was set, the host activity is used when it implements
     * HomeNavigator. This runs only when a child attaches, such as the curation fragment added in
     * init.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        if (listener == null &&
                getActivity() != null &&
                getActivity() instanceof HomeNavigator) {
            listener = (HomeNavigator)getActivity();
        }

    }

}
