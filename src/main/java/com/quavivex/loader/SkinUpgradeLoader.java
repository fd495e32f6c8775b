/*
 * Reads a CSV skin upgrade table into SkinUpgradeBeans, a java.util.HashMap from id to
 * SkinUpgradeBean, as an asynchronous libGDX loader. loadAsync parses rows into the
 * skinUpgradeBeans field and loadSync returns that map.
 */
package com.quavivex.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quavivex.loader.beans.SkinUpgradeBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;
import java.util.HashMap;

public class SkinUpgradeLoader extends AsynchronousAssetLoader<SkinUpgradeLoader.SkinUpgradeBeans, SkinUpgradeLoader.Parameter> {

    private  SkinUpgradeBeans  skinUpgradeBeans;

    public SkinUpgradeLoader(FileHandleResolver resolver) {
        super(resolver);
    }


    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        skinUpgradeBeans = new SkinUpgradeBeans();
        // Text is decoded with Charset.defaultCharset(), so the result depends on the platform's
        // default encoding.
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                SkinUpgradeBean skinUpgradeBean = LoaderParse.parse(reader, SkinUpgradeBean.class, fileName);
                if (skinUpgradeBean != null) {
                    // HashMap.put replaces a prior entry, so rows with ids 5, 5 and 6 leave two
                    // entries, with the second 5 row's bean under 5.
                    skinUpgradeBeans.put(skinUpgradeBean.getId(), skinUpgradeBean);
                }
            }
        } catch (Exception e) {
            throw new GdxRuntimeException("Error loading skin upgrade table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public SkinUpgradeBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return skinUpgradeBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    /**
     * Package-private, so only code in com.quavivex.loader can name this parameter type.
     */
    static class Parameter extends AssetLoaderParameters<SkinUpgradeBeans> {
    }


    /**
     * Extends HashMap, so lookups by id are hashed and entries may iterate in any order, unlike
     * the ArrayMap-based tables.
     */
    public static class SkinUpgradeBeans extends HashMap<Integer,SkinUpgradeBean> {
    }

}
