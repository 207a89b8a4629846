/*
 * Builds the home screen from three separate loads started in onCreateView: a slider pager, a
 * horizontal menu strip, and one titled horizontal row for each category. Each loader first checks
 * a public static field that serves as an in-memory cache shared by every instance of this
 * fragment. On a hit it builds a successful ApiResponse by hand and passes it to the same callback
 * the network request would use, so cached and fetched data follow one path. Every callback does
 * nothing once the fragment is no longer added, and initViews must run before the loaders because
 * the callbacks write into the views it finds.
 */
package com.talsatra.app.talsatra.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.CategoryAdapter;
import com.talsatra.app.talsatra.ui.adapter.MenuAdapter;
import com.talsatra.app.talsatra.ui.adapter.SliderPagerAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.core.component.widget.pagerIndicator.ViewPagerIndicator;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.Category;
import com.talsatra.app.talsatra.model.CategoryItem;
import com.talsatra.app.talsatra.model.HomeData;
import com.talsatra.app.talsatra.model.MenuItem;
import com.talsatra.app.talsatra.model.Product;
import com.talsatra.app.talsatra.model.Slider;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Static, so the list outlives the fragment's view and instance; loadSliders treats a
     * non-empty list as cached and skips the request, while null or empty means fetch again.
     */
    public static List<Slider> sliders = null;
    /**
     * Replaced with a new list on each successful menu load, cache hits included, so entries never
     * build up across repeated view creations.
     */
    public static List<MenuItem> menuItems = null;
    /**
     * Cache marker for the menu load: any non-null value, even one whose counts are all zero,
     * skips the request.
     */
    public static HomeData homeData = null;
    /**
     * Only a non-empty list is reused; a null or empty one makes loadCategories fetch again.
     */
    public static List<Category> categories = null;

    private ViewPager viewPager;
    private ViewPagerIndicator viewPagerIndicator;
    private RecyclerView staticPagesRecycler;
    private MenuAdapter menuAdapter;
    private LinearLayout container;

    /**
     * Appends a bold, right-aligned title and then a 150dp-high horizontal list of the items to
     * the container, so calling it once per category stacks the sections in call order. A null
     * list adds nothing. An empty list would still add a title over an empty row, which is why
     * addCategorySections only calls it when it has items.
     */
    @SuppressLint("RtlHardcoded")
    private void addSection(String title, List<CategoryItem> items) {
        if (items == null)
            return;

        // Add Title
        final int px = (int) UiUtils.dpToPx(context, 10);
        PersianTextView txtTitle = new PersianTextView(context);
        txtTitle.setText(title);
        txtTitle.setTextSize(15);
        txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.BOLD);
        txtTitle.setPadding(px, px, px, 0);
        txtTitle.setGravity(Gravity.RIGHT);
        container.addView(txtTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // getLayoutParams returns the LinearLayout.LayoutParams that addView just attached, so the
        // margins can only be adjusted after the view is added.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
        params.topMargin = px;
        params.bottomMargin = 0;

        // Add Horizontal Recycler
        CategoryAdapter adapter = new CategoryAdapter(context, items);
        jp.wasabeef.recyclerview.adapters.AnimationAdapter adapterAnim = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(adapter);
        // With firstOnly false, the scale-in animation plays every time an item is bound, not only
        // the first time it appears.
        adapterAnim.setFirstOnly(false);
        RecyclerView recycler = new RecyclerView(context);
        // The reverse flag puts the first item at the right end and makes the row scroll from
        // right to left, in line with the right-aligned title.
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        recycler.setAdapter(adapterAnim);

        final int recyclerHeight = (int) UiUtils.dpToPx(context, 150);
        container.addView(recycler, LinearLayout.LayoutParams.MATCH_PARENT, recyclerHeight);
    }

    /**
     * Besides storing view references, this sets the slider container to a 16:9 height from the
     * screen width. For a 360dp-wide screen, 360 * 0.5625 = 202.5, which is truncated to 202dp and
     * then converted to pixels.
     */
    private void initViews() {
        viewPager = rootView.findViewById(R.id.frg_main_vp);
        viewPagerIndicator = rootView.findViewById(R.id.frg_main_vp_indicator);
        staticPagesRecycler = rootView.findViewById(R.id.frg_main_rv_static_pages);
        container = rootView.findViewById(R.id.frg_main_ll_container);

        FrameLayout flViewPagerContainer = rootView.findViewById(R.id.frg_main_fl_vp_container);
        int screenWidthDp = (int) UiUtils.getScreenSizeDp(context)[0];
        int sliderHeight = (int) UiUtils.dpToPx(context, (int) (screenWidthDp * 0.5625));
        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) flViewPagerContainer.getLayoutParams();
        containerLayoutParams.height = sliderHeight;
        flViewPagerContainer.setLayoutParams(containerLayoutParams);
    }

    /**
     * Adds fixed entries for articles, news and templates, each only when its count is positive.
     * The second MenuItem argument (2, 3 or 4) is passed through unchanged. menuItems must already
     * be a list; loadMenu creates it just before this call.
     */
    private void addMenuItems(int articlesCount, int newsCount, int templatesCount) {
        if (articlesCount > 0)
            menuItems.add(new MenuItem(getString(R.string.articles), 2));

        if (newsCount > 0)
            menuItems.add(new MenuItem(getString(R.string.news), 3));

        if (templatesCount > 0)
            menuItems.add(new MenuItem(getString(R.string.templates), 4));
    }

    private void loadCategories() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded())
                    return;

                UiUtils.hideLoader(rootView, R.id.progressBar);

                if (response.success) {
                    // The data is cast without a check; if it is null, categories stays null and
                    // the next call fetches again.
                    categories = (List<Category>) response.data;

                    if (categories == null)
                        return;

                    addCategorySections(categories);
                } else {
                    if (response.messages.size() > 0) {
                        String message = response.messages.get(0);
                        UiUtils.showMessage(context, message);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Errors are sent through onSuccess as a failed response, so the loader is hidden
                // and the message is shown by the same code.
                onSuccess(ApiResponse.failure(errorMessage));
            }
        };

        // Get data from in-memory cache
        if (categories != null && categories.size() > 0) {
            ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = categories;

            callback.onSuccess(response);
            return;
        }

        // Request for data
        UiUtils.showLoader(rootView, R.id.progressBar);
        // The progress bar is shown only on the network path. onSuccess hides it on both success
        // and failure.
        Category.fetchCategories(context, callback);
    }

    /**
     * On success it creates one SlideShowItemFragment per slider, gives them to a pager adapter,
     * and attaches the indicator to the pager. A null or empty list leaves the pager without an
     * adapter. onError has an empty body, so a network error leaves the slider area empty and
     * shows no message.
     */
    private void loadSliders() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    sliders = (List<Slider>) response.data;

                    if (sliders == null || sliders.size() == 0)
                        return;

                    List<SlideShowItemFragment> fragments = new ArrayList<>();
                    for (Slider slide : sliders) {
                        SlideShowItemFragment fragment = new SlideShowItemFragment();
                        fragment.setImageUrl(slide.imageUrl);
                        fragment.setSlide(slide);
                        fragments.add(fragment);
                    }

                    // The slide fragments live inside this fragment, so the adapter is given the
                    // child fragment manager.
                    SliderPagerAdapter adapter = new SliderPagerAdapter(getChildFragmentManager(), fragments);
                    viewPager.setAdapter(adapter);
                    // The indicator is attached only after the pager has its adapter.
                    viewPagerIndicator.setViewPager(viewPager);
                } else {
                    if (response.messages.size() > 0) {
                        String message = response.messages.get(0);
                        UiUtils.showMessage(context, message);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        };

        // Get data from in-memory cache
        if (sliders != null && sliders.size() > 0) {
            ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = sliders;

            callback.onSuccess(response);
            return;
        }

        // Request for data
        Slider.fetchSliders(context, callback);
    }

    /**
     * Rebuilds menuItems from homeData on every success: the fixed entries come first, then the
     * server's menu items. The result is shown in a right-to-left horizontal strip, which is
     * hidden when nothing is left to show.
     */
    private void loadMenu() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    homeData = (HomeData) response.data;
                    menuItems = new ArrayList<>();

                    addMenuItems(homeData.getArticlesCount(), homeData.getNewsCount(), homeData.getTemplatesCount());
                    // Server items follow the fixed entries; because the layout is reversed, the
                    // fixed entries appear at the right end.
                    menuItems.addAll(homeData.getMenuItems());

                    // If there are no positive counts and no server items, the strip is hidden
                    // instead of being shown empty.
                    if (menuItems == null || menuItems.size() < 1) {
                        staticPagesRecycler.setVisibility(View.GONE);
                        return;
                    }

                    menuAdapter = new MenuAdapter(context, menuItems, new MenuAdapter.MenuItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The only click action here is to scroll the strip so the tapped item
                            // comes into view.
                            staticPagesRecycler.smoothScrollToPosition(position);
                        }
                    });

                    staticPagesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));

                    // Add and move durations of 10ms and disabled change animations make item
                    // updates appear almost at once.
                    jp.wasabeef.recyclerview.animators.FadeInAnimator animator = new jp.wasabeef.recyclerview.animators.FadeInAnimator();
                    animator.setMoveDuration(10);
                    animator.setAddDuration(10);
                    animator.setChangeDuration(0);
                    animator.setSupportsChangeAnimations(false);

                    staticPagesRecycler.setItemAnimator(animator);
                    staticPagesRecycler.setAdapter(menuAdapter);
                } else {
                    if (response.messages.size() > 0) {
                        String message = response.messages.get(0);
                        UiUtils.showMessage(context, message);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        };

        // Get data from in-memory cache
        if (homeData != null) {
            ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = homeData;

            callback.onSuccess(response);
            return;
        }

        // Request for data
        MenuItem.fetchHomeData(context, callback);
    }

    /**
     * For each category, builds one CategoryItem list: children first as type 2, then products as
     * type 1 when product.type is 1 and type 3 otherwise. A section is added only when the list is
     * not empty. For example, two children and one product of type 5 give items of types 2, 2 and
     * 3, in that order.
     */
    private void addCategorySections(List<Category> categories) {
        if (categories == null)
            return;

        for (int i = 0, size = categories.size(); i < size; ++i) {
            Category category = categories.get(i);
            List<CategoryItem> items = new ArrayList<>();
            if (category.children != null) {
                for (Category child : category.children) {
                    CategoryItem item = new CategoryItem();
                    item.id = child.id;
                    item.title = child.title;
                    // sub-categories are type 2, products type 1 or 3
                    item.type = 2;
                    item.image = child.image;
                    items.add(item);
                }
            }

            if (category.products != null) {
                for (Product product : category.products) {
                    CategoryItem item = new CategoryItem();
                    item.id = product.id;
                    item.title = product.title;
                    item.type = product.type == 1 ? 1 : 3;
                    item.image = product.image;
                    items.add(item);
                }
            }

            if (items.size() > 0)
                addSection(category.title, items);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh layout is inflated on each call, so sections from an earlier view are not
        // carried over into the new container.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_main, container, false);
        initViews();

        // The three loads run in this order. Any of them may finish synchronously from cache
        // before this method returns.
        loadSliders();
        loadMenu();
        loadCategories();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // super.onDestroyView() runs first. Any exception while emptying the pager is swallowed.
        try {
            viewPager.removeAllViews();
        } catch (Exception ex) {
            // ignored
        }
    }

    @Override
    public void onResume() {
        // Settings are reloaded on every resume so the page title follows them. Until a menu load
        // has succeeded, menuAdapter is null and only the title is updated.
        super.onResume();

        AppSettings appSettings = AppSettings.load(context);
        if (menuAdapter != null) {
            menuAdapter.refresh();
        }

        if (appSettings != null)
            activity.setPageTitle(appSettings.title);
    }
}
