/*
 * Reads the mini boss CSV table into a MiniBossBeans map for libGDX's AssetManager. loadAsync
 * discards the first line, reads headers from the second, and parses each row marked "*" in its
 * "*" column into a MiniBossBean with LoaderParse. It keys each bean by its id in the
 * miniBossBeans field. loadSync returns that field, so it relies on loadAsync having already run
 * on the same loader instance.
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
import com.quavivex.loader.beans.MiniBossBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the mini boss CSV table into a map keyed by id.
 */
public class MiniBossLoader extends AsynchronousAssetLoader<MiniBossLoader.MiniBossBeans, MiniBossLoader.Parameter> {

    /**
     * Shared between the two load phases: it is set fresh in loadAsync and returned by loadSync,
     * holding only the latest table.
     */
    MiniBossBeans miniBossBeans;

    public MiniBossLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        miniBossBeans = new MiniBossBeans();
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
                MiniBossBean bean = LoaderParse.parse(reader, MiniBossBean.class, fileName);
                if (bean != null) {
                    // If a second row has the same id, ArrayMap.put overwrites the first one's
                    // bean, leaving a single entry for that id.
                    miniBossBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Reading and parsing errors are wrapped together with the file name; the reader is
            // closed in finally whether or not this throws.
            throw new GdxRuntimeException("Error loading mini boss table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public MiniBossBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return miniBossBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class MiniBossBeans extends ArrayMap<Integer, MiniBossBean> {
    }

    public static class Parameter extends AssetLoaderParameters<MiniBossBeans> {
    }
}
