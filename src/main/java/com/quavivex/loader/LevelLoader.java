/*
 * Reads the stage CSV table into a LevelBeans map for libGDX's AssetManager. loadAsync skips the
 * first line and takes the second as headers. It turns each row whose "*" column is "*" into a
 * LevelBean through LoaderParse and stores it in the levelBeans field under its id. loadSync then
 * hands back that same map, so loadAsync must run before loadSync on the same loader.
 */
package com.quavivex.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quavivex.loader.beans.LevelBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the stage CSV table into a map keyed by id.
 */
public class LevelLoader extends AsynchronousAssetLoader<LevelLoader.LevelBeans, LevelLoader.Parameter> {

    /**
     * Rebuilt by every loadAsync and returned unchanged by loadSync, so it holds only the table
     * from the latest load.
     */
    LevelBeans levelBeans;

    public LevelLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        levelBeans = new LevelBeans();
        // Bytes are decoded with the platform's default charset, so non-ASCII text comes out right
        // only when the file uses that charset.
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // The first line is not data, and the second line holds the headers.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                // Only rows marked "*" are used.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                LevelBean bean = LoaderParse.parse(reader, LevelBean.class, fileName);
                if (bean != null) {
                    // ArrayMap.put replaces the value of a key that is already present, so when
                    // two rows share an id the later row wins.
                    levelBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any failure, including a bad number reported by LoaderParse, becomes one
            // GdxRuntimeException that names the file; the finally block still closes the reader.
            throw new GdxRuntimeException("Error loading level table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public LevelBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return levelBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class LevelBeans extends ArrayMap<Integer, LevelBean> {
    }

    public static class Parameter extends AssetLoaderParameters<LevelBeans> {
    }
}
