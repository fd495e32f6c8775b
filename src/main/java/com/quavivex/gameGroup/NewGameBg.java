/*
 * Builds a vertically scrolling, multi-layer background from BackgroundBean data, with one Layer
 * per bean and one texture atlas shared by all of them. When Configuration.poor is set, the small
 * atlas is loaded and its sprites are drawn at double scale; otherwise the normal atlas is drawn
 * at scale 1. Speed, pause, unlimited-scroll and darken calls fan out to every layer. Each layer
 * advances its own scroll offset in act and draws its sprites shifted by that offset. A timed grey
 * tint is started by startDarken and cleared by the countdown in act.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.unityUtils.BackgroundBean;

public class NewGameBg extends AbstractGameBg {

    /**
     * Seconds the grey tint lasts after startDarken; act counts darkenTime down from this value.
     */
    private static final float DARKEN_DURATION = 1.0F;
    private final TextureAtlas atlas;

    private final Layer[] layers;
    private final BackgroundBean[] beans;
    private boolean disposed;
    /**
     * Set to 2 when the small atlas is used, so its sprites fill the same screen space as the
     * normal ones; otherwise 1.
     */
    private final float scale;
    private float darkenTime;
    private boolean paused;

    public NewGameBg(BackgroundBean[] beans, int levelNum) {
        this.beans = beans;
        layers = new Layer[beans.length];
        atlas = createAtlas(levelNum);
        scale = Configuration.poor ? 2 : 1;
        int i = 0;
        // Layers are added as children in bean order, so later beans draw over earlier ones.
        for (int beansLength = beans.length; i < beansLength; i++) {
            BackgroundBean bean = beans[i];
            layers[i] = new Layer(bean, atlas, scale);
            addActor(layers[i]);
        }
    }

    private TextureAtlas createAtlas(int levelNum) {
        if (Configuration.poor) {
            return new TextureAtlas(Gdx.files.internal("image/backgrounds" + levelNum + "_small.atlas"));
        }
        return new TextureAtlas(Gdx.files.internal("image/backgrounds" + levelNum + "_normal.atlas"));
    }

    @Override
    public void dispose() {
        // Once the flag is set, setSpeedMultiplier, startDarken and the darken countdown in act do
        // nothing. Every layer sprite comes from the atlas disposed here, so the children are
        // cleared as well.
        disposed = true;
        atlas.dispose();
        this.clearChildren();
    }

    @Override
    public void setUnlimitedScroll(boolean increaseBlock) {
        for (Layer layer : layers) {
            layer.setUnlimitedScroll(increaseBlock);
        }
    }

    @Override
    public void setSpeedMultiplier(float multiplier) {
        if (disposed) {
            return;
        }
        for (Layer layer : layers) {
            layer.setSpeedMultiplier(multiplier);
        }
    }

    @Override
    public void setLauncherVisible(boolean launcherVisible) {
    }

    @Override
    public void startDarken() {
        if (disposed) {
            return;
        }
        darkenTime = DARKEN_DURATION;
        for (Layer layer : layers) {
            layer.startDarken();
        }
    }

    @Override
    public void pause() {
        for (Layer layer : layers) {
            layer.pause();
        }
    }

    @Override
    public void resume() {
        for (Layer layer : layers) {
            layer.resume();
        }
    }

    @Override
    public void act(float delta) {
        // super.act runs before the disposed check, so child actions still run. Example with 0.4 s
        // frames: darkenTime goes 1.0, 0.6, 0.2, -0.2, and stopDarken fires on the third frame. It
        // fires only that once, because the value then stays negative.
        super.act(delta);
        if (disposed) {
            return;
        }
        if (darkenTime > 0) {
            darkenTime -= delta;
            if (darkenTime <= 0) {
                for (Layer layer : layers) {
                    layer.stopDarken();
                }
            }
        }

    }

    /**
     * 一个背景层
     */
    static class Layer extends Group {
        private final BackgroundBean bean;
        private final Item[] items;
        /**
         * Scroll offset from the start of the background; draw subtracts it from each item's y.
         */
        private float currentY;
        private final float scale;
        private float multiplier;
        private boolean paused;
        private boolean unlimitedScroll;

        Layer(BackgroundBean bean, TextureAtlas atlas, float scale) {
            this.bean = bean;
            this.scale = scale;
            paused = false;
            currentY = 0;
            String[] names = bean.getNames();
            float[] positions = bean.getPositions();
            items = new Item[names.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Item();
                items[i].sprite = atlas.createSprite(names[i]);
                items[i].sprite.setScale(this.scale);
                // Scaling happens about the centre, so setCenter in draw still places the scaled
                // sprite at the item's point.
                items[i].sprite.setOriginCenter();
                // positions holds flat x,y pairs, so item i reads indices 2i and 2i+1. The array
                // needs at least twice as many entries as names.
                items[i].x = positions[i * 2];
                items[i].y = positions[i * 2 + 1];
            }
            multiplier = 1;
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // A paused layer keeps currentY fixed, but its actions still run through super.act.
            if (paused) {
                return;
            }
            // Example: speed 50, delta 0.016 and multiplier 2 advance the layer by 1.6 units this
            // frame.
            currentY += bean.getScrollSpeed() * delta * multiplier;
            //如果超出整个背景高度且不是无限滚动，停在背景末尾
            if (currentY + Constant.BASE_HEIGHT >= bean.getTotalHeight() && !unlimitedScroll) {
                // Pins the view so the last BASE_HEIGHT units of the background stay on screen. If
                // totalHeight exceeds BASE_HEIGHT by 1700, currentY is held at 1700 on every later
                // frame.
                currentY = bean.getTotalHeight() - Constant.BASE_HEIGHT;
            }
        }

        private boolean isVisible(Item item, final float screenStart, final float screenEnd) {
            float half = item.sprite.getHeight() / 2;
            float minY = item.y - half;
            float maxY = item.y + half;
            return maxY >= screenStart || minY <= screenEnd;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            float startY = currentY;
            float endY = currentY + Configuration.adjustScreenHeight;
            for (Item item : items) {
                if (isVisible(item, startY, endY)) {
                    // Items are placed relative to currentY, so as currentY grows the background
                    // moves down the screen.
                    item.sprite.setCenter(item.x, item.y - currentY);
                    item.sprite.draw(batch, parentAlpha);
                }
            }
        }

        public void startDarken() {
            for (Item item : items) {
                // Grey multiplies each sprite's colours to dim it; stopDarken sets white, which
                // draws the texture unchanged.
                item.sprite.setColor(Color.GRAY);
            }
        }

        public void stopDarken() {
            for (Item item : items) {
                item.sprite.setColor(Color.WHITE);
            }
        }

        public void setUnlimitedScroll(boolean increaseBlock) {
            this.unlimitedScroll = increaseBlock;
        }

        public void setSpeedMultiplier(float multiplier) {
            this.multiplier = multiplier;
        }

        /**
         * Plain holder for a sprite and its centre point in background coordinates.
         */
        static class Item {
            Sprite sprite;
            float x;
            float y;
        }
    }
}
