/*
 * Drives badge widgets built from a group whose children are named red_dot_bg, red_dot_text and
 * red_dot_pic. One method gives an actor an endless pulse. Another attaches a looping Spine
 * animation to the picture child unless Configuration.poor is set. setRedDotCount hides the badge,
 * or sizes its background and sets its capped count text.
 */
package com.quavivex.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class RedDotHelper{

    /**
     * Each half of the pulse lasts 0.5 seconds, so one grow-and-shrink cycle takes one second;
     * calling this twice on the same actor adds a second forever action.
     */
    public static void setupRedDotAnimation(Actor redDotBg){
        redDotBg.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.2f,1.2f,0.5f),
                                Actions.scaleTo(1.0f, 1.0f,0.5f)
                        )
                )
        );
    }

    public static void setupSmallRedDotAnimation(Group redDotParent){
        if(!Configuration.poor) {
            BaseAnimation anim = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/hdks.json"));
            Actor redDot = redDotParent.findActor("red_dot_pic");
            ZGame.instance.addToAnimation(redDot,anim, "animation",1);
        }
    }

    public static void setRedDotCount(Group redDotParent,int amount){

        // Zero or negative counts hide the whole badge rather than showing a number.
        if(amount <= 0){
            redDotParent.setVisible(false);
        }else{
            redDotParent.setVisible(true);
            Label redDotText = redDotParent.findActor("red_dot_text");
            // Counts above 99 display as "99", so the text is always one or two characters; for
            // example 150 shows "99" with the 70-wide background.
            String displayAmount = Integer.toString(Math.min(99, amount));
            Actor bg = redDotParent.findActor("red_dot_bg");
            bg.setWidth(displayAmount.length() == 1 ? 48f : 70f);
            // Re-centering at x 0 after the width changes keeps the background centered on the
            // same point for both widths.
            bg.setX(0f,Align.center);
            redDotText.setText(displayAmount);
            // Counts shown as 1 or 10 to 19, which are exactly the displayed texts starting with
            // the digit 1, get a 2-unit larger left offset than all other counts.
            if (amount == 1 || (10 <= amount && amount <= 19)) {
                redDotText.setX(-16f);
            } else {
                redDotText.setX(-14f);
            }
        }



    }
}
