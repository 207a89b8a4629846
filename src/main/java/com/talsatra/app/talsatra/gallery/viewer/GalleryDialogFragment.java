/*
 * Shows a full-screen dialog that pages through gallery images, one GalleryImageFragment per page
 * via GalleryPagerAdapter. It has previous and next buttons and a "current/total" counter. The
 * images and start index come from the arguments. Choosing the current image dismisses the dialog
 * and hands that image to the parent fragment's OnImageSelectedListener.
 */
package com.talsatra.app.talsatra.gallery.viewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.GalleryImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDialogFragment extends DialogFragment {

    /**
     * Read from the arguments in onCreate. setupViews hands this same list to the pager and
     * indexes into it on select, so the pages and the selection stay aligned.
     */
    private List<GalleryImage> images;
    private int startPosition;
    private OnImageSelectedListener listener;
    private GalleryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PersianTextView counterText;

    public GalleryDialogFragment() {

    }

    public static GalleryDialogFragment newInstance(List<GalleryImage> galleryImages, int startIndex) {
        GalleryDialogFragment fragment = new GalleryDialogFragment();
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; getGalleryImages in
        // BannerGalleryFragment builds one.
        args.putParcelableArrayList("param1", (ArrayList<? extends Parcelable>) galleryImages);
        args.putInt("param2", startIndex);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViews(View view) {
        this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        PersianButton prevButton = (PersianButton) view.findViewById(R.id.pervBtn);
        PersianButton nextButton = (PersianButton) view.findViewById(R.id.nextBtn);
        PersianButton selectButton = (PersianButton) view.findViewById(R.id.selectBtn);
        this.counterText = (PersianTextView) view.findViewById(R.id.counterTxt);


        // behavior 1: only the current page is resumed
        this.pagerAdapter = new GalleryPagerAdapter(images, getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
        // The start page is set right after the adapter, so the first visible page is
        // startPosition rather than page 0.
        this.viewPager.setCurrentItem(startPosition);

        // The counter is 1-based: a start index of 0 in a list of 4 shows "1/4". The page listener
        // below keeps it current on every page change.
        String counter = String.format(Locale.getDefault(), "%d/%d", startPosition + 1, this.pagerAdapter.getCount());
        counterText.setText(counter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                String counter = String.format(Locale.getDefault(), "%d/%d", i + 1, pagerAdapter.getCount());
                counterText.setText(counter);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index to the adapter's range, so pressing previous on the
                // first page, or next on the last, leaves the page unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is ignored and the dialog stays open. dismiss() runs
                // before the callback, which gets the image at the current page index.
                if (listener != null) {
                    dismiss();
                    listener.onImageSelected(images.get(viewPager.getCurrentItem()));
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The object from getParentFragment() must implement OnImageSelectedListener, or attaching throws. onDetach
        // clears the reference again.
        if (getParentFragment() instanceof OnImageSelectedListener) {
            this.listener = (OnImageSelectedListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.images = getArguments().getParcelableArrayList("param1");
            this.startPosition = getArguments().getInt("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_dialog, container, false);
        // The window feature is requested here, before the returned view becomes the dialog's
        // content, because a window feature must be requested before content is added. Touching
        // outside the dialog cancels it.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        setupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretching the window to MATCH_PARENT in both directions makes the dialog cover the
        // whole screen instead of wrapping its content.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Implemented by the parent fragment, which receives the image on the current page when the
     * select button is pressed.
     */
    public interface OnImageSelectedListener {
        void onImageSelected(GalleryImage image);
    }
}
