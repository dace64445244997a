// Stand-in for icepick (not served by any registry): writes a value of a type a Bundle cannot
// hold by itself under a key, and reads it back.
package icepick;

import android.os.Bundle;

public interface Bundler<T> {

    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
