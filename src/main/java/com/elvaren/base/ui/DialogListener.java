package com.elvaren.base.ui;

/**
 * What a chooser dialog tells its host: the user cancelled it, or it is loading.
 */
public interface DialogListener {
    void CancelListener();

    void LoadingListener();
}
