/*
 * Declares a single source of an Android Bundle through getBundle.
 */
package app.lifecycle;

import android.os.Bundle;

public interface BundleProvider {

    public Bundle getBundle();
}
