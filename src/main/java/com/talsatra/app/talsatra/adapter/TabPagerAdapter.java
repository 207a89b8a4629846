/*
 * Builds the tab pages of a product screen from a GalleryRepository, choosing which fragments
 * appear by the type given at construction. getCount and getItem must agree: type 0 yields only
 * the file page, type 1 yields seven pages in a fixed order, and type 2 yields five pages ending
 * with the file page. Each fragment the pager creates is tracked by position, so callers can reach
 * a live page through getFragment.
 */
package com.talsatra.app.talsatra.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talsatra.app.talsatra.model.GalleryRepository;
import com.talsatra.app.talsatra.banner.fragment.BannerDetailsFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerFileFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerGalleryFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerImageSizeFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerOptionsFragment;
import com.talsatra.app.talsatra.banner.fragment.PaymentSummaryFragment;
import com.talsatra.app.talsatra.banner.fragment.ProductOptionsFragment;

/**
 * Pager adapter for tabs
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Supplies the file formats, file lists, product options, details and description passed into
	 * the pages.
	 */
	private GalleryRepository info;
	private int productId;
	private int type;

	/**
	 * This adapter's fragments by position.
	 */
	final SparseArray<Fragment> fragments = new SparseArray<>();

	/**
	 * info must not be null, because productId is read from it at once; behavior is passed
	 * straight to FragmentStatePagerAdapter.
	 */
	public TabPagerAdapter(FragmentManager fm, GalleryRepository info, int behavior, int type) {
		super(fm, behavior);

		productId = info.productId;
		this.info = info;
		this.type = type;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the entry keeps getFragment from returning a page the pager has torn down.
		fragments.remove(position);

		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		// Type 0 has one page, type 2 has five, and any other type has seven. getItem must give a
		// fragment for each of these indexes.
		if (this.type == 0) {
			return 1;
		}

		if (this.type == 2) {
			return 5;
		}

		return 7;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super either restores the existing fragment or calls getItem, and either result is
		// recorded here.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);

		return fragment;
	}

	@Override
	public Fragment getItem(int index) {
		if (this.type == 0) {
			// The two booleans tell the page whether any front or back files already exist; for
			// example, one front file and no back files gives true, false.
			return BannerFileFragment.newInstance(
					info.fileFormats, info.frontFiles.size() > 0, info.backFiles.size() > 0, productId
			);
		}

		final int summaryPage = 0;
		final int optionsPage = 1;
		final int productOptionsPage = 2;
		final int detailsPage = 3;
		final int imageSizePage = 4;
		final int galleryPage = 5;
		final int filePage = 6;
		// Indexes 0 to 6 map one to one onto the seven pages counted for this type.
		if (this.type == 1) {
			switch (index) {
				case summaryPage:
					return new PaymentSummaryFragment();

				case optionsPage:
					return new BannerOptionsFragment();

				case productOptionsPage:
					return ProductOptionsFragment.newInstance(
							productId, info.productOptions
					);

				case detailsPage:
					return BannerDetailsFragment.newInstance(
							info.details, info.description
					);

				case imageSizePage:
					return new BannerImageSizeFragment();

				case galleryPage:
					return BannerGalleryFragment.newInstance(
							productId
					);

				case filePage:
					return BannerFileFragment.newInstance(
							info.fileFormats, info.frontFiles.size() > 0, info.backFiles.size() > 0, productId
					);
			}
		}

		if (this.type == 2) {
			if (index == summaryPage) {
				return new PaymentSummaryFragment();
			}

			if (index == optionsPage) {
				return new BannerOptionsFragment();
			}

			if (index == productOptionsPage) {
				return ProductOptionsFragment.newInstance(
						productId, info.productOptions
				);
			}

			if (index == detailsPage) {
				return BannerDetailsFragment.newInstance(
						info.details, info.description
				);
			}

			// For type 2, index 4 shows the file page instead of the image size page, so types 1
			// and 2 share only their first four pages.
			if (index == imageSizePage) {
				return BannerFileFragment.newInstance(
						info.fileFormats, info.frontFiles.size() > 0, info.backFiles.size() > 0, productId
				);
			}
		}


		// Any other type or position falls back to the file fragment
		return BannerFileFragment.newInstance(
				info.fileFormats, info.frontFiles.size() > 0, info.backFiles.size() > 0, productId
		);
	}

	/**
	 * Returns null for a position whose fragment has not been instantiated or has been destroyed.
	 */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}
}
