package com.quavivex.utils.csvUtils;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The JavaCSV reader under the name the loaders import.
 */
public class CsvReader extends com.csvreader.CsvReader {
    public CsvReader(InputStream inputStream, Charset charset) {
        super(inputStream, charset);
    }
}
