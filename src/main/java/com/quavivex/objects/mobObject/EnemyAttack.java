package com.quavivex.objects.mobObject;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quavivex.constants.Constant;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;

/**
 * A mob's own attack from its MobSelfBean. The mob leaves its base position in state Attack,
 * glides back over backTime in state BackUp and then stands by again. Dives and charges move at
 * Constant.ENEMY_BASE_DIVE_SPEED, sweeps and chases at Constant.ENEMY_BASE_SPEED, times the bean's
 * multiple.
 *
 * Types: 1 a dive at the player (also the answer to a hit for self type 2), 2 no move of its own,
 * 3 a charge straight down by info1 px (300 if not set), 4 a sweep sideways by info1 px (200 if
 * not set) towards the player, 10 a chase of the player for info1 seconds (2 if not set).
 */
public class EnemyAttack {
    public static float backTime = 0.5f;

    private static final float MAX_DIVE_TIME = 3f;

    private final MobPlane plane;
    private final int type;
    private final float speedMult;
    private float speed;
    private final float info1;
    private final Vector2 direction = new Vector2();
    private float distanceLeft;
    private float time;
    private boolean attacking;

    public EnemyAttack(MobPlane plane, int type, float speedMult, float info1, float info2) {
        this.plane = plane;
        this.type = type;
        this.speedMult = speedMult;
        this.info1 = info1;
        setAttackAction();
    }

    public int getType() {
        return type;
    }

    /**
     * Starts the attack again, unless one is still running.
     */
    public void setAttackAction() {
        if (attacking) return;
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        float px = player.getX(Align.center), py = player.getY(Align.center);
        float x = plane.getX(Align.center), y = plane.getY(Align.center);
        time = 0;
        switch (type) {
            case 1:
                direction.set(px - x, py - y);
                distanceLeft = direction.len();
                break;
            case 3:
                direction.set(0, -1);
                distanceLeft = info1 > 0 ? info1 : 300;
                break;
            case 4:
                direction.set(px >= x ? 1 : -1, 0);
                distanceLeft = info1 > 0 ? info1 : 200;
                break;
            case 10:
                direction.set(px - x, py - y);
                distanceLeft = Float.MAX_VALUE;
                break;
            default:
                return;
        }
        direction.nor();
        speed = (type == 1 || type == 3 ? Constant.ENEMY_BASE_DIVE_SPEED : Constant.ENEMY_BASE_SPEED) * speedMult;
        attacking = true;
        plane.setEnemyState(MobPlane.EnemyState.Attack);
    }

    public void act(float delta) {
        if (!attacking || plane.getEnemyState() != MobPlane.EnemyState.Attack) return;
        time += delta;
        if (type == 10) {
            // The chase turns towards the player all the time.
            PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
            direction.set(player.getX(Align.center) - plane.getX(Align.center), player.getY(Align.center) - plane.getY(Align.center)).nor();
        }
        float step = Math.min(speed * delta, distanceLeft);
        plane.moveBy(direction.x * step, direction.y * step);
        distanceLeft -= step;
        float limit = type == 10 ? (info1 > 0 ? info1 : 2f) : MAX_DIVE_TIME;
        if (distanceLeft <= 0 || time >= limit || plane.offScreenToDown()) {
            back();
        }
    }

    private void back() {
        plane.setEnemyState(MobPlane.EnemyState.BackUp);
        plane.addAction(Actions.sequence(
                Actions.moveToAligned(plane.getBasePositionX(), plane.getBasePositionY(), Align.center, backTime),
                Actions.run(() -> {
                    attacking = false;
                    if (plane.getEnemyState() == MobPlane.EnemyState.BackUp) {
                        plane.setEnemyState(MobPlane.EnemyState.StandBy);
                    }
                })));
    }
}
