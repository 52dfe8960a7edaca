/*
 * Opens the shared external editor with navFunction "nav_decoration light_effect".
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

public class ActivityExternEditEffect extends ActivityExternEditBase {
	@Override
	protected String getNavFunction() {
		return "nav_decoration light_effect";
	}
}
