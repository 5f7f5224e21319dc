/*
 * Runs when the main ViewPager lands on a page. It records the position in both the static
 * Main.selectedTab and the activity's selectedPage, and hides the new page's filter panel if it
 * was showing: panel one for page 0, two for page 1 and three for page 2. No other position
 * changes a panel.
 */
package earthquake.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import me.belmenix.earthquaketracker.Main;

/**
 * Page listener for the main tabs. Only onPageSelected reacts; the other two are empty.
 */
public final class MainPageChangeListener implements ViewPager.OnPageChangeListener
{
    public final Main activity;

    public MainPageChangeListener(Main activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageSelected(int position)
    {
        Main.selectedTab = position;
        this.activity.selectedPage = position;

        if (position == 0 && Main.filterPanelOne.getVisibility() == View.VISIBLE)
        {
            // INVISIBLE, unlike GONE, keeps the panel's space in the layout.
            Main.filterPanelOne.setVisibility(View.INVISIBLE);
        }

        if (position == 1 && Main.filterPanelTwo.getVisibility() == View.VISIBLE)
        {
            Main.filterPanelTwo.setVisibility(View.INVISIBLE);
        }

        if (position == 2 && Main.filterPanelThree.getVisibility() == View.VISIBLE)
        {
            Main.filterPanelThree.setVisibility(View.INVISIBLE);
        }
    }
}
