/*
 * A home-list feature row tied to the HomeSection heading it; the header starts as the
 * constructor's section and can be replaced through setHeader, while equality still rests on the
 * feature code alone.
 */
package com.bridato.makeup.plus.camera.photo.editor.home.model;

import com.elvaren.base.ui.flexibleadapter.items.ISectionable;

/**
 * A feature of the home list, under its section.
 */
public class FeatureItem extends HomeItem implements ISectionable<HomeItem.ViewHolder, HomeSection> {

    private HomeSection section;

    public FeatureItem(HomeSection section, String id) {
        super(id);
        this.section = section;
    }

    @Override
    public HomeSection getHeader() {
        return section;
    }

    @Override
    public void setHeader(HomeSection header) {
        this.section = header;
    }
}
