/*
 * Turns a CSV asset into a RewardBeans map of RewardBean keyed by id, through libGDX's two-phase
 * loading. loadAsync reads and parses rows into the rewardBeans field, and loadSync then returns
 * that same map, so the field links the two calls.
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
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class RewardLoader extends AsynchronousAssetLoader<RewardLoader.RewardBeans,RewardLoader.Parameter> {


    private RewardBeans rewardBeans;

    public RewardLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        rewardBeans = new RewardBeans();
        // The stream is opened before the try, so a failure to open it escapes unwrapped, and
        // there is no reader to close.
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                // LoaderParse.parse gets the file name as well as the reader, and a null result
                // drops the row rather than failing the load.
                RewardBean progressBean = LoaderParse.parse(reader, RewardBean.class, fileName);
                if (progressBean != null) {
                    rewardBeans.put(progressBean.getId(), progressBean);
                }
            }
        } catch (Exception e) {
            throw new GdxRuntimeException("Error loading reward table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public RewardBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return rewardBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }


    /**
     * Package-private, so code outside com.quavivex.loader cannot construct parameters for this
     * loader.
     */
    static class Parameter extends AssetLoaderParameters<RewardBeans> {

    }

    public static class RewardBeans extends ArrayMap<Integer, RewardBean> {
    }
}
