package org.freyja.libgdx.cocostudio.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the editor of the Cocos Studio UI library (org.freyja.libgdx.cocostudio), which no
 * registry serves. It holds what a layout needs while it is built into actors: the texture atlases
 * that image regions are looked up in (in the order given, nulls skipped), the fonts by name, and
 * the layouts themselves (from the AssetManager when it has loaded them, else read once from the
 * internal file). The layouts are the project's own plain JSON model, see {@link CCExport}.
 */
public class CocoStudioUIEditor {
	private final Map<String, BitmapFont> fonts;
	private final Array<TextureAtlas> atlases = new Array<TextureAtlas>();
	private final Map<String, CCExport> exports = new HashMap<String, CCExport>();
	private AssetManager assetManager;

	public CocoStudioUIEditor(Map<String, BitmapFont> fonts, TextureAtlas... atlases) {
		this.fonts = fonts;
		addTextureAtlas(atlases);
	}

	/** Adds atlases after the ones already held; null entries are skipped. */
	public void addTextureAtlas(TextureAtlas... atlases) {
		if (atlases == null) return;
		for (TextureAtlas atlas : atlases) {
			if (atlas != null && !this.atlases.contains(atlas, true)) {
				this.atlases.add(atlas);
			}
		}
	}

	/** Layouts this manager has loaded (CocosUILoader) are taken from it instead of the file. */
	public void setAssetManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	public TextureRegion findRegion(String name) {
		for (TextureAtlas atlas : atlases) {
			TextureAtlas.AtlasRegion region = atlas.findRegion(name);
			if (region != null) return region;
		}
		throw new GdxRuntimeException("Layout region not found in the editor's atlases: " + name);
	}

	public BitmapFont findFont(String name) {
		BitmapFont font = fonts.get(name);
		if (font == null) {
			throw new GdxRuntimeException("Layout font not found: " + name);
		}
		return font;
	}

	public CCExport getExport(String path) {
		if (assetManager != null && assetManager.isLoaded(path, CCExport.class)) {
			return assetManager.get(path, CCExport.class);
		}
		CCExport export = exports.get(path);
		if (export == null) {
			export = CCExport.read(Gdx.files.internal(path));
			exports.put(path, export);
		}
		return export;
	}
}
