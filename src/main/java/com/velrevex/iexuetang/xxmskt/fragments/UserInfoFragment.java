/*
 * Fragment that shows the phone and email saved in SPHelper's preferences.
 */
package com.velrevex.iexuetang.xxmskt.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

/**
 * 用户信息: the signed-in user's phone and email, as the login stored them.
 */
public class UserInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values are read only here, so a change made later appears only when the view is
        // created again; a missing key shows as blank, since getString defaults to an empty
        // string.
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        ((TextView) view.findViewById(R.id.user_info_fragment_phone)).setText(SPHelper.getInstance().getString("phone"));
        ((TextView) view.findViewById(R.id.user_info_fragment_email)).setText(SPHelper.getInstance().getString("email"));
        return view;
    }
}
