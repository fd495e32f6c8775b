/*
 * Parses the holiday sale CSV into an id-keyed map of beans for libGDX's AssetManager. loadAsync
 * fills holidaySaleBeans from every row marked "*". loadSync returns that field, so the pair must
 * run in order and must not overlap with another load on the same instance.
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
import com.quavivex.loader.beans.HolidaySaleBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the holiday sale CSV table into a map keyed by id.
 */
public class HolidaySaleLoader extends AsynchronousAssetLoader<HolidaySaleLoader.HolidaySaleBeans, HolidaySaleLoader.Parameter> {

    /**
     * The load result, kept across the async and sync phases and reset to an empty map at each
     * loadAsync.
     */
    HolidaySaleBeans holidaySaleBeans;

    public HolidaySaleLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        holidaySaleBeans = new HolidaySaleBeans();
        // Decoding follows the platform's default charset.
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
                // Only rows whose "*" cell is exactly "*" reach this point; "**" in that cell
                // would have been skipped.
                HolidaySaleBean bean = LoaderParse.parse(reader, HolidaySaleBean.class, fileName);
                // Rows that parse to null are left out quietly.
                if (bean != null) {
                    // A repeated id overwrites the earlier bean, because ArrayMap.put replaces by
                    // key.
                    holidaySaleBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any exception while reading or parsing fails the table, wrapped with the file name.
            throw new GdxRuntimeException("Failed to load holiday sale table: " + fileName, e);
        } finally {
            // Closes the reader on both success and failure.
            reader.close();
        }
    }

    @Override
    public HolidaySaleBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return holidaySaleBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null signals that the table depends on no other assets.
        return null;
    }

    public static class HolidaySaleBeans extends ArrayMap<Integer, HolidaySaleBean> {
    }

    public static class Parameter extends AssetLoaderParameters<HolidaySaleBeans> {
    }
}
