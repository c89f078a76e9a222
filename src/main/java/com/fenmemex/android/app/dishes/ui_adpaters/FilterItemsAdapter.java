/*
 * Shows filter items as checkable icon rows with names that follow the app language, and keeps
 * each item's chosen state in the FilterItem objects themselves. A tap anywhere on a row toggles
 * its icon, which fires a checked-change listener set in onBindViewHolder; that listener shows or
 * hides the selection overlay and flips the item's chosen flag. The screen reads the result back
 * with getChosenFilterItems. It can preset or reset the result with setChosenFilterItems and
 * clearChosenFilterItem, both of which match or clear by item id through the chosenFilterItem map.
 */
package com.fenmemex.android.app.dishes.ui_adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.FilterItem;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.custom_view.CheckableImageView;
import com.fenmemex.android.flurry.FlurryLogManager;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.languageUtils.StringMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterItemsAdapter extends RecyclerView.Adapter<FilterItemsAdapter.FilterItemsViewHolder> {

    /**
     * The caller's list itself, since the constructor assigns the reference. Chosen flags written
     * here are visible to the caller through the same FilterItem objects.
     */
    private List<FilterItem> items;
    /**
     * Item id to true for ids preset through setChosenFilterItems. Values are only ever put as
     * true, and only clearChosenFilterItem removes entries.
     */
    private Map<Integer, Boolean> chosenFilterItem = new HashMap<>();
    private Context context;

    public FilterItemsAdapter(List<FilterItem> filters, Context context) {
        items = filters;
        this.context = context;
    }

    @NonNull
    @Override
    public FilterItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new FilterItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterItemsViewHolder filterItemsViewHolder, int position) {
        FilterItem currentFilterItem = items.get(position);

        // set item's name based current applied Localization.
        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            // In Arabic the stored name is passed through StringMapper before display. Other
            // languages show the name as stored.
            filterItemsViewHolder.nameTextView.setText(StringMapper.INSTANCE.getArabicString(currentFilterItem.name));
        } else {
            filterItemsViewHolder.nameTextView.setText(currentFilterItem.name);
        }

        filterItemsViewHolder.iconCheckBox.setImageResource(currentFilterItem.background_resource);
        // A reused row still holds the listener of the item it showed before: detach it, or
        // setChecked below would flip that other item's chosen flag.
        filterItemsViewHolder.iconCheckBox.setOnCheckedChangeListener(null);
        // The listener is null here, so these setChecked calls only draw the stored state and do
        // not flip any flag.
        if (currentFilterItem.chosen) {
            filterItemsViewHolder.selectedFilterLayout.setVisibility(View.VISIBLE);
            filterItemsViewHolder.iconCheckBox.setChecked(true);

        } else {
            filterItemsViewHolder.selectedFilterLayout.setVisibility(View.GONE);
            filterItemsViewHolder.iconCheckBox.setChecked(false);
        }

        // Flips the flag instead of copying isChecked, so each user toggle inverts it once. For
        // example, chosen false, then a tap gives isChecked true and chosen true. The position is
        // the one captured when this row was bound.
        filterItemsViewHolder.iconCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                if (isChecked) {
                    filterItemsViewHolder.selectedFilterLayout.setVisibility(View.VISIBLE);
                } else {
                    filterItemsViewHolder.selectedFilterLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (position != RecyclerView.NO_POSITION) {
                items.get(position).chosen = !items.get(position).chosen; //change chosen state
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the same id that setChosenFilterItems matches against.
        return items.get(position).id;
    }

    /**
     * Resets both the preset map and every flag, then notifies each index so visible rows rebind
     * with the overlay hidden and the icon unchecked.
     */
    public void clearChosenFilterItem() {
        chosenFilterItem.clear();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).chosen = false;
            notifyItemChanged(i);
        }
    }

    /**
     * Walks the items in list order and collects those with chosen set. Each call passes every
     * chosen name to FlurryLogManager. The result is sorted by name ignoring case, so "beef" and
     * "Apple" come back as "Apple", "beef". An empty list is returned when nothing is chosen.
     */
    public ArrayList<FilterItem> getChosenFilterItems() {
        ArrayList<FilterItem> chosenItemsList = new ArrayList<>();
        for (FilterItem item : items) {
            if (item.chosen) {
                FlurryLogManager.LogFilterItem(item.name, context);
                chosenItemsList.add(item);
            }
        }
        Collections.sort(chosenItemsList, (item1, item2) -> item1.name.compareToIgnoreCase(item2.name));
        return chosenItemsList;
    }

    /**
     * Adds the given ids to the map, then sets each item's flag from it. Earlier entries are not
     * removed, so ids from a previous call still count: preset id 3, then id 5, and both end up
     * chosen. This updates the flags only and does not notify the adapter.
     */
    public void setChosenFilterItems(ArrayList<FilterItem> chosenItemsList) {
        for (FilterItem item : chosenItemsList) {
            chosenFilterItem.put(item.id, true);
        }

        for (int i = 0; i < items.size(); i++) {
            // The null check keeps ids missing from the map from unboxing a null Boolean. Those
            // items fall to the else branch and become unchosen.
            if (chosenFilterItem.get(items.get(i).id) != null && chosenFilterItem.get(items.get(i).id)) {
                items.get(i).chosen = chosenFilterItem.get(items.get(i).id);
            } else {
                items.get(i).chosen = false;
            }
        }
    }

    class FilterItemsViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTextView;
        private CheckableImageView iconCheckBox;
        private RelativeLayout selectedFilterLayout;


        FilterItemsViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.item_filter_name);
            iconCheckBox = itemView.findViewById(R.id.item_filter_icon);
            selectedFilterLayout = itemView.findViewById(R.id.selectedFilterLayout);

            // On phones the icon is sized to its content rather than the layout's size, and
            // requestLayout applies the new parameters.
            if (!App.Companion.isTablet()) {
                iconCheckBox.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                iconCheckBox.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                iconCheckBox.requestLayout();
            }

            // A row tap goes through toggle(), so it reaches the same checked-change listener as a
            // tap on the icon.
            itemView.setOnClickListener(v -> iconCheckBox.toggle());
        }
    }
}
