// Stand-in for nucleus5 (not served by any registry): a Presenter that tracks the attached view
// as a stream, disposes its subscriptions when destroyed, and has "restartables": subscriptions
// registered under an id that start(id) runs, whose started ids are saved with the presenter
// state and started again when the presenter is created from that state.
package nucleus5.presenter;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.subjects.BehaviorSubject;
import nucleus5.presenter.delivery.DeliverFirst;
import nucleus5.view.OptionalView;

public class RxPresenter<View> extends Presenter<View> {

    private static final String REQUESTED_KEY = RxPresenter.class.getName() + "#requested";

    private final BehaviorSubject<OptionalView<View>> views = BehaviorSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final Map<Integer, Factory<Disposable>> restartables = new HashMap<>();
    private final Map<Integer, Disposable> restartableDisposables = new HashMap<>();
    private final ArrayList<Integer> requested = new ArrayList<>();

    /** Disposes the subscription when the presenter is destroyed. */
    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    /** Disposes the subscription now and forgets it. */
    public void remove(Disposable disposable) {
        disposables.remove(disposable);
    }

    /** Subscribes the restartable registered under id, disposing its previous run first. */
    public void start(int id) {
        stop(id);
        requested.add(id);
        restartableDisposables.put(id, restartables.get(id).create());
    }

    private void stop(int id) {
        requested.remove((Integer) id);
        Disposable disposable = restartableDisposables.get(id);
        if (disposable != null) {
            disposable.dispose();
            restartableDisposables.remove(id);
        }
    }

    /**
     * Registers a restartable that delivers the first item or error of the factory's Observable to
     * the view (see deliverFirst). It starts at once if it was running when the state was saved.
     */
    public <T> void restartableFirst(int id, Factory<Observable<T>> observableFactory,
                                     BiConsumer<View, T> onNext, BiConsumer<View, Throwable> onError) {
        restartables.put(id, () -> observableFactory.create()
                .compose(this.<T>deliverFirst())
                .subscribe(delivery -> delivery.split(onNext, onError)));
        if (requested.contains(id)) {
            start(id);
        }
    }

    public <T> DeliverFirst<View, T> deliverFirst() {
        return new DeliverFirst<>(views);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        if (savedState != null) {
            ArrayList<Integer> saved = savedState.getIntegerArrayList(REQUESTED_KEY);
            if (saved != null) {
                requested.addAll(saved);
            }
        }
    }

    @Override
    protected void onDestroy() {
        views.onComplete();
        disposables.dispose();
        for (Disposable disposable : restartableDisposables.values()) {
            disposable.dispose();
        }
    }

    @Override
    protected void onSave(Bundle state) {
        // A restartable that has finished is not started again after a restore.
        for (int i = requested.size() - 1; i >= 0; i--) {
            Disposable disposable = restartableDisposables.get(requested.get(i));
            if (disposable != null && disposable.isDisposed()) {
                requested.remove(i);
            }
        }
        state.putIntegerArrayList(REQUESTED_KEY, new ArrayList<>(requested));
    }

    @Override
    protected void onTakeView(View view) {
        views.onNext(new OptionalView<>(view));
    }

    @Override
    protected void onDropView() {
        views.onNext(new OptionalView<>(null));
    }
}
