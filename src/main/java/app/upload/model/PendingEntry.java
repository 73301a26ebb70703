package app.upload.model;

import app.upload.cache.FileStore;

/** Event: a store has rolled (id 4001) under its registered name. */
public class PendingEntry {
    /**
     * Only name and store are read when StatisticManager handles id 4001.
     */
    public final int id;
    public final String name;
    public final FileStore store;

    public PendingEntry(int id, String name, FileStore store) {
        this.id = id;
        this.name = name;
        this.store = store;
    }
}
