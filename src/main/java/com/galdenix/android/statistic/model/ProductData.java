package com.galdenix.android.statistic.model;

import app.upload.cache.FileStore;

/** Caught exception records. */
public class ProductData extends FileStore {
    /**
     * Private: ErrorReporter uses only this class's name, never an instance.
     */
    private ProductData() {
        super("product");
    }

    @Override
    public String type() {
        return "product";
    }
}
