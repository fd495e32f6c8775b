/*
 * Draws a fading ribbon behind a moving actor as a textured triangle strip. Each act call pushes
 * the actor's current position onto the front of positionQueue and its distance from the previous
 * sample onto addLengthQueue. The oldest samples are then dropped until the path is at most 800
 * units long and holds at most 200 positions. draw walks the samples from newest to oldest and
 * emits two vertices per sample, offset on either side of the direction of travel. The ribbon
 * narrows and fades as the distance along the path grows. The batch passed to draw must be a
 * PolygonSpriteBatch.
 */
package com.quavivex.objects.bulletTail;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Queue;
import com.quavivex.assets.Assets;

public class BulletTrail extends Actor implements Pool.Poolable {

    private static final int MAX_POINT_NUM = 200;
    private static final float TrailWidth = 7;
    private static final int MAX_LENGTH = 800 ;

    /**
     * Room for 200 positions, with two vertices each and five floats per vertex (x, y, packed
     * color, u, v): 2000 floats.
     */
    private float []p=new float[MAX_POINT_NUM*5*2];
    /**
     * A strip of n vertices has n-2 triangles with three indices each.
     */
    private short []t = new short[(MAX_POINT_NUM * 2 - 2) * 3];

    /**
     * Flat x,y pairs, newest first: index 0 is x and index 1 is y.
     */
    Queue<Float> positionQueue;
    /**
     * One entry per position: its distance to the next older sample, or 0 for the first sample.
     */
    Queue<Float> addLengthQueue;
    private float totalLength;

    private int pieceNum = 0;//位置数
    private int pointNum = 0;//顶点数,每个位置两个顶点

    TextureRegion region;

    public BulletTrail() {
        this(Assets.instance.game.findRegion("mashTailBlue"));
    }

    public BulletTrail(TextureRegion region) {
        this.region = region;
        positionQueue = new Queue<Float>();
        addLengthQueue = new Queue<Float>();
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    private void actPosition(float deltaTime) {
        float addedLength=0;
        // The queue only has a previous sample to measure from once it holds at least one x,y
        // pair.
        if(positionQueue.size>=2)
            addedLength = (float) Math.sqrt((getX() - positionQueue.get(0)) * (getX() - positionQueue.get(0)) + (getY() - positionQueue.get(1)) * (getY() - positionQueue.get(1)));

        // Y is pushed before x so that x ends up at the front of the queue.
        positionQueue.addFirst(getY());
        positionQueue.addFirst(getX());
        addLengthQueue.addFirst(addedLength);
        totalLength+=addedLength;

        // 超出长度或超出顶点缓冲容量时丢弃最旧的位置
        while(totalLength>MAX_LENGTH || positionQueue.size/2>MAX_POINT_NUM)
        {
            positionQueue.removeLast(); positionQueue.removeLast();
            float resultL = addLengthQueue.removeLast();
            totalLength-=resultL;
        }
        pieceNum = positionQueue.size/2;
        pointNum = pieceNum*2;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        actPosition(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        float u = this.region.getU();
        float u2 = this.region.getU2();
        float v = this.region.getV();
        float v2 = this.region.getV2();
        int pointIndex = 0;
        float curLength=0;
        // Each step of i covers one position, which is 10 floats for its two vertices.
        for(int i=0 ; i<pointNum*5 ;i+=10) {
            float x1 = positionQueue.get(pointIndex*2);
            float y1 = positionQueue.get(pointIndex*2+1);
            curLength+=addLengthQueue.get(pointIndex);
            float angle = 0;
            int addedAngle = 0;
            // For all but the oldest sample, the angle points from the older neighbour to this
            // one. The oldest sample uses the segment from itself to the newer neighbour, so both
            // cases follow the direction of travel.
            if(pointIndex< pieceNum-1){
                float x2 = positionQueue.get((pointIndex+1)*2);
                float y2 = positionQueue.get((pointIndex+1)*2+1);
                angle += MathUtils.atan2(y1-y2,x1-x2);
                addedAngle+=1;
            }else {
                if(pointIndex > 0){
                    float x2 = positionQueue.get((pointIndex-1)*2);
                    float y2 = positionQueue.get((pointIndex-1)*2+1);
                    angle += MathUtils.atan2(y2-y1,x2-x1);
                    addedAngle+=1;
                }
            }
            angle/=addedAngle;

            // The newest sample is near 1 and the far end of an 800-unit trail is near 0. For
            // example, at curLength 400 the rate is 0.5, so the width is sin(0.25π)·3.5 ≈ 2.47.
            float rate = 1-curLength/MAX_LENGTH;//（0,1）分布
            float addedScale = 3.5f;
            float width = Interpolation.sineOut.apply(rate) * addedScale;

            // Sets the actor's own color to white with alpha equal to rate, then packs it for the
            // vertex.
            float c = getColor().set(1, 1, 1, rate).toFloatBits();

            p[i] = x1 + MathUtils.cos(angle-MathUtils.PI/2) * width;//left-top
            p[i+1] = y1 + MathUtils.sin(angle-MathUtils.PI/2) * width;
            p[i+2] = c;
            // The u coordinate runs linearly across the region from the newest sample to the
            // oldest one.
            p[i+3] = u + (u2-u)*pointIndex/(pieceNum-1);
            p[i+4] = v;

            p[i+5] = x1 + MathUtils.cos(angle+MathUtils.PI/2) * width;//left-bottom
            p[i+6] = y1 + MathUtils.sin(angle+MathUtils.PI/2) * width;
            p[i+7] = c;
            p[i+8] = u + (u2-u)*pointIndex/(pieceNum-1);
            p[i+9] = v2;

            pointIndex++;
        }

        short k =0;
        // Sliding triangles (k, k+1, k+2) for k from 0 to pointNum-3 stitch each pair of samples
        // into a quad.
        for(int i = 0; i < (pointNum - 2) * 3; i += 3) {
            t[i] = k;
            t[i+1] = (short) (k + 1);
            t[i+2] = (short) (k + 2);
            k+=1;
        }

        ((PolygonSpriteBatch) batch).draw(region.getTexture(), p, 0, pointNum*5, t, 0, (pointNum - 2) * 3);
    }

    @Override
    public void reset() {
        // The position and length queues must be cleared together so that their entries stay
        // paired.
        positionQueue.clear();
        addLengthQueue.clear();
        pieceNum = 0;
        pointNum = 0;
        totalLength=0;
    }
}
