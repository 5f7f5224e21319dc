/*
 * Base for supplying pages to a pager. Subclasses provide the count, titles, page objects and
 * saved state, while this class carries change notification. A single observer set by the pager is
 * held under the instance lock. Any number of others register with the DataSetObservable.
 * notifyDataSetChanged calls the single observer first, then all registered ones.
 */
package ui.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import k.J0_2;

public abstract class PagerAdapter
{
    public final DataSetObservable observable = new DataSetObservable();
    public DataSetObserver observer;
    
    public PagerAdapter() {
        super();
    }
    
    public abstract int getCount();
    
    public abstract CharSequence getPageTitle(final int p0);
    
    /**
     * Unless overridden, every page takes the full width, 1.0.
     */
    public float getPageWidth(final int n) {
        return 1.0f;
    }
    
    public abstract Object instantiateItem(final ViewGroup p0, final int p1);
    
    /**
     * Unless overridden, -1 is returned for every item.
     */
    public int getItemPosition(final Object o) {
        return -1;
    }
    
    /**
     * Observers added here are separate from the single observer set through setViewPagerObserver.
     */
    public void registerDataSetObserver(final J0_2 pagerDataSetObserver) {
        this.observable.registerObserver(pagerDataSetObserver);
    }
    
    public final void setViewPagerObserver(final J0_2 observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }
    
    public abstract void startUpdate(final ViewGroup p0);
    
    public abstract void destroyItem(final ViewGroup p0, final int p1, final Object p2);
    
    public abstract void setPrimaryItem(final ViewGroup p0, final int p1, final Object p2);
    
    public abstract void finishUpdate(final ViewGroup p0);
    
    public abstract Parcelable saveState();
    
    public abstract void restoreState(final Parcelable p0, final ClassLoader p1);
    
    public abstract boolean isViewFromObject(final View p0, final Object p1);
    
    public void notifyDataSetChanged() {
        synchronized (this) {
            if (this.observer != null) {
                this.observer.onChanged();
            }
        }
        // Called after the lock is released, so registered observers run without holding it.
        this.observable.notifyChanged();
    }
}
