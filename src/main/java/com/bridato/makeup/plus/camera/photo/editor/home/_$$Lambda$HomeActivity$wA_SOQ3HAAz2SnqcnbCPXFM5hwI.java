/*
 * A Consumer that keeps a HomeActivity in f$0. Its accept only copies that field into a local, so
 * any value it receives has no effect.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

public final class _$$Lambda$HomeActivity$wA_SOQ3HAAz2SnqcnbCPXFM5hwI implements io.reactivex.functions.Consumer {
    private final HomeActivity f$0;

    public _$$Lambda$HomeActivity$wA_SOQ3HAAz2SnqcnbCPXFM5hwI(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override
    public final void accept(Object obj) {
        HomeActivity homeActivity = this.f$0;
    }
}
