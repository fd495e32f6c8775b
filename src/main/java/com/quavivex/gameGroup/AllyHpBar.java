/*
 * Adapts MiniHpBar to an ally plane: the bar lives while the ally's alive flag holds, fills to HP
 * over max HP, and floats GAP units above the plane's top centre.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quavivex.objects.AllyPlane;

/**
 * A mini bar that floats above an ally plane and shows its remaining HP.
 */
public class AllyHpBar extends MiniHpBar {
    private static final float GAP = 20f;
    private final AllyPlane ally;

    public AllyHpBar(Group group, AllyPlane ally) {
        super(group);
        this.ally = ally;
    }

    @Override
    protected boolean checkAlive() {
        return ally.alive;
    }

    @Override
    protected float getPercent() {
        // A max HP of zero or less shows an empty bar.
        return ally.getMaxHp() > 0 ? ally.getHitPoint() / ally.getMaxHp() : 0;
    }

    @Override
    protected void updatePosition(Vector2 out) {
        out.set(ally.getX(Align.center), ally.getY(Align.top) + GAP);
    }
}
