package com.galdenix.android.statistic.model;

import app.upload.cache.FileStore;

/** Ad event records (load, impression, click, error). */
public class EVBusinessData extends FileStore {
    /**
     * Private: ErrorReporter uses only this class's name, never an instance.
     */
    private EVBusinessData() {
        super("ev_business");
    }

    @Override
    public String type() {
        return "ev_business";
    }
}
