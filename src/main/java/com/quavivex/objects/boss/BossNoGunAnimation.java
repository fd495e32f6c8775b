package com.quavivex.objects.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.unityUtils.boss.BossSkill;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * The generic muzzle flash of a boss launcher that has no weapon animation of its own: the
 * qiangkou flash looping at the launcher for the length of the skill, tinted with the launcher's
 * colour (0xRRGGBB) when it has one. The boss acts and draws it and drops it when it is finished.
 */
public class BossNoGunAnimation extends BaseAnimation {
    private final AniBossPlane boss;
    private final int launcherId;
    private final float skillTime;
    private float time;

    public BossNoGunAnimation(AniBossPlane boss, BossSkill skill, int launcherId, float skillTime) {
        super(Assets.instance.assetManager.get("animations/qiangkou.json", SkeletonData.class));
        this.boss = boss;
        this.launcherId = launcherId;
        this.skillTime = skillTime;
        setAnimation(0, "animation", true);
        follow();
    }

    public void setColor(int color) {
        Color tint = new Color();
        Color.rgb888ToColor(tint, color);
        setColor(tint);
    }

    public int getLauncherId() {
        return launcherId;
    }

    public boolean isFinished() {
        return time >= skillTime || !boss.alive;
    }

    private void follow() {
        float[] launcher = boss.getLauncherById(launcherId);
        setPosition(boss.getX(Align.center) + launcher[0], boss.getY(Align.center) + launcher[1]);
        // The flash points up, as on the player's guns; bosses fire downward.
        setRotation(boss.getRotation() + 180);
    }

    @Override
    public void act(float delta) {
        time += delta;
        follow();
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        follow();
        super.draw(batch, parentAlpha);
    }
}
