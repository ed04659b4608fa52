package com.veltevik.correspondencechess.ai;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiLevel;
import com.veltevik.correspondencechess.utils.AppPreferences;

/**
 * A TabHost with a ViewPager where ViewPager is given preference and TabHost updates are done in
 * PagerAdapter. Each tab contains a fragment.
 */
public class AiTabHostFragment extends Fragment
        implements AiPagerAdapter.AiSelectionListener {

    private TabHost tabHost;
    private ViewPager viewPager;
    private AiTabListener tabListener;
    private AiPagerAdapter pagerAdapter;
    private Activity activity;

    /**
     * Releases the references to the owner activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        tabListener = null;
    }

    /**
     * Set the listener of tab selection.
     *
     * @param activity Current activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The activity must implement AiTabListener, or this cast throws ClassCastException.
        tabListener = (AiTabListener) activity;
    }

    /**
     * Returns the zero-based index of the AI whose related tab is currently selected.
     *
     * @return Index number.
     */
    private int selectedAiIndex() {
        AiLevel selectedAi = AppPreferences.getAiDifficulty(activity);
        int selectedAiIndex = 0;
        for (AiLevel ai : AiLevel.values())
            if (ai != selectedAi) {
                ++selectedAiIndex;
            } else {
                return selectedAiIndex;
            }
        // If the stored difficulty matches no level, the result equals the number of levels, one
        // past the last tab.
        return selectedAiIndex;
    }

    /**
     * Sends the tag of the selected tab to the owner activity.
     */
    public void notifySelectedAi() {
        // The tag follows the pager adapter's naming, so the activity can look up the fragment
        // shown for the selected AI.
        String selectedTabTag = AiPagerAdapter.fragmentTag(selectedAiIndex());
        tabListener.onTagSelected(selectedTabTag);
    }

    /**
     * Inflates the view and creates the tabs and the pager adapter.
     *
     * @param inflater           the LayoutInflater.
     * @param container          the parent ViewGroup.
     * @param savedInstanceState the savedInstanceState.
     * @return the user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host,
                container, false);

        tabHost = view.findViewById(android.R.id.tabhost);
        tabHost.setup();

        viewPager = view.findViewById(R.id.v_pager);

        // The adapter registers itself as the listener of both the tab host and the pager, so it
        // must exist before any tab is added.
        pagerAdapter = new AiPagerAdapter(activity, getParentFragmentManager(), tabHost, viewPager, this);

        AiLevel[] aiLevels = AiLevel.values();
        Bundle aiArgs;
        for (int i = 0; i < aiLevels.length; ++i) {
            aiArgs = new Bundle();
            // Each detail fragment finds its AI through this id, not through its tab position.
            aiArgs.putInt("ai id", aiLevels[i].getId());
            // Tab labels are one-based, so the first AI shows as "1".
            String tabNumber = String.valueOf(i + 1);
            pagerAdapter.addTab(tabHost.newTabSpec(tabNumber).setIndicator(tabNumber, null),
                    AiDetailFragment.class, aiArgs);
        }

        return view;
    }

    /**
     * Selects the tab of the stored AI once the view is in the activity's hierarchy, where the
     * tab host finds its tab widget.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after all tabs are added, because the index must refer to an existing tab.
        tabHost.setCurrentTab(selectedAiIndex());
    }

    /**
     * Informs the tab listener when another AI has been selected.
     *
     * @param ai The newly selected AI.
     */
    @Override
    public void onAiSelected(AiLevel ai) {
        tabListener.onAiSelected(ai);
    }

    public interface AiTabListener {
        void onAiSelected(AiLevel ai);

        void onTagSelected(String tag);
    }
}
