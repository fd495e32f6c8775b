package org.freyja.libgdx.cocostudio.ui.model;

import com.badlogic.gdx.utils.Array;

/**
 * Part of the stand-in for the Cocos Studio UI library: one node of a layout. Every key may be
 * left out and then takes the default below.
 * <ul>
 * <li>kind: "Group" (default), "Image" or "Label"</li>
 * <li>name: the actor's name (kept verbatim, e.g. "bg|3")</li>
 * <li>x, y: where the anchor point lies in the parent (default 0)</li>
 * <li>width, height: size; an Image without one takes its region's size, a Label its text's</li>
 * <li>anchorX, anchorY: anchor as a fraction of the size, also the origin of scale and rotation (0)</li>
 * <li>scaleX, scaleY (1), rotation (degrees counter-clockwise, 0), visible (true)</li>
 * <li>color: "RRGGBB" or "RRGGBBAA" (white)</li>
 * <li>touchable: "enabled" (default), "disabled" or "childrenOnly"</li>
 * <li>region: Image's atlas region; nine: [left, right, top, bottom] makes it a nine-patch</li>
 * <li>text, font (Label; font "general" by default), fontScale (1), align: "center" (default), "left" or
 * "right"</li>
 * <li>children: child nodes, drawn in order</li>
 * </ul>
 */
public class CCNode {
	public String kind = "Group";
	public String name;
	public float x, y;
	public float width = -1, height = -1;
	public float anchorX, anchorY;
	public float scaleX = 1, scaleY = 1;
	public float rotation;
	public boolean visible = true;
	public String color;
	public String touchable;
	public String region;
	public int[] nine;
	public String text = "";
	public String font = "general";
	public float fontScale = 1;
	public String align;
	public Array<CCNode> children;
}
