package com.quavivex.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;

/**
 * A plain button face: the region stretched over the actor with the text centred on it in
 * black, shrunk to fit the width.
 */
public class ImageLabel extends com.badlogic.gdx.scenes.scene2d.Group {
	private final Image background;
	private final Label label;

	public ImageLabel(TextureRegion region, String text) {
		background = new Image(region);
		background.setTouchable(Touchable.disabled);
		label = new Label(text, new Label.LabelStyle(Assets.instance.fontMap.get("general_24"), Color.BLACK));
		label.setAlignment(Align.center);
		label.setTouchable(Touchable.disabled);
		addActor(background);
		addActor(label);
		setSize(region.getRegionWidth(), region.getRegionHeight());
	}

	/** Tints the region: a Group's colour alone does not reach what its children draw. */
	@Override
	public void setColor(Color color) {
		super.setColor(color);
		background.setColor(color);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		if (label == null) return;
		background.setSize(getWidth(), getHeight());
		label.setFontScale(1f);
		float textWidth = label.getPrefWidth();
		if (textWidth > getWidth() && textWidth > 0) {
			label.setFontScale(getWidth() / textWidth);
		}
		label.setSize(getWidth(), getHeight());
	}
}
