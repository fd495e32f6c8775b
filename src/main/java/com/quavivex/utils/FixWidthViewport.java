/*
 * Viewport whose world width never changes: world height follows the screen's aspect ratio up to
 * maxWorldHeight, and beyond that the view is capped and centred vertically with empty bands above
 * and below.
 */
package com.quavivex.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.Viewport;

public class FixWidthViewport extends Viewport {
  private final float fixedWorldWidth;
  private final float maxWorldHeight;

  public FixWidthViewport(float fixedWorldWidth, float maxWorldHeight) {
    this.fixedWorldWidth = fixedWorldWidth;
    this.maxWorldHeight = maxWorldHeight;
    setCamera(new OrthographicCamera());
  }

  @Override
  public void update(int screenWidth, int screenHeight, boolean centerCamera) {
    float pixelsPerUnit = screenWidth / fixedWorldWidth;
    float worldHeight = screenHeight * (fixedWorldWidth / screenWidth);
    if (worldHeight < maxWorldHeight) {
      setWorldSize(fixedWorldWidth, worldHeight);
      setScreenBounds(0, 0, screenWidth, screenHeight);
    } else {
      setWorldSize(fixedWorldWidth, maxWorldHeight);
      int viewportPixelHeight = Math.round(maxWorldHeight * pixelsPerUnit);
      // Example: width 720, max height 1600 and a 1080x2700 screen give 1.5 px per unit and a
      // height of 1800, capped to a 2400 px tall viewport at y 150.
      setScreenBounds(0, (screenHeight - viewportPixelHeight) / 2, screenWidth, viewportPixelHeight);
    }

    apply(centerCamera);
  }
}
