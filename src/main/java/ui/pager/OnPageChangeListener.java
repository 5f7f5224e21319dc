package ui.pager;

/**
 * Callbacks a pager fires while pages scroll, when a page is selected, and when the scroll state
 * changes.
 */
public interface OnPageChangeListener
{
    void onPageScrolled(final float p0, final int p1, final int p2);
    
    void onPageSelected(final int p0);
    
    void onPageScrollStateChanged(final int p0);
}
