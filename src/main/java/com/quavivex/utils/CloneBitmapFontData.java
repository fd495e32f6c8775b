/*
 * Builds font data from another instance by copying each metric and setting, giving the array
 * fields their own copies, and registering every glyph by id in this object's own glyph table.
 */
package com.quavivex.utils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * 克隆 BitmapData 用
 */

public class CloneBitmapFontData extends BitmapFont.BitmapFontData {

    public CloneBitmapFontData(BitmapFont.BitmapFontData data) {
        this.fontFile = data.fontFile;
        this.flipped = data.flipped;
        this.padTop = data.padTop;
        this.padRight = data.padRight;
        this.padBottom = data.padBottom;
        this.padLeft = data.padLeft;
        this.lineHeight = data.lineHeight;
        this.capHeight = data.capHeight;
        this.ascent = data.ascent;
        this.descent = data.descent;
        this.down = data.down;
        this.blankLineScale = data.blankLineScale;
        this.scaleX = data.scaleX;
        this.scaleY = data.scaleY;
        this.markupEnabled = data.markupEnabled;
        this.cursorX = data.cursorX;
        this.missingGlyph = data.missingGlyph;
        this.spaceXadvance = data.spaceXadvance;
        this.xHeight = data.xHeight;
        // Each non-null array gets its own copy, so replacing an entry here leaves the source
        // unchanged; a null array stays null.
        this.imagePaths = data.imagePaths == null ? null : data.imagePaths.clone();
        this.breakChars = data.breakChars == null ? null : data.breakChars.clone();
        this.xChars = data.xChars == null ? null : data.xChars.clone();
        this.capChars = data.capChars == null ? null : data.capChars.clone();

        copyGlyphs(data);
    }

    private void copyGlyphs(BitmapFont.BitmapFontData data) {
        // Null glyph pages and null entries within a page are skipped. Each Glyph instance is
        // passed to setGlyph as it is, not copied.
        for (BitmapFont.Glyph[] subGlyphSrc : data.glyphs) {
            if (subGlyphSrc == null) {
                continue;
            }
            for (BitmapFont.Glyph g : subGlyphSrc) {
                if (g != null) {
                    setGlyph(g.id, g);
                }
            }
        }
    }

}
