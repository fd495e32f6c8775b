package com.quavivex.gameGroup;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quavivex.objects.boss.BossPlane;

/**
 * The boss HP bar at the top of the screen (cocos/group/hpBarGroup.json). Its Image "hp_bar" is
 * cut to the boss's remaining share of HP.
 */
public class HpBar {
    private final Group group;
    private final BossPlane plane;
    private final Fill fill;

    public HpBar(Group container, BossPlane plane) {
        this.group = container;
        this.plane = plane;
        this.fill = new Fill((Image) container.findActor("hp_bar"));
    }

    public Group getGroup() {
        return group;
    }

    public void updateBar() {
        fill.update(plane.getMaxHp() > 0 ? plane.getHp() / plane.getMaxHp() : 0);
    }

    /**
     * Cuts a bar image to a share of its width, from the left. The region is cut by the same share
     * of its own width, so a region stretched over the image works as well as one drawn at size.
     */
    static class Fill {
        private final Image bar;
        private final TextureRegion region;
        private final TextureRegion part = new TextureRegion();
        private final TextureRegionDrawable drawable;
        private final float width;
        private float shown = -1;

        Fill(Image bar) {
            this.bar = bar;
            this.drawable = (TextureRegionDrawable) bar.getDrawable();
            this.region = drawable.getRegion();
            this.width = bar.getWidth();
        }

        void update(float percent) {
            percent = Math.max(0, Math.min(1, percent));
            if (percent == shown) {
                return;
            }
            shown = percent;
            part.setRegion(region, 0, 0, Math.max(1, Math.round(region.getRegionWidth() * percent)), region.getRegionHeight());
            drawable.setRegion(part);
            bar.setWidth(width * percent);
        }
    }
}
