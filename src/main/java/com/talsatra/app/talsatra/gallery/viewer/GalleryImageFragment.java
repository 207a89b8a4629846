package com.talsatra.app.talsatra.gallery.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.squareup.picasso.Picasso;

public class GalleryImageFragment extends Fragment {

    private String imagePath;

    public GalleryImageFragment() {
    }

    /**
     * The path is stored in the arguments under "image_path", the key onCreate reads back, so both
     * places must keep that key in sync.
     */
    public static GalleryImageFragment newInstance(String imagePathParam) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putString("image_path", imagePathParam);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindImage(View rootView) {
        ImageView image = (ImageView) rootView.findViewById(R.id.galleryImg);
        // The stored path is appended unchanged to the file host, so it is expected to be
        // relative to that host.
        String url = ApiConstants.FILE_HOST + imagePath;
        Picasso.get().load(url).into(image);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imagePath = getArguments().getString("image_path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_frg_gallery_image, container, false);
        bindImage(v);
        return v;
    }
}
