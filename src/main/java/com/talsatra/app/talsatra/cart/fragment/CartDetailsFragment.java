/*
 * Shows the details of one past order. loadDetails runs from onCreateView, shows the loader and
 * requests the order identified by orderId. Both the success and the error callbacks go to
 * handleDetailsResponse. That method hides the loader, fills the code, date, status and price
 * fields, then shows or hides the delivery section. It also starts a separate attachments request,
 * which on success asks MainActivity to refresh. setOrderId has to be called before the view is
 * created, because the request reads orderId at that moment.
 */
package com.talsatra.app.talsatra.cart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.CartDetailsAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AttachmentApi;
import com.talsatra.app.talsatra.model.CartItem;
import com.talsatra.app.talsatra.model.CartResponse;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CartDetailsFragment extends BaseFragment {

    /**
     * Created with an empty list in initViews. handleDetailsResponse replaces its items once the
     * server answers.
     */
    private CartDetailsAdapter itemsAdapter;
    private PersianTextView paidDate, statusName, cartCode, totalPrice, sendTypePrice, finalPrice, discountPrice, sendTypeName, sendAddress, trackingCode;
    private ConstraintLayout sendInfoHolder;
    /**
     * Read only by loadDetails during onCreateView. If setOrderId was never called it stays 0 and
     * that id is requested.
     */
    private int orderId;
    private NestedScrollView detailsHolder;

    public CartDetailsFragment() {
    }

    /**
     * Both outcomes go to handleDetailsResponse. onError wraps the message with
     * ApiResponse.failure, so one method hides the loader and reports errors for every case.
     */
    private void loadDetails() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleDetailsResponse(response);
            }

            @Override
            public void onError(String error) {
                handleDetailsResponse(ApiResponse.failure(error));
            }
        };
        // Hidden again in handleDetailsResponse, for both success and failure.
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        CartResponse.getCartDetails(context, orderId, callback);//submit request
    }

    /**
     * Adds unit prices only. Example: items priced 1500 and 2500 show 4000. The
     * server's discount and finalPrice are shown separately, so this total need not equal
     * finalPrice.
     */
    private String sumItemPrices(List<CartItem> cartItems) {
        // An empty items list gives a sum of 0, which is then formatted as the total.
        double sum = 0;
        for (CartItem cartItem : cartItems) {
            sum += cartItem.product.price;
        }
        return UiUtils.formatPrice(getContext(), sum, true);
    }

    private void handleDetailsResponse(ApiResponse response) {
        // The network answer can arrive after the fragment has been detached. Returning here keeps
        // the code from using views, context or string resources that are no longer attached.
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            detailsHolder.setVisibility(View.VISIBLE);
            CartResponse cartResponse = (CartResponse) response.data;
            if (cartResponse == null)
                return;

            // Uses the id returned in the response, not the orderId field. The attachments request
            // is sent again on every successful details load.
            loadAttachments(cartResponse.id);
            itemsAdapter.setItems(cartResponse.items);//set data to adaptor and change the recyclerview
            cartCode.setText(cartResponse.code);//set cart code
            paidDate.setText(cartResponse.paidDate);//set date
            statusName.setText(CartResponse.getStatusName(cartResponse.status));//set status
            // With a code, the text becomes "(code) price". For example, discountCode "OFF10" and
            // discountPrice 5000 give "(OFF10) " followed by the formatted 5000. Without a code,
            // only the formatted amount is shown.
            if (!cartResponse.discountCode.equals("")) { //set discount code coupon
                String discountPriceText = String.format("(%s) %s", cartResponse.discountCode, UiUtils.formatPrice(context, cartResponse.discountPrice, true));
                discountPrice.setText(discountPriceText);
            } else {
                discountPrice.setText(UiUtils.formatPrice(context, cartResponse.discountPrice, true));
            }
            // The total is computed locally from item prices, while finalPrice comes straight from
            // the server.
            totalPrice.setText(sumItemPrices(cartResponse.items));//set total price
            finalPrice.setText(UiUtils.formatPrice(getContext(), cartResponse.finalPrice, true));

            // Without delivery data the whole shipping section is hidden, and the shipping price
            // reads as a formatted zero.
            if (cartResponse.delivery == null) {     //no delivery info
                sendInfoHolder.setVisibility(View.GONE);
                sendTypePrice.setText(UiUtils.formatPrice(getContext(), 0.0F, true));
            } else {
                sendInfoHolder.setVisibility(View.VISIBLE);
                sendTypeName.setText(cartResponse.delivery.name);     //set type name
                sendTypePrice.setText(UiUtils.formatPrice(getContext(), cartResponse.delivery.price, true));  //set type price
                // An empty tracking code is shown as "-" so the field is never blank.
                if (cartResponse.delivery.trackingCode.equals("")) {
                    trackingCode.setText("-");
                } else {
                    trackingCode.setText(cartResponse.delivery.trackingCode);
                }

                // Each non-empty part from province to street is followed by "-", and details is
                // appended without one. For example, province "P", street "S" and empty others
                // give "P-S-". Adding details "D" gives "P-S-D".
                String address = "";
                if (!cartResponse.delivery.province.equals("")) {
                    address += cartResponse.delivery.province + "-";
                }
                if (!cartResponse.delivery.city.equals("")) {
                    address += cartResponse.delivery.city + "-";
                }
                if (!cartResponse.delivery.district.equals("")) {
                    address += cartResponse.delivery.district + "-";
                }
                if (!cartResponse.delivery.street.equals("")) {
                    address += cartResponse.delivery.street + "-";
                }
                if (!cartResponse.delivery.details.equals("")) {
                    address += cartResponse.delivery.details;
                }
                sendAddress.setText(address);
            }
        } else {
            // Each error becomes its own message. A failure with a null or empty error list shows
            // nothing, and the loader has already been hidden.
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0)
                for (String error : response.errors)
                    UiUtils.showMessage(context, error);
        }
    }

    /**
     * Casts context to MainActivity, so this fragment must be hosted by that activity. The refresh
     * runs only when the server reports success.
     */
    private void loadAttachments(int id) {
        // Errors are ignored, so a failed attachment fetch leaves the details screen unchanged.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.success)
                    ((MainActivity) context).refreshAttachments();
            }

            @Override
            public void onError(String error) {
            }
        };
        // Its arguments come in the order id, context, callback, unlike the CartResponse calls.
        AttachmentApi.getAttachments(id, context, callback);
    }

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter is assigned to the field inline. Clicking a row opens that product's order
        // screen through the host activity. The final flag is passed to the adapter as it stands.
        recyclerView.setAdapter(itemsAdapter = new CartDetailsAdapter(getContext(), new ArrayList<CartItem>(), new CartDetailsAdapter.CartDetailsAdapterListener() {
            @Override
            public void onItemClick(int id) {
                activity.showProductOrder(id);
            }
        }, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A non-fixed size lets the list's height follow its content when setItems replaces the
        // items.
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);

        cartCode = view.findViewById(R.id.cartCodeTxt);
        totalPrice = view.findViewById(R.id.totalCartPriceTxt);
        paidDate = view.findViewById(R.id.sendCartPaidDateTxt);
        statusName = view.findViewById(R.id.sendCartStatusNameTxt);
        sendTypePrice = view.findViewById(R.id.sendTypePrice);
        finalPrice = view.findViewById(R.id.finalCartPriceTxt);
        sendInfoHolder = view.findViewById(R.id.sendCartHolder);
        sendTypeName = view.findViewById(R.id.sendTypeNameTxt);
        trackingCode = view.findViewById(R.id.trackingCodeTxt);
        sendAddress = view.findViewById(R.id.sendCartAddressTxt);
        discountPrice = view.findViewById(R.id.discountPriceTxt);
        detailsHolder = view.findViewById(R.id.cartDetailsHolder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is the inherited field that the loader helpers search for the loader container.
        rootView = inflater.inflate(R.layout.fragment_frg_cart_details, container, false);

        activity.setPageTitle(getString(R.string.page_cart_details));

        // Must run before loadDetails, because handleDetailsResponse writes to the views and the
        // adapter that initViews creates.
        initViews(rootView);

        loadDetails();

        // return the view object
        return rootView;
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView starts the request
     * with this id.
     */
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
