/*
 * Lists the prices of one product vertically. newInstance stores the product as a Serializable
 * under "param1", onCreate reads it back, and onCreateView sets the title, builds the list and
 * calls PriceEntry.getPrices with the product id; success and error both end in handleResponse.
 * The adapter's listener handles two kinds of taps: links either open a static page whose number
 * is encoded after "id=" or open in a browser against the configured host, and entries open a
 * banner or an order screen depending on their type. product is used without a null check from
 * onCreateView on, so the fragment must be created through newInstance.
 */
package com.talsatra.app.talsatra.fragment.shop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.PriceAdapter;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.CategoryModel;
import com.talsatra.app.talsatra.model.PriceEntry;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PriceListFragment extends BaseFragment {

    private CategoryModel product;

    private RecyclerView recyclerView;
    private PriceAdapter priceAdapter;

    private void loadPrices(){
        ResultCallback r=new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleResponse(response);
            }

            @Override
            public void onError(String errorMessage) {
                handleResponse(ApiResponse.failure(errorMessage));
            }
        };
        UiUtils.showLoader(rootView,R.id.component_loader_container);
        // product.id is read here, so product must already be set by onCreate.
        PriceEntry.getPrices(product.id,context, r);

    }

    public static PriceListFragment newInstance(CategoryModel product) {
        PriceListFragment fragment = new PriceListFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", product);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops late responses, hides the loader, then fills the list or toasts each error; an empty
     * list clears it and shows a toast, and a null list leaves it as it was.
     */
    private void handleResponse(ApiResponse response) {
        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView,R.id.component_loader_container);

        if(response.success){
            List<PriceEntry> prices = (List<PriceEntry>) response.data;
            if(prices == null){
                return;
            }

            if(prices.size() < 1){
                UiUtils.showToast(context,"لیست قیمت خالی میباشد");
            }
            priceAdapter.setItems(prices);
            UiUtils.runLayoutAnimation(recyclerView);

        }
        else if (response.errors != null && response.errors.size() > 0) {
            for (String e : response.errors) {
                UiUtils.showToast(context, e);
            }
        }

    }

    private void initRecyclerView(View rootView) {
        activity.setPageTitle(product.title);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        List<PriceEntry> items = new ArrayList<>();
        priceAdapter = new PriceAdapter(items,product, context, new PriceAdapter.PriceClickListener() {
            @Override
            public void onLinkClick(String url) {
                // Exactly two parts means one "id=" followed by text; split drops trailing empty
                // strings, so "page?id=" yields one part and goes to the browser, and a link with
                // two "id=" yields three parts and also goes to the browser.
                String[] urlSegment = url.split("id=");

                if(urlSegment.length == 2){
                    // The id is Base64-encoded after "id="; open it as a static page
                    byte[] data = Base64.decode(urlSegment[1], Base64.DEFAULT);
                    try {
                        String decodedString = new String(data, "UTF-8");
                        // Only digits are kept before parsing, so any other characters in the
                        // decoded text are stripped out.
                        decodedString = decodedString.replaceAll("[^0-9]", "");
                        int id = AmountParser.toInt(decodedString);
                        ((MainActivity) context).showStaticPageById(id);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        AppSettings appSettings = AppSettings.getInstance(context);
                        if(appSettings == null){
                            return;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://" + appSettings.host + url));
                        context.startActivity(i);
                        return;
                    }
                }else{
                    AppSettings appSettings = AppSettings.getInstance(context);
                    if(appSettings == null){
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://" + appSettings.host + url));
                    context.startActivity(i);
                }
            }

            @Override
            public void onItemClick(PriceEntry entry) {
                // Type 2 opens the banner screen for the entry id; any other type opens the order
                // screen.
                if(entry.type == 2) {
                    activity.showProductBanner(entry.id);
                }else {
                    activity.showProductOrder(entry.id);
                }
            }
        });

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(animation);
        // LinearLayoutManager defaults to a vertical list, one price per row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(priceAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments product stays null, and the later reads of product.title and
            // product.id would fail.
            product = (CategoryModel) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frg_dynamic_price_list, container, false);
        activity.setTitle(product.title);
        initRecyclerView(rootView);
        loadPrices();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
