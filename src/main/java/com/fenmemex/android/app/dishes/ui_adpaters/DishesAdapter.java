/*
 * Shows dishes in a RecyclerView through DishesAdapterViewHolder. The full data set lives in
 * originalItems and the subset on screen lives in items. setNewData fills both lists, while
 * filterDishes and clearFilter rebuild items from originalItems. Every change ends with
 * notifyDataSetChanged so the list rebinds. Each bound row gets the dish at its position in items,
 * together with the shared forceUpdate flag and context.
 */
package com.fenmemex.android.app.dishes.ui_adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.interfaces.DishesAdapterInterface;
import com.fenmemex.android.app.dishes.model.FilterItem;
import com.fenmemex.android.app.dishes.model.dish.Dish;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DishesAdapter extends RecyclerView.Adapter<DishesAdapterViewHolder> {
    /**
     * Rows are bound from this list. It is rebuilt only from originalItems, so it holds a subset
     * of that list in the same order.
     */
    private List<Dish> items = new ArrayList();
    public List<Dish> originalItems = new ArrayList<>();

    private DishesAdapterInterface dishesAdapterInterface;
    private int widthPixels;
    private int cellHeight;
    /**
     * Passed to every holder on bind and cleared once the last position has been bound, so one
     * setting covers a single pass down the list.
     */
    public boolean forceUpdate = false;
    public Context context;

    public DishesAdapter(DishesAdapterInterface dishesAdapterInterface, int cellHeight, int widthPixels, Context context) {
        this.dishesAdapterInterface = dishesAdapterInterface;
        this.cellHeight = cellHeight;
        this.widthPixels = widthPixels;
        this.context = context;
    }

    @NonNull
    @Override
    public DishesAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dish_v2, parent, false);
        return new DishesAdapterViewHolder(view, dishesAdapterInterface, cellHeight, widthPixels);
    }

    @Override
    public void onViewRecycled(@NonNull DishesAdapterViewHolder holder) {
        super.onViewRecycled(holder);
        // Re-reads the favourite state into the holder being recycled so its heart icon matches
        // the favourites map.
        holder.onBindFavorite();
    }

    @Override
    public void onBindViewHolder(@NonNull final DishesAdapterViewHolder holder, int position) {
        Dish data = items.get(position);

        try {
            // The name is unique per position, e.g. position 4 gives "4_image", so a
            // shared-element transition can target the tapped image.
            ViewCompat.setTransitionName(holder.dishImage, position + "_image");
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.onBind(data, forceUpdate, context);

        if (position == items.size() - 1) {
            forceUpdate = false;
        }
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
     * A null list is ignored and the current rows stay as they are.
     */
    public void setNewData(List<Dish> data) {
        if (data == null) return;
        items.clear();
        originalItems.clear();
        originalItems.addAll(data);
        for (int i = 0; i < data.size(); i++) {
            Dish dish = data.get(i);
            items.add(dish);
        }
        notifyDataSetChanged();
    }

    /**
     * Splits the chosen filters into difficulty names (any containing "diff_") and category names.
     * It keeps dishes whose category is chosen, then narrows those to dishes whose difficulty code
     * is chosen; a group with nothing chosen does not restrict. For filters "diff_easy" and
     * "Soup", only Soup dishes with difficulty "1" remain. Returns true when nothing matches.
     */
    public boolean filterDishes(List<FilterItem> filterItems) {
        items.clear();
        List<String> difficulty = new ArrayList<>();
        Set<String> categoriesSet = new HashSet<>();
        boolean easy = false;
        boolean medium = false;
        boolean hard = false;
        boolean hasCategory = false;
        boolean hasDificulty = false;
        for (FilterItem filteredItem : filterItems) {
            String itemName = filteredItem.name;
            if (itemName.contains("diff_")) {
                if (itemName.contains("diff_easy")) {
                    easy = true;
                }
                if (itemName.contains("diff_medium")) {
                    medium = true;
                }
                if (itemName.contains("diff_hard")) {
                    hard = true;
                }
                hasDificulty = true;

            } else {
                categoriesSet.add(filteredItem.name);
                hasCategory = true;
            }
        }

        // Difficulty filters map to the codes stored in Dish.difficulty: easy to "1", medium to
        // "2", hard to "3".
        if (easy)
            difficulty.add("1");
        if (medium)
            difficulty.add("2");
        if (hard)
            difficulty.add("3");

        List<Dish> filteredDishes = new ArrayList<>();

        // With an empty filter list neither flag is set, so items becomes a full copy of
        // originalItems.
        if (hasCategory) {
            for (Dish dish : originalItems) {
                if (categoriesSet.contains(dish.category)) {
                    filteredDishes.add(dish);
                }
            }
        } else {
            filteredDishes.addAll(originalItems);
        }

        if (hasDificulty) {
            for (Dish dish : filteredDishes) {
                if (difficulty.contains(dish.difficulty)) {
                    items.add(dish);
                }
            }
        } else {
            items.addAll(filteredDishes);
        }

        notifyDataSetChanged();
        return items.isEmpty();
    }


    public void notifyItems() {
        notifyDataSetChanged();
    }

    /**
     * Restores the unfiltered set and leaves originalItems unchanged.
     */
    public void clearFilter() {
        items.clear();
        items.addAll(originalItems);
        notifyDataSetChanged();
    }

}
