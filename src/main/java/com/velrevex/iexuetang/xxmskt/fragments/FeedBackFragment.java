/*
 * Fragment that only inflates the feedback layout and holds no state or logic.
 */
package com.velrevex.iexuetang.xxmskt.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevex.iexuetang.xxmskt.R;

/**
 * 意见反馈
 */
public class FeedBackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }
}
