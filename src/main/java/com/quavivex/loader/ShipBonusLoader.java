/*
 * Reads a CSV ship bonus table into ShipBonusBeans, an ArrayMap of ShipBonusBean keyed by id, for
 * the libGDX AssetManager. Parsing happens in loadAsync, which stores the map in shipBonusBeans,
 * and loadSync then returns that field as the loaded asset.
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
import com.quavivex.loader.beans.ShipBonusBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class ShipBonusLoader extends AsynchronousAssetLoader<ShipBonusLoader.ShipBonusBeans,ShipBonusLoader.Parameter> {


    private ShipBonusBeans shipBonusBeans;

    public ShipBonusLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // A new map is made on each call, so loading the file again does not keep rows from an
        // earlier load.
        shipBonusBeans = new ShipBonusBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // Line one is skipped and line two supplies the headers that get("*") looks up.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                ShipBonusBean progressBean = LoaderParse.parse(reader, ShipBonusBean.class, fileName);
                if (progressBean != null) {
                    shipBonusBeans.put(progressBean.getId(), progressBean);
                }
            }
        } catch (Exception e) {
            // The cause is kept inside the GdxRuntimeException, and the finally block still closes
            // the reader before the exception propagates.
            throw new GdxRuntimeException("Error loading ship bonus table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public ShipBonusBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return shipBonusBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Returning null declares no dependencies, so the AssetManager schedules nothing before
        // this table.
        return null;
    }

    public static class ShipBonusBeans extends ArrayMap<Integer, ShipBonusBean> {
    }

    public static class Parameter extends AssetLoaderParameters<ShipBonusBeans> {

    }
}
