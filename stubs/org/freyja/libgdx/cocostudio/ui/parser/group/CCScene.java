/*
 * Builds actors depth first, adding each child to its Group once the child is built. It then sets
 * size, origin and position from the anchor, scale, rotation, visibility, and color and touchable
 * when given; x 100, width 40 and anchorX 0.5 place the actor at 80.
 */
package org.freyja.libgdx.cocostudio.ui.parser.group;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;
import org.freyja.libgdx.cocostudio.ui.model.CCExport;
import org.freyja.libgdx.cocostudio.ui.model.CCNode;

/**
 * Stand-in for the scene parser of the Cocos Studio UI library (org.freyja.libgdx.cocostudio),
 * which no registry serves. Builds a fresh tree of Group, Image and Label actors from a layout of
 * the project's plain JSON model ({@link CCNode}) on every call.
 */
public class CCScene {

	public static Group parse(CocoStudioUIEditor editor, String path) {
		CCExport export = editor.getExport(path);
		Actor root = build(editor, export, path);
		if (!(root instanceof Group)) {
			throw new GdxRuntimeException("Layout root must be a Group: " + path);
		}
		return (Group) root;
	}

	private static Actor build(CocoStudioUIEditor editor, CCNode node, String path) {
		Actor actor;
		if ("Image".equals(node.kind)) {
			TextureRegion region = editor.findRegion(node.region);
			if (node.nine != null) {
				actor = new Image(new NinePatchDrawable(new NinePatch(region,
						node.nine[0], node.nine[1], node.nine[2], node.nine[3])));
			} else {
				actor = new Image(new TextureRegionDrawable(region));
			}
		} else if ("Label".equals(node.kind)) {
			Label label = new Label(node.text, new Label.LabelStyle(editor.findFont(node.font), Color.WHITE));
			label.setFontScale(node.fontScale);
			label.setAlignment("left".equals(node.align) ? Align.left
					: "right".equals(node.align) ? Align.right : Align.center);
			label.pack();
			actor = label;
		} else if ("Group".equals(node.kind)) {
			Group group = new Group();
			if (node.children != null) {
				for (CCNode child : node.children) {
					group.addActor(build(editor, child, path));
				}
			}
			actor = group;
		} else {
			throw new GdxRuntimeException("Unknown layout node kind " + node.kind + " in " + path);
		}
		actor.setName(node.name);
		float width = node.width >= 0 ? node.width : actor.getWidth();
		float height = node.height >= 0 ? node.height : actor.getHeight();
		actor.setSize(width, height);
		actor.setOrigin(node.anchorX * width, node.anchorY * height);
		actor.setPosition(node.x - node.anchorX * width, node.y - node.anchorY * height);
		actor.setScale(node.scaleX, node.scaleY);
		actor.setRotation(node.rotation);
		actor.setVisible(node.visible);
		if (node.color != null) {
			actor.setColor(Color.valueOf(node.color));
		}
		if (node.touchable != null) {
			actor.setTouchable(Touchable.valueOf(node.touchable));
		}
		return actor;
	}
}
