package com.veltevik.correspondencechess.ai;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiLevel;

import java.util.ArrayList;

/**
 * Implementation of AiTabHost using a ViewPager.<br/>
 * Updates to the host tabs are done in this adapter, so that the tab host and the view pager
 * always show the same page.
 */
public class AiPagerAdapter extends FragmentPagerAdapter
        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
    private AiSelectionListener listener;

    public AiPagerAdapter(Activity activity, FragmentManager fm, TabHost tabHost,
                          ViewPager pager, AiSelectionListener listener) {
        super(fm);
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = pager;
        // The tab host and the pager each notify this adapter, which keeps the two showing the
        // same position.
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
        this.listener = listener;
    }

    /**
     * Returns a Support Library tag generation rule used for child fragments.
     *
     * @param index Index of the child fragment.
     * @return The tag of the fragment.
     */
    public static String fragmentTag(int index) {
        // Reproduces the tag that FragmentPagerAdapter assigns to its child fragments, so callers
        // can find a page by its index.
        return "android:switcher:" + R.id.v_pager + ":" + index;
    }

    /**
     * Adds a tab to the end of the existing tabs.
     *
     * @param tabSpec   Used to define the newly established tab.
     * @param clss      Class of the inserted fragment, to be displayed in the added tab.
     * @param arguments Arguments to pass to the fragment.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle arguments) {
        // Tab content is an empty view because the pages are shown by the ViewPager, not by the
        // tab host.
        tabSpec.setContent(new DummyTabContentFactory(this.context));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, arguments);
        // The tab info must be added before the tab, so that getCount already includes it when the
        // tab host reacts.
        this.tabInfos.add(info);
        this.tabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    /**
     * Notified when the index of the selected page changes.
     *
     * @param position The position of the selected page.
     */
    @Override
    public void onPageSelected(int position) {
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Blocking descendant focus while switching tabs keeps the tab widget from taking focus
        // away from the pager.
        widget.setDescendantFocusability(
                ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
        // Assumes page positions match AiLevel.values() order one-to-one.
        listener.onAiSelected(AiLevel.values()[position]);
    }

    /**
     * Returns the fragment representing the desired tab and coming from the listed ones.
     *
     * @param position The position of the new selected tab.
     * @return The new fragment.
     */
    @Override
    public Fragment getItem(int position) {
        TabInfo info = this.tabInfos.get(position);
        // A new fragment instance is built from the stored class and arguments each time the pager
        // asks for this page.
        return Fragment.instantiate(this.context,
                info.fragmentClass.getName(), info.arguments);
    }

    /**
     * Notified when a tab changes its selected state.
     *
     * @param tabId The id of the selected tab.
     */
    @Override
    public void onTabChanged(String tabId) {
        int position = this.tabHost.getCurrentTab();
        // Setting the pager to its current page is harmless, which ends the loop between the two
        // listeners.
        this.viewPager.setCurrentItem(position);
    }

    /**
     * Called to report the number of pages.
     *
     * @return The number of pages to be provided.
     */
    @Override
    public int getCount() {
        return this.tabInfos.size();
    }

    /**
     * Called when the scroll state changes.
     *
     * @param state The new scroll state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part of a
     * programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Informs the notification listener about the new selected ai.
     */
    public interface AiSelectionListener {

        void onAiSelected(AiLevel ai);
    }

    /**
     * Extracts container of class and arguments information of a tab.
     */
    static final class TabInfo {
        private final Class<?> fragmentClass;
        private final Bundle arguments;

        /**
         * Constructor.
         *
         * @param tag    The new tab's tag.
         * @param clss   Class of the fragment to be displayed in the tab.
         * @param bundle Arguments to pass to the fragment.
         */
        TabInfo(String tag, Class<?> clss, Bundle bundle) {
            this.fragmentClass = clss;
            this.arguments = bundle;
        }
    }

    /**
     * Empty content factory
     */
    static class DummyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public DummyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(this.context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
