package com.bridato.makeup.plus.camera.photo.editor.ui.directory;

/**
 * @param <T>    操作資料型態
 */
public interface UnitFunction<T> {

    /**
     * Applies an action to one value of type T and returns nothing.
     */
    void apply(T t);

}
