/*
 * Steers a pooled player bullet toward the nearest live, on-screen object whose collision type and
 * fear masks match its own. initBullet resets the tracking state and runs one target search at
 * once. Each later act runs another search only if the current target is missing or dead and the
 * search budget is not used up. While a live target exists, act eases the bullet's rotation toward
 * the line between the two centers.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.screen.GameScreen;

/**
 * 跟踪子弹
 */
public class PlayerTrackBullet extends PlayerBullet{
    private BaseCollision object;//目标
    private boolean findSuccess;
    /**
     * Counts searches, including ones that found nothing, and is compared against maxTrackCount.
     * With the default budget of 1, the search in initBullet uses it all, so act never picks a new
     * target after the first one dies.
     */
    private int currentTrackCount;
    /**
     * 最大跟踪次数
     */
    private int maxTrackCount = 1;

    /**
     * Reads the extra key as the tracking budget. Any key that does not parse, null included,
     * falls back to 1.
     */
    @Override
    public void initExtra(String key) {
        super.initExtra(key);

        try{
            int count =Integer.parseInt(key);
            setMaxTrackCount(count);
        }catch(NumberFormatException e) {
            setMaxTrackCount(1);
        }
    }

    public void setMaxTrackCount(int maxTrackCount) {
        this.maxTrackCount = maxTrackCount;
    }

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        // initBullet sets maxTrackCount back to 1, so a budget from initExtra or setMaxTrackCount
        // only holds if it is applied after initBullet.
        currentTrackCount = 0;
        maxTrackCount = 1;
        object = null;
        findSuccess = false;
        // Uses the bullet's center as it stands when initBullet runs, so callers set the position
        // first.
        findObject(getX(1), getY(1));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // A failed search leaves object as it was, a dead or null reference. Each call to
        // findObject increments the counter, so the budget still runs out when nothing is found.
        if(!(object!=null && object.alive ) && currentTrackCount < maxTrackCount) {//如果目标不存在，则寻找新的目标
            findObject(getX(1), getY(1));
        }
        if(object!=null && object.alive ) {
            final float centerX = getX() + getWidth()/2;
            final float centerY = getY() + getHeight()/2;
            final float objectCenterX = object.getX() + object.getWidth()/2;
            final float objectCenterY = object.getY() + object.getHeight()/2;


            //子弹和目标中心点连线的角度
            float expectAngle = MathUtils.atan2(objectCenterY-centerY, objectCenterX-centerX)*MathUtils.radiansToDegrees;
            // atan2 returns -180 to 180 degrees, and this maps the result into 0 to 360.
            if(expectAngle < 0) {
                expectAngle += 360;
            }

            //获得角度差
            float currentAngle = getRotation();
            float angleDiff = expectAngle-currentAngle;
            // Turns the short way round. For example, with the current angle at 350 and the
            // expected angle at 10, the difference is -340, so the target becomes 370 and the
            // bullet turns +20 rather than -340.
            if(angleDiff>= 180) {
                expectAngle = expectAngle-360;
            }
            else if(angleDiff <= -180) {
                expectAngle = expectAngle+360;
            }
            //平滑数据，避免角度跳变问题
            float newAngle = currentAngle + (expectAngle - currentAngle)*Math.min(1,delta * 20 * speed / 2000);
            // The blend factor is min(1, delta*20*speed/2000). At delta 1/60 and speed 600 it is
            // 0.1, so the bullet closes 10% of the gap each frame. Faster bullets turn harder, and
            // the factor is capped at a full snap.
            setRotation(newAngle);
        }
    }

    /**
     * Picks the candidate with the smallest squared distance. On a tie the earlier object in the
     * list stays chosen.
     */
    private void findObject(float bulletX, float bulletY) {
        currentTrackCount++;

        float smallestDistance = Float.MAX_VALUE;
        // The masks must match in both directions: the bullet's fear must share a bit with the
        // object's type, and the bullet's type must share a bit with the object's fear.
        for(BaseCollision c : GameScreen.getGamePanel().getObjects() ) {
            //符合跟踪碰撞体属性
            if((collideType.getFear()&c.collideType.getType()) != 0 && (collideType.getType()&c.collideType.getFear()) != 0) {
                // Dead, untouchable and invincible boss parts are never chosen.
                if(!c.alive || !c.canTouch) continue;
                if(c instanceof BossPart && ((BossPart)c).isInvincible()) continue;

                float targetX = c.getX(1);
                float targetY = c.getY(1);

                // Bounds are inclusive, so a target whose center lies exactly on the edge still
                // counts as on screen.
                Rectangle bounds = GameScreen.getGamePanel().getVisibleBounds();
                //位于屏幕内
                if(!(targetX> bounds.x+bounds.width||targetX<bounds.x ||
                        targetY > bounds.y +bounds.height||targetY <bounds.y))

                {

                    // Squared distance keeps the same ordering as true distance and needs no
                    // square root.
                    float distance = (targetX - bulletX)*(targetX - bulletX)+(targetY - bulletY)*(targetY - bulletY);
                    if(distance < smallestDistance) {
                        object = c;
                        findSuccess = true;
                        smallestDistance = distance;
                    }
                }
            }
        }

    }
}
