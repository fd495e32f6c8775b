/*
 * Fills the actor's bounds with whole copies of a texture region, laid in rows from the
 * bottom-left corner and tinted by the actor color and parent alpha.
 */
package com.quavivex.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TilingImage extends Actor {

    private TextureRegion region;

    private float tmpX, tmpY;

    public TilingImage(TextureRegion region) {
        this.region = region;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (this.region == null) return;

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        tmpY = 0;
        // Tiles are not clipped, so the last column or row can overhang: width 100 with a 30-pixel
        // region draws at 0, 30, 60 and 90, reaching 120.
        while (tmpY < getHeight()) {
            tmpX = 0;
            while (tmpX < getWidth()) {
                batch.draw(region, tmpX + getX(), tmpY + getY());
                tmpX += region.getRegionWidth();
            }
            tmpY += region.getRegionHeight();
        }
    }
}
