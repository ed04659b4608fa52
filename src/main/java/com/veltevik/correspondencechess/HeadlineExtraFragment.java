package com.veltevik.correspondencechess;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that shows the extra headline layout.
 */
public class HeadlineExtraFragment extends androidx.fragment.app.Fragment {

    /**
     * @param inflater           {@code LayoutInflater}.
     * @param container          Hosts this fragment.
     * @param savedInstanceState Previous instance.
     * @return The inflated fragment {@code View}.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final
    Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_extra_headline, container, false);
    }

}
