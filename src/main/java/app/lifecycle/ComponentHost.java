/*
 * A LifecycleOwner that also exposes its SavedStateRegistry through getStore.
 */
package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;

import androidx.savedstate.SavedStateRegistry;

public interface ComponentHost extends LifecycleOwner {

    public SavedStateRegistry getStore();
}
