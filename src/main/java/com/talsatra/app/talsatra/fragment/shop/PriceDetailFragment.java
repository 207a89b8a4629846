package com.talsatra.app.talsatra.fragment.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.io.ImageReader;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.ui.adapter.ProductAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.CategoryModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PriceDetailFragment extends BaseFragment {
    private PersianTextView titleText;
    private ImageView imageView;
    private RecyclerView recyclerView;
    private ProductAdapter productAdapter;
    private ImageReader downloadHelper;

    /**
     * Same flow as the other list screens: drop late responses, hide the loader, then fill the
     * grid or toast each error; an empty list clears the grid and shows a toast.
     */
    private void handleItems(ApiResponse response) {

        if (!isAdded()) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        UiUtils.hideLoader(rootView,R.id.component_loader_container);

        if(response.success){
            List<CategoryModel> items = (List<CategoryModel>) response.data;
            if(items == null){
                return;
            }

            if(items.size() < 1){
                UiUtils.showToast(getContext(), "لیست ثبت نشده است");
            }
            productAdapter.setItems(items);
            UiUtils.runLayoutAnimation(recyclerView);

        }
        else if (response.errors != null && response.errors.size() > 0) {
            for (String e : response.errors) {
                UiUtils.showToast(context, e);
            }
        }

    }


    private void initViews(){
        titleText = rootView.findViewById(R.id.frg_price_list_txt);
        imageView = rootView.findViewById(R.id.frg_price_list_img);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        productAdapter = new ProductAdapter(new ArrayList<>(), context, new ProductAdapter.ProductClickListener() {
            @Override
            public void onProductClick(CategoryModel category) {
                // Items without subcategories open their dynamic list directly, while items with
                // subcategories open a further category list built from their id and title.
                if(!category.hasSubcategories) {
                    activity.showDynamicList(category);
                }
                else{
                    activity.showDynamicCategoryList(category.id,category.title);
                }
            }
        });

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }

    /**
     * The loader is shown here and hidden in handlePdfResponse; on success ImageReader is expected
     * to deliver the downloaded File as the response data.
     */
    private void downloadFile(String fileUrl){
        ResultCallback r = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handlePdfResponse(response);
            }

            @Override
            public void onError(String errorMessage) {
                handlePdfResponse(ApiResponse.failure(errorMessage));
            }
        };

        UiUtils.showLoader(rootView,R.id.component_loader_container);
        downloadHelper.download(fileUrl,r);
    }
    private void loadFileInfo(){
        ResultCallback r=new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleFileResponse(response);
            }

            @Override
            public void onError(String errorMessage) {
                handleFileResponse(ApiResponse.failure(errorMessage));
            }
        };

        // On success the response data is read as a String file path relative to FILE_HOST.
        AppSettings.fetchSettings(context, r);

    }

    private void loadPriceList(){
        ResultCallback r = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleItems(response);
            }

            @Override
            public void onError(String errorMessage) {
                handleItems(ApiResponse.failure(errorMessage));
            }
        };
        UiUtils.showLoader(rootView,R.id.component_loader_container);
        CategoryModel.getPriceList(context, r);
    }
    private void handlePdfResponse(ApiResponse response){

        if (!isAdded()) {
            return;
        }
        UiUtils.hideLoader(rootView,R.id.component_loader_container);
        // The title replaces the image view as the visible element, and the file is captured as
        // final so the click listener can open it later.
        if (response.success) {
            titleText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            final File file = (File) response.data;
            if(file==null){return;}
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    // From Android 7.0 (API 24) passing a file URI to another app throws
                    // FileUriExposedException, so a content URI from FileProvider is used instead;
                    // its authority, package name plus ".provider", must match the FileProvider
                    // declared for the app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Let the PDF viewer read the file through the content provider
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(context,
                                context.getApplicationContext()
                                        .getPackageName() + ".provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.setDataAndType(uri, "application/pdf");
                    // When the fragment is no longer attached, getActivity is null and the click
                    // is ignored.
                    if(getActivity()!=null) {
                        // resolveActivity returns null when no installed app handles
                        // application/pdf; calling startActivity then would throw
                        // ActivityNotFoundException, so a toast is shown instead.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.noSoftwareInstalledForPdfSupport), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

        } else {
            for (String e : response.errors) {
                UiUtils.showToast(context, e);
            }
        }
    }

    private void handleFileResponse(ApiResponse response) {

        if (!isAdded()) {
            return;
        }
        UiUtils.hideLoader(rootView,R.id.component_loader_container);

        if (response.success) {
            String filePath = (String) response.data;
            String fileExt=downloadHelper.getExtension(filePath);

            // A path with no extension shows nothing; the loader has already been hidden.
            if(fileExt==null || fileExt.equalsIgnoreCase("")) return;

            // Comparisons ignore case, so a path ending in "PNG" or "Jpeg" also counts as an
            // image.
            if(fileExt.equalsIgnoreCase("jpg") ||
                    fileExt.equalsIgnoreCase("jpeg") ||
                    fileExt.equalsIgnoreCase("png")){
                titleText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // The relative path is joined to the file host, so "files/list.png" becomes
                // FILE_HOST + "files/list.png".
                String imgUrl = ApiConstants.FILE_HOST + filePath;
                Picasso.get().load(imgUrl)
                        .into(imageView);
            }else{
                // Every other extension, not only pdf, is downloaded and offered through the PDF
                // viewer.
                String pdfAddress = ApiConstants.FILE_HOST + filePath;

                downloadFile(pdfAddress);
            }

        } else if (response.errors != null && response.errors.size() > 0) {
            for (String e : response.errors) {
                UiUtils.showToast(context, e);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.from(context).inflate(R.layout.frg_price_list, container, false);
        // Created before any request starts, because handleFileResponse and downloadFile both use
        // it.
        downloadHelper = new ImageReader(context);
        activity.setPageTitle(getString(R.string.price_list));

        initViews();

        AppSettings settings = AppSettings.getInstance(context);
        // Missing settings count as disabled, so the screen falls back to the file path.
        if (settings != null && settings.priceListEnabled) {
            loadPriceList();
        } else {
            loadFileInfo();
        }

        return rootView;
    }
}
