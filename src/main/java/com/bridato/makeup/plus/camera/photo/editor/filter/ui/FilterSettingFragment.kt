/*
 * Shows the filters a FilterController reports as enabled, grouped under one header per pack, and
 * lets the user change them before confirming. The fragment must be built through create, the only
 * place that sets the controller and the callback. The adapter pulls its rows through
 * adapterCallback.getFilters, which rebuilds the shared items list. OK writes the changed rows
 * back to the controller and reports whether any changed, while cancel and back report false.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter.ui

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import android.widget.TextView
import com.elvaren.android.filter.FilterRegistry
import com.bridato.makeup.plus.camera.photo.editor.R
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem as CandyFilter
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController

class FilterSettingFragment : CandyFragment() {
    // Both lateinit fields are set only by create(). One that the system makes again from its
    // saved state has neither, and closes in init.
    private lateinit var filterManager: FilterController
    private lateinit var callback: Callback
    private val items = arrayListOf<FilterSettingItem>()
    lateinit var adapter: FilterSettingAdapter

    // the views of fragment_filter_setting2
    private val rv_filter_setting: RecyclerView get() = requireView().findViewById(R.id.rv_filter_setting)
    private val btn_ok: View get() = requireView().findViewById(R.id.btn_ok)
    private val btn_cancel: View get() = requireView().findViewById(R.id.btn_cancel)
    private val tv_filter_name: TextView get() = requireView().findViewById(R.id.tv_filter_name)


    override fun getLayoutRes(): Int {
        return R.layout.fragment_filter_setting2
    }

    override fun init() {
        if (!::filterManager.isInitialized) {
            remove()
            return
        }
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_filter_setting.layoutManager = layoutManager

        // The adapter gets this fragment and adapterCallback, and the rows it shows come from
        // getFilters, which fills items.
        adapter = FilterSettingAdapter(this@FilterSettingFragment, adapterCallback)

        rv_filter_setting.adapter = adapter

        btn_ok.setOnClickListener {
            // onApplied gets true only if at least one row was changed; remove follows either way.
            callback.onApplied(applySelectedFilters())
            remove()
        }

        btn_cancel.setOnClickListener {
            callback.onApplied(false)
            remove()
        }

        // The name label starts empty and is filled by onFilterClick.
        tv_filter_name.text = ""
    }

    /**
     * Only rows whose isChanged is set are written, each with its selected state; headers are
     * skipped.
     */
    private fun applySelectedFilters(): Boolean {
        var applied = false
        items.forEach { item ->
            if (item is FilterSettingItem.FilterSettingFilter && item.isChanged) {
                applied = true
                filterManager.setFilterEnabled(item.filter, item.selected)
            }
        }
        return applied
    }

    override fun findViews(view: View) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        items.clear()
        super.onDestroy()
    }

    override fun onBackPressed(): Boolean {
        // Back counts as a cancel: the callback hears false before the default handling runs.
        callback.onApplied(false)
        return super.onBackPressed()
    }

    private val adapterCallback = object : FilterSettingAdapter.FilterSettingListener {
        override fun getFilters(): ArrayList<FilterSettingItem> {
            // For example, packIds 1, 1, 2 give header 1, filter 0, filter 1, header 2, filter 2;
            // a pack that appears again after another pack gets a second header.
            items.clear()
            var lastPackId = -1
            filterManager.enabledFilters.forEachIndexed { index, filter ->
                // Insert a header row whenever the pack changes
                if (filter.packId != lastPackId) {
                    lastPackId = filter.packId
                    items.add(FilterSettingItem.FilterSettingHeader(lastPackId, FilterRegistry.getFilterName(lastPackId)))
                }
                // index is the filter's position in enabledFilters, not its row position, which
                // the headers shift.
                items.add(FilterSettingItem.FilterSettingFilter(filter, index))
            }
            return items
        }

        override fun onFilterClick(filter: CandyFilter) {
            // With no full name only the short name is shown; otherwise both names go through the
            // filter_setting_name string.
            if (filter.fullName.isEmpty()) {
                tv_filter_name.text = filter.name
            } else {
                tv_filter_name.text = getString(R.string.filter_setting_name, filter.name, filter.fullName)
            }
            callback.onFilterChanged(filter)
        }
    }

    interface Callback {
        fun onFilterChanged(filter: CandyFilter)

        fun onApplied(applied: Boolean)
    }

    companion object Factory {
        fun create(filterManager: FilterController, callback: Callback): FilterSettingFragment {
            return FilterSettingFragment().apply {
                this.filterManager = filterManager
                this.callback = callback
            }
        }
    }

}
