package com.veltevik.correspondencechess.ai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiLevel;

/**
 * Pager page of one AI level (argument "ai id"): its picture, its name with its rating, and the
 * results of the games played against it.
 */
public class AiDetailFragment extends Fragment {

    private TextView statisticsText;

    private AiLevel getAiLevel() {
        // requireArguments throws when the page was made without arguments, so the level id must
        // always be passed.
        return AiLevel.fromId(requireArguments().getInt("ai id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ai_detail, container, false);
        AiLevel ai = getAiLevel();
        ((ImageView) view.findViewById(R.id.ai_detail_picture)).setImageResource(ai.getImageResId());
        ((TextView) view.findViewById(R.id.ai_detail_name)).setText(ai.getDisplayName(requireContext()));
        statisticsText = view.findViewById(R.id.ai_detail_statistics);
        showStatistics();
        return view;
    }

    /**
     * Shows the stored statistics of this level again; nothing happens before the view exists.
     */
    public void showStatistics() {
        if (statisticsText == null) return;
        // Loaded afresh on each call, so games finished since the page was made are counted.
        AiStatistics statistics = new AiStatistics(getAiLevel().getId());
        statistics.load(requireContext());
        statisticsText.setText(getString(R.string.tr_statistics, statistics.getTotal(), statistics.getWins(),
                statistics.getDraws(), statistics.getLosses()));
    }
}
