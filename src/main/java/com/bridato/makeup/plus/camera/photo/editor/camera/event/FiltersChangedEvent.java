package com.bridato.makeup.plus.camera.photo.editor.camera.event;

/**
 * The filters shown in the filter strip have changed (hidden, shown or made favourite).
 */
public class FiltersChangedEvent {
}
