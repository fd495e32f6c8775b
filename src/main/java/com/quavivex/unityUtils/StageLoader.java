/*
 * Plugs into libGDX's AssetManager to load a StageBean from a JSON file. loadAsync parses the file
 * into the bean field, and loadSync, which the manager calls afterwards for the same asset,
 * returns it. Parse failures are rethrown with the file name attached.
 */
package com.quavivex.unityUtils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;

public class StageLoader extends AsynchronousAssetLoader<StageBean,StageLoader.Parameter>{

	public static class Parameter extends AssetLoaderParameters<StageBean> {

	}

	/**
	 * Carries the parsed result from loadAsync to loadSync. It is overwritten by the next asset
	 * this loader handles.
	 */
	private StageBean bean;

	public static class StageBeans extends ArrayMap<Integer, StageBean> {
	}

	/**
	 * A single Json instance shared by all StageLoader instances.
	 */
	private static Json json = new Json();
	public StageLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		try {
			bean = json.fromJson(StageBean.class, file);
		} catch (Exception e) {
			throw new GdxRuntimeException("Couldn't load stage: " + fileName, e);
		}
	}

	@Override
	public StageBean loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return bean;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		// Null tells AssetManager there are no other assets to load first.
		return null;
	}


}
