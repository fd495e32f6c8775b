package com.quavivex.utils.zlibgdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Label with extra space between its lines (setModLineHeight, in font units, scaled with the font
 * scale). The shared font is changed only while this label lays out its text.
 */
public class Label4 extends Label {
	private float modLineHeight;
	private boolean lineHeightApplied;

	public Label4(CharSequence text, Skin skin) {
		super(text, skin);
	}

	public Label4(CharSequence text, Skin skin, String styleName) {
		super(text, skin, styleName);
	}

	public Label4(CharSequence text, Skin skin, String fontName, Color color) {
		super(text, skin, fontName, color);
	}

	public Label4(CharSequence text, Skin skin, String fontName, String colorName) {
		super(text, skin, fontName, colorName);
	}

	public Label4(CharSequence text, LabelStyle style) {
		super(text, style);
	}

	public void setModLineHeight(float modLineHeight) {
		this.modLineHeight = modLineHeight;
		invalidateHierarchy();
	}

	@Override
	protected void computePrefSize(GlyphLayout layout) {
		if (lineHeightApplied || modLineHeight == 0) {
			super.computePrefSize(layout);
			return;
		}
		BitmapFont.BitmapFontData data = getStyle().font.getData();
		float down = data.down;
		data.down -= modLineHeight * data.scaleY;
		lineHeightApplied = true;
		try {
			super.computePrefSize(layout);
		} finally {
			lineHeightApplied = false;
			data.down = down;
		}
	}

	@Override
	public void layout() {
		if (modLineHeight == 0) {
			super.layout();
			return;
		}
		// layout sets the label's font scale and back, which scales the added space with it.
		BitmapFont.BitmapFontData data = getStyle().font.getData();
		float down = data.down;
		data.down -= modLineHeight * data.scaleY;
		lineHeightApplied = true;
		try {
			super.layout();
		} finally {
			lineHeightApplied = false;
			data.down = down;
		}
	}
}
