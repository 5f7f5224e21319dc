/*
 * Parcelable pager state holding the current position and the adapter's own saved state. It writes
 * both after whatever the base class writes and reads them back in the same order.
 */
package ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

import U.b_2;
import k.j1_2;

public final class SavedState extends b_2
{
    public static final Parcelable.Creator<SavedState> CREATOR;
    public int position;
    public Parcelable adapterState;
    public ClassLoader loader;
    
    public SavedState(final Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // A null loader falls back to this class's own loader, and the loader used is kept in
        // loader.
        if (classLoader == null) {
            classLoader = SavedState.class.getClassLoader();
        }
        this.position = parcel.readInt();
        this.adapterState = parcel.readParcelable(classLoader);
        this.loader = classLoader;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        super.writeToParcel(parcel, n);
        // The order must match the reading constructor: first the int position, then the adapter's
        // parcelable.
        parcel.writeInt(this.position);
        parcel.writeParcelable(this.adapterState, n);
    }
    
    @Override
    public final String toString() {
        return "FragmentPager.SavedState{" + Integer.toHexString(System.identityHashCode((Object)this)) + " position=" + this.position + "}";
    }
    
    public SavedState(final Parcelable parcelable) {
        super(parcelable);
    }
    
    static {
        CREATOR = (Parcelable.Creator)new j1_2(5);
    }
}
