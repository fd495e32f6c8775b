/*
 * Laser whose Spine bones are gathered into chains: two chains for the "max" type's first two and
 * one extra for it, two for any other type. The chains are exposed through getBones.
 * startApplyingLineDamage sets damage to the damage recorded by initBullet times a per-chain
 * multiplier, and stopApplyingLineDamage restores it. debugDraw outlines each chain in green.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.esotericsoftware.spine.Bone;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.screen.GameScreen;

public class SpecialLaserBullet extends LaserBullet {
    private static final String[][] NORMAL_BONE_NAMES = {
            new String[] {"bone11","bone50", "bone52", "bone46"},
            new String[] {"bone11","bone49", "bone53", "bone46"}
    };
    private static final String[][] MAX_BONE_NAMES = {
            new String[] {"bone11","bone50", "bone52", "bone46"},
            new String[] {"bone11","bone49", "bone53", "bone46"},
            new String[] {"bone11","bone46"}
    };
    /**
     * Indexed by chain: the third chain, which exists only for "max", deals half damage. An index
     * of 3 or more throws.
     */
    private static final float[] DAMAGE_MULTIPLIER = {1f, 1f, 0.5f};

    /**
     * Row i holds the bones of chain i in order, and consecutive bones form its segments.
     */
    private Bone[][] bones;

    /**
     * 最原始伤害
     */
    private float originDamage;

    public SpecialLaserBullet(int level, String laserType) {
        super(level, laserType);

        String[][] boneNames;
        // Only the exact string "max" selects the three-chain layout.
        if(laserType.equals("max"))
            boneNames = MAX_BONE_NAMES;
        else
            boneNames = NORMAL_BONE_NAMES;
        bones = new Bone[boneNames.length][];

        for(int i=0; i< boneNames.length; i++) {
            String[] boneNs = boneNames[i];
            bones[i] = new Bone[boneNs.length];
            for(int j = 0; j<boneNs.length; j++) {
                String boneN = boneNs[j];
                bones[i][j] = getLaser().getSkeleton().findBone(boneN);
            }
        }
    }

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        // Recorded after the superclass call, so the multiplier is always applied to this value
        // and repeated calls do not compound. For example, 40 at index 2 gives 20.
        originDamage = damage;
    }

    @Override
    protected void debugDraw(Batch batch) {
        // The batch is ended so the shape renderer can draw, then restarted at the end.
        batch.end();
        ShapeRenderer shaperRender = GalaxyAttackGame.getShaperRender();
        shaperRender.begin();
        final float x = GameScreen.getGamePanel().getX();
        final float y = GameScreen.getGamePanel().getY();
        // Reuses the batch's projection, and shifts bone world positions by the game panel's
        // offset so the lines line up with the drawn laser.
        shaperRender.setProjectionMatrix(batch.getProjectionMatrix());
        for(Bone[] bs : bones) {
            // Draws one segment between each pair of neighbouring bones, so a chain of n bones
            // gives n-1 lines.
            for(int i=0; i<bs.length-1; i++) {
                shaperRender.rectLine(bs[i].getWorldX()+x, bs[i].getWorldY()+y,  bs[i+1].getWorldX()+x, bs[i+1].getWorldY()+y, 0.1f, Color.GREEN, Color.GREEN);
            }
        }
        shaperRender.end();
        batch.begin();
    }

    public Bone[][] getBones() {
        return bones;
    }

    /**
     * The level is used as a chain index into DAMAGE_MULTIPLIER, not as the laser's level.
     */
    public void startApplyingLineDamage(int level) {
        damage = originDamage * DAMAGE_MULTIPLIER[level];

    }

    public void stopApplyingLineDamage() {
        damage = originDamage;
    }
}
