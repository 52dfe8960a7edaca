/*
 * Opens the shared external editor with navFunction "nav_filter filter".
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

public class ActivityExternEditFilter extends ActivityExternEditBase {
	@Override
	protected String getNavFunction() {
		return "nav_filter filter";
	}
}
