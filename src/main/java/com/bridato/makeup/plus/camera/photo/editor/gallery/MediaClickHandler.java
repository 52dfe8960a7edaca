/*
 * Click listener tied to one MediaItem and a fixed position. It forwards a click to that item's
 * MediaClickListener and ignores the click when none is set.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.view.View;

class MediaClickHandler implements View.OnClickListener {
    final MediaItem item;
    final int position;

    MediaClickHandler(MediaItem item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (item.listener != null) {
            item.listener.onMediaClick(position);
        }
    }
}
