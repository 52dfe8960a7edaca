/*
 * RxJava Consumer holding an ActivityAlbum reference; accept ignores each value it receives.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

public final class ActivityAlbumConsumerOne implements io.reactivex.functions.Consumer {
	private final ActivityAlbum activity;

	public ActivityAlbumConsumerOne(ActivityAlbum activity) {
		this.activity = activity;
	}

	@Override
	public final void accept(Object object) {
	}
}
