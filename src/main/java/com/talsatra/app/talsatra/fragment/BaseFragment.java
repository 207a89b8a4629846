/*
 * Base class for the screens below: onCreate caches the host activity as both a Context and a
 * MainActivity, so subclasses can use context and activity from onCreateView onward.
 */
package com.talsatra.app.talsatra.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talsatra.app.talsatra.view.activity.MainActivity;

public class BaseFragment extends Fragment {
    protected MainActivity activity;
    protected Context context;
    /**
     * Left null here; each subclass assigns it in onCreateView.
     */
    protected View rootView;


    //________________ Methods _________________________________________________________

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        // Throws ClassCastException unless the host context is a MainActivity.
        activity= (MainActivity) context;
    }
}
