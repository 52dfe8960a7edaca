/*
 * Plain holder for a title, a subtitle and an integer level that defaults to 0.
 */
package com.bridato.makeup.plus.camera.photo.editor.model;

public class LabelInfo {
    public String title;
    public String subtitle;

    public int level = 0;
}
