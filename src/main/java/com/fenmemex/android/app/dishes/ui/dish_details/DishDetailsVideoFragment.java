package com.fenmemex.android.app.dishes.ui.dish_details;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenmemex.android.base_compounds.BaseFragment;

/**
 * One video page of a step's media pager. The video plays while the fragment is resumed and
 * pauses with it.
 */
public class DishDetailsVideoFragment extends BaseFragment {
    VideoView videoView;
    private static final String VIDEO_URL_PARAM = "video_url";

    public DishDetailsVideoFragment() {
    }

    /**
     * The URL goes in the arguments Bundle so it is still there when the system recreates the
     * fragment.
     */
    public static DishDetailsVideoFragment newInstance(String videoUrl) {
        Bundle args = new Bundle();
        args.putString(VIDEO_URL_PARAM, videoUrl);
        DishDetailsVideoFragment fragment = new DishDetailsVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page is a frame with the video view centred in it, built here rather than inflated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout detailsView = new FrameLayout(inflater.getContext());
        videoView = new VideoView(inflater.getContext());
        detailsView.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return detailsView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String videoUrl = getArguments().getString(VIDEO_URL_PARAM);
        // Escaped as the image pages escape their URLs: spaces and the like only.
        String encodedUrl = Uri.encode(videoUrl, "@#&=*+-_.,:!?()/~'%");
        videoView.setVideoURI(Uri.parse(encodedUrl));
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        videoView.stopPlayback();
        super.onDestroyView();
    }
}
