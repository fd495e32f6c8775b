/*
 * Collidable plane with hit points and contact damage. A collision routes to enemyHit, which
 * subtracts the other object's damage when it is a plane or a bullet. Reaching zero hit points
 * clamps them and removes the plane from the game panel. It also supplies default launcher data
 * for firing.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.quavivex.collisionUtils.CollideType;
import com.quavivex.objects.Bullet;
import com.quavivex.screen.GameScreen;

public class BasePlane extends BaseCollision {
    protected float hitPoint=1;
    protected int damage=1;
    public BasePlane(TextureRegion textureRegion, Polygon polygon,CollideType collideType,float hitPoint,int damage) {
        super(textureRegion, polygon,collideType);
        this.hitPoint=hitPoint;
        this.damage=damage;
    }

    public BasePlane(TextureRegion textureRegion,CollideType collideType,float hitPoint,int damage) {
        super(textureRegion,collideType);
        this.hitPoint=hitPoint;
        this.damage=damage;
    }

    @Override
    public void doCollision(BaseCollision collision) {
        super.doCollision(collision);
        enemyHit(collision);
    }

    /**
     * Returns whether damage was taken, so subclasses can add effects only for counted hits. Any
     * other object type returns false.
     */
    protected boolean enemyHit(BaseCollision collision) {
        if (collision instanceof BasePlane) {
            bloodLoss(((BasePlane) collision).damage);
            return true;
        } else if (collision instanceof Bullet) {
            bloodLoss(((Bullet) collision).damage);
            return true;
        }
        return false;
    }

    public void bloodLoss(float damage) {
        hitPoint -= damage;
        // Hit points clamp at 0, so 3 hit points and 5 damage give 0, not -2.
        if (hitPoint <= 0){
            hitPoint = 0;
            dead();
        }
    }

    protected void dead() {
        removeThis();
    }

    protected void removeThis() {
        GameScreen.getGamePanel().removeObject(this);
    }
    //获取发射点，返回成员为 x,y, angle 三个分量的数组
    public float[] getLauncherById(int id) {
        // The default launcher sits at the local origin and fires along rotation + 90 degrees,
        // which is straight up at rotation 0.
        return new float[]{0, 0, getRotation() + 90};
    }

    public float getLauncherAngle(int id) {
        return getRotation() + 90;
    }
    public int getShooterType(){
        return 0;
    }

    public float getHitPoint() {
        return hitPoint;
    }

}
