// Stand-in for nucleus5 (not served by any registry): the view a presenter has at a moment, or
// null while none is attached (RxJava 2 streams cannot carry null).
package nucleus5.view;

public final class OptionalView<View> {

    public final View view;

    public OptionalView(View view) {
        this.view = view;
    }
}
