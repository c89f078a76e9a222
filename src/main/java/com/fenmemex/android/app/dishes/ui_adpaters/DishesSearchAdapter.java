/*
 * Lists dish search results in a RecyclerView with a fixed row height. The full results are held
 * in originalItems and the shown subset in items. setNewData replaces both, filterDishes keeps
 * only dishes in the chosen categories, and clearFilter restores everything, each followed by
 * notifyDataSetChanged. Rows are bound in onBindViewHolder, and taps are reported through
 * DishesAdapterInterface with the dish and its image view.
 */
package com.fenmemex.android.app.dishes.ui_adpaters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.interfaces.DishesAdapterInterface;
import com.fenmemex.android.app.dishes.model.FilterItem;
import com.fenmemex.android.app.dishes.model.dish.Dish;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.RecipeLabelsManager;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.languageUtils.StringMapper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DishesSearchAdapter extends RecyclerView.Adapter<DishesSearchAdapter.SearchResultsViewHolder> {

    private List<Dish> items = new ArrayList<>();
    private List<Dish> originalItems = new ArrayList<>();
    private DishesAdapterInterface dishesAdapterInterface;
    private int itemHeight;

    public DishesSearchAdapter(DishesAdapterInterface dishesAdapterInterface, int itemHeight) {
        this.dishesAdapterInterface = dishesAdapterInterface;
        this.itemHeight = itemHeight;
    }

    @NonNull
    @Override
    public SearchResultsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new SearchResultsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultsViewHolder holder, int position) {
        Dish dish = items.get(position);

        // Arabic hides the name field and shows nameAr (or name when nameAr is null) in the
        // description. Other languages show name_arabic and name. The category is translated only
        // for Arabic.
        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            holder.dishName.setVisibility(View.GONE);
            if(dish.nameAr != null){
                holder.dishDescription.setText(dish.nameAr);
            }else {
                holder.dishDescription.setText(dish.name);
            }
            holder.dishType.setText(StringMapper.INSTANCE.getArabicString(dish.category));
        } else {
            holder.dishName.setVisibility(View.VISIBLE);
            holder.dishName.setText(dish.name_arabic);
            holder.dishDescription.setText(dish.name);
            holder.dishType.setText(dish.category);
        }

        String thumbUrl = dish.getTumbURL();
        if (thumbUrl != null) {
            // Uses the same escaping as the main list, so spaces and similar characters are
            // escaped while separators and existing "%" escapes survive. A placeholder shows until
            // loading finishes.
            String encodedUrl = Uri.encode(thumbUrl, "@#&=*+-_.,:!?()/~'%");
            Picasso.get().load(encodedUrl).placeholder(R.drawable.placeholder).into(holder.dishImage);
        }
        RecipeLabelsManager.setLabel(dish,holder.dishPremiumLabel);
        // The suffix differs from the main list, e.g. "4_search_image", so names from the two
        // lists do not collide.
        ViewCompat.setTransitionName(holder.dishImage, String.valueOf(position) + "_search_image");

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * A null list is ignored so the current results stay.
     */
    public void setNewData(List<Dish> data) {
        if (data == null) return;
        items.clear();
        originalItems.clear();
        originalItems.addAll(data);
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Matches only on category. Every filter name, difficulty ones included, is treated as a
     * category, and an empty filter list leaves no dishes shown.
     */
    public void filterDishes(List<FilterItem> filterItems) {
        items.clear();
        Set<String> categoriesSet = new HashSet<>();
        for (FilterItem filteredItem : filterItems) {
            categoriesSet.add(filteredItem.name);
        }
        for (Dish dish : originalItems) {
            if (categoriesSet.contains(dish.category)) {
                items.add(dish);
            }
        }
        notifyDataSetChanged();
    }

    public void clearFilter() {
        items.clear();
        items.addAll(originalItems);
        notifyDataSetChanged();
    }

    /**
     * An inner class so it can read itemHeight, items and dishesAdapterInterface from the
     * enclosing adapter.
     */
    class SearchResultsViewHolder extends RecyclerView.ViewHolder {
        ImageView dishImage,dishPremiumLabel;
        TextView dishName, dishDescription, dishType;

        SearchResultsViewHolder(View view) {
            super(view);
            view.getLayoutParams().height = itemHeight;
            dishImage = view.findViewById(R.id.item_search_result_dish_image_iv);
            dishName = view.findViewById(R.id.item_search_result_dish_name_tv);
            dishDescription = view.findViewById(R.id.item_search_result_dish_description_tv);
            dishType = view.findViewById(R.id.item_search_result_dish_type_tv);
            dishPremiumLabel = view.findViewById(R.id.item_search_result_premium_iv);

            view.setOnClickListener((View v) -> {
                // The position is read at tap time. NO_POSITION, returned when the holder has no
                // current adapter position, is skipped so items is never indexed with -1.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    dishesAdapterInterface.onDishClicked(items.get(position), dishImage);
            });
        }
    }


}
