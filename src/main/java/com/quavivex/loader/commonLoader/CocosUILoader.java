package com.quavivex.loader.commonLoader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;

/**
 * Reads one Cocos Studio layout (cocos/*.json) into its model. The images and fonts it names are
 * looked up later, when the layout is built into actors, so it has no dependencies.
 */
public class CocosUILoader extends AsynchronousAssetLoader<CCExport, CocosUILoader.Parameter> {
	private CCExport export;

	public CocosUILoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		export = CCExport.read(file);
	}

	@Override
	public CCExport loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return export;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		return null;
	}

	public static class Parameter extends AssetLoaderParameters<CCExport> {
	}
}
