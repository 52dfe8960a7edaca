/*
 * Forwards the end of the download progress animation to the fragment's optional download-complete
 * listener, then calls finishDownload so the fragment leaves its downloading state and shows its
 * close button.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DownloadCompleteListener extends AnimatorListenerAdapter {
    final DownloadWithAdFragment fragment;

    DownloadCompleteListener(DownloadWithAdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.downloadCompleteListener != null) {
            fragment.downloadCompleteListener.onAnimationEnd(animation);
        }

        fragment.finishDownload();
    }
}
