/*
 * Supplies the gallery dialog's pages, one GalleryImageFragment per image, each built from that
 * image's path. The list is held by reference, so the page count follows its current size.
 */
package com.talsatra.app.talsatra.gallery.viewer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talsatra.app.talsatra.model.GalleryImage;

import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private List<GalleryImage> images;

    public GalleryPagerAdapter(List<GalleryImage> images, FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each request, and only the path is passed to it.
        return GalleryImageFragment.newInstance(this.images.get(position).path);
    }
}
