/*
 * Parses a CSV sale table into SaleBeans, an ArrayMap of SaleBean keyed by id, as an asynchronous
 * libGDX asset loader. loadAsync builds the map on a worker thread and keeps it in saleBeans, and
 * loadSync returns it on the render thread.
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
import com.quavivex.loader.beans.SaleBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class SaleLoader extends AsynchronousAssetLoader<SaleLoader.SaleBeans, SaleLoader.Parameter>{

    /**
     * Package-visible field holding the map from the latest loadAsync until loadSync returns it.
     */
    SaleBeans saleBeans;
    public SaleLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        saleBeans = new SaleBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                // Only rows carrying the exact "*" marker are parsed. The comparison is case- and
                // space-sensitive, so " *" is skipped.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                SaleBean saleBean = LoaderParse.parse(reader, SaleBean.class, fileName);
                if (saleBean != null) {
                    // ArrayMap keeps insertion order, so iterating saleBeans follows file order,
                    // and a repeated id overwrites its value in the same slot.
                    saleBeans.put(saleBean.getId(), saleBean);
                }
            }
        } catch (Exception e) {
            throw new GdxRuntimeException("Error loading sale table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public SaleBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return saleBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class SaleBeans extends ArrayMap<Integer, SaleBean> {
    }

    public static class Parameter extends AssetLoaderParameters<SaleBeans> {

    }
}
