package com.quavivex.objects.boss;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quavivex.objects.baseObject.StrengthProp;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BossDropBean;

/**
 * Timed prop drops of a boss while it moves. Each bean waits a random cooldown between
 * cdTimeBegin and cdTimeEnd, then drops its kind of prop with a chance of percent out of 100 (as
 * mob drops count it), and starts the next cooldown either way. Props are flung out of the boss
 * the way BossPlane's own drops are.
 */
public class BossDropManager {
    private final BossDropBean[] beans;
    private final BossPlane boss;
    private final float[] timers;

    public BossDropManager(BossDropBean[] beans, BossPlane boss) {
        this.beans = beans;
        this.boss = boss;
        this.timers = new float[beans == null ? 0 : beans.length];
        for (int i = 0; i < timers.length; i++) {
            timers[i] = nextCooldown(beans[i]);
        }
    }

    private float nextCooldown(BossDropBean bean) {
        return MathUtils.random(bean.getCdTimeBegin(), bean.getCdTimeEnd());
    }

    public void update(float delta) {
        for (int i = 0; i < timers.length; i++) {
            timers[i] -= delta;
            if (timers[i] <= 0) {
                timers[i] = nextCooldown(beans[i]);
                if (MathUtils.random(100f) < beans[i].getPercent()) {
                    drop(create(beans[i].getType()));
                }
            }
        }
    }

    private StrengthProp create(int type) {
        switch (type) {
            case BossDropBean.TYPE_DRONE:
                return StrengthProp.getInstance(StrengthProp.StrengthType.Drone);
            case BossDropBean.TYPE_UP:
                return StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
            case BossDropBean.TYPE_MAX:
                return StrengthProp.getInstance(StrengthProp.StrengthType.LevelMax);
            case BossDropBean.TYPE_SHIP:
                return StrengthProp.getInstance(StrengthProp.StrengthType.Plane);
            case BossDropBean.TYPE_UP_MAX:
                // Weighted as a mob's type 3 drop: 75 level up, 25 max.
                return StrengthProp.getInstance(MathUtils.random(100f) < 75
                        ? StrengthProp.StrengthType.LevelUp : StrengthProp.StrengthType.LevelMax);
            case BossDropBean.TYPE_UP_SHIP:
                // Weighted as a mob's type 4 drop: 39 level up, 61 plane.
                return StrengthProp.getInstance(MathUtils.random(100f) < 39
                        ? StrengthProp.StrengthType.LevelUp : StrengthProp.StrengthType.Plane);
            case BossDropBean.TYPE_FIXED_CHANCE_UP_SHIP: {
                // As BossPlane's ship-up drop: a plane below 25, a level up below 75 - level * 5.
                int random = MathUtils.random(0, 100);
                if (random < 25) {
                    return StrengthProp.getInstance(StrengthProp.StrengthType.Plane);
                } else if (random < 75 - GameScreen.getGamePanel().getPlayerPlane().getLevel() * 5) {
                    return StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
                }
                return null;
            }
            case BossDropBean.TYPE_SHIP4:
            case BossDropBean.TYPE_SHIP5:
            case BossDropBean.TYPE_SHIP6:
            case BossDropBean.TYPE_SHIP7:
            case BossDropBean.TYPE_SHIP8:
            case BossDropBean.TYPE_SHIP9:
            case BossDropBean.TYPE_SHIP10:
                // TYPE_SHIP4 (6) to TYPE_SHIP10 (12) are planes 4 to 10.
                return StrengthProp.getInstancePlane(type - BossDropBean.TYPE_SHIP4 + 4);
            default:
                return null;
        }
    }

    private void drop(StrengthProp prop) {
        if (prop == null) {
            return;
        }
        float x = boss.getX(Align.center);
        prop.setPosition(x, boss.getY(Align.center), Align.center);
        GameScreen.getGamePanel().addProp(prop);
        prop.addAction(Actions.moveBy(MathUtils.random(20f - x, 700f - x), MathUtils.random(200f, 400f),
                0.8f, Interpolation.pow2Out));
    }
}
