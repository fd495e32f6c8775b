package com.quavivex.gameGroup;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quavivex.objects.Bullet;

/**
 * Draws the light layer of every bullet in a bullet group, above the bullets themselves. Player
 * bullets sit in nested layer groups, so the group is walked recursively.
 */
public class BulletLightGroup extends Actor {
    private final Group bullets;

    public BulletLightGroup(Group bullets) {
        this.bullets = bullets;
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawLights(bullets, batch, parentAlpha * getColor().a);
    }

    private void drawLights(Group group, Batch batch, float parentAlpha) {
        if (!group.isVisible()) {
            return;
        }
        SnapshotArray<Actor> children = group.getChildren();
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor actor = actors[i];
            if (actor instanceof Bullet) {
                if (actor.isVisible()) {
                    ((Bullet) actor).lightDraw(batch, parentAlpha);
                }
            } else if (actor instanceof Group) {
                drawLights((Group) actor, batch, parentAlpha);
            }
        }
        children.end();
    }
}
