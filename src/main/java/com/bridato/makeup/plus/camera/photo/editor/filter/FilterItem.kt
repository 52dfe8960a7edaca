/*
 * Wraps a BaseFilter with per-use settings such as strength, visibility, a favour mark and a
 * display colour. Id, name and pack id are read through from the wrapped filter. Items are made
 * either directly with defaults or through Builder, whose build passes itself to the secondary
 * constructor so its values are copied in. copy makes a new item by the same Builder path and
 * marks it as a copy, and toJson saves only part of the state.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter

import com.elvaren.android.filter.model.BaseFilter
import com.elvaren.android.filter.model.Filterable
import org.json.JSONObject

class FilterItem (
    private val filter : BaseFilter
) : Filterable {
    var strength = 100
    override val id: Int
        get() = filter.id
    val name: String
        get() = filter.name
    val packId: Int
        get() = filter.packId
    var fullName = ""
        private set

    var isVisible = true
    var isUsable = true
    var favor = -1
    var order = 0
    var isCopy = false
        private set
    var color = "#c7c7c7"
        private set

    /**
     * order is not set here, so every built item starts with order 0 and isCopy false.
     */
    constructor(filter : BaseFilter, builder : Builder) : this(filter) {
        strength = builder.getStrength()
        fullName = builder.getName()
        isVisible = builder.isVisible()
        isUsable = builder.isUsable()
        favor = builder.getFavor()
        color = builder.getColor()
    }

    override fun getFilter() = filter

    class Builder (private val filter : BaseFilter) {
        private var strength = 100
        private var name = ""
        private var visible = true
        private var usable = true
        private var favor = -1
        private var color = "#c7c7c7"

        fun getStrength() = strength

        fun getName() =  name

        fun isVisible() = visible

        fun isUsable() = usable

        fun getFavor() = favor

        fun getColor() = color

        fun setStrength(strength : Int) : Builder {
            this.strength = strength
            return this
        }

        fun setName(fullName : String) : Builder {
            this.name = fullName
            return this
        }

        fun setVisible(visible: Boolean) : Builder {
            this.visible = visible
            return this
        }

        fun setUsable(usable: Boolean) : Builder {
            this.usable = usable
            return this
        }

        fun setFavor(favor: Int) : Builder {
            this.favor = favor
            return this
        }

        fun setColor(color: String) : Builder {
            this.color = color
            return this
        }

        fun build() = FilterItem(filter, this)
    }

    fun copy() : FilterItem {
        // The copy wraps the same BaseFilter instance, and order is not passed on, so the copy's
        // order is 0.
        val item =  Builder(filter)
                .setStrength(strength)
                .setName(fullName)
                .setVisible(isVisible)
                .setUsable(isUsable)
                .setColor(color)
                .setFavor(favor)
                .build()
        item.isCopy = true
        return item
    }

    /**
     * Only id, strength, visibility, usability and favor are written; fullName, color, order and
     * isCopy are left out.
     */
    fun toJson() : JSONObject  {
        return JSONObject()
                .put("id", id)
                .put("strength", strength)
                .put("isVisible", isVisible)
                .put("isUsable", isUsable)
                .put("favor", favor)
    }
}
