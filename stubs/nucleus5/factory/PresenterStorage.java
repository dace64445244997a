// Stand-in for nucleus5 (not served by any registry): keeps the living presenters of this process
// under an id, so a view recreated after a configuration change finds its presenter again by the
// id it saved in its Bundle.
package nucleus5.factory;

import java.util.HashMap;
import java.util.Map;

import nucleus5.presenter.Presenter;

public enum PresenterStorage {

    INSTANCE;

    private final Map<String, Presenter> idToPresenter = new HashMap<>();
    private final Map<Presenter, String> presenterToId = new HashMap<>();
    private int counter;

    public void add(Presenter presenter) {
        String id = presenter.getClass().getSimpleName() + "/" + System.nanoTime() + "/" + (++counter);
        idToPresenter.put(id, presenter);
        presenterToId.put(presenter, id);
    }

    public String getId(Presenter presenter) {
        return presenterToId.get(presenter);
    }

    @SuppressWarnings("unchecked")
    public <P extends Presenter> P getPresenter(String id) {
        return (P) idToPresenter.get(id);
    }

    public void remove(Presenter presenter) {
        idToPresenter.remove(presenterToId.remove(presenter));
    }
}
