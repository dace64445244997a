// Stand-in for icepick (not served by any registry): saves and restores the @State fields of an
// object through the injector class named <Class>$$Icepick, looked up by name for the object's
// class or, failing that, its nearest superclass that has one.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Icepick {

    private static final Injector.Object<java.lang.Object> NO_OP = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<java.lang.Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        injectorFor(target.getClass()).restore(target, state);
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<java.lang.Object> injectorFor(Class<?> cls) {
        Injector.Object<java.lang.Object> injector = INJECTORS.get(cls);
        if (injector == null) {
            String name = cls.getName();
            if (name.startsWith("android.") || name.startsWith("java.") || cls.getSuperclass() == null) {
                injector = NO_OP;
            } else {
                try {
                    injector = (Injector.Object<java.lang.Object>)
                            Class.forName(name + "$$Icepick", true, cls.getClassLoader()).newInstance();
                } catch (ClassNotFoundException e) {
                    injector = injectorFor(cls.getSuperclass());
                } catch (Exception e) {
                    throw new RuntimeException("cannot create the injector of " + name, e);
                }
            }
            INJECTORS.put(cls, injector);
        }
        return injector;
    }
}
