/*
 * Shows the details of one order and lets the user cancel it. setOrderId must run before
 * onCreateView, which looks up the views, wires pull-to-refresh and starts the fetch. Both the
 * success and error paths of the fetch reach onOrderLoaded. On success it stores the result in the
 * shared order field, and bindOrder fills the texts and three horizontal lists from the order's
 * first item. Cancelling runs in a fixed order: the button opens a confirmation dialog, the
 * request disables the button, and onCancelResult re-enables it and leaves the screen on success.
 */
package com.talsatra.app.talsatra.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.AttachmentApi;
import com.talsatra.app.talsatra.model.Order;
import com.talsatra.app.talsatra.model.OrderItem;
import com.talsatra.app.talsatra.model.OrderOption;
import com.talsatra.app.talsatra.model.ProductOptionGroup;
import com.talsatra.app.talsatra.model.ProductOptionPrice;
import com.talsatra.app.talsatra.model.UserSession;
import com.talsatra.app.talsatra.ui.adapter.GalleryAdapter;
import com.talsatra.app.talsatra.ui.adapter.ImageAdapter;
import com.talsatra.app.talsatra.ui.adapter.OptionAdapter;
import com.talsatra.app.talsatra.ui.dialog.ConfirmDialog;
import com.talsatra.app.talsatra.ui.dialog.ImageDialog;
import com.talsatra.app.talsatra.fragment.BaseFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView filesRecycler;
    private RecyclerView optionsRecycler;
    private RecyclerView galleriesRecycler;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout detailsContainer;

    private PersianTextView countText;
    private PersianTextView titleText;
    private PersianTextView dateText;
    private PersianTextView numberText;
    private PersianTextView mobileText;
    private PersianTextView usernameText;
    private PersianTextView productNameText;
    private PersianTextView dimensionText;
    private PersianTextView descriptionText;
    private PersianTextView priceText;
    private PersianTextView totalPriceText;
    private PersianButton cancelButton;
    private PersianTextView deliveryDateText;
    private LinearLayout deliveryDateHolder;
    private LinearLayout editionHolder;
    private PersianTextView editionText;
    private AppSettings appSettings;

    /**
     * Null until the first successful fetch. bindOrder, excludeHiddenOptions, sendCancelRequest
     * and onCancelResult all read it. The cancel button only gets a listener inside bindOrder, so
     * it is non-null by the time a cancel can start.
     */
    private Order order;

    /**
     * Success callback for the order fetch. It returns before touching any view when isAdded() is
     * false.
     */
    private void onOrderLoaded(ApiResponse response) {
        // Errors also arrive here, wrapped by ApiResponse.failure in loadOrder. That way the
        // loader and refresh spinner are cleared whatever the outcome, but only while the fragment
        // is attached.
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);
        // The container is shown even when the fetch failed, so after a failed refresh the
        // previously bound order stays on screen.
        detailsContainer.setVisibility(View.VISIBLE);

        try {
            if (!response.success)
                return;

            // The cast expects Order.fetchOrder to put an Order in data. A ClassCastException, or
            // any exception thrown while binding, is caught below and its message is shown to the
            // user.
            order = (Order) response.data;
            bindOrder();
            loadOrderFiles();

        } catch (Exception e) {
            UiUtils.showMessage(context, e.getMessage());
        }
    }

    private void loadOrderFiles() {
        if (order == null)
            return;

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {

            }

            @Override
            public void onError(String message) {

            }
        };

        AttachmentApi.fetchOrderFiles(order.id, context, callback);
    }

    private void initViews() {
        // Its textConfig is used later to style the item description.
        appSettings = AppSettings.getInstance(context);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_order_detail_swipe_refresh);

        filesRecycler = (RecyclerView) rootView.findViewById(R.id.frg_order_detail_recycle_files);
        optionsRecycler = (RecyclerView) rootView.findViewById(R.id.frg_order_detail_recycle_options);
        galleriesRecycler = (RecyclerView) rootView.findViewById(R.id.frg_order_detail_recycle_galleries);

        countText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_count);
        titleText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_title);
        dateText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_date);
        deliveryDateText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_deliveryDate);
        deliveryDateHolder = rootView.findViewById(R.id.deliveryDateHolder);
        numberText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_num);
        mobileText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_mobile);
        usernameText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_username);
        productNameText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_product_name);
        dimensionText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_dimension);
        descriptionText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_description);
        priceText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_price);
        totalPriceText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_total_price);
        statusText = (PersianTextView) rootView.findViewById(R.id.frg_order_detail_txt_status);

        cancelButton = (PersianButton) rootView.findViewById(R.id.frg_order_detail_btn_cancel);
        editionHolder = rootView.findViewById(R.id.orderEditionHolder);
        editionText = rootView.findViewById(R.id.frg_order_detail_txt_edition);

        detailsContainer = (LinearLayout) rootView.findViewById(R.id.frg_order_detail_from_container);

        // A pull re-fetches the same orderId and also shows the full loader; onOrderLoaded hides
        // both.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadOrder();
            }
        });
    }

    private void showCancelDialog() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The cancel request is sent only when the dialog reports through onSuccess.
                sendCancelRequest();
            }

            @Override
            public void onError(String message) {

            }
        };

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setMessage(getString(R.string.are_you_sure_to_cancel_order));
        dialog.setCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), "dialog_cancel_confirm");
    }

    private void sendCancelRequest() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onCancelResult(response);
            }

            @Override
            public void onError(String message) {
                // Errors go through the same handler as server responses, so the button is
                // restored on every outcome.
                onCancelResult(ApiResponse.failure(message));
            }
        };

        // Removing the listener and showing the sending text blocks a second cancel while this one
        // is in flight. onCancelResult puts both back.
        cancelButton.setOnClickListener(null);
        cancelButton.setText(getString(R.string.in_sending));

        UserSession.cancelOrder(order.id, context, callback);
    }

    /**
     * Builds a new list and keeps the input order. A type 8 option whose value is
     * {"a":"10","b":"20"} becomes two cloned type 6 options with values taken from keys "a" and
     * "b". Any other type is copied unchanged.
     */
    private List<OrderOption> expandOptions(List<OrderOption> options) {
        List<OrderOption> newOptions = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            OrderOption option = options.get(i);
            // A type 8 option holds a JSON object; each of its values becomes a separate type 6 option.
            if (option.type == 8) {
                try {
                    // If the value is not valid JSON, the exception skips the whole option, so it
                    // disappears from the result. An empty object also adds nothing.
                    JSONObject values = new JSONObject(option.value);
                    Iterator<String> keys = values.keys();
                    while (keys.hasNext()) {
                        try {
                            OrderOption opt = (OrderOption) option.clone();
                            opt.value = AmountParser.getString(values, keys.next());
                            opt.type = 6;
                            newOptions.add(opt);
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                newOptions.add(option);
            }
        }

        return newOptions;
    }

    private void bindOrder() {
        if (order == null)
            return;

        OrderItem orderItem = null;
        // Only the first item of the order is displayed.
        if (order.items != null && order.items.size() > 0)
            orderItem = order.items.get(0);

        // The edition row appears only for edition 2 or more; 0 or 1 hides it.
        if (order.edition > 1) {
            editionHolder.setVisibility(View.VISIBLE);
            editionText.setText(UiUtils.formatNumber(order.edition));
        } else
            editionHolder.setVisibility(View.GONE);

        titleText.setText(order.title);
        dateText.setText(order.date);

        // With code "A12" and id 57 the number reads "A12 ( 57 )". A null or empty code shows just
        // "57".
        if (order.code == null || order.code.equalsIgnoreCase(""))
            numberText.setText(String.valueOf(order.id));
        else
            numberText.setText(String.format("%s ( %s )", order.code, order.id));

        // The delivery row is hidden when the date is null or empty.
        if (order.deliveryDate == null || order.deliveryDate.equals("")) {
            deliveryDateHolder.setVisibility(View.GONE);
        } else {
            deliveryDateHolder.setVisibility(View.VISIBLE);
            deliveryDateText.setText(String.valueOf(order.deliveryDate));
        }

        mobileText.setText(order.mobile);
        usernameText.setText(order.username);
        statusText.setText(order.statusTitle);

        // Each price line is the label, " : ", and the amount formatted by UiUtils.formatPrice.
        priceText.setText(String.format("%s : %s", getString(R.string.order_price), UiUtils.formatPrice(getContext(), order.price, true)));
        totalPriceText.setText(String.format("%s : %s", getString(R.string.total_paid), UiUtils.formatPrice(getContext(), order.totalPaid, true)));

        if (orderItem != null) {
            productNameText.setText(orderItem.productName);
            // For example, count 3 and unit "pcs" give "3 pcs".
            countText.setText(String.format("%s %s", orderItem.count, orderItem.unit));

            // The pattern "#.#" keeps at most one fraction digit and drops a trailing zero, using
            // the HALF_EVEN rounding that DecimalFormat applies by default. Width 2.0 and height
            // 1.25 give "2 * 1.2".
            DecimalFormat oneDecimal = new DecimalFormat("#.#");
            dimensionText.setText(String.format("%s * %s", oneDecimal.format(orderItem.width), oneDecimal.format(orderItem.height)));

            // When the order has no items, the product, count, dimension and description texts are
            // left untouched.
            UiUtils.setStyledText(descriptionText, orderItem.description, appSettings.textConfig, context);
        }

        if (order.files != null && order.files.size() > 0) {
            // A tapped file's relative url is prefixed with the file host before it opens
            // full screen.
            ImageAdapter adapter = new ImageAdapter(context, order.files, new ImageAdapter.ImageClickListener() {
                @Override
                public void onImageClick(String url) {
                    ImageDialog dialog = new ImageDialog();
                    dialog.setImageUrl(ApiConstants.FILE_HOST + url);
                    dialog.show(getChildFragmentManager(), "dialog_image_full_screen");
                }
            });

            filesRecycler.setVisibility(View.VISIBLE);
            // With reverseLayout true, a horizontal list starts its first item at the right edge.
            // The options and galleries lists are set up the same way.
            filesRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
            filesRecycler.setAdapter(adapter);
        } else {
            filesRecycler.setVisibility(View.GONE);
        }

        if (orderItem != null && orderItem.options != null && orderItem.options.size() > 0) {
            // Hidden options are removed first, and only then are type 8 options expanded. If
            // nothing remains, the list is hidden.
            List<OrderOption> options = expandOptions(excludeHiddenOptions(orderItem.options));

            if (options.size() > 0) {
                OptionAdapter optionAdapter = new OptionAdapter(context, options);

                optionsRecycler.setVisibility(View.VISIBLE);
                optionsRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
                optionsRecycler.setAdapter(optionAdapter);
                optionsRecycler.setVisibility(View.VISIBLE);
            } else
                optionsRecycler.setVisibility(View.GONE);
        } else
            optionsRecycler.setVisibility(View.GONE);

        if (orderItem != null && orderItem.galleries != null && orderItem.galleries.size() > 0) {
            GalleryAdapter adapter = new GalleryAdapter(context, orderItem.galleries);

            galleriesRecycler.setVisibility(View.VISIBLE);
            galleriesRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
            galleriesRecycler.setAdapter(adapter);
        } else {
            galleriesRecycler.setVisibility(View.GONE);
        }

        // Only orders with status 1 or 6 can be cancelled.
        if (order.status == 1 || order.status == 6) {
            cancelButton.setVisibility(View.VISIBLE);
            // For any other status the button is hidden and its listener is left as it was.
            cancelButton.setOnClickListener(this);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads order.product.optionGroups, so it needs a loaded order whose product is non-null.
     */
    private List<OrderOption> excludeHiddenOptions(List<OrderOption> options) {
        List<OrderOption> newOptions = new ArrayList<>();

        for (int i = 0; i < options.size(); i++) {
            OrderOption option = options.get(i);

            if (!isOptionHidden(option.optionId, order.product.optionGroups))
                newOptions.add(option);
        }

        return newOptions;
    }

    /**
     * The first price whose id matches decides the result. Ids with no match, and a null group
     * list, count as visible. Each group's prices list must be non-null.
     */
    private boolean isOptionHidden(int optionId, List<ProductOptionGroup> groups) {
        if (groups == null)
            return false;

        for (int i = 0; i < groups.size(); i++) {
            ProductOptionGroup group = groups.get(i);

            for (int h = 0; h < group.prices.size(); h++) {
                ProductOptionPrice price = group.prices.get(h);

                if (optionId == price.id)
                    return price.hidden;
            }
        }

        return false;
    }

    /**
     * Stays 0 if setOrderId is never called, and that 0 is what gets fetched.
     */
    private int orderId = 0;
    private PersianTextView statusText;

    private void loadOrder() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onOrderLoaded(response);
            }

            @Override
            public void onError(String message) {
                // The wrapped failure clears the loader before the toast shows the message.
                onOrderLoaded(ApiResponse.failure(message));
                UiUtils.showToast(context, message);
            }
        };

        Order.fetchOrder(orderId, context, callback);
    }

    private void onCancelResult(ApiResponse response) {
        // The cancel result can arrive after the user has left the screen, so nothing is touched
        // then.
        if (!isAdded())
            return;

        cancelButton.setOnClickListener(this);
        cancelButton.setText(getString(R.string.cancel_order));

        if (response.success) {
            // Clears the shared Order.listUpToDate flag before returning to the previous screen.
            Order.listUpToDate = false;
            UiUtils.showMessage(context, getString(R.string.alert_order_canceled_success));
            // The in-memory order is marked as status 3 with the cancelled title before going
            // back.
            order.status = 3;
            order.statusTitle = getString(R.string.canceled);
            activity.onBackPressed();
        } else {
            // On failure each server message is shown in turn. A failure with no messages shows
            // nothing.
            List<String> messages = response.messages;
            if (messages != null && messages.size() > 0) {
                for (String message : response.messages) {
                    UiUtils.showMessage(context, message);
                }
            }
        }
    }

    /**
     * Must be called before the view is created, because onCreateView starts the fetch with this
     * id.
     */
    public void setOrderId(int id) {
        orderId = id;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_order_detail, container, false);

        this.activity.setPageTitle(getString(R.string.page_title_order_history_detail));

        initViews();
        loadOrder();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button registers this listener, and only in bindOrder and
        // onCancelResult.
        switch (v.getId()) {
            case R.id.frg_order_detail_btn_cancel:
                showCancelDialog();
                break;
        }
    }
}
