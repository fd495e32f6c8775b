/*
 * Scene2d actor that draws a texture region and keeps a collision polygon in step with the actor
 * by overriding its change hooks and setters. When no polygon is given, one is built from the
 * region's rectangle. Drawing applies optional position and rotation offsets, and a debug mode
 * outlines the polygon and its bounding box. Screen tests compare the actor's centre with the game
 * panel's visible bounds plus a margin.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Configuration;
import com.quavivex.screen.GameScreen;

public class BaseObject extends Actor {
    public TextureRegion textureRegion;
    /**
     * The overrides below copy position, aligned origin, rotation and scale changes to this
     * polygon.
     */
    public PolygonWithBoundingBox polygon;

    /**
     * offsetX and offsetY shift only the drawn texture, not the polygon; rotationOffset is added
     * to both.
     */
    protected float offsetX = 0, offsetY = 0;
    protected boolean noDrawTexture = false;
    protected float rotationOffset = 0;

    private float BoundOffset = 150;// 超出屏幕多远才算所谓了，相比在屏幕范围内，BoundOffset范围内的物体比较关键，如玩家的子弹呀，敌机呀

    public BaseObject(TextureRegion textureRegion, Polygon polygon) {
        this.textureRegion = textureRegion;
        // The polygon must be assigned before init, because init's setOrigin override writes to
        // it.
        this.polygon = new PolygonWithBoundingBox(polygon);
        init();
    }

    public BaseObject(TextureRegion textureRegion) {
        // Rectangle from (0,0) to the region size in local coordinates, so the hit shape covers
        // the whole region.
        this(textureRegion, new Polygon(new float[]{
                0, 0,
                textureRegion.getRegionWidth(), 0,
                textureRegion.getRegionWidth(), textureRegion.getRegionHeight(),
                0, textureRegion.getRegionHeight(),
        }));
    }

    protected void init() {
        if (textureRegion != null) {
            setWidth(textureRegion.getRegionWidth());
            setHeight(textureRegion.getRegionHeight());
            setOrigin(Align.center);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!noDrawTexture) {
            Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            batch.draw(textureRegion, getX() + offsetX, getY() + offsetY, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(),
                    getRotation() + rotationOffset);
        }
        if (Configuration.objectDebug) {//调试用所有物体画线
            // The sprite batch is ended before the ShapeRenderer draws and restarted afterward.
            // The renderer borrows the batch's matrices so the lines land in the same space.
            batch.end();
            float[] vertices = polygon.getTransformedVertices();
            ShapeRenderer shapeRenderer = GalaxyAttackGame.getShaperRender();
            shapeRenderer.begin();
            shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
            shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
            for (int index = 0; index < vertices.length; index += 2) {
                float x1 = vertices[index];
                float y1 = vertices[index + 1];
                // Modulo wraps the last edge back to the first vertex: with 8 floats, index 6
                // pairs vertices[6],[7] with vertices[0],[1].
                float x2 = vertices[(index + 2) % vertices.length];
                float y2 = vertices[(index + 3) % vertices.length];
                shapeRenderer.rectLine(x1, y1, x2, y2, 0.1f, Color.GREEN, Color.GREEN);
            }
            Rectangle boundingRetangle = polygon.getBoundingRectangle();
            // The colour is saved and restored so the blue rectangle leaves the shared renderer's
            // colour unchanged.
            Color color = shapeRenderer.getColor().cpy();
            shapeRenderer.setColor(Color.BLUE);
            shapeRenderer.rect(boundingRetangle.x, boundingRetangle.y, boundingRetangle.width, boundingRetangle.height);
            shapeRenderer.setColor(color);
            shapeRenderer.end();
            batch.begin();
        }
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void addRotationOffset(float degree) {
        // Zero skips a redundant polygon update. resetRotationOffset adds the negative offset to
        // return it to zero.
        if (degree == 0) return;
        rotationOffset += degree;
        rotationChanged();
    }

    public void resetRotationOffset() {
        addRotationOffset(-rotationOffset);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        polygon.setPosition(getX(), getY());
    }

    @Override
    public void setOrigin(int alignment) {
        super.setOrigin(alignment);
        polygon.setOrigin(getOriginX(), getOriginY());
    }

    @Override
    protected void rotationChanged() {
        super.rotationChanged();
        polygon.setRotation(getRotation() + rotationOffset);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        polygon.setScale(getScaleX(), getScaleY());
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        // Each axis setter keeps the polygon's other axis, so X and Y scales can be set
        // independently.
        polygon.setScale(scaleX, polygon.getScaleY());
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        polygon.setScale(polygon.getScaleX(), scaleY);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        polygon.setScale(scaleX, scaleY);
    }

    public boolean inScreen() {
        return inScreenBounds(50);
    }

    /**
     * Tests the actor's centre, not its edges, against the visible bounds grown by offset on every
     * side. For example, bounds at x=0 with width 720 and offset 50 accept centres with x in (-50,
     * 770).
     */
    protected boolean inScreenBounds(float offset) {
        Rectangle rectangle = GameScreen.getGamePanel().getVisibleBounds();
        float x = getX(Align.center);
        float y = getY(Align.center);
        return x > rectangle.x - offset && x < rectangle.x + rectangle.width + offset && y > rectangle.y - offset && y < rectangle.y + rectangle.height + offset;
    }

    /**
     * Uses a fixed margin of 50 past the bottom edge, the same as inScreen.
     */
    public boolean offScreenToDown() {
        Rectangle rectangle = GameScreen.getGamePanel().getVisibleBounds();
        return getY(Align.center) < rectangle.y - 50;
    }

    public boolean offScreenToUp() {
        Rectangle rectangle = GameScreen.getGamePanel().getVisibleBounds();
        return getY(Align.center) > rectangle.y + rectangle.height + 50;
    }

    public boolean offScreenToLeft() {
        Rectangle rectangle = GameScreen.getGamePanel().getVisibleBounds();
        return getX(Align.center) < rectangle.x - 50;
    }

    public boolean offScreenToRight() {
        Rectangle rectangle = GameScreen.getGamePanel().getVisibleBounds();
        return getX(Align.center) > rectangle.x + rectangle.width + 50;
    }
    public float getScreenX(){
        // Centre position relative to the lower-left corner of the visible area.
        Rectangle rectangle = GameScreen.getGamePanel().getVisibleBounds();
        return getX(Align.center)-rectangle.x;
    }
    public float getScreenY(){
        Rectangle rectangle = GameScreen.getGamePanel().getVisibleBounds();
        return getY(Align.center)-rectangle.y;
    }
    //一个对象是否在可视区域，或屏幕外不远的地方
    public boolean inBigScreen() {
        return inScreenBounds(BoundOffset);
    }

    public boolean isNoDrawTexture() {
        return noDrawTexture;
    }
}
