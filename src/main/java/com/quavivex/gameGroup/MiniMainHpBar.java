package com.quavivex.gameGroup;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.objects.boss.BossPlane;

/**
 * A mini bar placed at part 0 that shows the HP of the whole boss, used when the other parts have
 * mini bars of their own.
 */
public class MiniMainHpBar extends MiniHpBar {
    private final BossPart part;
    private final BossPlane boss;

    public MiniMainHpBar(Group group, BossPart part) {
        super(group);
        this.part = part;
        this.boss = part.getBoss();
        group.setScale(part.getHpBarScale());
    }

    @Override
    protected boolean checkAlive() {
        return boss.alive;
    }

    @Override
    protected float getPercent() {
        return boss.getMaxHp() > 0 ? boss.getHp() / boss.getMaxHp() : 0;
    }

    @Override
    protected void updatePosition(Vector2 out) {
        part.getHpBarPosition(out);
    }
}
