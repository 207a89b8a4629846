/*
 * Shows one slide image, loaded with Picasso from ApiConstants.FILE_HOST followed by the encoded
 * imageUrl and fitted to its view, and makes the whole slide clickable according to
 * slide.actionType. setImageUrl and setSlide have to be called before onCreateView, which reads
 * both once.
 */
package com.talsatra.app.talsatra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.model.Slider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class SlideShowItemFragment extends BaseFragment {
    private String imageUrl;
    private Slider slide;
    private ImageView slideImage;

    private void loadImage() {
        // A null or empty URL leaves the image view untouched.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
            String imageFullUrl = ApiConstants.FILE_HOST + UiUtils.encodeUrl(imageUrl);
            RequestCreator image = Picasso.get().load(imageFullUrl);
            // fit() resizes the image to the ImageView's measured bounds, so the load waits until
            // the view is laid out.
            image.fit();
            image.into(slideImage);
        }
    }

    private void initViews() {
        slideImage = rootView.findViewById(R.id.frg_item_slide_show_img);

        // Without a slide the image still loads, but no click handler is attached.
        if (slide == null) return;
        // action type 0: the slide is not clickable
        if (slide.actionType == 0) return;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 opens the slide's link, 2 a product, 3 a category with the slide title, 4 a
                // service, and 5 a page. Any other value does
                // nothing.
                switch (slide.actionType) {
                    case 5:
                        activity.showStaticPageById(slide.targetId);
                        break;
                    case 4:
                        activity.showProductBanner(slide.targetId);
                        break;
                    case 3:
                        activity.showProductCategory(slide.targetId, slide.title);
                        break;
                    case 2:
                        activity.showProductOrder(slide.targetId);
                        break;
                    case 1:
                        UiUtils.openUrl(context, slide.link);
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_item_slide_show, container, false);
        initViews();
        loadImage();
        return rootView;
    }

    /**
     * Read only in onCreateView, so a later call does not reload the image.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSlide(Slider slide) {
        this.slide = slide;
    }

}
