/*
 * Deep-copies a scene2d actor tree made only of Group, Image and Label nodes. Bounds, visibility,
 * touchability, origin, scale, color and rotation are copied onto each new actor. Groups recurse
 * through cloneActor for each child in turn, so the copy keeps child order. With layered set,
 * groups become LayeredGroup, and names of the form "name|N" are split into the name and an
 * integer layer kept as the user object.
 */
package com.quavivex.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class Scene2DCloner {
    boolean layered;

    public Scene2DCloner(boolean layered) {
        this.layered = layered;
    }

    /**
     * The return type is inferred from the caller's target, so assigning to the wrong subtype
     * fails with ClassCastException at the call site. Any actor that is not a Group, Image or
     * Label throws IllegalArgumentException, and a null actor throws NullPointerException from
     * getClass.
     */
    public <T extends Actor> T cloneActor(Actor actor) {
        if (actor instanceof Group) {
            return (T)cloneGroup((Group)actor);
        } else if (actor instanceof Image) {
            return (T)cloneImage((Image)actor);
        } else if (actor instanceof Label) {
            return (T)cloneLabel((Label)actor);
        } else {
            throw new IllegalArgumentException("not supported type " + actor.getClass());
        }
    }

    private Actor cloneLabel(Label label) {
        Label clone = new Label(label.getText(), label.getStyle());
        clone.setFontScale(label.getFontScaleX(), label.getFontScaleY());
        clone.setAlignment(label.getLabelAlign(), label.getLineAlign());
        copyCommonInfo(clone, label);
        return clone;
    }

    private Actor cloneImage(Image image) {
        Image clone = new Image();
        clone.setDrawable(image.getDrawable());
        copyCommonInfo(clone, image);
        return clone;
    }

    private Group cloneGroup(Group group) {
        Group clone;
        if (layered) {
            clone = new LayeredGroup();
        } else {
            clone = new Group();
        }
        // Each child is cloned through cloneActor, so nested groups are copied to any depth, and
        // an unsupported child aborts the whole clone.
        for (Actor actor : group.getChildren()) {
            clone.addActor(cloneActor(actor));
        }
        copyCommonInfo(clone, group);
        return clone;
    }

    private void copyCommonInfo(Actor clone, Actor srcActor) {
        copyName(clone, srcActor);
        clone.setBounds(srcActor.getX(), srcActor.getY(), srcActor.getWidth(), srcActor.getHeight());
        clone.setVisible(srcActor.isVisible());
        clone.setTouchable(srcActor.getTouchable());
        clone.setOrigin(srcActor.getOriginX(), srcActor.getOriginY());
        clone.setScale(srcActor.getScaleX(), srcActor.getScaleY());
        clone.setColor(srcActor.getColor());
        clone.setRotation(srcActor.getRotation());
    }

    private void copyName(Actor clone, Actor actor) {
        if (layered) {
            String name = actor.getName();
            // The split is at the last '|', so "a|b|2" becomes name "a|b" with layer 2, and
            // "enemy|3" becomes "enemy" with user object 3.
            int splitIndex = name.lastIndexOf('|');
            // A name with no '|', or with '|' as its last character such as "enemy|", is kept
            // whole with no layer. A non-numeric suffix such as "a|b" makes parseInt throw
            // NumberFormatException, and a null name throws NullPointerException here.
            if (splitIndex == -1 || splitIndex >= name.length() - 1) {
                clone.setName(name);
            } else {
                String strName = name.substring(0, splitIndex);
                int layer = Integer.parseInt(name.substring(splitIndex + 1));
                clone.setName(strName);
                clone.setUserObject(layer);
            }
        } else {
            clone.setName(actor.getName());
        }

    }
}
