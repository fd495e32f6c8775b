/*
 * Loads a CSV skin table into SkinBeans, mapping each SkinBean's id to the bean, through libGDX's
 * asynchronous loader contract. loadAsync fills the skinBeans field from the rows and loadSync
 * returns it, so the result exists only after loadAsync has finished.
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
import com.quavivex.loader.beans.SkinBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class SkinLoader extends AsynchronousAssetLoader<SkinLoader.SkinBeans, SkinLoader.Parameter> {

    /**
     * Package-visible and not final. Each loadAsync points it at a new map, so a map returned
     * earlier is not changed by later loads.
     */
    SkinBeans skinBeans;

    public SkinLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        skinBeans = new SkinBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                // Rows whose "*" column is not the literal "*" never reach the parser, so they
                // cannot cause a load failure.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                SkinBean spaceShipBean = LoaderParse.parse(reader, SkinBean.class, fileName);
                if (spaceShipBean != null) {
                    // A duplicate id keeps the last row's bean, stored in the slot where that id
                    // first appeared.
                    skinBeans.put(spaceShipBean.getId(), spaceShipBean);
                }
            }
        } catch (Exception e) {
            throw new GdxRuntimeException("Error loading skin table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public SkinBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return skinBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class SkinBeans extends ArrayMap<Integer, SkinBean> {
    }

    public static class Parameter extends AssetLoaderParameters<SkinBeans> {

    }
}
