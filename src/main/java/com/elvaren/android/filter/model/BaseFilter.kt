/*
 * Describes one filter by its id, name, pack id and two lookup names, plus derived values that
 * tell the renderer which shader and blend to use. Instances come from the primary constructor or
 * from Builder, whose unset fields default to -1 and empty strings. equals and hashCode compare
 * all five fields, so two separately built filters with the same values count as equal.
 */
package com.elvaren.android.filter.model

class BaseFilter (
    val id : Int,
    val name: String,
    val packId : Int,
    val lookup: String,
    val lookup2 : String
) {

    /**
     * The renderer's view of this filter: a lookup-table pass on lookup, blended with lookup2 when
     * the filter has one. A filter without a lookup (the original) draws the picture as it is.
     */
    val shaderType: Int
        get() = if (lookup.isEmpty()) SHADER_ORIGINAL else SHADER_LOOKUP
    val textureName: String
        get() = lookup
    /**
     * Chosen from lookup2 alone, whether or not lookup is set.
     */
    val blendType: Int
        get() = if (lookup2.isEmpty()) BLEND_NONE else BLEND_NORMAL
    val blendTexture: String
        get() = lookup2

    companion object {
        const val SHADER_ORIGINAL = 0
        const val SHADER_LOOKUP = 1
        const val BLEND_NONE = 0
        const val BLEND_NORMAL = 1
    }

    /**
     * Reached only through Builder.build, which hands in the builder so its current values are
     * copied.
     */
    private constructor(builder: Builder) : this(
            builder.getId(),
            builder.getName(),
            builder.getPackId(),
            builder.getLookup(),
            builder.getLookup2()
    )

    class Builder {
        private var id = -1
        private var packId = -1
        private var name = ""
        private var lookup = ""
        private var lookup2 = ""

        fun getId() = id

        fun getPackId() = packId

        fun getName() = name

        fun getLookup() = lookup

        fun getLookup2() = lookup2


        fun setId(id : Int) : Builder {
            this.id = id
            return this
        }

        fun setPackId(packId: Int) : Builder {
            this.packId = packId
            return this
        }

        fun setName(name: String) : Builder {
            this.name = name
            return this
        }

        fun setLookup(lookup : String) : Builder {
            this.lookup = lookup
            return this
        }

        fun setLookup2(lookup2: String) : Builder {
            this.lookup2 = lookup2
            return this
        }

        fun build() : BaseFilter = BaseFilter(this)
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is BaseFilter) return false
        return id == other.id && name == other.name && packId == other.packId
            && lookup == other.lookup && lookup2 == other.lookup2
    }

    /**
     * Folds the same five fields that equals compares, using the multiplier 31, so filters that
     * are equal also hash alike.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + packId
        result = 31 * result + lookup.hashCode()
        result = 31 * result + lookup2.hashCode()
        return result
    }

    override fun toString(): String {
        return "BaseFilter(id=$id, name=$name, packId=$packId, lookup=$lookup, lookup2=$lookup2)"
    }
}
