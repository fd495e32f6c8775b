/*
 * Shows a plane's name and its looping idle Spine animation inside a prepared Group, and runs the
 * callback when the group is clicked.
 */
package com.quavivex.widgets.prepare;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlaneItem {
    private final Group group;
    private BaseAnimation currentPlane;
    private final Label name;
    private final Image image;

    public PlaneItem(Group itemGroup, Runnable onClicked) {
        this.group = itemGroup;
        name = group.findActor("name");
        image = group.findActor("plane");
        currentPlane = null;
        // The plane image only marks where animations are centred; it is hidden so only the
        // animation is drawn.
        image.setVisible(false);

        group.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClicked.run();
            }
        });
    }

    /**
     * Each call builds a fresh animation for the plane kind with the skin named by the skin number
     * in decimal; planeKind starts at 1, since planesOffsetY is read at planeKind - 1, so kind 1
     * uses entry 0.
     */
    public void setPlane(int planeKind, int skin) {
        String planeName = Assets.instance.spaceshipUnlockBeans.get(planeKind).getName();
        name.setText(planeName);
        BaseAnimation anim = new BaseAnimation(Assets.instance.assetManager.get(
                "animations/plane" + planeKind + ".json",
                SkeletonData.class));
        anim.setSkin(Integer.toString(skin));
        anim.setName("planeAnimation");
        anim.setPosition(image.getX(Align.center), image.getY(Align.center));
        anim.setScale(0.5f);
        // The vertical offset is halved to match the 0.5 scale set above.
        anim.addDrawOffset(0, Constant.planesOffsetY[planeKind - 1] * 0.5f);
        anim.setAnimation(0, "idle", true);
        group.addActor(anim);
        // The new animation is added before the previous one is detached, so each call leaves
        // exactly one plane animation in the group.
        if (currentPlane != null) currentPlane.remove();
        currentPlane = anim;
    }
}
