/*
 * A Consumer holding a HomeActivity in f$0. Its accept reads that field into a local and does
 * nothing else, so each value passed in is discarded.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

public final class _$$Lambda$HomeActivity$83QM8t5XfbX1Wm9zxr5vU5OOUPo implements io.reactivex.functions.Consumer {
    private final HomeActivity f$0;

    public _$$Lambda$HomeActivity$83QM8t5XfbX1Wm9zxr5vU5OOUPo(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override
    public final void accept(Object obj) {
        HomeActivity homeActivity = this.f$0;
    }
}
