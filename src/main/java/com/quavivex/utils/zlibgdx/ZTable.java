/*
 * A table that, after beginAni, slides its cells up into place. Each layout pass moves every cell
 * down by an offset that shrinks over SHOW_TIME, and each cell starts DELTA_TIME after the one
 * before.
 */
package com.quavivex.utils.zlibgdx;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class ZTable extends Table {
	private final float SHOW_TIME = 0.15f;
	private final float DELTA_TIME = 0.05f;
	private final float BEGIN_OFFSET = 150.0f;
	private boolean showAni = false;
	private float showTime = 0.0f;
	
	public ZTable () {
		super();
	}
	
	@Override
	public void layout () {
		super.layout();
		
		if (!showAni) {
			return;
		}
		
		int length = getCells().size;
		float offset = 0.0f;
		for (int i = 0; i < length; i++) {
			Actor actor = getCells().get(i).getActor();
			if (actor == null) {
				continue;
			}
			
			// Example at showTime 0.05: cell 0 has progress 0.05, so pow2Out(1/3) is about 0.556
			// and its offset is about 66.7. Cell 1 has progress 0 and adds 150. Offsets
			// accumulate, so lower cells drop further.
			float progress = Math.min(Math.max(showTime - i * DELTA_TIME, 0.0f), SHOW_TIME);
			offset += BEGIN_OFFSET - Interpolation.pow2Out.apply(progress / SHOW_TIME) * BEGIN_OFFSET;
			actor.setBounds(actor.getX(), actor.getY() - offset, actor.getWidth(), actor.getHeight());
		}
	}
	
	@Override
	public void validate () {
		if (showAni) {
			// Invalidating on every pass makes layout run again each frame while the animation
			// plays.
			invalidate();
		}
		
		super.validate();
	}
	
	public void beginAni () {
		showAni = true;
	}
	
	@Override
	public void act (float delta) {
		super.act(delta);
		
		if (showAni) {
			showTime += delta;
		}
		
		// The animation stops once the last cell has had its full SHOW_TIME, and the clock is
		// reset for the next beginAni.
		if (showTime >= SHOW_TIME + getCells().size * DELTA_TIME) {
			showAni = false;
			showTime = 0.0f;
		}
	}
}
