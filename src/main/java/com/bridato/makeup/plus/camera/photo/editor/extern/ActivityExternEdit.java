/*
 * Opens the shared external editor with "nav_default_edit", the same value the base class returns.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

public class ActivityExternEdit extends ActivityExternEditBase {
	@Override
	protected String getNavFunction() {
		return "nav_default_edit";
	}
}
