/*
 * Supplies one page fragment per Media entry to a ViewPager. Entries whose type equals "image" get
 * an image fragment built from image_2x, and every other type gets a video fragment built from
 * url. The page count is the size of the list that was passed in.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.dish_details;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenmemex.android.app.dishes.model.dish.Media;
import com.fenmemex.android.app.dishes.ui.dish_details.DishDetailsImageFragment;
import com.fenmemex.android.app.dishes.ui.dish_details.DishDetailsVideoFragment;

import java.util.List;

public class DishMediaAdapter extends FragmentPagerAdapter {
    private List<Media> medias;

    public DishMediaAdapter(FragmentManager fm, List<Media> medias) {
        super(fm);
        this.medias = medias;

    }

    @Override
    public Fragment getItem(int position) {

        Media media = medias.get(position);
        if (media.type.equals("image")) {
            return DishDetailsImageFragment.newInstance(media.image_2x);
        }
        return DishDetailsVideoFragment.newInstance(media.url);
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Any exception thrown while the pending fragment transaction is committed is caught and
        // dropped, so the pager keeps running.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            // bypass
        }
    }
}
