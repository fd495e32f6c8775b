/*
 * Loads the boss stage CSV into a map from each kept row's id to its bean, for the AssetManager.
 * loadAsync parses rows off the render thread into levelBossBeans. loadSync then returns that
 * field, so it must follow loadAsync for the same file on this instance.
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
import com.quavivex.loader.beans.LevelBossBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the boss stage CSV table into a map keyed by id.
 */
public class LevelBossLoader extends AsynchronousAssetLoader<LevelBossLoader.LevelBossBeans, LevelBossLoader.Parameter> {

    /**
     * Carries the parsed map between the two load phases, and is reset to empty on every
     * loadAsync.
     */
    LevelBossBeans levelBossBeans;

    public LevelBossLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        levelBossBeans = new LevelBossBeans();
        // The file is decoded with the platform's default charset.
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
                // Only reached when the "*" cell is exactly "*"; a row with an empty cell there
                // was skipped.
                LevelBossBean bean = LoaderParse.parse(reader, LevelBossBean.class, fileName);
                // A row that parses to null is dropped without failing the load.
                if (bean != null) {
                    // On a repeated id the later row replaces the earlier one, since ArrayMap.put
                    // overwrites by key.
                    levelBossBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any read or parse exception fails the whole table; the message names the file.
            throw new GdxRuntimeException("Error loading: " + fileName, e);
        } finally {
            // Runs on every exit path, so the stream is always closed.
            reader.close();
        }
    }

    @Override
    public LevelBossBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return levelBossBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null: no dependencies to load first.
        return null;
    }

    public static class LevelBossBeans extends ArrayMap<Integer, LevelBossBean> {
    }

    public static class Parameter extends AssetLoaderParameters<LevelBossBeans> {
    }
}
