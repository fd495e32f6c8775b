/*
 * Holds the game's shared tuning values, item-id ranges and collision-shape builders, all as
 * statics. prepare() must run before any collider or drop-shape lookup, because it is the only
 * code that fills colliderBean and dropShape from JSON assets. The static blocks fill the
 * bullet-collider remap table and the plane piece ids when the class loads. The item checks
 * classify an id by fixed inclusive numeric ranges. The shape builders return flat x,y vertex
 * arrays, either computed around a centre or copied from the loaded collider map.
 */
package com.quavivex.constants;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.quavivex.loader.beans.ColliderBean;
import com.quavivex.objects.playerBullet.FlamethrowerBullet;

/**
 * 存储游戏相关的常量
 */
public class Constant {
    //飞机最大等级
    public static int PLANE_MAX_LEVEL = 14;
    public static int WAVEMODENUM = 150;
    public static final int BASE_ASSET_MAX_PLANE_ID = 3;
    public static int PLANE_NUM = 10;
    public static int DRONE_NUM = 4;
    public static int DAILY_REWARD_NUM = 30;
    public static int MISSION_NUM = 10;
    public static final int[] MANDATORY_MISSION_GROUP = {8, 11};
    public static int ACHIEVEMENT_NUM = 19;
    public static final int DAILY_MODE_UNLOCK_STAGE = 1015;
    public static final int BOSS_MODE_UNLOCK_STAGE = 1004;

    /**
     * Filled only by prepare(); every create...ByUnity method reads its collider map, so they all
     * depend on prepare() having run first.
     */
    public static ColliderBean colliderBean;

    public static int ACHIEVEMENT_MAX_LEVEL = 6;
    //敌人基础速度
    public static float ENEMY_BASE_SPEED = 300;
    //敌人基础子弹速度
    public static float ENEMY_BASE_BULLET_SPEED = 250f;
    //敌人基础俯冲速度
    public static float ENEMY_BASE_DIVE_SPEED = 250f;

    public static int BASE_WIDTH = 720;
    public static int BASE_HEIGHT = 1280;

    public static float DEBUFF_BURN_TIME = 1.0f;
    public static float DEBUFF_STANDSTILL_TIME = 0.1f;
    public static float DEBUFF_FROZEN_TIME = 1.0f;
    public static float DEBUFF_BURN_RATIO = 1.0f;
    public static float DEBUFF_FROZEN_RATIO = 0.5f;
    public static float PLAYER_MINE_TIME = 5f;
    public static float PLAYER_AOE_LENGTH = 250f;

    public static float ENEMY_PAIN_TIME = 0.07f;
    public static float ENEMY_PAIN_LENGTH = 13f;

    public static float PROP_MAX_TIME = 10f;
    public static float PROP_DRONE_TIME = 14f;

    //循环关每关怪物数量
    public static int[] LEVEL_NUM = {80, 80, 80};
    //循环关boss数量
    public static int[] BOSS_NUM = {20, 20, 20};
    //飞机准备界面的消耗品道具
    public static int[] prepareDialogPropArray = {0, 6, 7, 5, 3, 4, 82};
    //飞机准备界面的飞机技能道具
    public static int[] preparePlaneDialogPropArray = {0, 22, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    /**
     * All timed prop ids here fall inside isTimedItem's range of 50001 to 59999.
     */
    public static final int[] PREPARE_DIALOG_BOOST_TIMED_PROP_ID = {50004, 50005, 50003, 50001, 50002, 50006};
    public static final int[] DRONE_TIMED_PROP_ID = {0, 50017,  50018, 50019, 50020};
    /**
     * Has 11 entries with 0 first, the same length and first value as preparePlaneDialogPropArray.
     */
    public static final int[] PREPARE_PLANE_TIMED_PROP_ID = {0, 50007, 50008, 50009, 50010, 50011, 50012, 50013, 50014, 50015, 50016};

    public static final int PROP_COIN_ID = 1;
    public static final int PROP_DIAMOND_ID = 2;
    public static final int PROP_DRONE_PAPER_ID = 20;
    public static final int PROP_CHIP_ID = 21;
    public static final int PROP_ENERGY_ID = 22;
    public static final int PROP_STAR_ID = 24;

    public static int[] planeStarLevelColor = {0xFFFFFFFF, 0xD6D8D8FF, 0x2CDF84FF, 0x1EB9F3FF, 0xB85AF4FF, 0xF41818FF};
    public static float[] planesOffsetY = {10, 5, -3, 30, 15, 10, 40, 40, 24, 46};
    public static int bossLevelCD = 30;
    public static int tigerFreeCD = 60;
    public static int tigerAdsCD = 60;
    public static final int PREPARE_PROPS_SLOW_PRICE_COIN = 6000;

    /**
     * Indexed directly by prop id: ids 0 to 2 hold -1, and id 3 reuses the slow-motion coin price.
     */
    public static final int[] PREPARE_PROPS_PRICE_COIN = {-1, -1, -1, PREPARE_PROPS_SLOW_PRICE_COIN, 5000, 5000,
            1000, 2000, 500, 500, 1500, 2000, 2500, 3000, 3500, 8000, 10000};

    //道具掉落形状
    private static int[][] dropShape;

    public static final float FREE_SPIN_CD_TIME = 3600;
    public static final float AD_SPIN_CD_TIME = 3600;
    public static final int SPECIAL_SPIN_CP_THRESHOLD = 200000;
    public static final int ITEM_TYPE_RESOURCES = 0;
    public static final int ITEM_TYPE_CONSUMABLES = 1;
    public static final int ITEM_TYPE_UNLOCKABLES = 2;
    public static final int ITEM_TYPE_SKIN_PIECES = 3;

    public static final int PLANE_COMMON_UNLOCK_PROP_ID = 93;
    /**
     * Same value as PROP_DRONE_PAPER_ID, so isPieceItem treats drone paper as a piece item.
     */
    public static final int DRONE_COMMON_UNLOCK_PROP_ID = 20;

    public static final int CURRENT_EVENT_ID = 4;
    public static final int UPGRADE_TYPE_LEVEL_LIMIT = 1;
    public static final int UPGRADE_TYPE_BULLET_POWER = 2;
    public static final int GUIDE_LEVEL_ID = 1999;
    public static final int OUT_SCREEN_BOUNDS = 50;
    private static final int PROP_BOOST_SLOW_MOTION_ID = 82;
    /**
     * Both files are read in full on each call, and the results replace any earlier ones.
     */
    public static void prepare() {
        Json json = new Json();
        colliderBean = json.fromJson(ColliderBean.class, Gdx.files.internal("csv/json/colliderContent.json"));
        dropShape = json.fromJson(int[][].class, Gdx.files.internal("csv/json/drop_shape.json"));
    }

    /**
     * 获取准备界面道具的价格
     * @param propID 道具ID
     * @return 道具价格
     */
    public static int getPreparePropsPrice(int propID) {
        // Table lookup comes first: propID 5 returns 5000, propID 82 is past the 17 entries and
        // reaches the slow-motion branch returning 6000, and propID 50 returns -1.
        if(propID < PREPARE_PROPS_PRICE_COIN.length) {
            return PREPARE_PROPS_PRICE_COIN[propID];
        } else if(propID == PROP_BOOST_SLOW_MOTION_ID) {
            return PREPARE_PROPS_SLOW_PRICE_COIN;
        }
        return -1;
    }

    public static boolean isTimedItem(int itemId) {
        // Both ends are inclusive, so 50001 and 59999 both count as timed.
        return itemId >= 50001 && itemId <= 59999;
    }

    public static boolean isSkinPiecesItem(int itemId) {
        return itemId >= 26 && itemId <= 65;
    }

    public static boolean isDronePiecesItem(int itemId) {
        return itemId >= 66 && itemId <= 75;
    }
    public static boolean isDailyTicket(int itemId) {
        return itemId >= 76 && itemId <= 81;
    }

    public static boolean isPlanePiecesItem(int itemId) {
        return itemId >= 83 && itemId <= 92;
    }
    /**
     * Besides the three range checks it accepts 30001, 30002, 93 and 20; 93 lies just past the
     * plane-piece range of 83 to 92, so it needs its own check.
     */
    public static boolean isPieceItem(int itemId) {
        if(isPlanePiecesItem(itemId)) {
            return true;
        }
        if(isDronePiecesItem(itemId)) {
            return true;
        }
        if(isSkinPiecesItem(itemId)) {
            return true;
        }
        if(itemId == 30001) {
            return true;
        }
        if(itemId == 30002) {
            return true;
        }
        if(itemId == PLANE_COMMON_UNLOCK_PROP_ID) {
            return true;
        }
        if(itemId == DRONE_COMMON_UNLOCK_PROP_ID) {
            return true;
        }
        return false;
    }
    /**
     * 生成一个多边形
     * @param width 宽度
     * @param height 高度
     * @param collisionRatio 碰撞比，即缩小的比例
     * @return 生成的多边形
     */
    public static Polygon createPolygon(float width, float height, float collisionRatio) {
        // Shrinks the box around its centre: width 100, height 40 and ratio 0.8 give corners
        // (10,4), (90,4), (90,36), (10,36), listed counter-clockwise from bottom-left. A ratio of
        // 1 covers the full box.
        float centerX = width / 2;
        float centerY = height / 2;
        float[] vertices = new float[8];

        vertices[0] = centerX - width * collisionRatio / 2;
        vertices[1] = centerY - height * collisionRatio / 2;

        vertices[2] = centerX + width * collisionRatio / 2;
        vertices[3] = centerY - height * collisionRatio / 2;

        vertices[4] = centerX + width * collisionRatio / 2;
        vertices[5] = centerY + height * collisionRatio / 2;

        vertices[6] = centerX - width * collisionRatio / 2;
        vertices[7] = centerY + height * collisionRatio / 2;
        return new Polygon(vertices);
    }

    public static int[] getDropShape(int shapeId) {
        // Ids are 1-based: 0 and any id past the end return null, and id 1 reads dropShape[0]. The
        // table comes from prepare().
        if(shapeId == 0 || shapeId > dropShape.length) {
            return null;
        }
        return dropShape[shapeId - 1];
    }

    /**
     * Maps a bullet id to the id whose collider it reuses; createBulletPolygonByUnity reads it
     * with -1 as the not-found value.
     */
    private static IntIntMap replacePolygons = new IntIntMap();
    static {
        replacePolygons.put(201, 1);
        replacePolygons.put(301, 1);
        replacePolygons.put(222, 22);
        replacePolygons.put(224, 24);
        replacePolygons.put(223, 23);
        replacePolygons.put(235, 35);
        replacePolygons.put(236, 36);
        replacePolygons.put(240, 40);
        replacePolygons.put(238, 38);
        replacePolygons.put(227, 27);
        replacePolygons.put(228, 28);
        replacePolygons.put(229, 29);
        replacePolygons.put(230, 30);
        replacePolygons.put(231, 31);
        replacePolygons.put(322, 22);
        replacePolygons.put(204, 4);
        replacePolygons.put(233, 33);
        replacePolygons.put(241, 41);
        replacePolygons.put(234, 34);
        replacePolygons.put(254, 10054);
        replacePolygons.put(211, 11);
        replacePolygons.put(219, 19);
        replacePolygons.put(213, 13);
        replacePolygons.put(214, 14);
        replacePolygons.put(243, 43);
        replacePolygons.put(220, 20);
        replacePolygons.put(257, 10057);
    }

    /**
     * 获取子弹对应的多边形
     * @param bulletID 子弹ID
     * @return 子弹对应的多边形，确保不为null
     */
    public static float[] createBulletPolygonByUnity(int bulletID) {
        //替换子弹碰撞的多边形id
        int replaceKey = replacePolygons.get(bulletID, -1);
        // Only one remap step is applied here, but the later id-43 check adds a second: 243 maps
        // to 43, which then becomes 20, so bullet 243 uses the "bullet20" collider.
        if(replaceKey != -1) {
            bulletID = replaceKey;
        }
        if (bulletID == 20000) {
            // Id 20000 never touches the collider map and gets a fresh 263 by 62 rectangle on each
            // call.
            return new float[]{0, 0, 0, 62, 263, 62, 263, 0};
        }

        //需要替换为相同多边形的bulletID
        if (bulletID == 43) {
            bulletID = 20;
        }
        // Keys have the form "bullet" plus id. A missing key falls back to a 10 by 10 square, and
        // the copy returned keeps callers from altering the shared map data.
        float[] arr = colliderBean.getColliderMap().get("bullet" + bulletID);
        if (arr == null) arr = new float[]{0, 0, 0, 10, 10, 10, 10, 0};
        return arr.clone();
    }

    /**
     * Looks up "boss<id>_<name>" and divides each x by w and each y by h: the point (50,20) with w
     * 100 and h 40 becomes (0.5,0.5). It returns null when the key is absent, with no fallback
     * shape.
     */
    public static float[] createBossPolygonByUnity(int bossID, String colliderName, float w , float h) {
        float[] temp = colliderBean.getColliderMap().get("boss" + bossID + "_" + colliderName);
        if (temp != null) {
            float[] result = temp.clone();
            for (int i = 0; i < result.length; i += 2) {
                result[i] /= w;
                result[i + 1] /= h;
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * 获取怪物多边形碰撞体
     * @param mobId 怪物ID
     * @return 对应的怪物碰撞体
     */
    public static float[] createMobPolygonByUnity(int mobId) {
        // Unlike bullets, mobs get no fallback shape for an id absent from the collider map.
        return colliderBean.getColliderMap().get("mob_enemy" + mobId).clone();
    }

    public static float[] createPlayerPolygonByUnity() {
        return colliderBean.getColliderMap().get("player_player1").clone();
    }

    /**
     * 创建火焰路径的五边形
     */
    public static float[] createFire(FlamethrowerBullet bullet) {
        // Only the centre depends on the bullet's size. The fan starts at the centre spanning 55
        // up and down, widens to 85 each way at 200 to the right, and ends in a tip 250 to the
        // right.
        float centerX = bullet.getWidth() / 2;
        float centerY = bullet.getHeight() / 2;
        float[] vertices = new float[10];

        vertices[0] = 0 + centerX;
        vertices[1] = -55 + centerY;

        vertices[2] = 0 + centerX;
        vertices[3] = 55 + centerY;

        vertices[4] = 200 + centerX;
        vertices[5] = 85 + centerY;

        vertices[6] = 250 + centerX;
        vertices[7] = 0 + centerY;

        vertices[8] = 200 + centerX;
        vertices[9] = -85 + centerY;
        return vertices;
    }

    /**
     * 创建boom类型子弹的范围碰撞多边形（正十二边形）
     */
    public static float[] createBoomArea(TextureRegion region, float radius) {
        // getRegionWidth and getRegionHeight return ints, so this halving truncates: a 65-pixel
        // region gives a centre of 32.
        float centerX = region.getRegionWidth() / 2;
        float centerY = region.getRegionHeight() / 2;
        float[] vertices = new float[24];

        // Places a vertex every 30 degrees, starting at the leftmost point and moving clockwise.
        // 1.732 approximates the square root of 3, so radius/2*1.732 is radius times cos 30°; with
        // radius 100 the second vertex sits at (centre-86.6, centre+50).
        vertices[0] = centerX - radius;
        vertices[1] = centerY;

        vertices[2] = centerX - radius / 2 * 1.732f;
        vertices[3] = centerY + radius / 2;

        vertices[4] = centerX - radius / 2;
        vertices[5] = centerY + radius / 2 * 1.732f;

        vertices[6] = centerX;
        vertices[7] = centerY + radius;

        vertices[8] = centerX + radius / 2;
        vertices[9] = centerY + radius / 2 * 1.732f;

        vertices[10] = centerX + radius / 2 * 1.732f;
        vertices[11] = centerY + radius / 2;

        vertices[12] = centerX + radius;
        vertices[13] = centerY;

        vertices[14] = centerX + radius / 2 * 1.732f;
        vertices[15] = centerY - radius / 2;

        vertices[16] = centerX + radius / 2;
        vertices[17] = centerY - radius / 2 * 1.732f;

        vertices[18] = centerX;
        vertices[19] = centerY - radius;

        vertices[20] = centerX - radius / 2;
        vertices[21] = centerY - radius / 2 * 1.732f;

        vertices[22] = centerX - radius / 2 * 1.732f;
        vertices[23] = centerY - radius / 2;

        return vertices;
    }

    /**
     * Returns a copy of the single shared shield collider, so changes made by the caller stay
     * local.
     */
    public static float[] createMobShieldByUnity() {
        return colliderBean.getColliderMap().get("mob_shield").clone();
    }

    /**
     * 创建该范围的矩形碰撞体
     * @param region 支撑的纹理
     * @param rectWidth 矩形宽度
     * @param rectHeight 矩形高度
     * @return 相应的矩形碰撞体
     */
    public static float[] createRect(TextureRegion region, int rectWidth, int rectHeight) {
        // Dividing by 2f keeps half pixels. A 100 by 60 region with a 40 by 20 rect gives (30,20),
        // (30,40), (70,40), (70,20): bottom-left, top-left, top-right, bottom-right, the reverse
        // winding of createPolygon.
        float centerX = region.getRegionWidth() / 2f;
        float centerY = region.getRegionHeight() / 2f;
        float width = rectWidth / 2f;
        float height = rectHeight / 2f;
        float leftX = centerX - width;
        float leftY = centerY - height;
        float rightX = centerX + width;
        float rightY = centerY + height;
        return new float[]{leftX, leftY, leftX, rightY, rightX, rightY, rightX, leftY};
    }


    public static int[] PLANE_PIECES_ID = new int[10];

    static {
        // Fills ids 83 to 92, the same range that isPlanePiecesItem accepts.
        for (int i = 0; i < PLANE_PIECES_ID.length; i++) {
            PLANE_PIECES_ID[i] = i + 83;
        }
    }


}
