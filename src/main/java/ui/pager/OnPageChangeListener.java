package ui.pager;

/**
 * Callbacks for page scroll progress, a newly selected page, and scroll state changes.
 */
public interface OnPageChangeListener
{
    void onPageScrolled(final float positionOffset, final int position, final int positionOffsetPixels);
    
    void onPageSelected(final int position);
    
    void onPageScrollStateChanged(final int state);
}
