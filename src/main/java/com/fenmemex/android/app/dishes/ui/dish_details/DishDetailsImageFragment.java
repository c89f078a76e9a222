/*
 * Fragment that shows one image. newInstance stores the URL in the argument bundle, and
 * onCreateView inflates the layout and finds the ImageView. onViewCreated then reads the URL back,
 * percent-encodes it and hands it to Glide. The lifecycle runs onCreateView before onViewCreated,
 * so imageView is set by the time the load starts.
 */
package com.fenmemex.android.app.dishes.ui.dish_details;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.fenmemex.android.R;
import com.fenmemex.android.base_compounds.BaseFragment;

public class DishDetailsImageFragment extends BaseFragment {
    ImageView imageView;
    private static final String IMAGE_URL_PARAM = "image_url";

    /**
     * Here we should start the constractor with nothing if not we will got exption
     **/
    public DishDetailsImageFragment() {
    }

    /**
     * Passing the URL through arguments rather than a field lets the system recreate the fragment
     * with the no-argument constructor and still find the URL.
     */
    public static DishDetailsImageFragment newInstance(String imageUrl) {
        Bundle args = new Bundle();
        args.putString(IMAGE_URL_PARAM, imageUrl);
        DishDetailsImageFragment fragment = new DishDetailsImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        @SuppressLint("ResourceType") View detailsView = inflater.inflate(R.layout.fragment_dish_details_image, container, false);

        findViews(detailsView);
        return detailsView;
    }

    private void findViews(View view) {
        imageView = view.findViewById(R.id.item_dish_details_header_image_iv);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance; the
        // bare constructor leaves no arguments.
        String imageUrl = getArguments().getString(IMAGE_URL_PARAM);
        // Uri.encode escapes every character outside letters, digits and the listed set. Because %
        // and / are in the set, escapes already present and path, query and fragment separators
        // pass through unchanged, while a space, for example, becomes %20.
        String encodedUrl = Uri.encode(imageUrl, "@#&=*+-_.,:!?()/~'%");
        // Glide.with(imageView) ties the request to the view's lifecycle, so the load is dropped
        // when the view goes away.
        Glide.with(imageView).load(encodedUrl).into(imageView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
