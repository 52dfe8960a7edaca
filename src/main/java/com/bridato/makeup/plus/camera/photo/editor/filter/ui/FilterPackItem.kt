/*
 * Wraps a FilterHeader to expose its id and a string resource name derived from its pack name, so
 * pack name "Retro" gives filter_pack_retro_title.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter.ui

import com.bridato.makeup.plus.camera.photo.editor.filter.FilterHeader
import java.util.Locale

class FilterPackItem(private val filterPack: FilterHeader) {
    fun getTitleKey(): String {
        return "filter_pack_${filterPack.packName.lowercase(Locale.ROOT)}_title"
    }

    val id: Int
        get() = filterPack.id
}
