/*
 * Empty marker interface implemented by CreativePresenter; it declares no methods.
 */
package app.creative.view;

public interface Presenter {
}
