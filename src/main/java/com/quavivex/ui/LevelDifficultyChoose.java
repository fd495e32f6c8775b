/*
 * Drives a drop-down difficulty picker built from a scene2d group holding three option groups,
 * normal_choose, hard_choose and crazy_choose, each with light, small and arrow children. The
 * difficulty field (1, 2 or 3) decides which option stays shown while the list is collapsed.
 * Tapping the group calls updateOpen, which either fans the other two options out below the chosen
 * one or slides all three back and hides the unchosen ones, then flips open. update restyles the
 * chosen option and stores the new difficulty but moves nothing, so the new choice shows its
 * effect at the next collapse. close forces the collapse path.
 */
package com.quavivex.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quavivex.utils.listeners.LClickListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class LevelDifficultyChoose {

    /**
     * Parent of the three option groups. Every lookup below assumes those child names exist:
     * findActor returns null for a missing name, and the chained calls would then throw.
     */
    private Group difGroup;
    /**
     * True while the options are fanned out; updateOpen reads it to pick a branch and then inverts
     * it.
     */
    private boolean open;
    /**
     * Seconds each open or close animation takes.
     */
    private float openTime = 0.1f;
    /**
     * Holds 1, 2 or 3. It is stored as a float but only compared with whole numbers, and update
     * assigns it from an int.
     */
    private float difficulty;

    public LevelDifficultyChoose(Group difGroup) {
        this.difGroup = difGroup;
        open = false;
        difficulty = 1;

        // init reads difficulty, so the fields must be set before it runs.
        init();
    }

    private void init() {
        // Taps on an option also reach this listener, since scene2d passes input events on to the
        // listeners of parent actors, so pressing any option toggles the list on release as well.
        difGroup.setTouchable(Touchable.enabled);
        difGroup.addListener(new LClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                updateOpen();
            }
        });
        Group normalChoose = difGroup.findActor("normal_choose");
        Group hardChoose = difGroup.findActor("hard_choose");
        Group crazyChoose = difGroup.findActor("crazy_choose");

        // Each light starts hidden and is shown only while its option is pressed (see initClick).
        normalChoose.findActor("light").setVisible(false);
        hardChoose.findActor("light").setVisible(false);
        crazyChoose.findActor("light").setVisible(false);

        ZGame.instance.changeToAddMode(normalChoose.findActor("light"));
        ZGame.instance.changeToAddMode(hardChoose.findActor("light"));
        ZGame.instance.changeToAddMode(crazyChoose.findActor("light"));

        // With the starting difficulty of 1, only normal_choose is visible, so the collapsed list
        // shows just the current choice.
        normalChoose.setVisible(this.difficulty == 1);
        hardChoose.setVisible(this.difficulty == 2);
        crazyChoose.setVisible(this.difficulty == 3);

        initClick();
    }

    /**
     * Adds press feedback to each option: its light turns on at touch down and off at touch up, so
     * the highlight lasts as long as the press. The three listeners differ only in the group they
     * act on, which is captured through the final locals.
     */
    private void initClick() {
        final Group normal = difGroup.findActor("normal_choose");
        final Group hard = difGroup.findActor("hard_choose");
        final Group crazy = difGroup.findActor("crazy_choose");
        normal.addListener(new LClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                normal.findActor("light").setVisible(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                normal.findActor("light").setVisible(false);
            }
        });
        hard.addListener(new LClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hard.findActor("light").setVisible(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                hard.findActor("light").setVisible(false);
            }
        });
        crazy.addListener(new LClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                crazy.findActor("light").setVisible(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                crazy.findActor("light").setVisible(false);
            }
        });
    }

    private void updateOpen() {
        Actor normalActor = difGroup.findActor("normal_choose");
        Actor hardActor = difGroup.findActor("hard_choose");
        Actor crazyActor = difGroup.findActor("crazy_choose");
        // Collapsing: each option eases (swingIn) to its own center x and to a center y 30 below
        // the top of difGroup, so all three stack in one spot. Only the one matching difficulty
        // stays visible, and that visibility change is queued after the move so the others vanish
        // only once they arrive.
        if (open) {
            normalActor.addAction(Actions.sequence(Actions.moveToAligned(normalActor.getX(1), difGroup.getHeight() - 30, 1, openTime, Interpolation.swingIn), Actions.visible(this.difficulty == 1)));
            hardActor.addAction(Actions.sequence(Actions.moveToAligned(hardActor.getX(1), difGroup.getHeight() - 30, 1, openTime, Interpolation.swingIn), Actions.visible(this.difficulty == 2)));
            crazyActor.addAction(Actions.sequence(Actions.moveToAligned(crazyActor.getX(1), difGroup.getHeight() - 30, 1, openTime, Interpolation.swingIn), Actions.visible(this.difficulty == 3)));
        } else {
            // Expanding: all three are made visible first so the moving ones can be seen. The
            // chosen one stays put while the other two slide down by 75 and 150 in normal, hard,
            // crazy order. For difficulty 2, normal drops 75 and crazy drops 150 while hard stays
            // on top. The offsets are relative, so they line up only if a collapse has already
            // parked all three at the same y.
            normalActor.setVisible(true);
            hardActor.setVisible(true);
            crazyActor.setVisible(true);
            // A difficulty outside 1 to 3 matches no branch, leaving all three visible and
            // unmoved.
            if (this.difficulty == 1) {
                normalActor.addAction(Actions.moveBy(0, 0, openTime, Interpolation.swingOut));
                hardActor.addAction(Actions.moveBy(0, -75, openTime, Interpolation.swingOut));
                crazyActor.addAction(Actions.moveBy(0, -150, openTime, Interpolation.swingOut));
            } else if (this.difficulty == 2) {
                normalActor.addAction(Actions.moveBy(0, -75, openTime, Interpolation.swingOut));
                hardActor.addAction(Actions.moveBy(0, 0, openTime, Interpolation.swingOut));
                crazyActor.addAction(Actions.moveBy(0, -150, openTime, Interpolation.swingOut));
            } else if (this.difficulty == 3) {
                normalActor.addAction(Actions.moveBy(0, -75, openTime, Interpolation.swingOut));
                hardActor.addAction(Actions.moveBy(0, -150, openTime, Interpolation.swingOut));
                crazyActor.addAction(Actions.moveBy(0, 0, openTime, Interpolation.swingOut));
            }
        }
        // Toggled right after queuing the actions, so a second tap during the animation takes the
        // opposite branch while the first actions are still running.
        open = !open;
    }

    /**
     * Restyles the options for a new difficulty. Every option is first reset to its small look
     * with its arrow at 0 degrees. The chosen one then shows its own nested child, hides small,
     * turns its arrow to 180 degrees and is set to child index 4 of difGroup, so it draws after
     * siblings at lower indices. Option visibility and positions are left alone.
     */
    public void update(int difficulty) {
        this.difficulty = difficulty;
        Group normalChoose = difGroup.findActor("normal_choose");
        Group hardChoose = difGroup.findActor("hard_choose");
        Group crazyChoose = difGroup.findActor("crazy_choose");
        // These lookups find a child inside each option group that shares the group's own name,
        // not the group itself.
        normalChoose.findActor("normal_choose").setVisible(false);
        hardChoose.findActor("hard_choose").setVisible(false);
        crazyChoose.findActor("crazy_choose").setVisible(false);
        normalChoose.findActor("small").setVisible(true);
        hardChoose.findActor("small").setVisible(true);
        crazyChoose.findActor("small").setVisible(true);
        normalChoose.findActor("arrow").setRotation(0);
        hardChoose.findActor("arrow").setRotation(0);
        crazyChoose.findActor("arrow").setRotation(0);
        // A value other than 1, 2 or 3 leaves every option in the small look.
        switch (difficulty) {
            case 1:
                normalChoose.setZIndex(4);
                normalChoose.findActor("small").setVisible(false);
                normalChoose.findActor("normal_choose").setVisible(true);
                normalChoose.findActor("arrow").setRotation(180);
                break;
            case 2:
                hardChoose.setZIndex(4);
                hardChoose.findActor("small").setVisible(false);
                hardChoose.findActor("hard_choose").setVisible(true);
                hardChoose.findActor("arrow").setRotation(180);
                break;
            case 3:
                crazyChoose.setZIndex(4);
                crazyChoose.findActor("small").setVisible(false);
                crazyChoose.findActor("crazy_choose").setVisible(true);
                crazyChoose.findActor("arrow").setRotation(180);
                break;
        }
    }

    /**
     * Setting open to true makes updateOpen take the collapse branch, and its final toggle leaves
     * open false. Calling close on a list that is already collapsed therefore still replays the
     * collapse animation.
     */
    public void close() {
        open = true;
        updateOpen();
    }

    public boolean isOpen() {
        return open;
    }
}
