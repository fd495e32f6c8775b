package com.quavivex.animations;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;

/**
 * A lightning bolt stretched from one enemy to the next. The skeleton's bolt is BOLT_LENGTH long
 * along x around its root; the actor sits at the middle of the two enemies, turned toward the
 * second and stretched to their distance, and keeps to them while they move. Planes in a skin
 * other than the first get the upgraded colour: "chixu" instead of "chixu2". The callers deal the
 * damage, play the second bolt and remove it.
 */
public class LightningAnimation extends BasePoolAnimation {
    static final float BOLT_LENGTH = 100f;
    private BaseEnemyPlane from;
    private BaseEnemyPlane to;
    private boolean upgradeColor;

    public LightningAnimation() {
        super("animations/lightning_chain.json", false);
    }

    public void setEnemy(BaseEnemyPlane from, BaseEnemyPlane to) {
        this.from = from;
        this.to = to;
        GamePanel panel = GameScreen.getGamePanel();
        PlayerPlane plane = panel == null ? null : panel.getPlayerPlane();
        upgradeColor = plane != null && plane.getSkinId() > 1;
        follow();
        setAnimation(0, upgradeColor ? "chixu" : "chixu2", false);
    }

    public boolean isUpgradeColor() {
        return upgradeColor;
    }

    private void follow() {
        float x1 = from.getX(Align.center), y1 = from.getY(Align.center);
        float x2 = to.getX(Align.center), y2 = to.getY(Align.center);
        float dx = x2 - x1, dy = y2 - y1;
        setPosition((x1 + x2) / 2f, (y1 + y2) / 2f);
        setRotation(MathUtils.atan2(dy, dx) * MathUtils.radDeg);
        setScale((float) Math.sqrt(dx * dx + dy * dy) / BOLT_LENGTH, 1f);
    }

    @Override
    public void act(float delta) {
        if (from != null && to != null) {
            follow();
        }
        super.act(delta);
    }

    @Override
    public void reset() {
        super.reset();
        from = null;
        to = null;
        upgradeColor = false;
    }
}
