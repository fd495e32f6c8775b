/*
 * Builds the special event shop table from a CSV file for libGDX's AssetManager. The layout
 * matches the reward loader: the header row is the second line, and only rows whose "*" column
 * holds "*" are passed to LoaderParse.parse. loadAsync puts each resulting bean into an ArrayMap
 * keyed by its id and keeps the map in a field. loadSync returns that map, so it depends on
 * loadAsync having run first for the same file. Any exception is rethrown with the file name.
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
import com.quavivex.loader.beans.SpecialEventShopBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class SpecialEventShopLoader extends AsynchronousAssetLoader<SpecialEventShopLoader.SpecialEventShopBeans, SpecialEventShopLoader.Parameter>{

    public static class Parameter extends AssetLoaderParameters<SpecialEventShopBeans>{
    }

    public SpecialEventShopLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * An ArrayMap with boxed Integer keys, compared with equals, so keys stay in insertion order
     * and lookups scan the key array.
     */
    public static class SpecialEventShopBeans extends ArrayMap<Integer,SpecialEventShopBean>{

    }

    /**
     * Written only by loadAsync and read only by loadSync; null until the first loadAsync.
     */
    private SpecialEventShopBeans specialEventShopBeans;

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        specialEventShopBeans = new SpecialEventShopBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // Skips the line above the header row; without it the wrong line would supply the
            // column names.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()){
                String csv = reader.get("*");
                // A row is parsed only when its "*" cell equals "*"; for example, a row holding ""
                // or "#" there is ignored.
                if(!"*".equals(csv)) continue;
                SpecialEventShopBean specialEventShipBean = LoaderParse.parse(reader, SpecialEventShopBean.class,fileName);
                // A null result from LoaderParse.parse drops the row without failing the load.
                if (specialEventShipBean != null) {
                    specialEventShopBeans.put(specialEventShipBean.getId(), specialEventShipBean);
                }
            }
        }catch (Exception ex){
            throw new GdxRuntimeException("Error loading special event shop table: " + fileName, ex);
        }finally {
            // Closes the reader on both the normal path and the exception path.
            reader.close();
        }
    }

    @Override
    public SpecialEventShopBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // Returns the map built by the preceding loadAsync, not a copy.
        return specialEventShopBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }
}
