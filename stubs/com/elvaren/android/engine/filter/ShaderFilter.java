// Stand-in for the render/camera engine (not available here): a GL shader filter, or a group of
// them. There is no GL, so a filter shades nothing and a capture through it leaves the picture as
// it is; a group keeps the filters added to it, in order.
package com.elvaren.android.engine.filter;

import java.util.ArrayList;
import java.util.List;

public class ShaderFilter {

    private final List<ShaderFilter> filters = new ArrayList<>();
    private final List<ShaderFilter> postFilters = new ArrayList<>();

    public ShaderFilter() {
    }

    /** A group of the given shader passes. */
    public ShaderFilter(FilterBase... passes) {
        for (FilterBase pass : passes)
            addFilter(pass);
    }

    /** Replaces the group's filters with the given passes. */
    public void setFilters(FilterBase... passes) {
        filters.clear();
        for (FilterBase pass : passes)
            addFilter(pass);
    }

    public int getFilterCount() {
        return filters.size() + postFilters.size();
    }

    public void addFilter(ShaderFilter filter) {
        filters.add(filter);
    }

    /** A filter run after every other filter of the group. */
    public void addPostFilter(ShaderFilter filter) {
        postFilters.add(filter);
    }

    public List<ShaderFilter> getFilters() {
        List<ShaderFilter> all = new ArrayList<>(filters);
        all.addAll(postFilters);
        return all;
    }

    /** What an off-screen render of this group needs; without GL, the group itself. */
    public ShaderFilter getRenderState() {
        return this;
    }

    public ShaderFilter getParams() {
        return this;
    }

    public void onCaptureStart() {
    }

    public void onCaptureEnd() {
    }

    // the group as a list of passes, as the preview adds and removes its sticker pass
    public void add(FilterBase pass) {
        filters.add(pass);
    }

    public FilterBase get(int index) {
        ShaderFilter filter = filters.get(index);
        return filter instanceof FilterBase ? (FilterBase) filter : null;
    }

    public int size() {
        return filters.size();
    }

    public void remove(ShaderFilter filter) {
        filters.remove(filter);
    }

    /** A new group with the same passes. */
    public ShaderFilter copy() {
        ShaderFilter copy = new ShaderFilter();
        copy.filters.addAll(filters);
        copy.postFilters.addAll(postFilters);
        return copy;
    }
}
