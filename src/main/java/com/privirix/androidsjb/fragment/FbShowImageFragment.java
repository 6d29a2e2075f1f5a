/*
 * Shows one image, loaded by Glide from the URL passed to getInstance, in a zoomable PhotoView.
 */
package com.privirix.androidsjb.fragment;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseFragment;

public class FbShowImageFragment extends BaseFragment {

    private PhotoView photoView = null;
    String photoUrl = "";

    /**
     * Passes the URL through the fragment arguments under photoUrl, which onCreate reads back.
     */
    public static FbShowImageFragment getInstance(String photoUrl) {
        FbShowImageFragment fragment = new FbShowImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("photoUrl", photoUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without that argument photoUrl stays the empty string it was initialised to.
        if (bundle != null && bundle.containsKey("photoUrl")) {
            photoUrl = bundle.getString("photoUrl");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Looks the view up in the layout returned by setLayout.
        photoView = (PhotoView) $(R.id.fb_img_show_fg_photoview);
    }

    @Override
    protected void initData() {
        // Depends on photoView having been set in initViews.
        Glide.with(getContext()).load(photoUrl).into(photoView);
    }

    @Override
    protected int setLayout() {
        return R.layout.fb_image_show_fragment;
    }
}
