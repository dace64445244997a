// Stand-in for nucleus5 (not served by any registry): names the presenter class a view class
// (activity or fragment) gets; ReflectionPresenterFactory reads it, also from subclasses.
package nucleus5.factory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nucleus5.presenter.Presenter;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresPresenter {

    Class<? extends Presenter> value();
}
