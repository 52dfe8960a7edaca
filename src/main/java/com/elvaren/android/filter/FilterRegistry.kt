/*
 * Keeps a process-wide map from pack id to FilterPack, filled by parsing JSON pack descriptions.
 * loadFilters builds a pack with its filters from each string, replaces any stored pack with the
 * same id, and then runs the favorites migration. getFilterName and hasFilters read the map.
 * getFilterMap hands out the live map itself, so callers see later loads.
 */
package com.elvaren.android.filter

import android.content.Context
import com.elvaren.android.filter.model.BaseFilter
import com.elvaren.android.filter.model.FilterPack
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object FilterRegistry {

    /**
     * A ConcurrentHashMap lets reads overlap with loadFilters writes on other threads without
     * external locking.
     */
    private val filterMap = ConcurrentHashMap<Int, FilterPack>()
	private val migration: FilterMigration =
		FilterMigration()

	fun getFilterMap(): ConcurrentHashMap<Int, FilterPack> {
		return filterMap
	}

    fun loadFilters(context : Context, vararg filter: String) {

        for(s in filter) {
            // This parse sits outside the try. A string that is not valid JSON throws out of
            // loadFilters, which skips the remaining strings and the migration.
            val jsonObject = JSONObject(s)
            // Fields that are missing keep these defaults. Packs without an id all land under -1
            // and overwrite one another.
            var packId = -1
            var packName = ""
            var packColor = "#c7c7c7"
            try {
                if (jsonObject.has("name")) {
                    packName = jsonObject.getString("name")
                }
                if (jsonObject.has("id")) {
                    packId = jsonObject.getInt("id")
                }
                if (jsonObject.has("color")) {
                    packColor = jsonObject.getString("color")
                }
                val filterPack = FilterPack(packId, packName, packColor)
                // getJSONArray throws when "filters" is missing or is not an array. The catch
                // below handles this, and the whole pack is skipped.
                val filters = jsonObject.getJSONArray("filters")
                if (filters != null) {
                    for (j in 0 until filters.length()) {
                        val jsonObject2 = filters.getJSONObject(j)
                        // A filter without an id defaults to 0, and a missing name or lookup
                        // defaults to an empty string.
                        var filterId = 0
                        var filterName = ""
                        var lookup = ""
                        var lookup2 = ""

                        if (jsonObject2.has("id")) {
                            filterId = jsonObject2.getInt("id")
                        }
                        if (jsonObject2.has("name")) {
                            filterName = jsonObject2.getString("name")
                        }
                        if (jsonObject2.has("lookup")) {
                            lookup = jsonObject2.getString("lookup")
                        }
                        if (jsonObject2.has("lookup2")) {
                            lookup2 = jsonObject2.getString("lookup2")
                        }

                        filterPack.addFilter(BaseFilter.Builder().setId(filterId).setName(filterName).setPackId(packId).setLookup(lookup).setLookup2(lookup2).build())

                    }
                }
                // The pack is stored only after all of its filters parse, so a failure partway
                // through drops the whole pack.
                filterMap[packId] = filterPack

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

		// This runs even when every pack failed in the catch. The migration returns early by
		// itself once its done flag is set.
		migration.migrateFavorites(context)

    }

    /**
     * Takes a pack id and returns that pack's name, or an empty string when no pack has the id.
     */
    fun getFilterName(id: Int): String {
        val filterPack = filterMap[id]
        return filterPack?.name ?: ""
    }

    fun hasFilters(): Boolean {
        return filterMap.isNotEmpty()
    }
}
