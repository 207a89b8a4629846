/*
 * Shows the user's current cart and keeps its totals in sync with the server. loadCart fills the
 * adapter, or, if the cart is empty, shows a message and switches to tab 1. Count changes from the
 * adapter are debounced: updateCountDelayed schedules a CartCountTask on the shared timer, which
 * after 600 ms reaches updateCount on the main thread through CartCountUiTask. Removal has two
 * steps. onRemoveClick opens RemoveItemDialog and stores itemId, and submitOrder, called when the
 * dialog confirms, removes that stored item. After each successful change, updatePrices recomputes
 * the totals from the adapter's current items.
 */
package com.talsatra.app.talsatra.cart.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.CartAdapter;
import com.talsatra.app.talsatra.ui.dialog.RemoveItemDialog;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.CartItem;
import com.talsatra.app.talsatra.model.CartResponse;
import com.talsatra.app.talsatra.model.OrderItem2;
import com.talsatra.app.talsatra.model.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CartFragment extends BaseFragment implements RemoveItemDialog.CartDialogListener {

    private LinearLayout buttonContainer;
    private PersianTextView priceText, depositPriceText;
    private CartAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * A single timer is shared by all items. It is replaced on each accepted count change because
     * a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    /**
     * Set by onRemoveClick before the dialog is confirmed. itemId is the item that submitOrder and
     * handleRemoveResponse remove.
     */
    private int itemId, count;


    public CartFragment() {
    }

    /**
     * Debounces count edits. For example, a change to 2 at 0 ms and to 3 at 300 ms cancels the
     * first task, so only count 3 is sent, at about 900 ms. A change to a different item within
     * the window also cancels the pending one.
     */
    private void updateCountDelayed(int itemId, int count) {
        // Cancelling comes before the validity check, so a count below 1 also drops any update
        // still pending.
        timer.cancel();
        if (count < 1) {
            UiUtils.showMessage(getContext(), getString(R.string.countCannotBeLessThenOne));
            return;
        }
        timer = new Timer();
        // The delay is in milliseconds. The task runs on the timer thread and only posts the real
        // work to the main thread.
        timer.schedule(new CartCountTask(this, itemId, count), 600);
    }

    /**
     * Called from CartCountUiTask on the main thread. It shows the loader and sends both outcomes
     * to handleCartUpdate.
     */
    final void updateCount(int itemId, int count) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(ApiResponse response) {
                handleCartUpdate(response);
            }

            @Override
            public void onError(String error) {
                handleCartUpdate(ApiResponse.failure(error));
            }
        };
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        CartResponse.updateItemCount(context, itemId, count, callback);
    }

    /**
     * The loader is hidden at the end for success and failure alike, but not when the fragment is
     * no longer added.
     */
    private void handleCartUpdate(ApiResponse response) {
        if (!isAdded())
            return;
        if (response.success) {
            OrderItem2 orderItem = (OrderItem2) response.data;
            if (orderItem != null) {
                // The server's returned item id, count, price and deposit price overwrite the
                // matching adapter row. The totals are then recomputed from the adapter's full
                // list.
                adapter.updateItem(orderItem.getItemId(), orderItem.getCount(), orderItem.getPrice(), orderItem.getDepositPrice());//update item and price
                updatePrices(adapter.getItems());
            }
        } else {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0)
                for (String error : response.errors)
                    UiUtils.showMessage(context, error);
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
    }

    /**
     * Shows no loader itself, but handleCartLoad still hides the loader container.
     */
    private void loadCart() {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(ApiResponse response) {
                handleCartLoad(response);
            }

            @Override
            public void onError(String error) {
                handleCartLoad(ApiResponse.failure(error));
            }
        };
        CartResponse.getCart(context, callback);//submit request
    }

    private void handleCartLoad(ApiResponse response) {
        if (!isAdded())
            return;
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            CartResponse cartResponse = (CartResponse) response.data;
            if (cartResponse != null) {
                List<CartItem> cartItems = cartResponse.items;
                // Only a non-empty list fills the screen and returns. Success with null data, a
                // null list or an empty list falls through to the "cart not found" message and tab
                // 1.
                if (cartItems != null && cartItems.size() != 0) {
                    adapter.setItems(cartResponse.items);
                    runLayoutAnimation(recyclerView);
                    buttonContainer.setVisibility(View.VISIBLE);
                    updatePrices(cartResponse.items);
                    return;
                }
            }
            UiUtils.showMessage(getContext(), getString(R.string.cartNotFoundedString));
            activity.selectTab(1);
        } else {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0)
                for (String error : response.errors)
                    UiUtils.showMessage(context, error);
        }
    }

    /**
     * Removes locally the item stored in itemId when the dialog was opened, instead of reloading
     * the cart. It then recomputes the totals, asks the activity to refresh its cart, and reports
     * an empty cart when no rows remain.
     */
    private void handleRemoveResponse(ApiResponse response) {
        if (!isAdded())
            return;
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (response.success) {
            adapter.removeItem(itemId);
            updatePrices(adapter.getItems());
            activity.initCart();
            if (adapter.getItemCount() == 0)
                activity.onCartEmpty();
        } else {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0)
                for (String error : response.errors)
                    UiUtils.showMessage(context, error);
        }
    }

    /**
     * Reloads the fall-down animation, notifies the adapter and schedules the animation, so the
     * animation plays over the newly set rows.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.cartItemRecyclerView);

        buttonContainer = view.findViewById(R.id.frg_product_order_ll_btn_container);
        priceText = view.findViewById(R.id.frg_product_order_txt_price);
        depositPriceText = view.findViewById(R.id.frg_product_deposit_txt_price);

        PersianButton orderBtn = view.findViewById(R.id.frg_product_order_btn_submit);

        // current user session
        final UserSession userSession = UserSession.getInstance(getContext());

        // Switches to tab 1 first, then opens the cart finalization screen.
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.selectTab(1);
                activity.showFinalizeCart();
            }
        });

        // Count changes are debounced through updateCountDelayed rather than sent at once.
        adapter = new CartAdapter(getContext(), userSession, new ArrayList<CartItem>(), new CartAdapter.CartAdapterListener() {
            @Override
            public void onItemClick(int id) {
                activity.showProductOrder(id);
            }

            @Override
            public void onCountChange(int id, int count) {
                updateCountDelayed(id, count);
            }

            @Override
            public void onRemoveClick(int id, int count, String name) {
                // itemId and count are stored when the dialog is opened. itemId is used only
                // after the user confirms.
                RemoveItemDialog.newInstance(name).show(CartFragment.this.getChildFragmentManager(), "dialog_remove_item");
                itemId = id;
                CartFragment.this.count = count;
            }
        });
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Sums each item's product price and deposit price. For example, prices 1000 and 2000 with
     * deposits 500 and 2000 give 3000 and 2500; since these differ, both lines are shown. Equal
     * sums, including 0 and 0 for an empty list, hide the deposit line. A null list leaves the
     * texts unchanged.
     */
    private void updatePrices(List<CartItem> cartItems) {
        if (cartItems == null) return;
        int priceSum = 0;
        int depositSum = 0;
        for (CartItem item : cartItems) {
            depositSum += item.product.depositPrice;
            priceSum += item.product.price;
        }
        if (priceSum != depositSum) {
            depositPriceText.setVisibility(View.VISIBLE);
            priceText.setText(String.format("%s : %s", getString(R.string.order_price), UiUtils.formatPrice(getContext(), priceSum, true)));
            depositPriceText.setText(String.format("%s : %s", getString(R.string.deposit_price), UiUtils.formatPrice(getContext(), depositSum, true)));
        } else {
            depositPriceText.setVisibility(View.GONE);
            priceText.setText(String.format("%s : %s", getString(R.string.order_price), UiUtils.formatPrice(getContext(), priceSum, true)));
        }
    }

    /**
     * The confirm callback from RemoveItemDialog. It removes the item whose id onRemoveClick
     * stored, and both outcomes go to handleRemoveResponse.
     */
    @Override
    public void submitOrder() {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(ApiResponse response) {
                handleRemoveResponse(response);
            }

            @Override
            public void onError(String error) {
                handleRemoveResponse(ApiResponse.failure(error));
            }
        };
        CartResponse.removeItem(context, itemId, callback);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_cart, container, false);
        activity.setPageTitle(getString(R.string.page_title_cart));
        // initialize the view
        initViews(rootView);
        loadCart();//submit request to server
        return rootView;
    }

}
