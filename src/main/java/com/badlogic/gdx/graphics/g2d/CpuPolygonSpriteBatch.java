package com.badlogic.gdx.graphics.g2d;

/**
 * The polygon batch the game's SpineWrapper draws with. libGDX 1.11 has no batch of this name
 * (only CpuSpriteBatch); this one is a plain PolygonSpriteBatch.
 */
public class CpuPolygonSpriteBatch extends PolygonSpriteBatch {
}
