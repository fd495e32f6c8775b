package com.quavivex.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.constants.Constant;
import com.quavivex.objects.playerObject.PlayerPlane;

/**
 * Catches touches over the whole battle field. Dragging moves the player plane by the finger's
 * movement; putting the finger down ends slow motion and lifting it starts slow motion. Only the
 * first finger counts.
 */
public class TouchPanel extends Group {
    /**
     * The actor that holds the touch focus while dragging.
     */
    public Actor actor;
    private final GamePanel gamePanel;
    private int pointer = -1;
    private float lastX;
    private float lastY;

    public TouchPanel(GamePanel gamePanel) {
        this.gamePanel = gamePanel;
        // Three base screens wide and high around the panel, so any visible part of a scaled or
        // letterboxed panel is covered.
        actor = new Actor();
        actor.setBounds(-Constant.BASE_WIDTH, -Constant.BASE_HEIGHT, Constant.BASE_WIDTH * 3, Constant.BASE_HEIGHT * 3);
        actor.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (TouchPanel.this.pointer != -1) {
                    return false;
                }
                TouchPanel.this.pointer = pointer;
                lastX = x;
                lastY = y;
                TouchPanel.this.gamePanel.removeSlowActAction();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer != TouchPanel.this.pointer) {
                    return;
                }
                PlayerPlane plane = TouchPanel.this.gamePanel.getPlayerPlane();
                if (plane != null && plane.alive) {
                    plane.movePlaneBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != TouchPanel.this.pointer) {
                    return;
                }
                TouchPanel.this.pointer = -1;
                if (TouchPanel.this.gamePanel.shouldShowSlowAction()) {
                    TouchPanel.this.gamePanel.slowActAction();
                }
            }
        });
        addActor(actor);
    }

    /**
     * Leaving the touchable state drops a finger that is down, since its touch up may never come.
     */
    @Override
    public void setTouchable(Touchable touchable) {
        super.setTouchable(touchable);
        if (touchable == Touchable.disabled) {
            pointer = -1;
        }
    }

    public boolean isTouched() {
        return pointer != -1;
    }
}
