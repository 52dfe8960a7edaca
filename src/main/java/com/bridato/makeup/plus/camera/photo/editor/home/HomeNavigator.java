/*
 * Declares the callbacks a home screen exposes for storage checks, loading state, section titles,
 * dialogs, and opening features or ad items.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

public interface HomeNavigator {
    void canWriteToDirectory(String str);

    void checkStoragePath();

    void onResumeCheck();

    void openAdItem(boolean z, int i, String str);

    void openFeature(String str, boolean z);

    void setLoading(boolean z);

    void setSectionTitle(String str);

    void showMoveToExternalDialog();

    void showNoSpaceDialog();
}
