/*
 * Saves child view states keyed by int id through a Parcel. writeToParcel writes the superclass
 * state, a count, the id array and the state array, and the Parcel constructor reads them back in
 * that same order into a SparseArray.
 */
package coordinator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import parcel.StateCreator;

import androidx.customview.view.AbsSavedState;

public final class BehaviorSavedState extends AbsSavedState {
   public static final Parcelable.Creator<BehaviorSavedState> CREATOR = new StateCreator(13);
   /**
    * This is null after the superState constructor, in which case writeToParcel writes a count of
    * zero and empty arrays.
    */
   public SparseArray<Parcelable> childStates;

   public BehaviorSavedState(Parcel source, ClassLoader loader) {
      super(source, loader);
      int size = source.readInt();
      int[] ids = new int[size];
      // readIntArray needs an array whose length equals the written one, so the count is read
      // first and used to size it.
      source.readIntArray(ids);
      Parcelable[] states = source.readParcelableArray(loader);
      this.childStates = new SparseArray<>(size);

      for(int i = 0; i < size; ++i) {
         // On write, keyAt yields keys in ascending order, so the ids arrive sorted and each
         // append lands at the end.
         this.childStates.append(ids[i], states[i]);
      }

   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      int size = this.childStates != null ? this.childStates.size() : 0;
      dest.writeInt(size);
      int[] ids = new int[size];
      Parcelable[] states = new Parcelable[size];

      for(int i = 0; i < size; ++i) {
         ids[i] = this.childStates.keyAt(i);
         states[i] = (Parcelable)this.childStates.valueAt(i);
      }

      dest.writeIntArray(ids);
      dest.writeParcelableArray(states, flags);
   }

   public BehaviorSavedState(Parcelable superState) {
      super(superState);
   }
}
