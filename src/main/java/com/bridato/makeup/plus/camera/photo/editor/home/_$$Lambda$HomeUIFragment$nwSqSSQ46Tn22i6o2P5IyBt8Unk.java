/*
 * A stateless Consumer shared through the single INSTANCE and built by a private constructor. Its
 * accept takes any value and ignores it, so using it as a callback only discards values.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

public final class _$$Lambda$HomeUIFragment$nwSqSSQ46Tn22i6o2P5IyBt8Unk implements io.reactivex.functions.Consumer {
    public static final _$$Lambda$HomeUIFragment$nwSqSSQ46Tn22i6o2P5IyBt8Unk INSTANCE = new _$$Lambda$HomeUIFragment$nwSqSSQ46Tn22i6o2P5IyBt8Unk();

    private _$$Lambda$HomeUIFragment$nwSqSSQ46Tn22i6o2P5IyBt8Unk() {
    }

    @Override
    public final void accept(Object obj) {
    }
}
