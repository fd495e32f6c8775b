/*
 * A gravity well that captures up to four MobPlanes on contact and turns off their touching. Each
 * frame it moves every captured plane a tenth of the way toward its centre, plus the bullet's own
 * travel for that frame, through setParalysis. A plane dies when its next position is within 1
 * unit, counted as the sum of x and y gaps, of its current paralysis point. A plane that is no
 * longer alive is dropped. Both losses raise deadNum, which shrinks the scale and the shader
 * radius; after four losses the bullet removes itself. It deals no damage.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZShaderMessage;

public class PlayerHoleBullet extends Bullet {
    /**
     * Static, so the limit is shared by every instance.
     */
    private static int maxNum = 4;
    private int deadNum;
    private int inNum;
    Array<MobPlane> object;
    Vector2 v;
    BaseAnimation baseAnimation;

    public PlayerHoleBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBullet);
        object = new Array<>();
        v = new Vector2();
        damage = 0;
        baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/plane10_ult.json", SkeletonData.class));
        baseAnimation.setAnimation(0, "animation", true);
        noDrawTexture = true;
    }

    @Override
    public void doCollision(BaseCollision object) {
        // inNum counts every capture, including planes later lost, so one firing takes at most
        // four planes. A plane already held is not added twice.
        if (object instanceof MobPlane && inNum < maxNum) {
            if (!this.object.contains((MobPlane) object, true)) {
                inNum++;
                this.object.add((MobPlane) object);
                object.canTouch = false;
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Iterating backwards keeps removeIndex from skipping elements.
        for (int i = object.size - 1; i >= 0; i--) {
            MobPlane plane = object.get(i);
            if (!plane.alive) {
                deadNum++;
                object.removeIndex(i);
                continue;
            }
            // Example: plane x 100 and bullet x 200 give 100 + 100 / 10 = 110.
            float x = plane.getX(Align.center) + (this.getX(Align.center) - plane.getX(Align.center)) / 10;
            float y = plane.getY(Align.center) + (this.getY(Align.center) - plane.getY(Align.center)) / 10;
            // Once a step is under 1 unit from the stored paralysis point, the plane counts as
            // arrived and is killed.
            if (Math.abs(x - plane.getParalysisX()) + Math.abs(y - plane.getParalysisY()) < 1) {
                plane.goDie();
                deadNum++;
                object.removeIndex(i);
            } else {
                plane.setParalysis(true,
                        x + speed * delta * MathUtils.cos(getRotation() * MathUtils.degRad),
                        y + speed * delta * MathUtils.sin(getRotation() * MathUtils.degRad)
                );
            }
        }

        baseAnimation.act(delta);
        // Example: deadNum 1 gives 3 / 4 = 0.75.
        setScale((float) (PlayerHoleBullet.maxNum - deadNum) / PlayerHoleBullet.maxNum);
        baseAnimation.setScale(getScaleX(), getScaleY());
        if (deadNum < PlayerHoleBullet.maxNum) {
            // v is reused; localToStageCoordinates converts the origin into it in stage
            // coordinates.
            v = localToStageCoordinates(v.set(getOriginX(), getOriginY()));
            // Radius is (4 - deadNum) * 100 / 4 + 50. Example: deadNum 0 gives 150 and deadNum 1
            // gives 125.
            GameScreen.getGamePanel().sendMessage(new ZShaderMessage("1", new String[]{"center", "radius"}, new float[][]{{v.x, v.y}, {(float) ((PlayerHoleBullet.maxNum - deadNum) * 100) / PlayerHoleBullet.maxNum + 50}}));
        } else {
            removeBullet();
        }
    }

    @Override
    public void draw(Batch batch, float v) {
        baseAnimation.setPosition(getX(Align.center), getY(Align.center));
        baseAnimation.draw(batch, v);
        super.draw(batch, v);
    }

    @Override
    public void removeBullet() {
        // Planes still held when the bullet goes away are killed.
        for (MobPlane plane : object) {
            plane.goDie();
        }
        super.removeBullet();
    }

    @Override
    public void reset() {
        super.reset();
        inNum = 0;
        deadNum = 0;
        object.clear();
    }

    @Override
    public boolean touchAnother(BaseCollision other) {
        return false;
    }
}
