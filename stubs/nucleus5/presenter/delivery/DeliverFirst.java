// Stand-in for nucleus5 (not served by any registry): keeps only the first item or error of the
// upstream and emits it once, paired with a view, as soon as a view is attached (at once if one
// already is). A stream that completes without items delivers nothing.
package nucleus5.presenter.delivery;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import nucleus5.view.OptionalView;

public class DeliverFirst<View, T> implements ObservableTransformer<T, Delivery<View, T>> {

    private final Observable<OptionalView<View>> views;

    public DeliverFirst(Observable<OptionalView<View>> views) {
        this.views = views;
    }

    @Override
    public ObservableSource<Delivery<View, T>> apply(Observable<T> upstream) {
        return upstream.materialize()
                .take(1)
                .filter(notification -> !notification.isOnComplete())
                .flatMap(notification -> views
                        .filter(optional -> optional.view != null)
                        .take(1)
                        .map(optional -> new Delivery<>(optional.view, notification)));
    }
}
