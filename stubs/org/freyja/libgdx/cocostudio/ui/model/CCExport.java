package org.freyja.libgdx.cocostudio.ui.model;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

/**
 * Stand-in for the layout model of the Cocos Studio UI library (org.freyja.libgdx.cocostudio),
 * which no registry serves. One layout file (cocos/**.json) is one CCExport: its root node.
 * The project's layouts use this plain model, a tree of {@link CCNode}s; see CCNode for the keys.
 */
public class CCExport extends CCNode {

	public static CCExport read(FileHandle file) {
		Json json = new Json();
		json.setIgnoreUnknownFields(true);
		return json.fromJson(CCExport.class, file);
	}
}
