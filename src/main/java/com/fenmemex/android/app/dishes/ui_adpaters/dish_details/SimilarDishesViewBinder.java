/*
 * Binds one related-dish row in the dish details list. Each holder is set to a fixed height, and
 * bindView fills the name, description, category and thumbnail according to the app language, sets
 * the premium label, and sends taps to a FooterClicksInterface. The dish key is stored as the
 * row's tag and read back when the row is clicked, so the callback gets the key of the dish last
 * bound to that row, together with its image view.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.dish_details;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.RelatedDish;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.RecipeLabelsManager;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.languageUtils.StringMapper;
import com.squareup.picasso.Picasso;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class SimilarDishesViewBinder extends ViewBinder<RelatedDish, SimilarDishesViewBinder.ViewHolder> {
    private FooterClicksInterface footerClicksInterface;
    /**
     * Pixel height forced on every row when its holder is created, whatever the row contains.
     */
    private int similarItemHeight;
    private Activity activity;

    public SimilarDishesViewBinder(FooterClicksInterface footerClicksInterface, int similarItemHeight, Activity activity) {
        this.footerClicksInterface = footerClicksInterface;
        this.similarItemHeight = similarItemHeight;
        this.activity = activity;
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter stickyHeaderViewAdapter, ViewHolder viewHolder, int position, RelatedDish dish) {
        System.out.println("#ClickTracking: ViewHolder.ViewHolder, create new  ViewHolder.ViewHolder Bind it -> " + position);
        // The click listener reads the key back from this tag instead of capturing the dish, so
        // rebinding the row with another dish changes what a click sends.
        viewHolder.itemView.setTag(dish.key);


        // Each bind sets a new listener, which replaces the one from the previous bind of this
        // row.
        viewHolder.parentLayout.setOnClickListener(v -> {
            // position is captured at bind time, not the holder's current adapter position.
            if (position != RecyclerView.NO_POSITION) {
                System.out.println("#ClickTracking: ViewHolder.ViewHolder, clicked here sent from -> " + position);
                footerClicksInterface.onSimilarDishClick((String) viewHolder.itemView.getTag(), viewHolder.dishImage);
            } else {
                System.out.println("#ClickTracking: ViewHolder.ViewHolder, clicked here sent from -> no position");
            }
        });

        // In Arabic the name view is hidden and the description view shows nameAr, or englishName
        // when nameAr is null. The category is passed through StringMapper.
        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            viewHolder.dishName.setVisibility(View.GONE);

            if (dish.nameAr != null) {
                viewHolder.dishDescription.setText(dish.nameAr);
            } else {
                viewHolder.dishDescription.setText(dish.englishName);
            }

            viewHolder.dishType.setText(StringMapper.INSTANCE.getArabicString(dish.category));
        } else {

            // In any other language both views are shown: arabicName in the name view and
            // englishName in the description view.
            viewHolder.dishName.setText(dish.arabicName);
            viewHolder.dishDescription.setText(dish.englishName);
            viewHolder.dishType.setText(dish.category);
        }

        // The listed characters are left as they are, so slashes, colons, query separators and
        // existing % escapes survive while other characters are percent-encoded; for example "a
        // b.jpg" becomes "a%20b.jpg".
        String imageUrl = Uri.encode(dish.thumb2X, "@#&=*+-_.,:!?()/~'%");
        Picasso.get().load(imageUrl).placeholder(R.drawable.placeholder).into(viewHolder.dishImage);

        RecipeLabelsManager.setLabel(dish, viewHolder.dishPremiumLabel);
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.item_similar_dish;
    }

    /**
     * Not static, so the constructor can read similarItemHeight from the binder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View parentLayout;
        ImageView dishImage;
        TextView dishName;
        TextView dishDescription;
        TextView dishType;
        ImageView dishPremiumLabel;

        ViewHolder(View itemView) {
            super(itemView);
            System.out.println("#ClickTracking: ViewHolder.ViewHolder, create new  ViewHolder.ViewHolder");
            itemView.getLayoutParams().height = similarItemHeight;

            dishImage = itemView.findViewById(R.id.item_search_result_dish_image_iv);
            dishName = itemView.findViewById(R.id.item_search_result_dish_name_tv);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            dishDescription = itemView.findViewById(R.id.item_search_result_dish_description_tv);
            dishType = itemView.findViewById(R.id.item_search_result_dish_type_tv);
            dishPremiumLabel = itemView.findViewById(R.id.item_search_result_premium_iv);


        }
    }

    /**
     * Implemented by the host screen; it receives the key taken from the row's tag and the row's
     * image view.
     */
    public interface FooterClicksInterface {
        void onSimilarDishClick(String key, ImageView dishImage);
    }
}
