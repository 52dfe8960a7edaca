/*
 * Base activity for the app's screens. onCreate sets the subclass's layout, then calls initViews
 * before initData, so views are looked up before data is bound to them. Each start and finish
 * override is followed by overridePendingTransition with slide animations, replacing the system
 * default for navigation made through these methods. Between onStart and onStop the activity holds
 * an event-bus subscription for application status events, and onStop clears it.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvaren.base.JPActivity;
import com.elvaren.base.JPApplication;
import com.elvaren.base.util.EventBus;
import com.bridato.makeup.plus.camera.photo.editor.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public abstract class AppActivity extends JPActivity {

    /**
     * Holds the subscriptions made in onStart. clear in onStop disposes them but keeps the
     * container usable, so the next onStart can add to it again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set in setContentView. It stays null when the layout has no view with id layout_toast.
     */
    private ConstraintLayout toastLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutRes is called here, inside onCreate, so a subclass must be able to return it
        // before its own setup runs.
        setContentView(getLayoutRes());

        // initViews runs before initData, so data code can rely on views already being found.
        initViews();
        initData();
    }

    protected abstract int getLayoutRes();

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up again after each content change, so it always refers to the layout that was
        // set last.
        toastLayout = findViewById(R.id.layout_toast);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden only after finish has been requested, so it applies to this
        // closing transition.
        overridePendingTransition(R.anim.act_slide_out, R.anim.act_slide_out_exit);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_exit);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_exit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed in onStart and disposed in onStop, so events arrive only while the activity
        // is started. A fresh subscription is added at each start.
        disposables.add(EventBus.getInstance().subscribe(JPApplication.AppStatus.class, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onAppStatus((JPApplication.AppStatus) o);
            }

            public void onAppStatus(JPApplication.AppStatus status) throws Exception {
            }
        }));
    }

    @Override
    protected void onStop() {
        // Cleared before the superclass stop, so no event is handled while the activity is
        // stopping.
        disposables.clear();
        super.onStop();
    }
}
