package com.bridato.makeup.plus.camera.photo.editor.filter

import android.content.Context
import android.content.SharedPreferences
import com.elvaren.android.filter.FilterRegistry
import com.elvaren.base.util.AssetUtil
import org.json.JSONArray

object FilterSetRegistry {
    
    // --- CONFIGURATION SWITCH ---
    // Set this to 'true' to include the extra filter sets (Blue Hawaii, etc.) and unlock their filters
    private val includeBetaSets = false

    /**
     * Creates a FilterController containing one or more filter sets based on configuration.
     */
    fun createManager(context: Context, callback: FilterController.FilterListener, filterPixelSize: Int): FilterController {
        val filterSetDataMap = HashMap<String, String>()
        val filenamesToMerge = ArrayList<String>()

        if(includeBetaSets) {
            filenamesToMerge.add("filter_set_bluehawaii.json")
            filenamesToMerge.add("filter_set_limitededition.json")
            filenamesToMerge.add("filter_set_newyork.json")
        }

        // Always add the default JSON
        filenamesToMerge.add("filter_set_default.json")

        val mergedJsonString = mergeFilterJson(context, filenamesToMerge)
        // Every file shares the "default" key, so the default-set rules in restoreSetState also
        // apply to filters from the extra sets.
        filterSetDataMap["default"] = mergedJsonString

        return FilterController(context, filterSetDataMap, filterPixelSize, callback)
    }


    /**
     * Restores the saved state of a Filter Set from preferences.
     */
    fun restoreSetState(filterSet: FilterSet, pref: SharedPreferences) {
        if (filterSet.name == "default") {
            // The flag is written before the migration runs, so this block runs once per
            // preferences file, even if parsing the stored list below throws.
            if (!pref.getBoolean("pref_migration_v1", false)) {
                pref.edit().putBoolean("pref_migration_v1", true).apply()

                // Migration Logic
                val migrationFavor = pref.getString("pref_migration_v1_favor", "")
                if (!migrationFavor.isNullOrEmpty()) {
                    // A malformed stored string throws JSONException here, and because the flag is
                    // already set, the migration is not retried.
                    val array = JSONArray(migrationFavor)
                    if (array.length() > 0) {
                        val totalCount = array.length()
                        for (i in 0 until totalCount) {
                            // Entries that are not strings never equal a filter name, so they are
                            // skipped.
                            val itemName = array.get(i)
                            val item = filterSet.allFilters.find { it.name == itemName }
                            // Migrated favourites are ordered after their list position: the first
                            // gets 999, the third gets 1001.
                            item?.favor = 999 + i
                            item?.let {
                                filterSet.savedFilters.add(it)
                                filterSet.itemCount++
                            }
                        }
                    }
                }

                // This sits inside the one-time migration, so these filters are unlocked and saved
                // only on that first run.
                if (pref.getBoolean("isAvailablePinkLady", false) || includeBetaSets) {
                    val pinkLadyIds = listOf(10049, 10050, 10051, 10052, 10053, 10055, 10056, 10057, 10058, 10059, 10060, 10061, 10062)
                    val pinkLadyFilters = filterSet.allFilters.filter { pinkLadyIds.contains(it.id) }
                    pinkLadyFilters.forEach { 
                        it.isUsable = true 
                        filterSet.savedFilters.add(it)
                    }
                }
            }

            // Unlike the migration, this runs on every restore, but a stored "isUsable" for id
            // 10004 below is applied afterwards and wins.
            if (pref.getBoolean("isAvailableBannerFilter2", false) || includeBetaSets) {
                filterSet.allFilters.find { it.id == 10004 }?.isUsable = true
            }
        }

        // --- Restore Saved Item Attributes (Visibility, Favor, Strength) ---
        val key = "pref_saved_filter_${filterSet.name}"
        val filterSetInfoString = pref.getString(key, "")
        if (!filterSetInfoString.isNullOrEmpty()) {
            val array = JSONArray(filterSetInfoString)
            for (i in 0 until array.length()) {
                val jObj = array.getJSONObject(i)
                if(jObj.has("id")) {
                    val findId = jObj.getInt("id")
                    val item = filterSet.allFilters.find { it.id == findId }

                    item?.let {
                        if (jObj.has("strength")) it.strength = jObj.getInt("strength")
                        if (jObj.has("isVisible")) it.isVisible = jObj.getBoolean("isVisible")
                        if (jObj.has("isUsable")) it.isUsable = jObj.getBoolean("isUsable")
                        if (jObj.has("favor")) {
                            it.favor = jObj.getInt("favor")
                            if (it.favor >= 0) {
                                // orderCounter ends at the highest non-negative favor seen. For
                                // example, favors 3 and 1000 leave it at 1000. Negative favors are
                                // not counted in itemCount.
                                if (filterSet.orderCounter < it.favor) filterSet.orderCounter = it.favor
                                filterSet.itemCount++
                            }
                        }

                        // Replace any saved entry with the same id
                        val savedItem = filterSet.savedFilters.find { saved -> saved.id == it.id }
                        // This keeps a single saved entry per id for ids that appear in the stored
                        // attribute list.
                        savedItem?.let { s -> filterSet.savedFilters.remove(s) }
                        filterSet.savedFilters.add(it)
                    }
                }
            }
        }
    }

    /**
     * Parses a raw JSON string into a Filter Set by cross-referencing with the loaded filter packs.
     */
    fun parseFilterSet(pref: SharedPreferences, name: String, dataString: String): FilterSet {
        val filterSet = FilterSet(name)
        val filterArray = JSONArray(dataString)

        // An empty array returns an empty set and skips restoreSetState, so the migration does not
        // run for it.
        if (filterArray.length() > 0) {
            // 1. Parse JSON structure (IDs, Order, Visibility)
            for (i in 0 until filterArray.length()) {
                val modeObj = filterArray.getJSONObject(i)
                val packId = modeObj.getInt("packId")
                val type = modeObj.getInt("type")

                // Access global static map of Packs
                val pack = FilterRegistry.getFilterMap()[packId]

                // Only process if Pack exists and matches the default mode
                if (pack != null && FilterMode.DEFAULT.matches(type)) {
                    val filtersArray = modeObj.getJSONArray("filters")
                    
                    for (j in 0 until filtersArray.length()) {
                        val filterObj = filtersArray.getJSONObject(j)
                        val fId = filterObj.getInt("id")
                        
                        // Find filter in loaded Pack
                        val filter = pack.filters?.find { it.id == fId }

                        // Ids that are missing from the pack are skipped.
                        if (filter != null) {
                            val builder = FilterItem.Builder(filter)

                            // Apply Overrides from JSON
                            if (filterObj.has("strength")) builder.setStrength(filterObj.getInt("strength"))
                            if (filterObj.has("fullName")) builder.setName(filterObj.getString("fullName"))
                            if (filterObj.has("isVisible")) builder.setVisible(filterObj.getBoolean("isVisible"))
                            if (filterObj.has("isUsable")) builder.setUsable(filterObj.getBoolean("isUsable"))
                            if (filterObj.has("favor")) builder.setFavor(filterObj.getInt("favor"))
                            
                            // The colour always comes from the pack, and the JSON has no override
                            // for it.
                            builder.setColor(pack.color)
                            filterSet.allFilters.add(builder.build())
                        }
                    }
                }
            }

            // 2. Restore User State (Favorites)
            restoreSetState(filterSet, pref)
        }
        
        return filterSet
    }
    
    private fun mergeFilterJson(context: Context, filenames: ArrayList<String>): String {
        val mergedArray = JSONArray()
        for (filename in filenames) {
            val jsonContent = AssetUtil.readAsset(context, filename)
            // Each asset must hold a top-level JSON array, or this throws. Entries keep the order
            // the files are listed in, so extra sets come before the default file.
            val currentArray = JSONArray(jsonContent)
            for (i in 0 until currentArray.length()) {
                mergedArray.put(currentArray.get(i))
            }
        }
        return mergedArray.toString()
    }


    /**
     * Retrieves the last saved filter ID for a specific filter set.
     * @param setName The unique identifier (e.g., "default")
     * @param pref A reference to the SharedPreferences object (caller-supplied)
     */
    fun getLastFilterId(setName: String, pref: SharedPreferences): Int {
        val NULL_SENTINEL = -1

        // Read the raw value using the setName as part of the key
        val savedValue = pref.getInt("pref_saved_last_filter_$setName", NULL_SENTINEL)

        // A stored -1 cannot be told apart from a missing value. Only "example_set" gets a
        // fallback, and other names return -1.
        if (savedValue == NULL_SENTINEL) {
             // If the caller asks for 'example_set' and it hasn't been saved yet, apply the default.
             if (setName == "example_set") return 8888
        }

        return savedValue
    }
}
