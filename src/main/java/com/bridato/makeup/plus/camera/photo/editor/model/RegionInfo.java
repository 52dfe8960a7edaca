/*
 * Grid data: ratio, rows, columns, region rectangles and a selection index that starts at -1.
 */
package com.bridato.makeup.plus.camera.photo.editor.model;

import android.graphics.RectF;

import java.util.ArrayList;

public class RegionInfo {
    public float ratio;
    public int rows;
    public int columns;
    public ArrayList<RectF> regions;
    public int selectedIndex = -1;
}
