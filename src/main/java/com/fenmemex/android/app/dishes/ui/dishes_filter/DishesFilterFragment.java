/*
 * Swipe-back screen for picking dish filters. It shows a grid of eleven fixed categories handled
 * by FilterItemsAdapter and three difficulty cards that toggle independently. The previous choices
 * arrive as a serialized list in the arguments: onCreate reads them and builds the adapter,
 * findViews wires the buttons and reselects matching difficulty cards, and onViewCreated passes
 * the list to the adapter before attaching it to a grid. Done merges the adapter choices with the
 * selected cards into one list for the hosting AppBaseActivity. When the view is destroyed, that
 * activity is told the filter is closed.
 */
package com.fenmemex.android.app.dishes.ui.dishes_filter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.android.R;
import com.fenmemex.android.app.AppBaseActivity;
import com.fenmemex.android.app.dishes.Constants;
import com.fenmemex.android.app.dishes.model.FilterItem;
import com.fenmemex.android.app.dishes.ui_adpaters.FilterItemsAdapter;
import com.fenmemex.android.flurry.FlurryLogManager;
import com.fenmemex.android.utilities.ui_support.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.swipebackfragment.SwipeBackFragment;

public class DishesFilterFragment extends SwipeBackFragment {

    private static final String FILTER_ITEMS_PARAM = "filterItems";

    private RecyclerView recyclerView;
    private FilterItemsAdapter filterItemsAdapter;
    /**
     * Filters chosen earlier, as given to newInstance. It must be non-null because findViews
     * iterates it and onViewCreated reads its size.
     */
    private ArrayList<FilterItem> chosenFilterItems;
    private LinearLayout toolbar;
    private RelativeLayout rootLayout;
    private CardView easy;
    private CardView meduim;
    private CardView hard;
    /**
     * Overlays shown over a card while it is selected; select keeps each overlay's visibility and
     * its card's selected state in step.
     */
    private RelativeLayout selectedHard;
    private RelativeLayout selectedMeduim;
    private RelativeLayout selectedEasy;

    /**
     * Here we should start the constractor with nothing if not we will got exption
     **/
    public DishesFilterFragment() {
    }

    /**
     * The list travels as a Serializable in the arguments bundle, so it is available again when
     * the system recreates the fragment.
     */
    public static DishesFilterFragment newInstance(ArrayList<FilterItem> filterItems) {
        Bundle args = new Bundle();
        args.putSerializable(FILTER_ITEMS_PARAM, filterItems);
        DishesFilterFragment fragment = new DishesFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast; the value is whatever newInstance stored under this key.
        this.chosenFilterItems = (ArrayList<FilterItem>) getArguments().getSerializable(FILTER_ITEMS_PARAM);
        // The adapter exists before any view is created, so the reset listener and getFilters can
        // always reach it.
        this.filterItemsAdapter = new FilterItemsAdapter(getFilterItems(), requireContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        @SuppressLint("ResourceType") View detailsView = inflater.inflate(R.layout.fragment_dishes_filter, container, false);
        findViews(detailsView);
        FlurryLogManager.logFilterOpened(requireContext());
        // attachToSwipeBack wraps the inflated layout so the screen can be dismissed by swiping,
        // and the wrapper becomes the fragment's view.
        return attachToSwipeBack(detailsView);
    }

    private void findViews(View view) {
        rootLayout = view.findViewById(R.id.fragment_dishes_filter);
        recyclerView = view.findViewById(R.id.grid_view);
        toolbar = view.findViewById(R.id.toolbar);
        easy = view.findViewById(R.id.easy);
        meduim = view.findViewById(R.id.meduim);
        hard = view.findViewById(R.id.hard);
        selectedHard = view.findViewById(R.id.selectedHard);
        selectedMeduim = view.findViewById(R.id.selectedMeduim);
        selectedEasy = view.findViewById(R.id.selectedEasy);
        // Reset clears the adapter's choices, then deselects all three difficulty cards and hides
        // their overlays.
        view.findViewById(R.id.fragment_dishes_filter_reset_tv).setOnClickListener(view1 -> {
            filterItemsAdapter.clearChosenFilterItem();
            easy.setSelected(false);
            meduim.setSelected(false);
            hard.setSelected(false);
            select(easy, selectedEasy, false);
            select(meduim, selectedMeduim, false);
            select(hard, selectedHard, false);
        });
        view.findViewById(R.id.toolbar_left_button_menu).setOnClickListener(view1 -> {
            ((AppBaseActivity) getActivity()).popFragment();
        });
        // Done passes the merged category and difficulty list to the hosting activity.
        view.findViewById(R.id.fragment_dishes_filter_done_tv).setOnClickListener(view1 -> {
            ((AppBaseActivity) getActivity()).applyFilter(getFilters());
        });
        // The cards start unselected, so the toggles and the restore loop below begin from a known
        // state.
        easy.setSelected(false);
        meduim.setSelected(false);
        hard.setSelected(false);
        // Each click flips the card. Its isSelected flag alone decides whether that difficulty
        // goes into getFilters.
        easy.setOnClickListener(view1 -> {
            if (!easy.isSelected()) select(easy, selectedEasy, true);
            else select(easy, selectedEasy, false);
        });
        meduim.setOnClickListener(view1 -> {
            if (!meduim.isSelected()) select(meduim, selectedMeduim, true);
            else select(meduim, selectedMeduim, false);
        });
        hard.setOnClickListener(view1 -> {
            if (!hard.isSelected()) select(hard, selectedHard, true);
            else select(hard, selectedHard, false);
        });
        // Restores difficulty from earlier choices by matching substrings in the name, so an item
        // named diff_easy selects the easy card. Category items pass through this loop too but
        // match none of these names.
        for (FilterItem filterItem : chosenFilterItems) {
            if (filterItem.name.contains("diff_easy")) select(easy, selectedEasy, true);
            if (filterItem.name.contains("diff_medium")) select(meduim, selectedMeduim, true);
            if (filterItem.name.contains("diff_hard")) select(hard, selectedHard, true);
        }

    }

    /**
     * The result holds the adapter's choices first, then diff_easy, diff_medium and diff_hard for
     * each selected card. For example, one chosen category with the easy and hard cards gives that
     * category, diff_easy, diff_hard.
     */
    private ArrayList<FilterItem> getFilters() {
        ArrayList<FilterItem> filters = this.filterItemsAdapter.getChosenFilterItems();
        if (easy.isSelected()) filters.add(new FilterItem("diff_easy"));
        if (meduim.isSelected()) filters.add(new FilterItem("diff_medium"));
        if (hard.isSelected()) filters.add(new FilterItem("diff_hard"));
        return filters;
    }

    private void select(CardView cardView, RelativeLayout selectedOverlay, boolean isSelected) {
        if (isSelected) {
            selectedOverlay.setVisibility(View.VISIBLE);
            cardView.setSelected(true);
        } else {
            selectedOverlay.setVisibility(View.GONE);
            cardView.setSelected(false);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap anywhere on the toolbar also goes back, in addition to the toolbar's menu button.
        implementLogoClick();

        // Only a non-empty earlier list is pushed into the adapter; otherwise the adapter keeps
        // the state it was built with.
        if (chosenFilterItems.size() > 0) {

            this.filterItemsAdapter.setChosenFilterItems(this.chosenFilterItems);
        }


        // FILTER_ITEMS_PER_ROW sets the grid's column count, and the decoration takes its spacing
        // from the dishes_recycler_view_margin dimension.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), Constants.FILTER_ITEMS_PER_ROW);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.dishes_recycler_view_margin);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(filterItemsAdapter);
    }

    private void implementLogoClick() {
        toolbar.setOnClickListener(view -> onBackClick());
    }

    /**
     * Once the view is gone, the host activity releases its drawer and clears its filter-open
     * flag. The host must be an AppBaseActivity for these casts to succeed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((AppBaseActivity) getActivity()).releaseDrawerLayout();
        ((AppBaseActivity) getActivity()).setIsFilterOpened(false);
    }

    /**
     * Goes back by asking the host AppBaseActivity to pop this fragment.
     */
    public void onBackClick() {
        ((AppBaseActivity) getActivity()).popFragment();
    }


    /**
     * list of static filters
     **/

    private List<FilterItem> getFilterItems() {
        // Categories get ids 1 through 11 in this order, each with a display name and three
        // drawables passed to FilterItem.
        List<FilterItem> filterItems = new ArrayList<>();
        filterItems.add(new FilterItem(1, "Breakfast", R.drawable.ic_breakfast,
                R.drawable.ic_breakfast_selected, R.drawable.ic_breakfast_normal));
        filterItems.add(new FilterItem(2, "Soup",
                R.drawable.ic_soup, R.drawable.ic_soup_selected, R.drawable.ic_soup_normal));
        filterItems.add(new FilterItem(3, "Salad",
                R.drawable.ic_salad, R.drawable.ic_salad_selected, R.drawable.ic_salad_normal));
        filterItems.add(new FilterItem(4, "Cold side dish",
                R.drawable.ic_cold_side, R.drawable.ic_cold_side_selected, R.drawable.ic_cold_side_normal));
        filterItems.add(new FilterItem(5, "Hot side dish",
                R.drawable.ic_hot_side, R.drawable.ic_hot_side_selected, R.drawable.ic_hot_side_normal));
        filterItems.add(new FilterItem(6, "Main",
                R.drawable.ic_main, R.drawable.ic_main_selected,R.drawable.ic_main_normal));
        // Sauce passes the same drawable in all three drawable slots.
        filterItems.add(new FilterItem(7, "Sauce",
                R.drawable.souce_icon_ic_2, R.drawable.souce_icon_ic_2,R.drawable.souce_icon_ic_2));
        filterItems.add(new FilterItem(8, "Dessert",
                R.drawable.ic_desert, R.drawable.ic_desert_selected,R.drawable.ic_desert_normal));
        filterItems.add(new FilterItem(9, "Pickle",
                R.drawable.ic_pickle, R.drawable.ic_pickle_selected,R.drawable.ic_pickle_normal));
        filterItems.add(new FilterItem(10, "Jam",
                R.drawable.ic_jam, R.drawable.ic_jam_selected,R.drawable.ic_jam_normal));
        filterItems.add(new FilterItem(11, "Drink",
                R.drawable.ic_drink, R.drawable.ic_drink_selected,R.drawable.ic_drink_normal));
        return filterItems;
    }
}
