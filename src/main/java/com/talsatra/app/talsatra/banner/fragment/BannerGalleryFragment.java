/*
 * Shows a product's gallery images in a three-column staggered grid, with a spinner to filter them
 * by gallery. Galleries come first from the parent's GalleryListener cache and otherwise from
 * GalleryRepository. A fresh result is written back to the parent so a later view can reuse it.
 * The galleries field is the single source for both the spinner entries and the image lists built
 * by getGalleryImages. Tapping an image opens GalleryDialogFragment as a child, and the image
 * picked there comes back through onImageSelected and is passed on to the parent.
 */
package com.talsatra.app.talsatra.banner.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.Bank;
import com.talsatra.app.talsatra.model.GalleryImage;
import com.talsatra.app.talsatra.model.GalleryItem;
import com.talsatra.app.talsatra.model.GalleryRepository;
import com.talsatra.app.talsatra.ui.adapter.BankSpinnerAdapter;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.adapter.GalleryImageAdapter;
import com.talsatra.app.talsatra.gallery.viewer.GalleryDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BannerGalleryFragment extends BaseFragment implements GalleryDialogFragment.OnImageSelectedListener {

    private Spinner gallerySpinner;
    private RecyclerView galleryRecycler;
    private GalleryListener listener;
    private BankSpinnerAdapter spinnerAdapter;
    private GalleryImageAdapter galleryAdapter;
    /**
     * Read from the "product_id" argument in onCreate and sent with the repository request when no
     * cached galleries exist.
     */
    private int productId;
    /**
     * Null until galleries are loaded, so getGalleryImages returns empty lists until then.
     */
    private List<GalleryItem> galleries;

    public BannerGalleryFragment() {

    }

    private void setupViews() {
        this.gallerySpinner = (Spinner) rootView.findViewById(R.id.gallerySpinner);
        this.galleryRecycler = (RecyclerView) rootView.findViewById(R.id.galleryRecyclerview);

        // The grid starts empty; showGalleries and filterGalleries fill it.
        this.galleryAdapter = new GalleryImageAdapter(new ArrayList<GalleryImage>(), new GalleryImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                if (listener != null) {
                    // The image list is rebuilt from the spinner's current gallery id, the same id
                    // filterGalleries used. This makes the clicked position index into the same
                    // list the grid is showing.
                    int galleryId = ((Bank) gallerySpinner.getSelectedItem()).id;
                    // The dialog is shown with the child fragment manager, which makes this
                    // fragment its parent. That makes this fragment the OnImageSelectedListener
                    // the dialog looks up in onAttach.
                    GalleryDialogFragment.newInstance(getGalleryImages(galleryId), position).show(getChildFragmentManager(), "dialog_added_cart");
                }
            }
        });

        LayoutAnimationController layoutAnimation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        this.galleryRecycler.setLayoutAnimation(layoutAnimation);
        this.galleryRecycler.setAdapter(this.galleryAdapter);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        this.galleryRecycler.setHasFixedSize(true);
        this.galleryRecycler.setLayoutManager(manager);

        // Until galleries load, the spinner offers only the "all" entry.
        List<Bank> banks = new ArrayList<>();
        banks.add(createAllItem());


        BankSpinnerAdapter adapter = new BankSpinnerAdapter(super.context, banks);
        this.gallerySpinner.setAdapter(adapter);

        // Choosing a spinner entry refilters the grid by that entry's id.
        this.gallerySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Bank bank = (Bank) adapterView.getItemAtPosition(i);
                filterGalleries(bank.id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void filterGalleries(int galleryId) {
        // The list is emptied first, then refilled with the images for galleryId; -1 yields every
        // gallery's images.
        this.galleryAdapter.setImages(new ArrayList<>());
        this.galleryAdapter.setImages(this.getGalleryImages(galleryId));
        UiUtils.runLayoutAnimation(this.galleryRecycler);
    }

    /**
     * The id -1 is the value getGalleryImages treats as matching every gallery.
     */
    private Bank createAllItem() {
        Bank item = new Bank();
        item.id = -1;
        item.title = getString(R.string.all_gallery_string);
        return item;
    }


    /**
     * Builds the spinner entries as the "all" item followed by one entry per gallery in list
     * order. Fills the grid with every gallery's images, joined in that same order. Setting the
     * spinner adapter here replaces the placeholder list from setupViews.
     */
    private void showGalleries(List<GalleryItem> galleries) {
        List<GalleryImage> gallery = new ArrayList<>();
        List<Bank> galleryFolders = new ArrayList<>();

        galleryFolders.add(createAllItem());
        for (int i = 0; i < galleries.size(); i++) {
            GalleryItem item = galleries.get(i);

            Bank galleryFolderItem = new Bank();
            galleryFolderItem.id = item.getId();
            galleryFolderItem.title = item.getTitle();

            galleryFolders.add(galleryFolderItem);

            gallery.addAll(item.getImages());
        }
        this.spinnerAdapter = new BankSpinnerAdapter(super.context, galleryFolders);

        this.gallerySpinner.setAdapter(this.spinnerAdapter);
        this.galleryAdapter.setImages(gallery);
        UiUtils.runLayoutAnimation(this.galleryRecycler);
    }

    /**
     * A cached list from the parent is shown at once and the network call is skipped. With no
     * listener or no cache, the galleries are fetched.
     */
    private void loadGalleries() {
        if (this.listener != null) {
            this.galleries = this.listener.getGalleries();

            if (this.galleries != null) {
                this.listener.hideProgress();
                this.showGalleries(this.galleries);
                return;
            }
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onGalleriesLoaded(response);
            }

            @Override
            public void onError(String failMessage) {
                // Errors are wrapped as a failed ApiResponse so both outcomes go through
                // onGalleriesLoaded.
                onGalleriesLoaded(ApiResponse.failure(failMessage));
            }
        };
        GalleryRepository.getGalleries(this.productId, super.context, callback);
    }

    /**
     * Returns a new list on each call. It is empty before galleries load. An id of -1 matches every
     * gallery; any other id matches only the gallery with that id.
     */
    private List<GalleryImage> getGalleryImages(int galleryId) {

        List<GalleryImage> gallery = new ArrayList<>();
        if (this.galleries == null) {
            return new ArrayList<>();
        }

        for (int i = 0; i < this.galleries.size(); i++) {
            GalleryItem item = this.galleries.get(i);
            // Example: with galleries 5 and 7, id 7 returns only gallery 7's images, while -1
            // returns gallery 5's images followed by gallery 7's.
            if (item.getId() == galleryId || galleryId == -1) {
                gallery.addAll(item.getImages());
            }
        }

        return gallery;
    }

    public static BannerGalleryFragment newInstance(int productId) {
        BannerGalleryFragment fragment = new BannerGalleryFragment();
        Bundle args = new Bundle();
        args.putInt("product_id", productId);
        fragment.setArguments(args);
        return fragment;
    }

    private void onGalleriesLoaded(ApiResponse response) {
        // When isAdded() is false the response is dropped: progress is not hidden and nothing is shown.
        if (!isAdded()) {
            return;
        }

        if (this.listener != null) {
            this.listener.hideProgress();
        }

        if (response.success) {
            if (response.data == null) {
                UiUtils.showMessage(getContext(), getString(R.string.gallery_not_found));
            } else {
                this.galleries = (List<GalleryItem>) response.data;

                // Handing the list to the parent lets the next loadGalleries find it cached and
                // skip the request.
                if (this.listener != null) {
                    this.listener.setGalleries(this.galleries);
                }

                this.showGalleries(this.galleries);
            }
        } else if (response.messages != null && response.messages.size() > 0) {
            for (String message : response.messages) {
                UiUtils.showMessage(super.context, message);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof GalleryListener) {
            this.listener = (GalleryListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.productId = getArguments().getInt("product_id");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_frg_banner_gallery, container, false);
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Called by the gallery dialog when the user picks an image; the image is passed straight to
     * the parent.
     */
    @Override
    public void onImageSelected(GalleryImage image) {
        if (this.listener != null) {
            this.listener.onImageSelected(image);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupViews must run first. loadGalleries may fill the adapter and spinner right away
        // from cached galleries.
        super.onViewCreated(view, savedInstanceState);
        this.setupViews();
        this.loadGalleries();
    }

    public interface GalleryListener {
        List<GalleryItem> getGalleries();

        void setGalleries(List<GalleryItem> galleries);

        void hideProgress();

        void onImageSelected(GalleryImage image);
    }
}
