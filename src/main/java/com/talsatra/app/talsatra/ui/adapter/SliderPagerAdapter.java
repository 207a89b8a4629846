/*
 * Feeds a ViewPager the slide fragments built by its caller, in list order, returning the same
 * instances rather than creating new ones.
 */
package com.talsatra.app.talsatra.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talsatra.app.talsatra.fragment.SlideShowItemFragment;

import java.util.List;

/**
 * The pages of home's slider, one fragment per slide.
 */
public class SliderPagerAdapter extends FragmentStatePagerAdapter {
    private final List<SlideShowItemFragment> fragments;

    public SliderPagerAdapter(FragmentManager fragmentManager, List<SlideShowItemFragment> fragments) {
        // With this behavior only the page on screen is resumed; the others go no further than
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
