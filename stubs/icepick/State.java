// Stand-in for icepick (not served by any registry): marks a field that is saved to and restored
// from the instance-state Bundle. The injector classes that do it (<Class>$$Icepick) are checked
// in with the project; value names the Bundler for types a Bundle cannot hold by itself.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {

    Class<? extends Bundler> value() default Bundler.class;
}
