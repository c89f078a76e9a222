/*
 * Binds each direction step row: a ViewPager of the step's media through a new DishMediaAdapter, a
 * page indicator and arrow buttons when there is more than one media item, and the step text in
 * the app language. The page a user swipes to is stored in currentSelection, keyed by the list
 * entry at the row's adapter position. bindView looks it up by the bound DishStep to restore the
 * page when the row is bound again. handleArrows hides the left arrow on the first page and the
 * right arrow on the last, using the page count stored in the holder.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.dish_details;

import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.dish.DishStep;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.custom_view.FenmemexTextView;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.languageUtils.StringMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class DishDirectionsViewBinder extends ViewBinder<DishStep, DishDirectionsViewBinder.ViewHolder> {

    private static final String LOG_TAG = DishDirectionsViewBinder.class.getSimpleName();
    /**
     * The adapter's row list, indexed by adapter position when a page is selected.
     */
    private List<DataBean> list = new ArrayList<>();
    private FragmentManager fragmentManager;
    private Map<DataBean, Integer> currentSelection = new HashMap<>();
    /**
     * Pixel height given to every media pager in the holder constructor.
     */
    private int imageHeight;


    public DishDirectionsViewBinder(FragmentManager fragmentManager, List<DataBean> list, int imageHeight) {
        this.fragmentManager = fragmentManager;
        this.list = list;
        this.imageHeight = imageHeight;
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, DishStep dishStep) {
        // A new media adapter is built on each bind, so a reused row gets only this step's pages.
        DishMediaAdapter dishMediaAdapter = new DishMediaAdapter(fragmentManager, dishStep.media);
        // Each row's pager and indicator get an id from the position (row 0 gets 1), so ids differ
        // between rows. The id is set first: the adapter adds its pages under the pager's id.
        holder.viewPager.setId(position + 1);
        holder.viewPager.setAdapter(dishMediaAdapter);
        // With more than one media item the indicator follows the pager and the arrows start at
        // page 0. For 3 items that means the left arrow hidden and the right arrow shown. With
        // zero or one item both arrows and the indicator are hidden.
        if (dishStep.media.size() > 1) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.setViewPager(holder.viewPager);
            holder.indicator.setId(position + 1);
            holder.size = dishStep.media.size();
            holder.handleArrows(0);
        } else {
            holder.indicator.setVisibility(View.GONE);
            holder.rightNav.setVisibility(View.GONE);
            holder.leftNav.setVisibility(View.GONE);
        }
        // Only the non-Arabic text is checked for emptiness, even when text_ar is displayed.
        // INVISIBLE keeps the text's space in the layout.
        if (dishStep.text.trim().isEmpty()) {
            holder.textView.setVisibility(View.INVISIBLE);
        } else {
            holder.textView.setVisibility(View.VISIBLE);

            if (App.Companion.getAppLocalization() == Language.ARABIC) {
                holder.textView.setText(StringMapper.INSTANCE.getArabicString(dishStep.text_ar.trim()));
            } else {
                holder.textView.setText(dishStep.text.trim());
            }
        }

        // No entry means the row has never changed page, so the pager stays on its first page.
        // When a stored page differs from the current one, ViewPager reports it through
        // onPageSelected, which also updates the arrows.
        Integer currentSelecedPage = currentSelection.get(dishStep);

        if (currentSelecedPage != null) {
            holder.viewPager.setCurrentItem(currentSelecedPage);
        }
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_dish_detials_direction_content;
    }

    class ViewHolder extends ViewBinder.ViewHolder {

        PageIndicatorView indicator;
        FenmemexTextView textView;
        ViewPager viewPager;
        ImageButton leftNav;
        ImageButton rightNav;
        /**
         * Page count for handleArrows. It is set in bindView only for multi-media steps.
         */
        int size = 1;

        ViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.item_dish_details_content_slider_viewPager);
            indicator = itemView.findViewById(R.id.item_dish_details_content_slider_indicator);
            textView = itemView.findViewById(R.id.item_dish_details_content_text_tv);
            leftNav = itemView.findViewById(R.id.left_nav);
            rightNav = itemView.findViewById(R.id.right_nav);
            // Rotated so the indicator runs the other way in Arabic.
            if (App.Companion.getAppLocalization() == Language.ARABIC)
                indicator.setRotation(180);

            // In Arabic the arrows move by page index from this row's page. Otherwise
            // arrowScroll moves in the screen direction.
            leftNav.setOnClickListener(v -> {
                if (App.Companion.getAppLocalization() == Language.ARABIC) {
                    try {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    viewPager.arrowScroll(View.FOCUS_LEFT);
            });

            rightNav.setOnClickListener(v -> {
                        if (App.Companion.getAppLocalization() == Language.ARABIC) {
                            try {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            viewPager.arrowScroll(View.FOCUS_RIGHT);
                    }
            );

            indicator.setSelectedColor(ContextCompat.getColor(itemView.getContext(), R.color.indicator_selected_color));
            indicator.setUnselectedColor(ContextCompat.getColor(itemView.getContext(), R.color.indicator_unselected_color));
            indicator.setRadius(3);

            // Set before the first layout, so every pager gets the fixed height.
            viewPager.getLayoutParams().height = imageHeight;

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Remembers the page for this row's data item and redraws the arrows. For
                    // example, size 3 and page 2 give the left arrow shown and the right arrow
                    // hidden.
                    currentSelection.put(list.get(getAdapterPosition()), position);
                    handleArrows(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        /**
         * Shows the left arrow when there is a page before, and the right arrow when there is a
         * page after, using size.
         */
        private void handleArrows(int selectedPosition) {
            if (selectedPosition > 0)
                leftNav.setVisibility(View.VISIBLE);
            else
                leftNav.setVisibility(View.GONE);
            if (selectedPosition < size - 1)
                rightNav.setVisibility(View.VISIBLE);
            else
                rightNav.setVisibility(View.GONE);
        }


    }
}
