/*
 * RxJava Consumer holding an ActivityAlbum reference; accept ignores each value it receives.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

public final class ActivityAlbumConsumerTwo implements io.reactivex.functions.Consumer {
	private final ActivityAlbum activity;

	public ActivityAlbumConsumerTwo(ActivityAlbum activity) {
		this.activity = activity;
	}

	@Override
	public final void accept(Object object) {
	}
}
