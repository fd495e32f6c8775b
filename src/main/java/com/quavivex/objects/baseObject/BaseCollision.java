/*
 * Base for objects that take part in collisions. It carries liveness and touchability flags,
 * whether the object is solid, and a collision type, plus hooks that subclasses override to react
 * to a hit or to decide whether they can hit another object.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.quavivex.collisionUtils.CollideType;

public class BaseCollision extends BaseObject {
    public boolean alive=true;
    public boolean canTouch =true;
    public boolean entity=true;//是否实体对象是就会弹开，否则就穿过去
    public CollideType collideType;
    public BaseCollision(TextureRegion textureRegion, Polygon polygon,CollideType collideType) {
        super(textureRegion, polygon);
        this.collideType=collideType;
    }
    public BaseCollision(TextureRegion textureRegion,CollideType collideType) {
        super(textureRegion);
        this.collideType=collideType;
    }
    public void setCollideType(CollideType collideType){
        this.collideType=collideType;
    }
    public CollideType getCollideType(){
        return collideType;
    }
    public void doCollision(BaseCollision collision) {

    }
    /**
     * By default this object may hit any other.
     */
    public boolean touchAnother(BaseCollision collision){//判断是否能击中对方
        return true;
    }

}
