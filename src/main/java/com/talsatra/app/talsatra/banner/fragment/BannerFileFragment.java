/*
 * Lets the user pick a banner image, either by handing off to the host's gallery or by choosing
 * files on the device, and uploads each chosen file under the item id given at creation. Settings
 * arrive as fragment arguments read in onCreate. initViews then loads the HTML description into a
 * WebView inside a bottom sheet, shows only the enabled pick buttons and wires their clicks. Each
 * picked Uri goes through uploadFile, which reads it and starts the upload, and every outcome,
 * success or error, ends in handleUploadResult. The parent fragment must implement Listener, which
 * is told when an upload starts and ends and receives the resulting BannerUpload.
 */
package com.talsatra.app.talsatra.banner.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.io.ImageReader;
import com.talsatra.app.talsatra.common.data.FileData;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.BannerUpload;
import com.talsatra.app.talsatra.model.GalleryRepository;
import com.talsatra.app.talsatra.view.activity.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.UnsupportedEncodingException;

public class BannerFileFragment extends BaseFragment {

    /**
     * Set from the parent fragment in onAttach and cleared in onDetach, so callbacks that arrive
     * after detach skip it through their null checks.
     */
    private Listener listener;
    private String description;
    private boolean galleryEnabled;
    private boolean filesEnabled;
    /**
     * Item id from the arguments; every upload started in uploadFile is sent under it.
     */
    private int itemId;
    /**
     * Kept as fields because the sheet callbacks, the header click and the WebView client reach
     * them after initViews returns.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheet;
    private ImageView expandArrow;
    private ProgressBar progressBar;

    public BannerFileFragment() {
    }

    /**
     * The Bundle keys "description", "gallery", "files" and "id" must match the ones onCreate reads. A
     * renamed key on one side leaves that field at its default.
     */
    public static BannerFileFragment newInstance(String description, boolean isGalleryActive, boolean isFileActive,
                                                 int id) {
        BannerFileFragment fragment = new BannerFileFragment();
        Bundle args = new Bundle();
        args.putString("description", description);
        args.putBoolean("gallery", isGalleryActive);
        args.putBoolean("files", isFileActive);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach throws unless getParentFragment() implements Listener, so this fragment only works where that holds.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their Java defaults: a null description, both pick
        // buttons hidden and item id 0.
        if (getArguments() != null) {
            description = getArguments().getString("description");
            filesEnabled = getArguments().getBoolean("files");
            galleryEnabled = getArguments().getBoolean("gallery");
            itemId = getArguments().getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_select_file, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Reads the Uri into a FileData through ImageReader, passing isFromGallery straight to the
     * reader. A null read shows an error message and starts nothing. Otherwise the listener is
     * told an upload is starting, and the upload runs with a callback that sends both outcomes
     * into handleUploadResult, so hideProgress is reached on either path.
     */
    private void uploadFile(Uri fileUri, boolean isFromGallery) {
        ImageReader reader = new ImageReader(getContext());
        FileData uploadFile = reader.read(fileUri, isFromGallery);
        if (uploadFile == null) {
            UiUtils.showMessage(getContext(), getString(R.string.error_in_reading_file));
        } else {
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse result) {
                    handleUploadResult(result);
                }

                @Override
                public void onError(String errorMessage) {
                    // The error text is wrapped as a failed ApiResponse so one handler covers both
                    // paths.
                    handleUploadResult(ApiResponse.failure(errorMessage));
                }
            };
            if (listener != null) {
                listener.onUploadProgressShow();
            }
            GalleryRepository.uploadFile(itemId, uploadFile, context, callback);
        }
    }

    private void initViews() {

        Button selectFromGalleryBtn = (PersianButton) rootView.findViewById(R.id.chooseFromGalleryBtn);
        Button selectFileBtn = (PersianButton) rootView.findViewById(R.id.chooseFileBtn);
        WebView wvDescription = (WebView) rootView.findViewById(R.id.webView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        expandArrow = (ImageView) rootView.findViewById(R.id.expandArrowImg);
        TextView helpText = (PersianTextView) rootView.findViewById(R.id.bannerHelpTxt);

        // The progress bar stays visible until onPageFinished below hides it.
        UiUtils.loadHtml(description, wvDescription, getActivity());
        LinearLayout bottomSheetLayout = (LinearLayout) rootView.findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Rotation follows the drag: offset 0 (collapsed) gives 90 degrees, 0.5 gives 180,
                // and 1 (expanded) gives 270.
                expandArrow.setRotation((180 * slideOffset) + 90);
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }
        });
        wvDescription.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }

            // Links carrying an id open the matching page in the app; anything else goes to an external viewer
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Splitting on "id=" must give exactly two parts, for example
                // ".../product-item-link?id=42" gives the prefix and "42". A url with no "id=",
                // with two of them, or with nothing after it (split drops the trailing empty part)
                // falls through to the external viewer.
                String[] parts = url.split("id=");
                if (parts.length == 2) {
                    // The prefix before "id=" picks the target. For static-pages the id is Base64
                    // text; it is decoded as UTF-8 and stripped of every non-digit before
                    // AmountParser.toInt. For product-item-link and banner-item-link the text
                    // after "id=" is parsed directly. Any other prefix goes to the external
                    // viewer.
                    if (parts[0].contains("static-pages")) {
                        String sData = parts[1];
                        byte[] data = Base64.decode(sData, Base64.DEFAULT);
                        String text = null;
                        try {
                            text = new String(data, "UTF-8");
                            text = text.replaceAll("[^0-9]", "");

                            ((MainActivity) context).showStaticPageById(AmountParser.toInt(text));

                            return true;
                        } catch (UnsupportedEncodingException e) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(i);
                        }
                    } else if (parts[0].contains("product-item-link")) {

                        ((MainActivity) context).showProductOrder(AmountParser.toInt(parts[1]));
                        return true;
                    } else if (parts[0].contains("banner-item-link")) {

                        ((MainActivity) context).showProductBanner(AmountParser.toInt(parts[1]));
                        return true;
                    }


                }
                // Returning true keeps the WebView from loading any link itself: every url is
                // either handled in the app or handed to an ACTION_VIEW intent.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(i);
                return true;
            }
        });

        FrameLayout sheetHeader = rootView.findViewById(R.id.detactive);


        // A disabled pick method is removed from the layout with GONE rather than left as an empty
        // gap.
        selectFromGalleryBtn.setVisibility(galleryEnabled ? View.VISIBLE : View.GONE);
        selectFileBtn.setVisibility(filesEnabled ? View.VISIBLE : View.GONE);

        // The help text changes only when exactly one method is enabled; with both or neither, the
        // layout's own text stays.
        if (galleryEnabled && !filesEnabled) {
            helpText.setText(R.string.please_select_from_gallery);
        }
        if (filesEnabled && !galleryEnabled) {
            helpText.setText(R.string.please_upload_file);
        }


        // Tapping the header toggles the sheet. Any state other than expanded, such as collapsed
        // or mid-settle, goes to expanded.
        sheetHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.setState(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_COLLAPSED
                        : BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host answers onChooseFromGallery by opening its gallery page, where an image is picked.
                if (listener != null) {
                    listener.onChooseFromGallery();
                }
                // The image chooser is hidden whether or not a listener was present.
                activity.hideImageChooser();
            }
        });
        selectFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chooser result is either a Uri or an Intent. A Uri is uploaded with
                // isFromGallery true. For an Intent, a multi-selection ClipData uploads each item
                // in order, otherwise the single getData Uri is uploaded. Each file is a separate
                // uploadFile call, so three picked files mean three progress starts and three
                // handleUploadResult calls. Results with success false are ignored.
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(ApiResponse result) {
                        if (result.success) {
                            if (result.data instanceof Uri) {
                                Uri imageUri = (Uri) result.data;
                                BannerFileFragment.this.uploadFile(imageUri, true);
                            } else {
                                Intent data = (Intent) result.data;
                                if (data.getClipData() != null) {
                                    int count = data.getClipData().getItemCount();
                                    int currentItem = 0;
                                    while (currentItem < count) {
                                        Uri imageUri = data.getClipData().getItemAt(currentItem).getUri();

                                        BannerFileFragment.this.uploadFile(imageUri, false);
                                        currentItem = currentItem + 1;
                                    }
                                } else if (data.getData() != null) {
                                    BannerFileFragment.this.uploadFile(data.getData(), false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }
                };
                // Only the chooser opens here; uploads start later from the callback above.
                activity.showImageChooser(false, callback, getString(R.string.selecte_file));
            }
        });

    }

    /**
     * Turns one upload outcome into UI. Progress is hidden first. On success, non-null data goes
     * to the listener as a BannerUpload, and null data shows a generic upload error. On failure,
     * each message in errors is shown, and nothing is shown when errors is null or empty.
     */
    private void handleUploadResult(ApiResponse resultData) {
        // When isAdded() is false the result is dropped before any listener call or message.
        if (!isAdded()) {
            return;
        }
        if (listener != null) {
            listener.hideProgress();
        }
        if (resultData.success) {
            if (resultData.data != null) {

                if (listener != null) {
                    // On success resultData.data must be a BannerUpload, since it is cast without
                    // a check.
                    listener.onUploadFinished((BannerUpload) resultData.data);
                }
            } else {
                UiUtils.showMessage(context, getString(R.string.upload_file_error));
            }
        } else {
            if (resultData.errors != null && resultData.errors.size() > 0) {
                for (String errorMessage : resultData.errors) {
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        }
    }

    /**
     * Implemented by the parent fragment. onUploadProgressShow and hideProgress pair up per
     * upload: the first comes before the request, the second when its result is handled.
     */
    public interface Listener {

        void onUploadProgressShow();

        /**
         * Called when the gallery button is tapped; this fragment does no picking of its own on
         * that path.
         */
        void onChooseFromGallery();

        void onUploadFinished(BannerUpload result);

        void hideProgress();
    }


}
