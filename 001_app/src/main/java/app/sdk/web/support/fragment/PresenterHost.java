package app.sdk.web.support.fragment;

/**
 * Implementors must be Fragments. The presenter casts both its host and the parent fragment to this
 * type.
 */
public interface PresenterHost {

    FragmentPresenter getPresenter();
}
