/*
 * Extends a view's saved state with a map from string keys to Bundles, parcelled next to the
 * superclass state. writeToParcel writes the entry count, then all keys as one array, then all
 * Bundles as a typed array in the same order. The parcel constructor reads them back in exactly
 * that order and pairs keys[i] with values[i]. The two sides must stay in step. The
 * ClassLoaderCreator lets the framework pass a class loader through to the superclass.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

public class ExtendableSavedState extends androidx.customview.view.AbsSavedState {

    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);

        // The count written first sizes both arrays, so the array reads expect the lengths the
        // writer produced.
        int n = source.readInt();
        String[] keys = new String[n];
        source.readStringArray(keys);
        Bundle[] values = new Bundle[n];
        source.readTypedArray(values, Bundle.CREATOR);
        states = new SimpleArrayMap<>(n);
        for (int i = 0; i < n; i++) {
            states.put(keys[i], values[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        int n = states.size();
        dest.writeInt(n);
        String[] keys = new String[n];
        Bundle[] values = new Bundle[n];
        // Keys and values come from the same index, which keeps each key paired with its Bundle
        // across the parcel.
        for (int i = 0; i < n; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(values, 0);
    }

    @Override
    public String toString() {
        // The identity hash tells instances apart in logs.
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel source) {
                    // The plain variant has no class loader to pass, so it gives null.
                    return new ExtendableSavedState(source, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel source,
                                                             ClassLoader loader) {
                    return new ExtendableSavedState(source, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
}
