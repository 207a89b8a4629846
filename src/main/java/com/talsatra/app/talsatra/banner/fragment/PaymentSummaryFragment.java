/*
 * Shows an order's price summary, taking its data from the parent fragment through
 * PaymentListener, which onAttach requires and onDetach clears, so the listener is checked for
 * null before use. setupViews finds the views once, after the view is created. Each onResume reads
 * the price details and binds them with bindPrices, then refills the option grid after a short
 * delay; onPause empties the grid again. Tapping the service-cost title opens or closes a
 * breakdown, in which a row is shown only when its price is above zero.
 */
package com.talsatra.app.talsatra.banner.fragment;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.CartProduct;
import com.talsatra.app.talsatra.model.OrderDetailItem;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.adapter.OptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaymentSummaryFragment extends BaseFragment {
    private OptionAdapter orderDetailsAdapter;
    private PersianTextView printPriceText;
    private PersianTextView uselessPriceText;
    private PersianTextView optionPriceText;
    private PersianTextView totalPriceText;
    private LinearLayout extraOptionHolder;
    private PersianTextView whiteTotalPrice;
    private PersianTextView punchTotalPrice;
    private PersianTextView lifaTotalPrice;
    private PersianTextView otherPrice;
    private LinearLayout whiteHolder;
    private LinearLayout punchHolder;
    private LinearLayout lifaHolder;
    private LinearLayout otherOptionsHolder;
    private PersianTextView optionPriceTotalTitle;
    private PersianTextView depositAmountPrice;
    private PersianTextView depositAmountTitle;
    private PaymentListener listener;

    public PaymentSummaryFragment() {

    }

    /**
     * Adds only the four service-option prices (lifa, other, punch, white); print, useless and
     * total prices are left out, and null counts as 0. For example, lifa 1000, punch 0, white 500
     * and other 0 give 1500.
     */
    private double sumPrices(CartProduct cp) {
        return cp == null ? 0 : cp.lifaPrice + cp.otherPrice + cp.punchPrice + cp.whitePrice;
    }

    private void setupViews() {

        // The paymentHolder layout must supply a LayoutTransition, and enabling CHANGING animates
        // the holder as breakdown rows appear and disappear.
        ViewGroup content = (ViewGroup) rootView.findViewById(R.id.paymentHolder);
        LayoutTransition layoutTransition = content.getLayoutTransition();
        layoutTransition.setDuration(200);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

        printPriceText = rootView.findViewById(R.id.printPriceTxt);
        uselessPriceText = rootView.findViewById(R.id.uselessPriceTxt);
        optionPriceText = rootView.findViewById(R.id.optionPriceTxt);
        totalPriceText = rootView.findViewById(R.id.totalPriceTxt);
        depositAmountTitle = rootView
                .findViewById(R.id.depositAmountTitleTxt);
        depositAmountPrice = rootView
                .findViewById(R.id.depositAmountPriceTxt);
        RecyclerView orderDetailsRecyclerview = rootView.findViewById(R.id.orderDetailsRecyclerview);
        extraOptionHolder = rootView.findViewById(R.id.extraOptionHolder);
        optionPriceTotalTitle = rootView.findViewById(R.id.optionPriceTotalTitleTxt);
        whiteHolder = rootView.findViewById(R.id.whiteHolder);
        punchHolder = rootView.findViewById(R.id.punchHolder);
        lifaHolder = rootView.findViewById(R.id.lifaHolder);
        extraOptionHolder = rootView.findViewById(R.id.extraOptionHolder);
        otherOptionsHolder = rootView.findViewById(R.id.otherOptionsHolder);
        whiteTotalPrice = rootView.findViewById(R.id.whiteTotalPrice);
        punchTotalPrice = rootView.findViewById(R.id.punchTotalPrice);
        lifaTotalPrice = rootView.findViewById(R.id.lifaTotalPrice);
        otherPrice = rootView.findViewById(R.id.otherPrice);
        // The option items are laid out two per row.
        orderDetailsRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // The adapter starts empty; onResume fills it later through setOptions.
        ArrayList<OrderDetailItem> orderItems = new ArrayList<>();
        orderDetailsRecyclerview.setAdapter(orderDetailsAdapter = new OptionAdapter(orderItems));
        orderDetailsRecyclerview.setHasFixedSize(false);
        orderDetailsRecyclerview.setNestedScrollingEnabled(false);

        optionPriceTotalTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Price details are read again on each tap, so the toggle follows current
                    // data, and null details give a sum of 0, so nothing opens.
                    if (sumPrices(listener.getPriceDetails()) > 0) {
                        // Only the holder's visibility flips; each row's visibility is worked out
                        // again on every tap, whether the holder opens or closes.
                        extraOptionHolder.setVisibility(extraOptionHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        whiteHolder.setVisibility(listener.getPriceDetails().whitePrice > 0 ? View.VISIBLE : View.GONE);
                        punchHolder.setVisibility(listener.getPriceDetails().punchPrice > 0 ? View.VISIBLE : View.GONE);
                        lifaHolder.setVisibility(listener.getPriceDetails().lifaPrice > 0 ? View.VISIBLE : View.GONE);
                        otherOptionsHolder.setVisibility(listener.getPriceDetails().otherPrice > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Needs non-null details; onResume checks this before calling.
     */
    private void bindPrices(CartProduct priceDetails) {
        printPriceText.setText(UiUtils.formatPrice(getContext(), priceDetails.printPrice, true));
        uselessPriceText.setText(UiUtils.formatPrice(getContext(), priceDetails.uselessPrice, true));

        double sumPrices = sumPrices(priceDetails);

        // The label gets a leading "+" only when there are service costs to break down.
        optionPriceTotalTitle.setText(sumPrices > 0 ? "+ هزینه خدمات:" : "هزینه خدمات");
        optionPriceText
                .setText(UiUtils.formatPrice(getContext(), sumPrices, true));
        totalPriceText.setText(UiUtils.formatPrice(getContext(),
                priceDetails.totalPrice, true));

        // Every bind collapses the breakdown, so refreshed prices never show inside an already
        // open section.
        extraOptionHolder.setVisibility(View.GONE);

        // The deposit title and amount are shown or hidden together, following hasDeposit.
        if (priceDetails.hasDeposit) {
            depositAmountTitle.setVisibility(View.VISIBLE);
            depositAmountPrice.setVisibility(View.VISIBLE);
            depositAmountPrice.setText(UiUtils.formatPrice(getContext(), priceDetails.depositAmount,
                    true));
        } else {
            depositAmountTitle.setVisibility(View.GONE);
            depositAmountPrice.setVisibility(View.GONE);
        }

        // The breakdown amounts are set even while hidden, so they are ready when the title is
        // tapped.
        whiteTotalPrice.setText(UiUtils.formatPrice(getContext(), priceDetails.whitePrice, true));
        punchTotalPrice.setText(UiUtils.formatPrice(getContext(), priceDetails.punchPrice, true));
        lifaTotalPrice.setText(UiUtils.formatPrice(getContext(), priceDetails.lifaPrice, true));
        otherPrice.setText(UiUtils.formatPrice(getContext(), priceDetails.otherPrice, true));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching throws unless getParentFragment() is a PaymentListener.
        if (getParentFragment() instanceof PaymentListener) {
            listener = (PaymentListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_payment,
                container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Emptying the grid on pause means the delayed refill in onResume always loads a fresh
        // list from the listener.
        orderDetailsAdapter.setOptions(new ArrayList<>());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            // A fragment that is not added has no usable context or views, so binding is skipped.
            if (!isAdded())
                return;
            // The grid is filled 300 ms later; the runnable checks the adapter and listener again
            // because the fragment may be detached by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (orderDetailsAdapter != null && listener != null)
                        orderDetailsAdapter.setOptions(listener.getOrderItems());
                }
            }, 300);
            CartProduct priceDetails = listener.getPriceDetails();

            if (priceDetails != null) {
                bindPrices(priceDetails);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    public interface PaymentListener {
        List<OrderDetailItem> getOrderItems();

        CartProduct getPriceDetails();
    }
}
