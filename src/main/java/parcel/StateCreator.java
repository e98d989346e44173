/*
 * Creates saved states from a Parcel, with the type chosen by kind. Both createFromParcel variants
 * end in the one that takes a loader, and newArray picks its element type by the same kind.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import coordinator.BehaviorSavedState;

/**
 * Parcelable creator of the saved states, by kind. Kind 13: coordinator.BehaviorSavedState.
 */
public final class StateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public StateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        switch (kind) {
            case 13:
                return new BehaviorSavedState(source, loader);
            default:
                // Any kind other than 13 yields null rather than an object.
                return null;
        }
    }

    @Override
    public Object createFromParcel(Parcel source) {
        // Passes a null loader, so the state is read without a given class loader.
        return createFromParcel(source, null);
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 13:
                return new BehaviorSavedState[size];
            default:
                // For other kinds the array is a plain Object array, not typed to a state class.
                return new Object[size];
        }
    }
}
