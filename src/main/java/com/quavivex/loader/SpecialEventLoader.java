/*
 * Loads a CSV special event table into SpecialEventBeans, an ArrayMap of SpecialEventBean keyed by
 * id, using libGDX's two-step asynchronous loading. loadAsync parses the rows and stores the map
 * in specialEventBeans. loadSync returns that field, so it holds a result only after loadAsync
 * completes.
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
import com.quavivex.loader.beans.SpecialEventBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class SpecialEventLoader extends AsynchronousAssetLoader<SpecialEventLoader.SpecialEventBeans,SpecialEventLoader.Parameter> {


    private SpecialEventBeans specialEventBeans;

    public SpecialEventLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        specialEventBeans = new SpecialEventBeans();
        // Opened on the file's input stream with the platform default charset, and the finally
        // block below closes it.
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                // Only rows passing the "*" marker test reach LoaderParse.parse, and a null bean
                // is dropped instead of failing the whole table.
                SpecialEventBean progressBean = LoaderParse.parse(reader, SpecialEventBean.class, fileName);
                if (progressBean != null) {
                    // A repeated id replaces the earlier bean, so the map has one entry per
                    // distinct id.
                    specialEventBeans.put(progressBean.getId(), progressBean);
                }
            }
        } catch (Exception e) {
            // Any exception becomes a GdxRuntimeException naming the file, with the original kept
            // as its cause.
            throw new GdxRuntimeException("Error loading special event table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public SpecialEventBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return specialEventBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class SpecialEventBeans extends ArrayMap<Integer, SpecialEventBean> {
    }

    public static class Parameter extends AssetLoaderParameters<SpecialEventBeans> {

    }
}
