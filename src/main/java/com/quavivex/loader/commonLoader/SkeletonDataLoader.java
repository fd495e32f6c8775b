/*
 * Loads Spine skeleton data for libGDX's AssetManager and links each skeleton to a download
 * package through a name map built once in the constructor. getDependencies asks the manager to
 * load the texture atlases the skeleton needs, choosing small or normal atlases by the poor flag.
 * loadAsync then takes those loaded atlases, hands them to an MAtlasAttachmentLoader and reads the
 * binary .skel file, storing the result in a field that loadSync returns. A skeleton that belongs
 * to no package falls back to game-wide atlas lists and to paths beside the requested file.
 */
package com.quavivex.loader.commonLoader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.AssetPackageData;
import com.quavivex.spine.MAtlasAttachmentLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkeletonDataLoader
		extends AsynchronousAssetLoader<SkeletonData, SkeletonDataLoader.Parameter> {
	/**
	 * Root under which each package's downloadInfo.dstPath is resolved, for both atlas and .skel
	 * paths.
	 */
	private final FileHandle basePath;
	private final Map<String, AssetPackageData.PackageData> animationHash;
	/**
	 * When true, the loader uses _small atlases and the necessary atlas lists; when false, _normal
	 * atlases and the full lists.
	 */
	private final boolean poor;
	/**
	 * Carries the result from loadAsync to loadSync for the current asset; a second load started
	 * in between would replace it.
	 */
	SkeletonData skeletonData;

	public SkeletonDataLoader(FileHandleResolver resolver, boolean poor, FileHandle basePath) {
		super(resolver);
		this.poor = poor;
		this.basePath = basePath;
		animationHash = generateAnimationHash();
	}

	/**
	 * Maps every name in each package's animationNames, necessaryAnimationNames and
	 * bulletAnimations to that package. A name repeated within one package is simply put again.
	 * The same name in two packages (compared by reference) throws AssertionError, so a lookup by
	 * file name never has two answers.
	 */
	private Map<String, AssetPackageData.PackageData> generateAnimationHash() {
		HashMap<String, AssetPackageData.PackageData> hash = new HashMap<String, AssetPackageData.PackageData>();

		for (AssetPackageData.PackageData packageData :
				AssetPackageData.PACKAGES_DATA) {
			for (String animation :
					packageData.animationNames) {
				if (hash.get(animation) != null && hash.get(animation) != packageData) {
					throw new AssertionError("different packages contains same animation: " + animation);
				}
				hash.put(animation, packageData);
			}
			for (String animation :
					packageData.necessaryAnimationNames) {
				if (hash.get(animation) != null && hash.get(animation) != packageData) {
					throw new AssertionError("different packages contains same animation: " + animation);
				}
				hash.put(animation, packageData);
			}
			for (String animation :
					packageData.bulletAnimations) {
				if (hash.get(animation) != null && hash.get(animation) != packageData) {
					throw new AssertionError("different packages contains same animation: " + animation);
				}
				hash.put(animation, packageData);
			}
		}
		return hash;
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		String shortName = file.nameWithoutExtension();

		skeletonData = new SkeletonData();
		// Null when the skeleton's base name is in no package; atlas names, atlas paths and the
		// .skel path then all take their fallback branches.
		final AssetPackageData.PackageData packageData = animationHash.get(shortName);

		final String[] animationsAtlasName = getAtlasNames(packageData);
		ArrayList<TextureAtlas> atlasArray = new ArrayList<TextureAtlas>(animationsAtlasName.length);

		// These atlases were queued by getDependencies, so the path built here must match the one
		// declared there for get to find the loaded atlas.
		for (final String atlasName : animationsAtlasName) {
			atlasArray.add(manager.<TextureAtlas>get(getAtlasPath(packageData, atlasName)));
		}
		SkeletonBinary skeletonBinary = new SkeletonBinary(new MAtlasAttachmentLoader(atlasArray, shortName));

		if (packageData != null) {
			// Example: fileName anim/boss.x in a package with dstPath p1 gives
			// basePath/p1/anim/boss.x, and sibling then swaps in boss.skel, so the read is from
			// basePath/p1/anim/boss.skel.
			FileHandle animationBasePath = basePath.child(packageData.downloadInfo.dstPath);
			skeletonData = skeletonBinary.readSkeletonData(animationBasePath.child(fileName).sibling(file.nameWithoutExtension() + ".skel"));
		} else {
			// With no package, the .skel is read from beside the resolved file itself.
			skeletonData = skeletonBinary.readSkeletonData(file.sibling(file.nameWithoutExtension() + ".skel"));
		}
	}

	@Override
	public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
		return skeletonData;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
		Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
		final AssetPackageData.PackageData packageData = animationHash.get(file.nameWithoutExtension());

		final String[] animationsAtlasName = getAtlasNames(packageData);
		for (final String atlasName : animationsAtlasName) {
			dependencies.add(new AssetDescriptor(getAtlasPath(packageData, atlasName), TextureAtlas.class));
		}
		return dependencies;
	}


	/**
	 * Example: package dstPath p1, atlas boss, poor false gives
	 * basePath/p1/animations_atlas/boss_normal.atlas. Without a package it gives the relative
	 * animations_atlas/boss_normal.atlas, which the resolver turns into a file.
	 */
	private String getAtlasPath(AssetPackageData.PackageData packageData, String atlasName) {
		if (packageData != null) {
			return basePath.child(packageData.downloadInfo.dstPath).child("animations_atlas/" + atlasName + getSuffix()).path();
		} else {
			return "animations_atlas/" + atlasName + getSuffix();
		}
	}

	private String getSuffix() {
		return poor ? "_small.atlas" : "_normal.atlas";
	}

	/**
	 * Uses the package's lists when there is a package, otherwise the GalaxyAttackGame lists; poor
	 * picks the necessary list over the full one.
	 */
	private String[] getAtlasNames(AssetPackageData.PackageData packageData) {
		if (packageData != null) {
			return poor ? packageData.necessaryAnimationAtlas : packageData.animationAtlas;
		} else {
			return poor ? GalaxyAttackGame.necessaryAnimationAtlas : GalaxyAttackGame.fullAnimationAtlas;
		}
	}

	public static class Parameter extends AssetLoaderParameters<SkeletonData> {
	}

}
