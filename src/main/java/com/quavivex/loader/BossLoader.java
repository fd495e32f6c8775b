/*
 * Builds an id-keyed map of boss beans from a CSV table for libGDX's AssetManager. The
 * worker-thread loadAsync parses every kept row into the bossBeans field. The later loadSync call
 * returns that field unchanged, so the calls must pair up in order for one file at a time.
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
import com.quavivex.loader.beans.BossBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the boss CSV table into a map keyed by id.
 */
public class BossLoader extends AsynchronousAssetLoader<BossLoader.BossBeans, BossLoader.Parameter> {

    /**
     * Carries the result from loadAsync to loadSync; each loadAsync starts it over as an empty
     * map.
     */
    BossBeans bossBeans;

    public BossLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        bossBeans = new BossBeans();
        // Text is read with the platform's default charset.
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
                // Only rows whose "*" cell is exactly "*" get here; an empty cell there means the
                // row was skipped.
                BossBean bean = LoaderParse.parse(reader, BossBean.class, fileName);
                // A row that parses to null is left out, and loading goes on.
                if (bean != null) {
                    // When ids repeat, the later row replaces the earlier one, since ArrayMap.put
                    // overwrites by key.
                    bossBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any failure, from reading or parsing, aborts the table with the file name in the
            // message.
            throw new GdxRuntimeException("Error loading boss table: " + fileName, e);
        } finally {
            // The stream is closed on every path out of the try.
            reader.close();
        }
    }

    @Override
    public BossBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return bossBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null: no other assets need loading first.
        return null;
    }

    public static class BossBeans extends ArrayMap<Integer, BossBean> {
    }

    public static class Parameter extends AssetLoaderParameters<BossBeans> {
    }
}
