/*
 * Binds the footer row of a dish details list in a sticky-header adapter. It shows the last step's
 * text in the app language, shows or hides the similar-dishes section, and fills a ViewPager with
 * that step's media. The ViewHolder sets the pager to the height given at construction, styles the
 * page indicator, and writes each selected page into the binder's currentSelection field, which
 * bindView then restores on the pager. Because that field lives on the binder rather than on a
 * holder, every footer bound by one binder instance shares the same remembered page.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.dish_details;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.dish.DishFooter;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.languageUtils.Language;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class DishFooterViewBinder extends ViewBinder<DishFooter, DishFooterViewBinder.ViewHolder> {

    /**
     * Handed to each DishMediaAdapter created in bindView, so the media page fragments are added
     * through this manager.
     */
    private FragmentManager fragmentManager;
    /**
     * Index of the page last selected in any footer pager of this binder; starting at 0 makes the
     * first bind show the first media item.
     */
    private int currentSelection = 0;
    /**
     * Pixel height written into the pager's layout params once per holder, when the holder is
     * created, not on each bind.
     */
    private int imageHeight;
    private DishFooter dishFooter;

    public DishFooterViewBinder(FragmentManager fragmentManager, DishFooter dishFooter, int imageHeight) {
        this.fragmentManager = fragmentManager;
        this.dishFooter = dishFooter;
        this.imageHeight = imageHeight;
    }

    @Override
    public DishFooterViewBinder.ViewHolder provideViewHolder(View itemView) {
        return new DishFooterViewBinder.ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter stickyHeaderViewAdapter, DishFooterViewBinder.ViewHolder viewHolder, int position, DishFooter dishFooter) {

        // This parameter hides the field set in the constructor, so binding always uses the item
        // passed in.
        // Only the non-Arabic text decides whether the footer text shows, even when the Arabic
        // text is the one displayed.
        if (!TextUtils.isEmpty(dishFooter.lastStep.text.trim())) {

            /// there is a text of the last step .. display it
            // add logic for different app language
            if (App.Companion.getAppLocalization() == Language.ARABIC) {
                // text_ar is trimmed without a null check, so it must be set whenever the
                // non-Arabic text is non-empty.
                viewHolder.footerText.setText(dishFooter.lastStep.text_ar.trim());
            } else {
                viewHolder.footerText.setText(dishFooter.lastStep.text.trim());

            }
            viewHolder.footerText.setVisibility(View.VISIBLE);
        } else {

            /// there is no text for the last step .. hide it
            viewHolder.footerText.setVisibility(View.GONE);

        }


        // hasSimilar only switches the section's visibility; nothing inside that layout is bound
        // here.
        if (dishFooter.hasSimilar) {
            viewHolder.similarDishesLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.similarDishesLayout.setVisibility(View.GONE);
        }

        // A new adapter is built on every bind, so the pages always come from this item's media
        // list, which must be non-null because its size is read below.
        DishMediaAdapter dishMediaAdapter = new DishMediaAdapter(fragmentManager, dishFooter.lastStep.media);
        viewHolder.viewPager.setAdapter(dishMediaAdapter);
        // FragmentPagerAdapter tags its fragments with the container's id, so the id is made to
        // depend on position: position 0 gets id 1 and position 4 gets id 5.
        viewHolder.viewPager.setId(position + 1);

        // The indicator is only attached and shown for two or more media items; with one item or
        // none it stays hidden.
        if (dishFooter.lastStep.media.size() > 1) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
            viewHolder.indicator.setViewPager(viewHolder.viewPager);
            viewHolder.indicator.setId(position + 1);
        } else {
            viewHolder.indicator.setVisibility(View.GONE);
        }
        // ViewPager clamps an out-of-range index: if page 3 was remembered and this footer has two
        // media items, page 1 is shown.
        viewHolder.viewPager.setCurrentItem(currentSelection);


    }


    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.item_dish_detials_footer;
    }

    /**
     * Not static, so the constructor can read imageHeight and the page listener can write
     * currentSelection on the enclosing binder.
     */
    class ViewHolder extends tellh.com.stickyheaderview_rv.adapter.ViewBinder.ViewHolder {

        ViewPager viewPager;
        PageIndicatorView indicator;
        TextView footerText;
        LinearLayout similarDishesLayout;

        ViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.item_dish_details_footer_slider_viewPager);
            footerText = itemView.findViewById(R.id.item_dish_details_footer_text_tv);
            similarDishesLayout = itemView.findViewById(R.id.item_dish_details_footer_similar_dishes_lay);


            indicator = itemView.findViewById(R.id.item_dish_details_footer_slider_indicator);

            // Changes the layout params the pager got from inflation, so the layout must give the
            // pager params; every footer pager gets the same height.
            viewPager.getLayoutParams().height = imageHeight;

            indicator.setSelectedColor(ContextCompat.getColor(itemView.getContext(), R.color.indicator_selected_color));
            indicator.setUnselectedColor(ContextCompat.getColor(itemView.getContext(), R.color.indicator_unselected_color));
            indicator.setRadius(4);

            // Only onPageSelected does any work; the scroll callbacks are left empty.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // remember the selected page so rebinding keeps it
                    currentSelection = position;


                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

}
