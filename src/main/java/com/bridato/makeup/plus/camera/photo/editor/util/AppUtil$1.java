/*
 * Download callback that only logs at error level whether a file came back; a null file counts as
 * failure, and nothing is returned or stored.
 */
package com.bridato.makeup.plus.camera.photo.editor.util;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.elvaren.base.util.log.Logger;

import java.io.File;

final class AppUtil$1 extends AjaxCallback<File> {
    AppUtil$1() {
    }

    @Override
    public void callback(String url, File file, AjaxStatus status) {
        if (file == null) {
            Logger.e("Morgan download ad icon failed");
        } else {
            Logger.e("Morgan download ad icon success");
        }
    }
}
