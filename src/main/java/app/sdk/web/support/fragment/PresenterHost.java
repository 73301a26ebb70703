package app.sdk.web.support.fragment;

/**
 * Implementors must be Fragments. The presenter casts its host to this type, and the parent
 * fragment when it is one.
 */
public interface PresenterHost {

    /**
     * Called on each dispatch to children and on each parent check.
     */
    FragmentPresenter getPresenter();
}
