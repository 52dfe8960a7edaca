/*
 * Lists filter modes; DEFAULT matches only the candidate value 0.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter

enum class FilterMode {

    DEFAULT {
        override fun matches(candidate: Int) = candidate == 0
    };

    abstract fun matches(candidate: Int): Boolean
}
