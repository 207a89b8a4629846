/*
 * Shows the image the parent has selected, with a grid of its available sizes plus a custom size
 * option, and reports the user's choice back through ImageSizeListener. Picking a listed size
 * clears the custom highlight and turns custom size off. Picking custom clears the grid's
 * selection, turns custom size on and reports an empty GallerySize. onResume reloads the image and
 * sizes from the parent each time the fragment resumes.
 */
package com.talsatra.app.talsatra.banner.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.GalleryImage;
import com.talsatra.app.talsatra.model.GallerySize;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.adapter.GallerySizeAdapter;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BannerImageSizeFragment extends BaseFragment {

    private ImageSizeListener listener;
    private PersianTextView customSizeText;
    /**
     * Kept so onResume can change the column count to match the number of sizes.
     */
    private GridLayoutManager layoutManager;
    private ImageView selectedImageView;
    private GallerySizeAdapter sizeAdapter;

    public BannerImageSizeFragment() {

    }

    /**
     * Only binds views and sets listeners; the sizes arrive later through onResume.
     */
    private void setupViews() {
        this.selectedImageView = (ImageView) rootView.findViewById(R.id.selectedImage);
        this.customSizeText = (PersianTextView) rootView.findViewById(R.id.customSizeTxt);
        RecyclerView sizeRecycler = (RecyclerView) this.rootView.findViewById(R.id.availableSizeRecyclerview);
        this.sizeAdapter = new GallerySizeAdapter(new ArrayList<GallerySize>(), this.getContext(), new GallerySizeAdapter.OnSizeSelectedListener() {
            @Override
            public void onSizeSelected(GallerySize size) {
                // Custom size is turned off before the new size is reported, so the parent already
                // sees custom as inactive when setSelectedSize runs.
                if (listener != null) {
                    if (getContext() != null) {
                        customSizeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_border_gray));
                    }
                    listener.setCustomSizeActive(false);
                    size.setSelected(true);
                    listener.setSelectedSize(size);
                }
            }
        });

        sizeRecycler.setAdapter(this.sizeAdapter);
        sizeRecycler.setHasFixedSize(false);
        sizeRecycler.setNestedScrollingEnabled(false);
        this.layoutManager = new GridLayoutManager(getContext(), 3);
        sizeRecycler.setLayoutManager(this.layoutManager);

        // The custom option is shown as selected by swapping its background. The grid selection is
        // cleared so only one choice appears active.
        this.customSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeAdapter.clearSelection();
                if (getContext() != null) {
                    customSizeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.direction_type_selected_background));
                }
                listener.setCustomSizeActive(true);
                // A new GallerySize with no values stands for the custom choice.
                // BannerDetailsFragment re-enables its width and height inputs when
                // isCustomSizeActive is true.
                listener.setSelectedSize(new GallerySize());
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ImageSizeListener) {
            this.listener = (ImageSizeListener) getParentFragment();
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
        this.rootView = inflater.inflate(R.layout.fragment_frg_banner_image_size, container, false);
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.listener != null) {
            // Image and sizes are reloaded from the listener's selected image on every onResume call.
            // Nothing changes when no image is selected.
            GalleryImage selectedImage = this.listener.getSelectedImage();
            if (selectedImage != null) {
                // The image path is appended to the file host, as in GalleryImageFragment.
                String url = ApiConstants.FILE_HOST;
                url += selectedImage.path;
                Picasso.get().load(url).into(this.selectedImageView);
                // Columns equal the number of sizes, with a minimum of 1 and a maximum of 3: 2
                // sizes give 2 columns, 0 sizes give 1, and 5 sizes give 3.
                int count = Math.min(3, selectedImage.sizes.size() > 0 ? selectedImage.sizes.size()
                        : 1);
                this.layoutManager.setSpanCount(count);
                this.sizeAdapter.setSizes(selectedImage.sizes);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupViews();
    }

    public interface ImageSizeListener {
        void setCustomSizeActive(boolean active);

        void setSelectedSize(GallerySize size);

        GalleryImage getSelectedImage();
    }
}
