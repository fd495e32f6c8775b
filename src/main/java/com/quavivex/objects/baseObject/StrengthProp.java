/*
 * A falling pickup that either raises the player's level, gives the max state, or hands over a
 * plane or drone chosen at random. The static factories pick the id and can refuse with null. The
 * constructor picks the texture and fall speed. Each frame, act moves the prop in one of three
 * ways: tracking the player (guide level only), bounce motion after initDeadPlaneUp, or a plain
 * downward fall clamped to the screen sides. On collision with a PlayerPlane the effect is applied
 * and the prop removes itself. An optional drone animation rides 50 units above the prop and plays
 * its exit animation once it reaches the lower half of the view.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.managers.TimedItemManager;
import com.quavivex.objects.playerObject.AniPlayerPlane;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.VibrateManager;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * 主体是一个飞机、无人机，或者力量值
 * 是吧这类东西归为一个类了
 */

public class StrengthProp extends BaseCollision
{
    private static final float ITEM_OUTSCREEN_ZONE_HORIZONTAL = 30;
    /**
     * Drop weights indexed by plane id minus one. Higher ids weigh more, so id 10 is drawn 1.7
     * times as often as id 1.
     */
    private static int[] planeDropPercent = {100, 100, 100, 110, 120, 130, 140, 150, 160, 170};

    private float BG_TURN_SPEED = 360.0f;        //背景旋转度每秒
    private float bgRotation = 0.0f;
    /**
     * Vertical units per second added through moveBy. Negative values move the prop toward smaller
     * y each frame. The constructor overwrites it with one of the three constants below.
     */
    private int speed = -200;
    private final int planeSpeed = -230;
    private final int upSpeed = -200;
    private final int droneSpeed = -170;
    BaseAnimation UAV;
    //道具类型
    public enum StrengthType
    {
        Plane,      //飞机
        LevelUp,    //提升一级
        LevelMax,   //提升最大级
        Drone,  //无人机
    }

    public StrengthType strengthType;
    public int typeId = 1; //对飞机和无人机道具,内容是载具的id
    protected TextureRegion regionBg;

    private StrengthProp(StrengthType type, int id)
    {
        super(Assets.instance.game.findRegion("propPlane1"), CollideAssets.strengthProp);
        strengthType = type;
        typeId = id;

        if (type == StrengthType.Plane)
        {
            // Skin 1 uses the plain region name and any other skin adds a suffix. For example, id
            // 3 with skin 2 gives "propPlane3_2".
            int skin = Configuration.settingData.getCurPlaneSkin(id);
            String regionName = "propPlane"+id;
            if (skin!=1){
                regionName = "propPlane"+id+"_"+skin;
            }
            textureRegion = Assets.instance.game.findRegion(regionName);
            speed = planeSpeed;
        }else if (type == StrengthType.Drone)
        {
            textureRegion = Assets.instance.game.findRegion("propDrone"+id);
            speed = droneSpeed;
        } else {
            // LevelUp and LevelMax use "prop" plus the enum name as their region name.
            textureRegion = Assets.instance.game.findRegion("prop"+type.name());
            speed = upSpeed;
        }

        if (strengthType==StrengthType.LevelMax)
        {
            setScale(1.3f);
        }

        float objWidth = textureRegion.getRegionWidth();
        float objHeight = textureRegion.getRegionHeight();
        // Centres the chosen region inside the size the actor had after the super call, and then
        // the size is replaced by the region's. For example, width 100 and region 80 give an x
        // offset of 10.
        setOffset((getWidth()-objWidth)/2, (getHeight()-objHeight)/2);
        setWidth(objWidth);
        setHeight(objHeight);

        regionBg = Assets.instance.game.findRegion("propFrame");
    }


    public static StrengthProp getInstance(StrengthType type)
    {
        int id = 1;
        if (type == StrengthType.Plane)
        {
            id = initPlaneInt();
            if (id==-1)
            {
                // No plane qualifies for a drop.
                return null;
            }
            // 加道具库存
            if (GameInfo.checkPlaneDropNum(id) >= 2)
                return null;
            // Counted only once the prop is sure to be built. A plane id already dropped twice
            // gives null.
            GameInfo.addPlaneDropNum(id);
        } else if (type == StrengthType.Drone)
        {
            id = initDroneInt();
            if (id == -1)
                return null;
        }

        return new StrengthProp(type, id);
    }

    public static StrengthProp getInstancePlane(int id)
    {
        if (id>3 && !Assets.instance.isExAssetsLoaded())
        {
            // Plane ids above 3 fall back to plane 2 while the extra assets are not loaded.
            return new StrengthProp(StrengthType.Plane, 2);
        }

        return new StrengthProp(StrengthType.Plane, id);
    }

    public void needUAV()
    {
        // Only the first call builds the animation. Later calls do nothing.
        if (UAV==null){
            UAV = new BaseAnimation(Assets.instance.assetManager.get("animations/wurenji.json", SkeletonData.class));
            UAV.setAnimation(0, "animation", true);
            GameScreen.getGamePanel().addAnimation(UAV);
            UAV.setPosition(getX(Align.center), getY(Align.center)+50);
        }
    }

    private boolean uavRemove = false;
    public void removeUAV()
    {
        // The flag makes the exit animation and its listener get added only once, even though
        // actUAV and remove() may call this repeatedly.
        if (UAV!=null && !uavRemove){
            uavRemove = true;
            UAV.setAnimation(0, "animation2", false);
            UAV.addStateListener(new AnimationState.AnimationStateAdapter(){
                @Override
                public void complete(AnimationState.TrackEntry trackEntry)
                {
                    super.complete(trackEntry);
                    // Runs when the non-looping "animation2" finishes, so the drone leaves only
                    // after its exit plays.
                    UAV.remove();
                }
            });
        }
    }

    //通过道具种类，获得需要的道具值
    private int getPlayerPropType()
    {
        int prop = 1;
        switch (strengthType)
        {
            case LevelUp:
                prop = 1;
                break;
            case LevelMax:
                prop = 2;
                break;
            default:
                // Plane and Drone props both report 5.
                prop = 5;
                break;
        }
        return prop;
    }

    @Override
    public void doCollision(BaseCollision object)
    {
        super.doCollision(object);
        if (object instanceof PlayerPlane)
        {
            PlayerPlane player = (PlayerPlane)object;
            //音效，震动，改变状态
            //对应的，把玩跟收集类型加分数
            player.onEatProp(getPlayerPropType());
            switch (strengthType)
            {
                case LevelUp:
                    player.levelUp(); //提高等级
                    break;
                case LevelMax:
                    VibrateManager.getInstance().onPlayerObtainMax();
                    player.setPlayerPlaneState(PlayerPlane.PlayerPlaneState.max, true);
                    break;
                case Plane:
                    VibrateManager.getInstance().onPlayerObtainPlane();
                    player.onObtainPlaneProp(typeId);
                    break;
                case Drone:
                    player.addPlayerDrone(typeId);
                    break;
            }
            // Runs only when the collider is a PlayerPlane. The removal below happens for any
            // collider.
            Configuration.settingData.addTotalGameObtain(13);
        }
        GameScreen.getGamePanel().removeObject(this);
    }

    public void doCollisionNoRecord(BaseCollision object)
    {
        super.doCollision(object);
        if (object instanceof PlayerPlane)
        {
            PlayerPlane player = (PlayerPlane) object;
            //音效，震动，改变状态
            //对应的，把玩跟收集类型加分数
            player.onEatProp(getPlayerPropType());

            switch (strengthType)
            {
                case LevelUp:
                    player.levelUPNoDna(); //提高等级
                    break;
                case LevelMax:
                    VibrateManager.getInstance().onPlayerObtainMax();
                    player.setPlayerPlaneState(PlayerPlane.PlayerPlaneState.max, true);
                    break;
                // For Plane and Drone props this returns early, so nothing is counted and the prop
                // is not removed from the panel.
                default:
                    return;
            }
            Configuration.settingData.addTotalGameObtain(13);

        }
        GameScreen.getGamePanel().removeObject(this);
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        GamePanel gamePanel = GameScreen.getGamePanel();
        boolean canTracking = strengthType == StrengthType.LevelMax || strengthType == StrengthType.Plane;
        //检测是否需要追踪玩家
        if (GameInfo.startId == Constant.GUIDE_LEVEL_ID && canTracking){
            Rectangle gameRect = gamePanel.getVisibleBounds();
            boolean outOfScreen = getY(Align.center)<gameRect.y+50;
            if (outOfScreen){
                trackingPlane = true;
            }
        }
        //超出屏幕范围也要执行remove
        if (offScreenToDown()){
            GameScreen.getGamePanel().removeObject(this);
        }
        // The modes are checked in order of priority: tracking overrides bounce motion, and bounce
        // motion overrides the plain fall.
        if (trackingPlane)
        {
            PlayerPlane player = gamePanel.getPlayerPlane();
            float binder = 8.0f;
            // Moves binder*delta of the remaining distance each frame. At delta 1/60 that is about
            // 13% per frame, so the prop eases in toward the player's centre.
            float posX = MathUtils.lerp(getX(Align.center), player.getX(Align.center), binder * delta);
            float posY = MathUtils.lerp(getY(Align.center), player.getY(Align.center), binder * delta);
            setPosition(posX, posY, Align.center);
        }
        else if (deadPlaneUpData != null)
        {
            actDeadPlaneUp(delta);
        }
        else
        {
            moveBy(0, speed * delta);
            // 到达左右边界的时候，限制在边界内
            if (getX(Align.center) < ITEM_OUTSCREEN_ZONE_HORIZONTAL)
            {
                setX(ITEM_OUTSCREEN_ZONE_HORIZONTAL, Align.center);
            }
            if (getX(Align.center) > Constant.BASE_WIDTH - ITEM_OUTSCREEN_ZONE_HORIZONTAL)
            {
                setX(Constant.BASE_WIDTH - ITEM_OUTSCREEN_ZONE_HORIZONTAL, Align.center);
            }
        }
        // Subtracting 360 degrees per second gives one full turn of the frame each second.
        bgRotation -= BG_TURN_SPEED * delta;
        actUAV(delta);
    }

    private void actDeadPlaneUp(float delta)
    {
        final DeadPlaneUpData data = deadPlaneUpData;
        float dx = MathUtils.cosDeg(data.direction) * data.speed;
        float dy = MathUtils.sinDeg(data.direction) * data.speed;
        moveBy(dx * delta, dy * delta);

        /* 移动方向反射 */
        final Rectangle gameRect = GameScreen.getGamePanel().getVisibleBounds();
        float x = getX(Align.center), y = getY(Align.center);
        if (x <= gameRect.x)
        {
            // An overshoot past an edge is mirrored back inside. For example, 5 units left of the
            // left edge becomes 5 units right of it. The direction is mirrored too: 60 degrees
            // becomes 120 degrees.
            x = (gameRect.x) + (gameRect.x - x);
            data.direction = 180 - data.direction;
        }
        if (x >= gameRect.x + gameRect.width)
        {
            x = (gameRect.x + gameRect.width) - (x - (gameRect.x + gameRect.width));
            data.direction = 180 - data.direction;
        }
        if (y >= gameRect.y + gameRect.height)
        {
            y = (gameRect.y + gameRect.height) - (y - (gameRect.y + gameRect.height));
            // Only the top edge reflects vertically. There is no bottom reflection, so the prop
            // can leave downward and be removed by the off-screen check.
            data.direction = -data.direction;
        }
        setPosition(x, y, Align.center);

        /* 移动速度变化 */
        data.speed += DeadPlaneUpData.ACCEL * delta;
        if (data.speed < DeadPlaneUpData.CONSTANT_SPEED)
        {
            data.speed = DeadPlaneUpData.CONSTANT_SPEED;
        }
    }

    private void actUAV(float delta)
    {
        if (UAV!=null){
            Rectangle gameRect = GameScreen.getGamePanel().getVisibleBounds();
            float centerY = gameRect.y + gameRect.height/2;
            float UIY = UAV.getY(Align.center);
            // While the drone's centre is above the middle of the view, it is re-pinned 50 units
            // above the prop. After that it is sent off with the exit animation.
            if (UIY>centerY){
                UAV.setPosition(getX(Align.center), getY(Align.center)+50);
            } else {
                removeUAV();
            }
        }
    }

    @Override
    public boolean remove()
    {
        // Starts the drone's exit so the animation does not stay behind when the prop leaves the
        // stage.
        removeUAV();
        return super.remove();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The frame is centred on the prop's offset region, rotated about its own centre by
        // bgRotation, and scaled with the actor. It is tinted by the actor colour times
        // parentAlpha and drawn before super.draw, so it sits behind the prop's texture.
        batch.draw(regionBg, getX()+offsetX+(getWidth()-regionBg.getRegionWidth())/2, getY()+offsetY+(getHeight()-regionBg.getRegionHeight())/2,
                regionBg.getRegionWidth()/2, regionBg.getRegionHeight()/2, regionBg.getRegionWidth(), regionBg.getRegionHeight(),
                getScaleX(), getScaleY(),
                bgRotation);
        super.draw(batch, parentAlpha);
    }

    /*************************************************************************************************
     * 道具上抛反弹运动相关
     *************************************************************************************************/

    private DeadPlaneUpData deadPlaneUpData;

    public void initDeadPlaneUp()
    {
        // Switches act to bounce motion. Each call rolls a new random direction and resets the
        // speed to 400.
        deadPlaneUpData = new DeadPlaneUpData();
    }

    //跟踪玩家数据
    private boolean trackingPlane = false;
    @Override
    public boolean touchAnother(BaseCollision object) {
        if (object instanceof AniPlayerPlane){
            // A plane prop cannot be picked up by an animated player plane that is exploding.
            if (strengthType == StrengthType.Plane && ((AniPlayerPlane)object).isExploding()){
                return false;
            }
        }
        return super.touchAnother(object);
    }

    private static class DeadPlaneUpData
    {
        public static final float INIT_ANGEL_RANGE = 45;
        public static final float INIT_SPEED = 400;
        public static final float ACCEL = -100;
        public static final float CONSTANT_SPEED = 200;

        /**
         * Launch angle between 45 and 135 degrees, so the sine is positive and the first move is
         * upward.
         */
        public float direction = MathUtils.random(+INIT_ANGEL_RANGE, 180 - INIT_ANGEL_RANGE);
        public float speed = INIT_SPEED;
    }

    /*************************************************************************************************
     * 随机道具算法
     *************************************************************************************************/
    private static int initPlaneInt()
    {
        Array<Integer> availableIds = new Array<Integer>();
        //获取choose可利用的id
        for (int id = 1; id <= Constant.PLANE_NUM; ++ id)
        {
            // The timed-item table is indexed by the 1-based plane id, while planeDropPercent uses
            // id - 1.
            int timedPropId = Constant.PREPARE_PLANE_TIMED_PROP_ID[id];
            // A plane qualifies if it is owned or available as a timed item, is not the player's
            // current plane, and, for ids above 3, only if the extra assets are loaded.
            if ((Configuration.settingData.checkPlaneOwned(id)
                 || TimedItemManager.getInstance().hasItem(timedPropId)) // 判断战机是否拥有
                    && id != GameScreen.getGamePanel().getPlayerPlane().getType() // 与玩家飞机不能重复
                    && !(id > 3 // 判断是否因为缺少ex-assets而不能使用
                         && !Assets.instance.isExAssetsLoaded())
               )
            {
                availableIds.add(id);
            }
        }

        //获取总和
        int totalPercent = 0;
        for (int id : availableIds)
        {
            int plus = planeDropPercent[id - 1];
            totalPercent += plus;
        }
        // Both ends are inclusive, and a roll on a shared boundary goes to the earlier id. With no
        // available id, the total is 0 and -1 is returned.
        int rand = MathUtils.random(0, totalPercent);

        int direction = 0;
        for (int id : availableIds)
        {
            if (rand >= direction && rand <= (direction + planeDropPercent[id - 1]))
            {
                return id;
            }
            direction += planeDropPercent[id - 1];
        }
        return -1;
    }

    private static int initDroneInt()
    {
        // Without the extra assets no drone can drop.
        if (!Assets.instance.isExAssetsLoaded()) // 判断是否因为缺少ex-assets而不能使用
            return -1;
        Array<Integer> availableIds = new Array<Integer>();
        //获取choose可利用的id
        for (int id = 1; id <= Constant.DRONE_NUM; ++ id)
        {
            int timedPropId = Constant.DRONE_TIMED_PROP_ID[id];
            if (Configuration.settingData.checkDroneOwned(id)
                    || TimedItemManager.getInstance().hasItem(timedPropId)) // 判断无人机是否拥有
            {
                availableIds.add(id);
            }
        }
        if (availableIds.size==0){
            return -1;
        }
        // Drones are picked uniformly among the owned or timed ones. Unlike planes, they have no
        // weights and no check against the player's current drone.
        return availableIds.get(MathUtils.random(0, availableIds.size-1));
    }
}
