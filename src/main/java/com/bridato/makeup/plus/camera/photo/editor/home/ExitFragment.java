/*
 * Shows an exit confirmation snackbar when Google Play services is available on the device, and
 * otherwise a prompt to update those services, both inside the seekbar layout supplied by
 * CandySnackbarFragment. init builds the message from an uppercased string resource, optionally
 * followed by a random emoji, then wires the negative and positive actions to the click handlers
 * below. The exit paths release the shared sparkle filter instance and then end the app with
 * finishAffinity and System.exit. The update path opens the store page and tells the listener the
 * prompt was dismissed.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.elvaren.base.util.DeviceUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandySnackbarFragment;
import com.bridato.makeup.plus.camera.photo.editor.base.CustomSnackbar;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;

public class ExitFragment extends CandySnackbarFragment {
    public static final String TAG = "ExitFragment";
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Attaches the listener, which the exit, decline and update handlers check before acting, and
     * enables the cancel option.
     */
    public static ExitFragment newInstance(ActionListener listener) {
        ExitFragment exitFragment = new ExitFragment();
        exitFragment.setListener(listener);
        exitFragment.setCancelEnabled(true);
        return exitFragment;
    }

    @Override
    protected void init() {
        if (DeviceUtil.isGooglePlayServicesAvailable(getContext())) {
            snackbar = CustomSnackbar.create((ViewGroup) seekbarLayout, -2);
            // If the string lookup or emoji call throws, message keeps whatever value it held
            // before, and setMessage still receives that value.
            try {
                message = getString(R.string.exit_msg).toUpperCase();
                if (showEmoji) {
                    message += (" " + AppUtil.getRandomEmoji());
                }
            } catch (Exception e) {
            }
            snackbar.setMessage(message);
            if (showCancel) {
                snackbar.setNegativeAction(getString(R.string.cancel), false, view -> onCancelClicked(view));
            }
            snackbar.setPositiveAction(getString(R.string.exit_ok), false, view -> onExitClicked(view));
            snackbar.show();
        } else {
            // The update prompt uses its own snackbar and leaves the field untouched
            CustomSnackbar updateSnackbar = CustomSnackbar.create((ViewGroup) seekbarLayout, -2);
            try {
                message = getString(R.string.plese_update_google).toUpperCase();
                if (showEmoji) {
                    message += (" " + AppUtil.getRandomEmoji());
                }
            } catch (Exception e) {
            }
            updateSnackbar.setMessage(message);
            if (showCancel) {
                updateSnackbar.setNegativeAction(getString(R.string.do_next), false, view -> onNegativeClicked(view));
            }
            updateSnackbar.setPositiveAction(getString(R.string.update), false, view -> onPositiveClicked(view));
            updateSnackbar.show();
        }
    }

    private void onCancelClicked(View view) {
        remove();
    }

    /**
     * The filter is released either way, but the process only ends when a listener is set.
     */
    private void onExitClicked(View view) {
        if (CykikSparkleFilter.Companion.getInstance() != null) {
            CykikSparkleFilter.Companion.getInstance().release();
        }
        if (listener != null) {
            getActivity().finishAffinity();
            System.exit(0);
        }
    }

    /**
     * Declining the update behaves like exiting: release the filter, then end the app if a
     * listener exists.
     */
    private void onNegativeClicked(View view) {
        if (CykikSparkleFilter.Companion.getInstance() != null) {
            CykikSparkleFilter.Companion.getInstance().release();
        }
        if (listener == null) {
            return;
        }
        if (listener != null) {
            getActivity().finishAffinity();
            System.exit(0);
        }
    }

    /**
     * Unlike the other handlers, this one keeps the app running after opening the store page and
     * reports a dismissal to the listener.
     */
    private void onPositiveClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
        startActivity(intent);
        if (CykikSparkleFilter.Companion.getInstance() != null) {
            CykikSparkleFilter.Companion.getInstance().release();
        }
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes any subscriptions added to the container but leaves the container usable.
        disposables.clear();
    }

    @Override
    public boolean onBackPressed() {
        // The fragment removes itself first, then returns the base class's answer on whether the
        // press was handled.
        remove();
        return super.onBackPressed();
    }
}
