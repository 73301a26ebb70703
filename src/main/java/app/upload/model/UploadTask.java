package app.upload.model;

import app.upload.payload.UploadDelegate;

/** Event: the upload task of one store has finished (id 3002). */
public class UploadTask {
    private final int id;
    private final String name;

    /**
     * The delegate argument is not stored; only the id and name are kept.
     */
    public UploadTask(int id, String name, UploadDelegate delegate) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
