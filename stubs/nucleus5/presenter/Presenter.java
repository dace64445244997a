// Stand-in for nucleus5 (not served by any registry): a presenter that outlives its view. The
// view delegate (PresenterLifecycleDelegate) creates, saves, attaches, detaches and destroys it;
// subclasses override the protected on* hooks.
package nucleus5.presenter;

import android.os.Bundle;

public class Presenter<View> {

    /** Called once, with the state saved by save() before the process was killed, or null. */
    protected void onCreate(Bundle savedState) {
    }

    protected void onDestroy() {
    }

    protected void onSave(Bundle state) {
    }

    protected void onTakeView(View view) {
    }

    protected void onDropView() {
    }

    public void create(Bundle savedState) {
        onCreate(savedState);
    }

    public void destroy() {
        onDestroy();
    }

    public void save(Bundle state) {
        onSave(state);
    }

    public void takeView(View view) {
        onTakeView(view);
    }

    public void dropView() {
        onDropView();
    }
}
