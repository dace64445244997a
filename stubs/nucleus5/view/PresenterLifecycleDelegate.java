// Stand-in for nucleus5 (not served by any registry): drives a view's presenter from the view's
// lifecycle. The presenter is made on first use (or found again in PresenterStorage by the id
// saved in the view's state), gets the view in onResume and loses it in onDropView, and is
// destroyed only when the view goes for good.
package nucleus5.view;

import android.os.Bundle;

import nucleus5.factory.PresenterFactory;
import nucleus5.factory.PresenterStorage;
import nucleus5.presenter.Presenter;

public final class PresenterLifecycleDelegate<P extends Presenter> {

    private static final String PRESENTER_KEY = "presenter";
    private static final String PRESENTER_ID_KEY = "presenter_id";

    private final PresenterFactory<P> presenterFactory;
    private P presenter;
    private Bundle bundle;
    private boolean presenterHasView;

    public PresenterLifecycleDelegate(PresenterFactory<P> presenterFactory) {
        this.presenterFactory = presenterFactory;
    }

    /** Null when the view has no presenter factory. */
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenterFactory != null && presenter == null) {
            if (bundle != null) {
                presenter = PresenterStorage.INSTANCE.getPresenter(bundle.getString(PRESENTER_ID_KEY));
            }
            if (presenter == null) {
                presenter = presenterFactory.createPresenter();
                PresenterStorage.INSTANCE.add(presenter);
                presenter.create(bundle == null ? null : bundle.getBundle(PRESENTER_KEY));
            }
            bundle = null;
        }
        return presenter;
    }

    /** The state from onSaveInstanceState (or null); must come before the presenter is used. */
    public void onRestoreInstanceState(Bundle presenterState) {
        if (presenter != null) {
            throw new IllegalStateException("onRestoreInstanceState() must be called before the presenter is created");
        }
        bundle = presenterState;
    }

    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        getPresenter();
        if (presenter != null) {
            Bundle presenterState = new Bundle();
            presenter.save(presenterState);
            state.putBundle(PRESENTER_KEY, presenterState);
            state.putString(PRESENTER_ID_KEY, PresenterStorage.INSTANCE.getId(presenter));
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    public void onResume(Object view) {
        getPresenter();
        if (presenter != null && !presenterHasView) {
            presenter.takeView(view);
            presenterHasView = true;
        }
    }

    public void onDropView() {
        if (presenter != null && presenterHasView) {
            presenter.dropView();
            presenterHasView = false;
        }
    }

    /** isFinal: the view will not come back (not a configuration change). */
    public void onDestroy(boolean isFinal) {
        if (presenter != null && isFinal) {
            PresenterStorage.INSTANCE.remove(presenter);
            presenter.destroy();
            presenter = null;
        }
    }
}
