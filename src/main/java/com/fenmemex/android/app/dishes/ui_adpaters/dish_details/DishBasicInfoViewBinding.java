/*
 * Binds the dish-details header row, which shows the name and description, category, cook and prep
 * times, serving count, difficulty stars, a favorite icon and the ingredient views for the Dish
 * given at construction. provideViewHolder first builds the ViewHolder, whose constructor wires
 * the plus and minus buttons, the email links and the favorite icon. Only then does it create the
 * IngredientsManager over that holder's ingredients layout. The serving buttons change
 * dish.servings in place and ask the IngredientsManager to rescale from dish.initialServing.
 * Favorite taps go to FavoritetChangeListener and email taps go to ClicksInterface; this class
 * does neither action itself.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.dish_details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.dish.Dish;
import com.fenmemex.android.app.dishes.ui.dish_details.IngredientsManager;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.languageUtils.StringMapper;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class DishBasicInfoViewBinding extends ViewBinder<Dish, DishBasicInfoViewBinding.ViewHolder> {

    private ClicksInterface clicksInterface;
    private FavoritetChangeListener favoritetChangeListener;
    /**
     * Initial favorite state, read once by bindFavorite when a holder is constructed.
     */
    public Boolean favorite = false;

    /**
     * The holder's constructor and click listeners use this field. bindView uses its own dish
     * parameter instead.
     */
    public Dish dish;
    public IngredientsManager ingredientsManager;
    /**
     * The holder made by the latest provideViewHolder call.
     */
    public ViewHolder currentHolder;

    public DishBasicInfoViewBinding(ClicksInterface clicksInterface, Dish currentDish, FavoritetChangeListener listener, boolean isFav) {
        this.clicksInterface = clicksInterface;
        this.dish = currentDish;
        this.favorite = isFav;
        this.favoritetChangeListener = listener;
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        ViewHolder holder = new ViewHolder(itemView);
        // Runs after the holder constructor, so dish.initialServing is already defaulted when the
        // manager is built. The click lambdas read this field only when clicked, by which time it
        // is set.
        ingredientsManager = new IngredientsManager(itemView.getContext(), holder.ingredientsLayout, this.dish.ingredients);
        ingredientsManager.generateViews();

        this.currentHolder = holder;
        return holder;
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, Dish dish) {
        try {

            // In Arabic the name view is hidden and the description view shows nameAr. Otherwise
            // both show, with dish.name in the name view.
            if (App.Companion.getAppLocalization() == Language.ARABIC) {
                holder.nameTextView.setVisibility(View.GONE);
                holder.descriptionTextView.setText(dish.nameAr);
                holder.category.setText(StringMapper.INSTANCE.getArabicString(dish.category));
                holder.cook_time.setText(StringMapper.INSTANCE.getArabicStringTime(dish.cook_time));
                holder.prep_time.setText(StringMapper.INSTANCE.getArabicStringTime(dish.prep_time));
            } else {
                holder.nameTextView.setVisibility(View.VISIBLE);
                holder.nameTextView.setText(dish.name);
                holder.descriptionTextView.setText(dish.name_arabic);
                holder.category.setText(dish.category);
                holder.cook_time.setText(dish.cook_time);
                holder.prep_time.setText(dish.prep_time);
            }


            // The count goes through getArabicString in every language. The plus and minus
            // listeners later set it with plain String.valueOf.
            holder.servingCountTextView.setText(StringMapper.INSTANCE.getArabicString(String.valueOf(dish.servings)));


            // Maps difficulty "0" to "3" to a star count. Any other string leaves -1, which no
            // case below handles, so the stars keep the images they already had.
            int starCount = -1;
            switch (dish.difficulty) {
                case "0":
                    starCount = 0;
                    break;
                case "1":
                    starCount = 1;
                    break;
                case "2":
                    starCount = 2;
                    break;
                case "3":
                    starCount = 3;
                    break;
            }

            // The count of stars is the number turned active, left to right. For example, "2"
            // gives the first two active and the third plain.
            switch (starCount) {
                case 1:
                    holder.firstStar.setImageResource(R.drawable.ic_star_active);
                    holder.secondStar.setImageResource(R.drawable.ic_star);
                    holder.thirdStar.setImageResource(R.drawable.ic_star);
                    break;
                case 2:
                    holder.firstStar.setImageResource(R.drawable.ic_star_active);
                    holder.secondStar.setImageResource(R.drawable.ic_star_active);
                    holder.thirdStar.setImageResource(R.drawable.ic_star);
                    break;
                case 3:
                    holder.firstStar.setImageResource(R.drawable.ic_star_active);
                    holder.secondStar.setImageResource(R.drawable.ic_star_active);
                    holder.thirdStar.setImageResource(R.drawable.ic_star_active);
                    break;
                case 0:
                    holder.firstStar.setImageResource(R.drawable.ic_star);
                    holder.secondStar.setImageResource(R.drawable.ic_star);
                    holder.thirdStar.setImageResource(R.drawable.ic_star);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This step has its own try so a failure above does not skip the ingredient refresh.
        // The ingredients follow the serving count shown above.
        try {
            ingredientsManager.calculateNewIngredients(dish.initialServing, dish.servings);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_dish_details_bacis_info;
    }

    public class ViewHolder extends ViewBinder.ViewHolder {

        TextView nameTextView;
        TextView descriptionTextView;
        ImageView addToFavorite;
        TextView category;
        TextView cook_time;
        TextView prep_time;
        TextView servingCountTextView;
        ImageView firstStar;
        ImageView secondStar;
        ImageView thirdStar;
        LinearLayout ingredientsLayout;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.item_dish_details_basic_info_name_tv);
            descriptionTextView = itemView.findViewById(R.id.item_dish_details_basic_info_description_tv);
            addToFavorite = itemView.findViewById(R.id.addToFavorite);
            category = itemView.findViewById(R.id.item_dish_details_basic_info_type_tv);
            cook_time = itemView.findViewById(R.id.item_dish_details_basic_info_cookingTime_tv);
            prep_time = itemView.findViewById(R.id.item_dish_details_basic_info_preparationTime_tv);
            servingCountTextView = itemView.findViewById(R.id.item_dish_details_basic_info_serving_count_tv);
            firstStar = itemView.findViewById(R.id.item_dish_details_basic_info_first_star_iv);
            secondStar = itemView.findViewById(R.id.item_dish_details_basic_info_second_star_iv);
            thirdStar = itemView.findViewById(R.id.item_dish_details_basic_info_third_star);
            ingredientsLayout = itemView.findViewById(R.id.item_dish_details_basic_info_ingredients_layout);

            try {
                // A zero initialServing is set to the current servings, so scaling is relative to
                // the count when the row was first built. For example, with 4 servings, plus gives
                // 5 and calculateNewIngredients(4, 5).
                if (dish.initialServing == 0) dish.initialServing = dish.servings;
                // The minus button works only above 1, so the count never drops below 1.
                itemView.findViewById(R.id.item_dish_details_basic_info_minus_ib).setOnClickListener(v -> {
                    // Clicks are ignored while the holder has no adapter position.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (dish.servings > 1) {
                            dish.servings--;
                            servingCountTextView.setText(String.valueOf(dish.servings));
                            ingredientsManager.calculateNewIngredients(dish.initialServing, dish.servings);
                        }
                    }
                });
                itemView.findViewById(R.id.item_dish_details_basic_info_plus_ib).setOnClickListener(v -> {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The limit of 98 lets the count reach 99 and stop there.
                        if (dish.servings <= 98) {
                            dish.servings++;
                            servingCountTextView.setText(String.valueOf(dish.servings));
                            ingredientsManager.calculateNewIngredients(dish.initialServing, dish.servings);
                        }
                    }
                });

                /**
                 * make the email ingredients text clickable and forward its clicks to the clicks interface
                 * **/
                itemView.findViewById(R.id.item_dish_details_basic_info_email_ingredients_tv).
                        setOnClickListener(v -> clicksInterface.onEmailIngredients());
                /* the email icon triggers the same action */
                itemView.findViewById(R.id.emailIcon).
                        setOnClickListener(v -> clicksInterface.onEmailIngredients());

                // Draws the initial state from the favorite field.
                bindFavorite(favorite);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The tag records the drawn state for the click handler. A tap reports the opposite of the
         * tag: "NotFavored" or no tag reports true, and anything else reports false. The icon and
         * tag change only when bindFavorite is called again.
         */
        public void bindFavorite(Boolean favorite) {
            if (favorite) {
                addToFavorite.setTag("Favored");
                addToFavorite.setImageResource(R.drawable.ic_favorite_black_24dp);
            } else {
                addToFavorite.setTag("NotFavored");
                addToFavorite.setImageResource(R.drawable.ic_favorite);
            }
            addToFavorite.setOnClickListener(v -> {

                if (addToFavorite.getTag() == null || addToFavorite.getTag().toString().equalsIgnoreCase("NotFavored")) {
                    favoritetChangeListener.onChange(true);
                } else {
                    favoritetChangeListener.onChange(false);
                }
            });
        }
    }

    /**
     * Receives the favorite state a tap asks for.
     */
    public interface FavoritetChangeListener {
        void onChange(boolean favorite);
    }

    /**
     * Receives taps on the email-ingredients text and icon.
     */
    public interface ClicksInterface {
        void onEmailIngredients();
    }

}
