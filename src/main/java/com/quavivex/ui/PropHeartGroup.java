package com.quavivex.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quavivex.gameGroup.GamePanel;

/**
 * The extra-life heart bought before the battle. It waits at the place of the scene's propHeart
 * actor; when the plane dies it flies to the plane, grows and fades, after which the panel revives
 * the plane. The group copies the panel's position and scale, so it works in panel coordinates.
 */
public class PropHeartGroup extends Group {
    private static final float FLY_DURATION = 0.6f;
    private static final float FADE_DURATION = 0.3f;

    private final Vector2 home = new Vector2();
    private Image heart;
    private boolean shown;

    public PropHeartGroup() {
        setTouchable(Touchable.disabled);
    }

    /**
     * Takes the anchor's look (when it is an Image) and its centre, converted into panel
     * coordinates. The heart stays hidden until show(), which may also come first.
     */
    public void updatePosition(Actor sceneAnchor, GamePanel panel) {
        if (heart != null) {
            heart.remove();
        }
        heart = sceneAnchor instanceof Image ? new Image(((Image) sceneAnchor).getDrawable()) : new Image();
        heart.setSize(sceneAnchor.getWidth(), sceneAnchor.getHeight());
        heart.setOrigin(Align.center);
        home.set(sceneAnchor.getWidth() / 2f, sceneAnchor.getHeight() / 2f);
        sceneAnchor.localToStageCoordinates(home);
        panel.stageToLocalCoordinates(home);
        heart.setPosition(home.x, home.y, Align.center);
        heart.setVisible(false);
        addActor(heart);
        if (shown) {
            show();
        }
    }

    public void show() {
        shown = true;
        if (heart == null) {
            return;
        }
        heart.clearActions();
        heart.setPosition(home.x, home.y, Align.center);
        heart.setScale(0.2f);
        heart.getColor().a = 0;
        heart.setVisible(true);
        heart.addAction(Actions.parallel(Actions.fadeIn(0.3f),
                Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut)));
    }

    /**
     * Flies the heart to the given panel point, then grows and fades it out.
     */
    public void moveToAndHide(float panelX, float panelY) {
        shown = false;
        heart.clearActions();
        heart.setVisible(true);
        heart.getColor().a = 1;
        heart.addAction(Actions.sequence(
                Actions.moveToAligned(panelX, panelY, Align.center, FLY_DURATION, Interpolation.pow2In),
                Actions.parallel(Actions.scaleTo(2.5f, 2.5f, FADE_DURATION), Actions.fadeOut(FADE_DURATION)),
                Actions.visible(false)));
    }

    public float getTotalDuration() {
        return FLY_DURATION + FADE_DURATION;
    }
}
