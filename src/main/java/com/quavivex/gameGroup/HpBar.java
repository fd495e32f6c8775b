package com.quavivex.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quavivex.objects.boss.BossPlane;

/**
 * The boss HP bar at the top of the screen (cocos/group/hpBarGroup.json). Its Image "hp_bar" is
 * cropped to the boss's remaining share of HP.
 */
public class HpBar {
    private final Group group;
    private final BossPlane plane;
    private final ProgressBar bar;
    private float shown = -1;

    public HpBar(Group container, BossPlane plane) {
        this.group = container;
        this.plane = plane;
        this.bar = new ProgressBar((Image) container.findActor("hp_bar"));
    }

    public Group getGroup() {
        return group;
    }

    public void updateBar() {
        float percent = plane.getMaxHp() > 0 ? plane.getHp() / plane.getMaxHp() : 0;
        percent = Math.max(0, Math.min(1, percent));
        // The region is cropped again only when the value changed.
        if (percent != shown) {
            shown = percent;
            bar.update(percent);
        }
    }
}
