/*
 * Draws a horizontally scrolling two-layer backdrop with parallax. The bottom region moves at a
 * quarter of offsetX and the top region at full offsetX, and each layer is tiled with extra copies
 * to cover the screen. Two star particle effects drift between the layers at the bottom layer's
 * rate. Callers set the scroll through setOffsetX, and act wraps it and moves the stars.
 */
package com.quavivex.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;

public class FreeRegion extends Actor {
  private float offsetX = 0.0f;
  TextureRegion textureRegion, topRegion;
  private float speed = 70.0f;
  private float lastOffsetX = 0.0f;
  private BaseParticleAnimation[] stars;

  public FreeRegion(TextureRegion bottomRegion, TextureRegion topRegion,
                    int starType, float speed, float l) {
    textureRegion = bottomRegion;
    this.topRegion = topRegion;
    this.speed = speed;

    // l divides the region's size. The height is then raised to at least the screen height minus
    // 128, and the width is scaled by the same factor and by 1.27. For example, a 400x800 region
    // with l=1 on a 1280-high screen becomes 1152 high and about 731.5 wide.
    float height = textureRegion.getRegionHeight() / l;
    float width = textureRegion.getRegionWidth() / l;
    float finalHeight = Math.max(height, Configuration.adjustScreenHeight - 128);
    float scale = finalHeight / height;
    width = 1.27f * width * scale;
    setHeight(finalHeight);
    setWidth(width);

    // starType must be 1, 2 or 3. Any other value leaves both entries null, and the next lines
    // dereference them.
    stars = new BaseParticleAnimation[2];
    if (starType == 1) {
      stars[0] = new BaseParticleAnimation(
        "animations/particle/star_blue", Assets.instance.game, true);
      stars[1] = new BaseParticleAnimation(
        "animations/particle/star_blue", Assets.instance.game, true);
    } else if (starType == 2) {
      stars[0] = new BaseParticleAnimation(
        "animations/particle/star_green", Assets.instance.game, true);
      stars[1] = new BaseParticleAnimation(
        "animations/particle/star_green", Assets.instance.game, true);
    } else if (starType == 3) {
      stars[0] = new BaseParticleAnimation(
        "animations/particle/star_red", Assets.instance.game, true);
      stars[1] = new BaseParticleAnimation(
        "animations/particle/star_red", Assets.instance.game, true);
    }

    stars[0].setPosition(360, 640);
    stars[1].setPosition(1080, 640);
  }

  public void setOffsetX(float offsetX) {
    this.offsetX = offsetX;
  }

  @Override
  public void act(float delta) {
    super.act(delta);

    // Wraps offsetX by four widths (one whole width of the bottom layer) to keep it near
    // [-3 * width, width]; lastOffsetX shifts alike so the stars keep moving smoothly.
    if (offsetX > getWidth()) {
      offsetX -= getWidth() * 4;
      lastOffsetX -= getWidth() * 4;
    }

    if (offsetX < -getWidth() * 3) {
      offsetX += getWidth() * 4;
      lastOffsetX += getWidth() * 4;
    }

    for (BaseParticleAnimation star : stars) {
      star.act(delta);
      // Each star moves by a quarter of this frame's change in offsetX, matching the bottom layer.
      // For example, a change of -40 moves each star by -10.
      star.setX(star.getX() + (offsetX - lastOffsetX) / 4.0f);
      // Stars wrap inside a 1440-wide loop from -360 to 1080, so one leaving the left edge
      // re-enters at the right.
      if (star.getX() < -360) {
        star.setX(1080);
      } else if (star.getX() > 1080) {
        star.setX(-360);
      }
    }

    lastOffsetX = offsetX;
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);

    float bottomOffset = offsetX / 4.0f;
    Color color = getColor();
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
    batch.draw(textureRegion, getX() + bottomOffset, getY(),
      getWidth(), getHeight());
    // A copy is added to the right only when the first bottom tile ends inside the screen, and one
    // to the left only when it starts right of x 0.
    if (getX() + bottomOffset + getWidth() <= Configuration.adjustScreenWidth) {
      batch.draw(textureRegion, getX() + bottomOffset + getWidth(), getY(),
        getWidth(), getHeight());
    }
    if (getX() + bottomOffset > 0) {
      batch.draw(textureRegion, getX() + bottomOffset - getWidth(), getY(),
        getWidth(), getHeight());
    }

    for (BaseParticleAnimation star : stars) {
      star.draw(batch, parentAlpha);
    }

    batch.draw(topRegion, getX() + offsetX, getY(),
      getWidth(), getHeight());
    if (getX() + offsetX + getWidth() <= Configuration.adjustScreenWidth) {
      batch.draw(topRegion, getX() + offsetX + getWidth(), getY(),
        getWidth(), getHeight());
    }
    // offsetX can fall to about -3 widths, so up to three extra top copies to the right may be
    // needed. For example, at -2.5 widths the first copy ends at -1.5 widths and the later ones
    // fill the screen.
    if (getX() + offsetX + getWidth() * 2 <= Configuration.adjustScreenWidth) {
      batch.draw(topRegion, getX() + offsetX + getWidth() * 2, getY(),
        getWidth(), getHeight());
    }
    if (getX() + offsetX + getWidth() * 3 <= Configuration.adjustScreenWidth) {
      batch.draw(topRegion, getX() + offsetX + getWidth() * 3, getY(),
        getWidth(), getHeight());
    }
    if (getX() + offsetX > 0) {
      batch.draw(topRegion, getX() + offsetX - getWidth(), getY(),
        getWidth(), getHeight());
    }
    // The batch colour was tinted for this actor and is restored afterward.
    batch.setColor(color);
  }

  public void setTextureRegion(TextureRegion textureRegion) {
    this.textureRegion = textureRegion;
  }
}
