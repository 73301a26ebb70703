/*
 * A FragmentStore subclass whose folder name and record type are both "pkg".
 */
package app.upload.cache;

/** Store of installed-package records. */
public class PkgDataFileStore extends FileStore {
    private PkgDataFileStore() {
        super("pkg");
    }

    @Override
    public String type() {
        return "pkg";
    }
}
