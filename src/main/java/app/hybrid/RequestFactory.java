package app.hybrid;

/**
 * Builds the HybridMessage for a given web URL.
 */
public interface RequestFactory {

    HybridMessage create(String webUrl);
}
