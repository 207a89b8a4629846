/*
 * Runs a multi-page product order in a swipe view pager that moves toward lower page indexes. The
 * child pages report choices through the listener methods, such as size, count, per-side punch,
 * white and lifa values, options and the chosen image. They read those choices back from the same
 * fields. The product is loaded first, and showProduct opens the pager at page 6. The next button
 * checks and applies each page, moving from page n to page n-1. On page 1 it asks for a price
 * instead, and a successful price jumps to page 0, where next adds to the cart or asks for login.
 * setupPager rebuilds the adapter with a gallery-size mode of 0, 1 or 2, and back press moves one
 * page up.
 */
package com.talsatra.app.talsatra.productorder;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.widget.form.ProductOption;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.widget.CustomSwipeViewPager;
import com.talsatra.app.talsatra.core.component.widget.SwipeDirection;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.BannerItem;
import com.talsatra.app.talsatra.model.BannerUpload;
import com.talsatra.app.talsatra.model.CartProduct;
import com.talsatra.app.talsatra.model.GalleryImage;
import com.talsatra.app.talsatra.model.GalleryItem;
import com.talsatra.app.talsatra.model.GalleryRepository;
import com.talsatra.app.talsatra.model.GallerySize;
import com.talsatra.app.talsatra.model.OrderDetailItem;
import com.talsatra.app.talsatra.model.UserSession;
import com.talsatra.app.talsatra.ui.dialog.AddedToCartDialog;
import com.talsatra.app.talsatra.ui.dialog.LoginDialog;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.fragment.Validatable;
import com.talsatra.app.talsatra.adapter.TabPagerAdapter;
import com.talsatra.app.talsatra.banner.fragment.BannerDetailsFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerFileFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerGalleryFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerImageSizeFragment;
import com.talsatra.app.talsatra.banner.fragment.BannerOptionsFragment;
import com.talsatra.app.talsatra.banner.fragment.PaymentSummaryFragment;
import com.talsatra.app.talsatra.banner.fragment.ProductOptionsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductOrderFragment extends BaseFragment implements BannerFileFragment.Listener, BannerGalleryFragment.GalleryListener, BannerImageSizeFragment.ImageSizeListener, BannerDetailsFragment.DetailsListener, PaymentSummaryFragment.PaymentListener, ProductOptionsFragment.OptionsListener, BannerOptionsFragment.OptionsListener, AddedToCartDialog.AddedToCartListener, Validatable {

    //region fields
    private PersianButton nextButton;
    private CustomSwipeViewPager viewPager;
    private CardView priceHolder;
    private boolean customSizeActive;
    private int quantity;
    private String title;
    private String description;
    private int productId;
    /**
     * Either empty or a fixed string. It is appended to the description sent by addToCart, but not
     * to the one sent by calculatePrice.
     */
    private String fourPunchText = "";
    private List<GalleryItem> galleryItems;
    private GalleryRepository productDetail;
    private GalleryImage selectedImage;
    private TabPagerAdapter pagerAdapter;
    /**
     * Passed unchanged to both the price and the cart requests. It starts at 2 until setDirection
     * is called.
     */
    private int direction = 2;
    private GallerySize gallerySize = new GallerySize();
    /**
     * These three maps are keyed by side position and hold only sides that are actually selected.
     * getOrderItems reports their sizes as side counts.
     */
    private SparseIntArray punchValues = new SparseIntArray();
    private SparseIntArray whiteValues = new SparseIntArray();
    private SparseBooleanArray lifaValues = new SparseBooleanArray();
    private List<ProductOption> options = new ArrayList<>();
    private String productCode;
    private CartProduct priceDetails;
    //endregion

    //region implemented methods
    @Override
    public boolean isCustomSizeActive() {
        return customSizeActive;
    }

    @Override
    public void setCustomSizeActive(boolean allowCustom) {
        this.customSizeActive = allowCustom;
    }

    @Override
    public void setCount(int count) {
        this.quantity = count;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setPunchEnabled(boolean hasPunchEnabled) {
        // getString needs the fragment to be attached to a context.
        fourPunchText = hasPunchEnabled ? getString(R.string.four_punch_selected) : "";
    }

    @Override
    public void setPunchValue(int position, String punch) {
        // Only the exact string "0" removes the entry. Any other text, even an empty one, is
        // stored as whatever AmountParser.toInt returns for it.
        if (punch.equals("0")) {
            punchValues.delete(position);
        } else {
            punchValues.put(position, AmountParser.toInt(punch));
        }
    }

    @Override
    public void setWhiteValue(int position, String value) {
        if (value.equals("0")) {
            whiteValues.delete(position);
        } else {
            whiteValues.put(position, AmountParser.toInt(value));
        }
    }

    @Override
    public void setLifaValue(int position, boolean hasLifa) {
        // Only true values are kept, so the size of the map equals the number of sides with lifa.
        if (hasLifa) {
            lifaValues.put(position, true);
        } else {
            lifaValues.delete(position);
        }
    }

    @Override
    public SparseIntArray getPunchSelections() {
        return punchValues;
    }

    @Override
    public SparseBooleanArray getLifaSelections() {
        return lifaValues;
    }

    @Override
    public SparseIntArray getWhiteSelections() {
        return whiteValues;
    }

    @Override
    public CartProduct getPriceDetails() {
        return priceDetails;
    }

    @Override
    public void setHeight(double height) {
        // This changes the current gallerySize object in place. After setSelectedSize or
        // resetSelection swaps in another object, later calls change that new one.
        gallerySize.setHeight(height);
    }


    @Override
    public void setWidth(double width) {
        gallerySize.setWidth(width);
    }

    @Override
    public GallerySize getSelectedSize() {
        return gallerySize;
    }

    @Override
    public boolean hasBannerItems(String type) {
        // Returns false when the product or its banners are not loaded yet. getBannerItems has no
        // such check and needs a loaded product with a banners list.
        return containsOption(type);
    }

    @Override
    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public List<BannerItem> getBannerItems(String type) {
        return filterOptions(type);
    }

    private void showProduct(GalleryRepository product) {
        // For status 3 only the price holder is shown and no adapter is set, so handleBackPress returns
        // false from then on.
        if (product.status == 3) {
            priceHolder.setVisibility(View.VISIBLE);
            return;
        }
        // The adapter starts in gallery-size mode 0. The flow begins at page 6, swipes are limited
        // to the right, and the next button stays hidden until a page change shows it.
        activity.setPageTitle(product.title);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), product, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, 0);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(6);
        viewPager.setAllowedSwipeDirection(SwipeDirection.right);
        nextButton.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The next button shows only on pages 0 to 3. For example, page 4 hides it and
                // page 3 shows it.
                if (viewPager.getCurrentItem() > 3) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int offset) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The idle label depends only on login state, on every page, while the button acts
                // as add-to-cart only on page 0. During a scroll the label reads next.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    nextButton.setText(UserSession.isLoggedIn(context) ? "افزودن به سبد خرید" : "ورود");
                } else {
                    nextButton.setText("بعدی");
                }
            }
        });
    }

    @Override
    public void resetUi() {
        activity.clearOrderUi();
    }

    @Override
    public void onViewCart() {
        activity.showCart();
    }

    //endregion

    /**
     * Filters options by type
     *
     * @param type option type
     * @return returns all options that have specified type
     */
    private List<BannerItem> filterOptions(String type) {
        // Keeps banner order. Each banner's type must be non-null for equals to be called on it.
        List<BannerItem> items = new ArrayList<>();
        for (int i = 0; i < productDetail.banners.size(); i++) {
            if (productDetail.banners.get(i).type.equals(type)) {
                items.add(productDetail.banners.get(i));
            }
        }
        return items;
    }

    /**
     * Method that loads product detail
     */
    private void loadProductDetails() {
        ResultCallback productCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                onProductLoaded(result);
            }

            @Override
            public void onError(String message) {
                onProductLoaded(ApiResponse.failure(message));
                UiUtils.showToast(context, message);
            }
        };
        // The loader shown here is hidden by onProductLoaded on both the success and the error
        // path.
        onUploadProgressShow();
        GalleryRepository.loadProduct(productId, context, productCallback);
    }

    /**
     * handles add to cart button that will show login dialog if user is not logged in
     */
    private void onNextClicked() {
        // A user who is not logged in gets the login dialog instead of adding to the cart. After a
        // successful login the price is recalculated, and its success jumps back to page 0, so the
        // user taps again to add. A login error changes nothing.
        if (!UserSession.isLoggedIn(context)) {
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse result) {
                    if (!isAdded()) {
                        return;
                    }
                    boolean isLoggedIn = UserSession.isLoggedIn(context);
                    nextButton.setText(isLoggedIn ? "افزودن به سبد خرید" : "ورود");
                    if (isLoggedIn) {
                        updatePrice();
                    }
                }

                @Override
                public void onError(String message) {

                }
            };
            LoginDialog dialog = new LoginDialog();
            dialog.setCallback(callback);
            dialog.show(getParentFragmentManager(), "dialog_login");
            return;
        }
        addToCart();
    }

    /**
     * The id is stored under product_id and read back in onCreate. Without arguments, productId
     * stays 0.
     */
    public static ProductOrderFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("product_id", id);
        ProductOrderFragment fragment = new ProductOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the calculated price and returns to the first page
     */
    private void onPriceUpdated(ApiResponse result) {
        if (!isAdded()) {
            return;
        }
        hideProgress();
        // On success the price is kept for getPriceDetails and the pager returns to page 0, where
        // next adds to the cart. On failure only the entries of result.errors are shown as toasts,
        // and the page does not change.
        if (result.success) {
            priceDetails = (CartProduct) result.data;
            viewPager.setCurrentItem(0);
        } else {
            List<String> errors = result.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : errors) {
                    UiUtils.showToast(context, error);
                }
            }
        }
    }

    /**
     * shows the product after it has been loaded from server
     */
    private void onProductLoaded(ApiResponse result) {
        if (!isAdded()) {
            return;
        }
        hideProgress();
        try {
            // A response with no data is ignored. A data object of the wrong type throws here and
            // is shown as a toast.
            if (result.success && result.data != null) {
                productDetail = (GalleryRepository) result.data;
                showProduct(productDetail);
            }
        } catch (Exception ex) {
            UiUtils.showToast(context, ex.getMessage());
        }
    }

    /**
     * shows the added-to-cart dialog or the returned errors
     */
    private void onAddedToCart(ApiResponse result) {
        if (!isAdded()) {
            return;
        }
        hideProgress();
        if (result.success) {
            // The dialog is shown on the child fragment manager, and its listener calls come back
            // to resetUi and onViewCart.
            AddedToCartDialog dialog = new AddedToCartDialog();
            dialog.show(getChildFragmentManager(), "dialog_added_cart");
            activity.incrementCartCount();
        } else {
            List<String> errors = result.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : errors) {
                    UiUtils.showToast(context, error);
                }
            }
        }
    }

    private boolean containsOption(String type) {
        if (productDetail == null || productDetail.banners == null) {
            return false;
        }
        for (int i = 0; i < productDetail.banners.size(); i++) {
            if (productDetail.banners.get(i).type.equals(type))
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, productId keeps its default of 0.
        if (getArguments() != null) {
            productId = getArguments().getInt("product_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_main, container, false);
        // The request starts before onViewCreated binds viewPager, nextButton and priceHolder.
        // showProduct uses those views when the reply arrives.
        loadProductDetails();
        return rootView;
    }

    @Override
    public void setGalleries(List<GalleryItem> galleries) {
        galleryItems = galleries;
    }

    @Override
    public List<GalleryItem> getGalleries() {
        return galleryItems;
    }

    @Override
    public void setSelectedSize(GallerySize size) {
        // Swaps in the caller's size object, marks it as custom and moves on to page 3.
        gallerySize = size;
        gallerySize.setCustomSize(true);
        viewPager.setCurrentItem(3);
    }

    private void setupPager(int allowedGallerySize) {
        pagerAdapter = null;
        // Mode 0 is used by resetSelection, mode 1 by onChooseFromGallery and mode 2 by
        // onUploadFinished. showProduct uses 0 directly. Every call replaces the adapter, so the
        // pages are rebuilt.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), productDetail, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, allowedGallerySize);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pagerAdapter = null;
        viewPager = null;
    }

    @Override
    public void onImageSelected(GalleryImage item) {
        selectedImage = item;
        // Picking an image moves to page 4.
        viewPager.setCurrentItem(4);
    }

    @Override
    public GalleryImage getSelectedImage() {
        return selectedImage;
    }

    @Override
    public void onChooseFromGallery() {
        // The loader shown here is not hidden in this method. It stays until something calls
        // hideProgress.
        onUploadProgressShow();
        setupPager(1);
        viewPager.setCurrentItem(5);
    }

    @Override
    public List<OrderDetailItem> getOrderItems() {
        // Example size row: height 2.0 and width 3.0 give "2.0 در 3.0 متر", height first.
        List<OrderDetailItem> items = new ArrayList<>();
        if (gallerySize != null) {
            double height = gallerySize.height;
            double width = gallerySize.width;
            String sizeText = String.format(Locale.getDefault(), "%s در %s متر", height, width);
            items.add(new OrderDetailItem("ابعاد", sizeText));
        }
        items.add(new OrderDetailItem("تعداد", String.valueOf(quantity)));
        // A type 8 option adds one row per entry in its list value, and each row has the same
        // display value. For example, three image ids give three identical rows. Type 5 uses the
        // raw value as text, and every other type uses the display value.
        for (int i = 0; i < options.size(); i++) {
            ProductOption option = options.get(i);
            if (option.getType() == 8) {
                List imageIds = (List) option.getValue();
                if (imageIds != null)
                    for (int j = 0; j < imageIds.size(); j++) {
                        items.add(new OrderDetailItem(option.getTitle(), option.getDisplayValue()));
                    }
            } else {
                if (option.getType() == 5) {
                    items.add(new OrderDetailItem(option.getTitle(), String.valueOf(option.getValue())));
                } else {
                    items.add(new OrderDetailItem(option.getTitle(), option.getDisplayValue()));
                }
            }
        }
        // Only counts are reported. For example, lifa on two positions gives the text "2 طرف ".
        if (lifaValues.size() > 0) {
            items.add(new OrderDetailItem("لیفه", String.valueOf(lifaValues.size()) + " طرف "));
        }
        if (punchValues.size() > 0) {
            items.add(new OrderDetailItem("پانچ", String.valueOf(punchValues.size()) + " طرف "));
        }
        if (whiteValues.size() > 0) {
            items.add(new OrderDetailItem("سفیدی", String.valueOf(whiteValues.size()) + " طرف "));
        }
        return items;
    }

    @Override
    public void onOptionsSelected(List<ProductOption> options) {
        this.options = options;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void resetSelection() {
        // Quantity goes back to 1, not 0, and gallerySize starts empty again. The sparse arrays
        // are replaced, not cleared, so references handed out earlier keep the old selections.
        title = null;
        quantity = 1;
        description = null;
        selectedImage = null;
        gallerySize = new GallerySize();
        punchValues = new SparseIntArray();
        whiteValues = new SparseIntArray();
        lifaValues = new SparseBooleanArray();
        options = new ArrayList<>();
        priceDetails = null;
        // The pager is rebuilt in mode 0 and the next button is hidden. The current page is not
        // set here.
        setupPager(0);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
    }

    @Override
    public void onUploadProgressShow() {
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    private void initViews() {

        viewPager = rootView.findViewById(R.id.viewPager);
        nextButton = rootView.findViewById(R.id.nextBtn);
        priceHolder = rootView.findViewById(R.id.productUpdatePriceHolder);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    UiUtils.hideKeyboard(getActivity());

                }
                // On page 0 the button means add to cart or login. On any other page it checks the
                // current page and steps back one index.
                if (viewPager.getCurrentItem() == 0) {
                    onNextClicked();
                } else {
                    Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                    // Pages that are not a ValidatablePage are passed through without a check. A
                    // page that fails isValid keeps the user where they are.
                    if (fragment instanceof ValidatablePage) {
                        ValidatablePage page = (ValidatablePage) fragment;
                        if (!page.isValid()) {
                            return;
                        }
                        page.apply();
                        // Page 1 asks the server for a price instead of moving. onPriceUpdated
                        // moves to page 0 when the price succeeds.
                        if (viewPager.getCurrentItem() == 1) {
                            updatePrice();
                            return;
                        }
                    }
                    // For example, a valid page 3 is applied and the pager then shows page 2.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });


    }

    /**
     * adds product to cart
     */
    private void addToCart() {
        ResultCallback cartCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                onAddedToCart(result);
            }

            @Override
            public void onError(String message) {
                onAddedToCart(ApiResponse.failure(message));
            }
        };
        onUploadProgressShow();
        // A null description becomes an empty string before the punch text is added. For example,
        // no description with punch enabled sends only the punch text. productCode is whatever the
        // last upload set.
        GalleryRepository.addToCart(productId, productDetail, productCode, title, quantity, (description == null ? "" : description) + fourPunchText, gallerySize, punchValues, lifaValues, whiteValues, direction, options, context, cartCallback);
    }

    /**
     * Requests the latest price information from server
     */
    private void updatePrice() {
        ResultCallback priceCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                onPriceUpdated(result);
            }

            @Override
            public void onError(String message) {
                onPriceUpdated(ApiResponse.failure(message));
            }
        };
        onUploadProgressShow();
        // Unlike addToCart, this request sends the raw description, which can be null, with no
        // punch text and no product code.
        GalleryRepository.calculatePrice(productId, title, quantity, description, gallerySize, punchValues, lifaValues, whiteValues, direction, options, context, priceCallback);
    }

    @Override
    public void onUploadFinished(BannerUpload priceInfo) {
        // Takes the uploaded size, custom flag and product code, then moves to page 3 in mode 2
        // with the next button shown.
        gallerySize.setHeight(priceInfo.getHeight());
        gallerySize.setWidth(priceInfo.getWidth());
        gallerySize.setCustomSize(priceInfo.isCustomSize());
        productCode = priceInfo.getProductCode();
        setupPager(2);
        viewPager.setCurrentItem(3);
        nextButton.setVisibility(View.VISIBLE);
    }


    /**
     * Moves to the next page unless the last page is shown
     *
     * @return true if the page was changed
     */
    @Override
    public boolean handleBackPress() {
        // Back moves to a higher index, reversing the next button. It returns false before an
        // adapter exists, which is the status 3 case, and also on the last page.
        if (viewPager.getAdapter() != null && viewPager.getCurrentItem() != pagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        }
        return false;
    }
}
