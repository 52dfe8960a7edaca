/*
 * Opens the shared external editor with navFunction "nav_body_edit".
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

public class ActivityExternBodyEdit extends ActivityExternEditBase {
	@Override
	protected String getNavFunction() {
		return "nav_body_edit";
	}
}
