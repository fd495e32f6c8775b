/*
 * Bullets that move along with the player plane. Each frame they shift by however far the plane
 * moved, on top of their own motion, so a stream of them stays lined up like a laser. Each new
 * bullet picks a random texture from one of two ranges. It also takes a scale from a table,
 * indexed by the player's level and by a column that cycles across all bullets, and then pulses
 * larger and back.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;

public class PlayerLikeLaserBullet extends PlayerBullet {
    private BasePlane basePlane;
    private float lastX, lastY;
    /**
     * Rows are level groups and columns are the sizes cycled per bullet. The max state always uses
     * the last row.
     */
    private static float[][] scaleFloat = {
            {0.15f, 0.2f, 0.25f, 0.2f},
            {0.20f, 0.25f, 0.33f, 0.25f},
            {0.20f, 0.25f, 0.33f, 0.25f},
            {0.25f, 0.30f, 0.40f, 0.30f},
            {0.30f, 0.40f, 0.50f, 0.40f},
            {0.40f, 0.50f, 0.70f, 0.50f},
            {0.50f, 0.60f, 0.80f, 0.60f},
            {0.55f, 0.70f, 0.90f, 0.70f},
    };

    /**
     * Static, so the column keeps cycling 0, 1, 2, 3, 0 across every bullet rather than per
     * instance.
     */
    private static int scaleColumn = 0;

    public PlayerLikeLaserBullet() {
        super();
    }

    @Override
    public void initBullet(float damage, float speed, float angle) {
        super.initBullet(damage, speed, angle);
        // Records the plane's position at firing, so act() applies only the movement that happens
        // after firing.
        basePlane = GameScreen.getGamePanel().getPlayerPlane();
        lastX = basePlane.getX(Align.center);
        lastY = basePlane.getY(Align.center);
    }

    @Override
    public void initRegion(TextureRegion image, int cross) {
        int regionNumber;
        // Cross 228 picks one of bullet228 to bullet231. Any other value picks one of bullet28 to
        // bullet31.
        if (cross == 228) {
            regionNumber = MathUtils.random(228, 231);
        } else {
            regionNumber = MathUtils.random(28, 31);
        }
        super.initRegion(Assets.instance.game.findRegion("bullet" + regionNumber), regionNumber);
        int scaleRow = GameScreen.getGamePanel().getPlayerPlane().getLevel();
        if (GameScreen.getGamePanel().getPlayerPlane().getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max) {
            scaleRow = scaleFloat.length - 1;
        } else {
            // Two levels share a row. Level 1 or 2 gives row 0, level 3 or 4 gives row 1, and
            // level 6 gives row 2.
            scaleRow--;
            scaleRow = scaleRow / 2;
        }
        setScale(scaleFloat[scaleRow][scaleColumn]);
        scaleColumn = (scaleColumn + 1) % scaleFloat[0].length;
        // The bullet grows by 0.3 over 70/speed seconds and then shrinks back by the same amount.
        // At speed 700, each half takes 0.1 s.
        addAction(Actions.sequence(Actions.scaleBy(0.3f, 0.3f, 70 / speed), Actions.scaleBy(-0.3f, -0.3f, 70 / speed)));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float x = basePlane.getX(Align.center);
        float y = basePlane.getY(Align.center);
        // Adds the plane's movement since the last frame to the position that super.act already
        // produced.
        moveBy(x - lastX, y - lastY);
        lastX = x;
        lastY = y;
    }

    @Override
    public void reset() {
        super.reset();
    }
}
