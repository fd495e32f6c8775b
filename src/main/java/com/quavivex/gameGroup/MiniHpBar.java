package com.quavivex.gameGroup;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quavivex.objects.boss.BossPart;

/**
 * A small HP bar (cocos/group/miniHpBarGroup.json, Image "hp_bar") that follows a boss part. Its
 * group sits in GameScreen's hpBarGroup, which copies the panel's position and scale, so positions
 * are panel coordinates. The bar hides for good once its owner is gone.
 */
public class MiniHpBar {
    protected final Group group;
    protected final Vector2 position = new Vector2();
    private final HpBar.Fill fill;
    private BossPart part;

    protected MiniHpBar(Group group) {
        this.group = group;
        this.fill = new HpBar.Fill((Image) group.findActor("hp_bar"));
        group.setOrigin(Align.center);
    }

    public MiniHpBar(Group group, BossPart part) {
        this(group);
        this.part = part;
        group.setScale(part.getHpBarScale());
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Hides the bar as soon as its owner is found gone, since GameScreen stops updating it then.
     */
    public boolean isAlive() {
        boolean alive = checkAlive();
        if (!alive) {
            group.setVisible(false);
        }
        return alive;
    }

    public void updateBar() {
        updatePosition(position);
        group.setPosition(position.x, position.y, Align.center);
        fill.update(getPercent());
    }

    protected boolean checkAlive() {
        return part.alive && !part.isBroken();
    }

    protected float getPercent() {
        return part.getMaxHp() > 0 ? part.getHitPoint() / part.getMaxHp() : 0;
    }

    /**
     * Writes the bar's centre, in panel coordinates, into out.
     */
    protected void updatePosition(Vector2 out) {
        part.getHpBarPosition(out);
    }
}
