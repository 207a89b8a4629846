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

	private GalleryRepository info;
	private int productId;
	private int type;

	/**
	 * This adapter's fragments by position.
	 */
	final SparseArray<Fragment> fragments = new SparseArray<>();

	public TabPagerAdapter(FragmentManager fm, GalleryRepository info, int behavior, int type) {
		super(fm, behavior);

		productId = info.productId;
		this.info = info;
		this.type = type;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cached entry is removed before delegating, so getFragment returns null for that
		// position afterwards.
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
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);

		return fragment;
	}

	@Override
	public Fragment getItem(int index) {
		// Type 0 ignores index. frontFiles and backFiles must be non-null, and only their
		// emptiness is passed on.
		if (this.type == 0) {
			return BannerFileFragment.newInstance(
					info.fileFormats, info.frontFiles.size() > 0, info.backFiles.size() > 0, productId
			);
		}

		// Case labels must be compile-time constants, which is why these are final locals. Index 6
		// is the file page for type 1.
		final int summaryPage = 0;
		final int options2 = 1;
		final int productOptions3 = 2;
		final int bannerDetails4 = 3;
		final int imageSize5 = 4;
		final int gallery5 = 5;
		final int fileFormat6 = 6;
		if (this.type == 1) {
			switch (index) {
				case summaryPage:
					return new PaymentSummaryFragment();

				case options2:
					return new BannerOptionsFragment();

				case productOptions3:
					return ProductOptionsFragment.newInstance(
							productId, info.productOptions
					);

				case bannerDetails4:
					return BannerDetailsFragment.newInstance(
							info.details, info.description
					);

				case imageSize5:
					return new BannerImageSizeFragment();

				case gallery5:
					return BannerGalleryFragment.newInstance(
							productId
					);

				case fileFormat6:
					return BannerFileFragment.newInstance(
							info.fileFormats, info.frontFiles.size() > 0, info.backFiles.size() > 0, productId
					);
			}
		}

		// Type 2 shows the file fragment at index 4, where type 1 shows the image-size page.
		if (this.type == 2) {
			if (index == summaryPage) {
				return new PaymentSummaryFragment();
			}

			if (index == options2) {
				return new BannerOptionsFragment();
			}

			if (index == productOptions3) {
				return ProductOptionsFragment.newInstance(
						productId, info.productOptions
				);
			}

			if (index == bannerDetails4) {
				return BannerDetailsFragment.newInstance(
						info.details, info.description
				);
			}

			if (index == imageSize5) {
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
	 * Returns null for pages that are not yet created or were already removed.
	 */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}
}
