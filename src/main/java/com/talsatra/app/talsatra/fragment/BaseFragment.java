package com.talsatra.app.talsatra.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talsatra.app.talsatra.view.activity.ActivityMain;

/**
 * Subclasses use activity and context directly, so both must be set here before they build views.
 */
public class BaseFragment extends Fragment {
    protected ActivityMain activity;
    protected Context context;
    protected View rootView;


    //________________ Methods _________________________________________________________

    @Override
    public void O1(Bundle savedInstanceState) {
        super.O1(savedInstanceState);
        context=H0();
        // Throws ClassCastException unless the host context is an ActivityMain.
        activity= (ActivityMain) context;
    }
}
