/*
 * Draws its children with additive blending (source alpha, one), then restores the batch's
 * previous blend functions so that later actors draw normally.
 */
package com.quavivex.utils.zlibgdx;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;


public class ZGroupAdd extends Group {
	@Override
	public void draw (Batch batch, float parentAlpha) {
		int srcFunc = batch.getBlendSrcFunc();
		int dstFunc = batch.getBlendDstFunc();
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		super.draw(batch, parentAlpha);
		batch.setBlendFunction(srcFunc, dstFunc);
	}
}
