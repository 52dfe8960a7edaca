/*
 * Pairs a pack id and name with the list position of its section header.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter

class FilterHeader(
    @JvmField val id: Int,
    @JvmField val packName: String,
    @JvmField var position: Int
)
