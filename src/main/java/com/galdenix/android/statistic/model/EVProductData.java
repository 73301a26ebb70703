package com.galdenix.android.statistic.model;

import app.upload.cache.FileStore;

/** SDK health records (config, host, page loads). */
public class EVProductData extends FileStore {
    /**
     * Private: ErrorReporter uses only this class's name, never an instance.
     */
    private EVProductData() {
        super("ev_product");
    }

    @Override
    public String type() {
        return "ev_product";
    }
}
