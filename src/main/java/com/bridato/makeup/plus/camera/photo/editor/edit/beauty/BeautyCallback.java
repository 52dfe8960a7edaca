package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

/**
 * What a retouch tool's view tells its tool: that it is ready (with the slider's range), that it
 * finished a change, that the undo/redo state or its layout changed. A tool overrides the ones its
 * view calls; the beauty level calls are the tool base's own.
 */
public interface BeautyCallback {

    void onBeautyChanged(int level1, int level2);

    void onBeautyChanged(int level1, int level2, int level3, int level4);

    void onBeautyStart();

    void onBeautyEnd();

    void onBeautyReset();

    /** The view holds its picture: the slider may be used. */
    default void setupSeekBar(int max, int defaultProgress) {
    }

    default void setupSeekBars(int max, int start) {
    }

    default void initSeekBars(int iconRes, int max) {
    }

    default void setupListeners(int startType, int adjustX) {
    }

    default void setupSeekBarListeners(int progress, int max) {
    }

    /** The overlay view holds its picture. */
    default void onDataReady() {
    }

    /** The view knows the size the picture is shown at. */
    default void onImageSizeChanged(int width, int height) {
    }

    /** The view finished the change asked for with the sliders. */
    default void onSeekBarsReleased(int resetColorRes, int resetColorHintRes, int spareResetColorRes, int spareResetColorHintRes) {
    }

    default void onSaveDone(int infoType, int infoCode, int err1, int err2) {
    }

    default void markChanged(int id, int progress, int progressFrom, int completeSeekbarTouch) {
    }

    default void updateUndoRedoButtons() {
    }

    default void resetSeekBar() {
    }

    default void resetProgress() {
    }

    default void resetBulge() {
    }

    default void initControls() {
    }

    default void refreshControls() {
    }

    default void applyDefaultLayout() {
    }

    default void onLayoutChanged(int left, int top, int right, int bottom) {
    }

    default void onBoundsChanged(int left, int top, int right, int bottom) {
    }

    default void onImagePositionChanged(int viewPosition, int top, int leftOffset, int topOffset) {
    }

    default void onFragmentReady() {
    }

    default void showSkintoneUi() {
    }

    default void initData() {
    }

    default void initSeekBar(int seekBarPadding, int padding) {
    }

    default void updateSeekBarMargins() {
    }

    default void applyMargins(int groupMarginRight, int parentLeftMargin, int gap, int triangleWidth) {
    }

    default void refreshUndoRedoButtons() {
    }

    default void resetControls() {
    }

    default void onExit() {
    }
}
