/*
 * Penetrating bullet that, on its first act, picks an end point and then eases toward it with
 * pow3Out over TEAR_DOWN_TIME/speed. The end point is 150 below the start, at a random x within
 * 300 across centred on the player plane. Float.MIN_VALUE in the begin and end fields marks "not
 * yet chosen". reset() restores that mark so a reused bullet picks a new end.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.quavivex.screen.GameScreen;

public class PlayerPenetrateTearDownBullet extends PlayerPenetrateBullet {
    public static float TEAR_DOWN_TIME = 400;//撕裂子弹到底停留帧数
    public static float TEAR_DOWN_X_MUL = 300;//撕裂子弹横向偏移位置
    public static float TEAR_DOWN_Y_OFF = -150;//撕裂子弹结束时纵向偏移位置

    private float time = 0;//撕裂子弹当前时间（以帧为单位）

    private float beginX = Float.MIN_VALUE;//开始移动时的横坐标
    private float beginY = Float.MIN_VALUE;//开始移动时的纵坐标

    private float endX = Float.MIN_VALUE;//终点横坐标
    private float endY = Float.MIN_VALUE;//终点纵坐标

    @Override
    public void act(float delta) {
        if (endX == Float.MIN_VALUE && endY == Float.MIN_VALUE) {
            initTearDown();
        }
        super.act(delta);

        // At speed 800 the move lasts 400/800 = 0.5. Once time passes that limit, the position is
        // no longer overridden and only super.act moves the bullet.
        if (time <= (TEAR_DOWN_TIME / speed)) {
            setPosition((endX - beginX) * Interpolation.pow3Out.apply(time / (TEAR_DOWN_TIME / speed)) + beginX,
                    (endY - beginY) * Interpolation.pow3Out.apply(time / (TEAR_DOWN_TIME / speed)) + beginY, Align.center);
            time += delta;
        }
    }


    public void initTearDown() {
        float playerPlaneX = GameScreen.getGamePanel().getPlayerPlane().getX(Align.center);
        float half = TEAR_DOWN_X_MUL / 2;
        // A random x between the plane's x − 150 and x + 150.
        endX = MathUtils.lerp(playerPlaneX - half, playerPlaneX + half, MathUtils.random());
        endY = getY(Align.center) + TEAR_DOWN_Y_OFF;

        beginX = getX(Align.center);
        beginY = getY(Align.center);
    }

    @Override
    public void reset() {
        super.reset();
        noCollideArray.clear();
        time = 0;

        beginX = Float.MIN_VALUE;
        beginY = Float.MIN_VALUE;
        endX = Float.MIN_VALUE;
        endY = Float.MIN_VALUE;
    }
}
