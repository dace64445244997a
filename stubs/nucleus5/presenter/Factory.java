// Stand-in for nucleus5 (not served by any registry): makes a new value each time it is asked,
// e.g. the Observable a restartable subscribes to on every (re)start.
package nucleus5.presenter;

public interface Factory<T> {

    T create();
}
