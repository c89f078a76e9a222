/*
 * Shows the main grid of dishes with a search overlay and a filter bar, and opens a requested
 * recipe once the data has loaded. onCreate sizes and builds both adapters from the display
 * metrics. onViewCreated finds the views, wires their listeners and starts getDishes, whose
 * Connections callback sets loadedDishes, hands the list to the SearchManager and the activity,
 * then fills the grid. Filter, share and drawer actions go to the DishesListFragmentCallback. Each
 * edit of the search box goes to the SearchManager, whose results return through
 * onSearchResultSuccess or onSearchResultError. The flag isSearchLayoutOpened tracks the overlay,
 * and oneMoreLoad with waitChildAdded carry a missed recipe key across one more delivery of
 * dishes.
 */
package com.fenmemex.android.app.dishes.ui.dishes_list;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.sliders.SlideInUpAnimator;
import com.daimajia.androidanimations.library.sliders.SlideOutDownAnimator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenmemex.android.R;
import com.fenmemex.android.app.AppBaseActivity;
import com.fenmemex.android.app.dishes.Constants;
import com.fenmemex.android.app.dishes.interfaces.DishesAdapterInterface;
import com.fenmemex.android.app.dishes.interfaces.DishesListFragmentCallback;
import com.fenmemex.android.app.dishes.model.FilterItem;
import com.fenmemex.android.app.dishes.model.dish.Dish;
import com.fenmemex.android.app.dishes.ui.dish_details.DishDetailsActivity;
import com.fenmemex.android.app.dishes.ui.dishes_filter.FilterManager;
import com.fenmemex.android.app.dishes.ui_adpaters.DishesAdapter;
import com.fenmemex.android.app.dishes.ui_adpaters.DishesSearchAdapter;
import com.fenmemex.android.backend_utils.Connections;
import com.fenmemex.android.backend_utils.DishesInterface;
import com.fenmemex.android.backend_utils.SearchInterface;
import com.fenmemex.android.backend_utils.SearchManager;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.base_compounds.BaseFragment;
import com.fenmemex.android.flurry.FlurryLogManager;
import com.fenmemex.android.utilities.ActivityUtilities;
import com.fenmemex.android.utilities.ScreenUtils;
import com.fenmemex.android.utilities.animation.SlideInRightAnimatorNoFade;
import com.fenmemex.android.utilities.animation.SlideOutRightAnimatorNoFade;
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService;
import com.fenmemex.android.utilities.events.UpdateFavoriteEvent;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.popups.MessagePopup;
import com.fenmemex.android.utilities.ui_support.ItemOffsetDecoration;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dishes list fragment
 */
public class DishesListFragment extends BaseFragment
        implements DishesAdapterInterface, SearchInterface, DishesInterface, View.OnClickListener, TextWatcher {


    /**
     * Length in milliseconds shared by the overlay, shadow and toolbar animations;
     * expandSecondToolbar also waits this long before padding the content.
     */
    private static final long DURATION = 300;
    private View shadowView;
    private Connections connections;
    private MaterialMenuView menuItem;
    private AVLoadingIndicatorView loader;
    private SearchManager searchManager;
    private RecyclerView searchRecyclerView;
    private RecyclerView dishesRecyclerView;
    private DishesAdapter dishesAdapter;
    private View searchLayout;
    private View fenmemexHeader;
    private EditText searchEditText;
    private ImageButton filterImageButton;
    private ImageButton clearFilterButton;
    private TextView appliedFilterTextView;
    private RelativeLayout filterLayout;
    private FloatingActionButton shareFab;
    private ImageButton searchClear;
    private ConstraintLayout noSearchResultView;
    private ConstraintLayout noFilterView;
    private ImageButton fragmentDishesListFavorite;
    private RelativeLayout secondToolbarLayout;
    private RelativeLayout contentLayout;
    private ImageButton searchImageButton;
    private DishesSearchAdapter dishesSearchAdapter;
    private DishesListFragmentCallback callback;
    /**
     * True from openSearchLayout until closeSearchLayout; toggleSearchLayout, backConfirmed, the
     * menu button and the no-result link read it to decide whether to close the overlay.
     */
    private boolean isSearchLayoutOpened = false;
    private boolean isFilterLayoutOpened = false;
    /**
     * Set only when the recipe load succeeds; until then filter and search button clicks do
     * nothing and a requested recipe key is parked in itemToView.
     */
    private boolean loadedDishes = false;
    /**
     * Recipe key requested before the first load; getDishes opens it and then nulls it.
     */
    private String itemToView;
    /**
     * elapsedRealtime value of the last accepted dish click, used by the one second debounce in
     * onDishClicked.
     */
    private long lastClickTime = 0;


    /**
     * The callback is held only in this field and not in the arguments; a fragment the system
     * recreates takes its activity as the callback in onAttach.
     */
    public static DishesListFragment open(DishesListFragmentCallback callback) {
        DishesListFragment instance = new DishesListFragment();
        instance.callback = callback;
        return instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fills the callback only when open did not supply one, so an explicit callback takes
        // precedence over the host activity.
        if (callback == null && context instanceof DishesListFragmentCallback) {
            callback = (DishesListFragmentCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the adapters created here stay in the fields and
        // onViewCreated attaches them to the lists.
        connections = Connections.Companion.getInstance();
        searchManager = new SearchManager(this);
        showHelloPopup();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Needs an attached activity; the pixel sizes read here set the grid tile and search item
        // heights below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int gridTileHeight = 0;
        int searchItemHeight = 0;
        // On a phone 1080 px wide a tile is 950 px high (1080 × 0.88) and a search item is 432 px
        // high (1080 / 2.5). On a tablet 1920 px high and 1200 px wide they are 787 px (1920 ×
        // 0.41) and 342 px (1200 / 3.5). The casts truncate.
        if (ScreenUtils.isTablet(getActivity())) {
            gridTileHeight = (int) (displaymetrics.heightPixels * 0.41);
            searchItemHeight = (int) (displaymetrics.widthPixels / 3.5);
        } else {
            gridTileHeight = (int) (displaymetrics.widthPixels * 0.88);
            searchItemHeight = (int) (displaymetrics.widthPixels / 2.5);
        }
        // The grid adapter receives the tile height and the full screen width in pixels.
        dishesAdapter = new DishesAdapter(this, gridTileHeight, displaymetrics.widthPixels, getActivity());
        App.Companion.updateFavoriteList();
        // On the first onCreate noFilterView is still null, so the null guard in
        // showHideEmptyFiltersLayout makes this call do nothing.
        showHideEmptyFiltersLayout(false);
        // Search rows get their own height: 432 px on a 1080 px wide phone, as traced above.
        dishesSearchAdapter = new DishesSearchAdapter(this, searchItemHeight);
    }

    private void showHelloPopup() {
        // Reads the ShowHelpMessage flag, defaulting to false when it is absent, so a fresh
        // install shows the popup; the flag is only read here.
        Boolean helpMessageShown = SharedPrefsService.Companion.getInstance().
                getBooleanValue("ShowHelpMessage", false);
        if (!helpMessageShown) {
            // welcome
            MessagePopup messagePopup = new MessagePopup();
            // The dialog is shown through the activity's support fragment manager under the tag
            // messageDialog.
            messagePopup.show(getActivity().getSupportFragmentManager(), "messageDialog");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dishes_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, since every later step uses the view fields; the lists get
        // their adapters before getDishes starts loading.
        findViews(view);
        setupNoSearchSpannable();
        setUpRecyclerView();
        getDishes();
        proceedMigration();

        // An empty favourites list shows the ic_favorite icon, any other list the black variant;
        // onFavoriteChangeEvent and onResume apply the same rule.
        if (App.Companion.getFavoredItems().isEmpty()) {
            fragmentDishesListFavorite.setImageResource(R.drawable.ic_favorite);
        } else {
            fragmentDishesListFavorite.setImageResource(R.drawable.ic_favorite_black_24dp);
        }
    }

    /**
     * Attaches the migration buttons' click listeners, which only log the clicked view
     */
    private void proceedMigration() {
        migrate.setOnClickListener(v -> {
            System.out.println("#Migration :view = [" + v + "]");
        });
        migrateRelated.setOnClickListener(v -> {
            System.out.println("#Migration Update= [" + v + "]");
        });
    }

    List<Dish> updatedList;

    private Button migrate;
    private Button migrateRelated;

    /**
     * Builds the no-result message with one clickable range that closes search and opens the
     * filter screen.
     */
    private void setupNoSearchSpannable() {
        String noSearchResultText = getString(R.string.sorry_no_search_result_text);
        if (ActivityUtilities.isTablet(getActivity())) {
            // On tablets, paragraph breaks are kept and single line breaks become spaces, using a
            // backtick as a placeholder: "A\nB\n\nC" becomes "A B\n\nC". Any backtick already in
            // the text also ends up as a paragraph break.
            noSearchResultText = noSearchResultText.replaceAll("\n\n", "`");
            noSearchResultText = noSearchResultText.replaceAll("\n", " ");
            noSearchResultText = noSearchResultText.replaceAll("`", "\n\n");
        }

        // Character offsets of the clickable range, end exclusive, so 72 to 78 covers six
        // characters. The tablet rewrite keeps the length (one newline becomes one space, a double
        // newline stays two characters), so the same offsets hold on both layouts. setSpan throws
        // if the string is shorter than endIndex.
        int startIndex = 72;
        int endIndex = 78;

        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            startIndex = 64;
            endIndex = 70;
        }
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(noSearchResultText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A tap first closes an open search overlay, and opens the filter screen only once
                // the dishes have loaded.
                if (isSearchLayoutOpened) {
                    toggleSearchLayout();
                }
                if (loadedDishes) {
                    callback.onFilterButtonClicked();
                }
            }
        };
        if (ActivityUtilities.isTablet(getActivity())) {
            // Tablets enlarge characters 0 to 48 to 1.7 times the base text size.
            spannable.setSpan(new RelativeSizeSpan(1.7f), 0, 49, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.1f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        this.noSearchResultText.setText(spannable);
        // A ClickableSpan receives taps only when LinkMovementMethod is set on the TextView.
        this.noSearchResultText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private TextView noSearchResultText;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        connections.removeListeners();
    }

    /**
     * Setup search and normal dishes recycler
     */
    private void setUpRecyclerView() {
        // Columns per row come from Constants and depend on whether the device is a tablet.
        int spanCount = Constants.DISHES_COUNT_PER_ROW_PHONE;
        if (ActivityUtilities.isTablet(getActivity())) {
            spanCount = Constants.DISHES_COUNT_PER_ROW_TABLET;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);

        // One decoration instance, holding the margin from the dimension resource, is added to
        // both lists.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(),
                R.dimen.dishes_recycler_view_margin);
        dishesRecyclerView.addItemDecoration(itemDecoration);

        dishesRecyclerView.setAdapter(dishesAdapter);
        dishesRecyclerView.setLayoutManager(layoutManager);

        // Setup the search list as a single column
        GridLayoutManager searchLayoutManager = new GridLayoutManager(getActivity(),
                ActivityUtilities.isTablet(getActivity()) ? Constants.SEARCH_DISHES_COUNT_PER_ROW_TABLET
                        : Constants.SEARCH_DISHES_COUNT_PER_ROW_PHONE);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.setAdapter(dishesSearchAdapter);
        searchRecyclerView.addItemDecoration(itemDecoration);

        // onScrolled is empty; only the change to the idle state acts, sliding the share button
        // back to translationY 0 over 200 ms.
        dishesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    shareFab.animate().setDuration(200).translationY(0).setInterpolator(new LinearInterpolator()).start();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Touching the result list hides the keyboard; returning false lets scrolling and item
        // clicks proceed as usual.
        searchRecyclerView.setOnTouchListener((v, event) -> {
            ActivityUtilities.hideSoftKeyboard(getActivity());
            return false;
        });
        // Only the IME search action is consumed: it logs the current query and hides the
        // keyboard. Any other action returns false, so the default handling runs.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                FlurryLogManager.LogSearch(searchEditText.getText().toString(), requireContext());
                ActivityUtilities.hideSoftKeyboard(getActivity());
                handled = true;
            }
            return handled;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration in onStart and removal in onStop limit favourite events to the started
            // state; EventBus exceptions, such as one for registering twice, are only logged.
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MAIN delivery already happens on the UI thread, where runOnUiThread runs the block at once;
     * getActivity must be non-null here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChangeEvent(UpdateFavoriteEvent favoriteEvent) {
        getActivity().runOnUiThread(() -> {
            if (dishesAdapter != null) {
                dishesAdapter.notifyDataSetChanged();
                // Every favourite change redraws all rows, then updates the header icon from the
                // shared favourites list.
                if (App.Companion.getFavoredItems().isEmpty()) {
                    fragmentDishesListFavorite.setImageResource(R.drawable.ic_favorite);
                } else {
                    fragmentDishesListFavorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("DishesListFragment.onResume");
        FlurryLogManager.logMainDashboardOpened(requireContext());
        // The shared refresh flag is cleared before acting, so each time it is set causes one
        // forced redraw.
        if (App.Companion.getShouldRegresh()) {
            App.Companion.setShouldRegresh(false);
            if (dishesAdapter != null) {
                dishesAdapter.forceUpdate = true;
                dishesAdapter.notifyItems();
            }
            if (App.Companion.getFavoredItems().isEmpty()) {
                fragmentDishesListFavorite.setImageResource(R.drawable.ic_favorite);
            } else {
                fragmentDishesListFavorite.setImageResource(R.drawable.ic_favorite_black_24dp);
            }
        }
    }

    @Override
    public void onDishClicked(Dish item, ImageView sharedImageView) {
        // Clicks within 1000 ms of the last accepted one are dropped. With an accepted click at
        // 5000, a tap at 5800 is ignored, and a tap at 6000 passes because 6000 minus 5000 is not
        // below 1000.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        ActivityUtilities.hideSoftKeyboard(getActivity());
        // The host must be an AppBaseActivity, or this cast throws.
        AppBaseActivity activity = (AppBaseActivity) getActivity();
        activity.openDishDetails(item, sharedImageView);
    }


    /**
     * This function is to call the filter from the outside of the fragment
     *
     * @param appliedFilters the applied filters
     */
    public void applyFilter(List<FilterItem> appliedFilters) {
        // The grid returns to the top on every filter change, whether filters are applied or
        // cleared.
        dishesRecyclerView.smoothScrollToPosition(0);
        // A null or empty list takes the clearing branch; toggleSearchLayout relies on this by
        // passing null.
        if (appliedFilters != null && appliedFilters.size() != 0) {
            // A true result from the adapter means no dish matched, which shows the empty-filter
            // view.
            Boolean noFilterResult = dishesAdapter.filterDishes(appliedFilters);
            showHideEmptyFiltersLayout(noFilterResult);
            isFilterLayoutOpened = true;
            makeFilterActive();
            // The summary text for the active filters is built by FilterManager from the same
            // list.
            appliedFilterTextView.setText(FilterManager.getFilterAppliedText(getActivity(), appliedFilters));
            expandSecondToolbar();
        } else {
            showHideEmptyFiltersLayout(false);
            dishesAdapter.clearFilter();
            // The clearing path also calls the activity's onClearFilterClick, so every search
            // toggle notifies the activity as well.
            AppBaseActivity activity = (AppBaseActivity) getActivity();
            activity.onClearFilterClick();
            closeFilterLayout();
        }
    }

    /**
     * show is unboxed, so a null argument throws NullPointerException; the guard only covers a
     * view that findViews has not yet assigned.
     */
    private void showHideEmptyFiltersLayout(Boolean show) {
        if (noFilterView != null)
            if (show) {
                noFilterView.setVisibility(View.VISIBLE);
            } else {
                noFilterView.setVisibility(View.GONE);
            }
    }

    private void animateDishesRecyclerView() {
        // On Lollipop and later, starts the list's layout animation on its next layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dishesRecyclerView.scheduleLayoutAnimation();
        }
    }

    /**
     * When getDishes delivers, the activity has already received this same list; this path hands
     * it to the grid adapter and schedules the layout animation.
     */
    @Override
    public void onDishesUpdate(List<Dish> dishes) {
        if (getActivity() != null) {
            AppBaseActivity activity = (AppBaseActivity) getActivity();
            activity.setAllDishesItems(dishes);
        }
        dishesAdapter.setNewData(dishes);
        // A zero-delay post on the current thread's looper runs the animation after the current
        // main-thread message, once the adapter holds the new list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateDishesRecyclerView();
            }
        }, 0);
    }

    @Override
    public void onDishesError() {
        // we can show a messages to the user
    }

    /**
     * Returning false consumes the back press after closing the search overlay; true lets the host
     * carry on with the usual back action.
     */
    @Override
    public boolean backConfirmed() {
        if (isSearchLayoutOpened) {
            toggleSearchLayout();
            return false;
        }
        return true;
    }

    private void findViews(View view) {
        secondToolbarLayout = view.findViewById(R.id.fragment_dishes_list_second_toolbar_lay);
        noFilterView = view.findViewById(R.id.no_filter_result_view);
        filterLayout = view.findViewById(R.id.fragment_dishes_list_filter_lay);
        appliedFilterTextView = view.findViewById(R.id.fragment_dishes_list_filter_applied_tv);
        fragmentDishesListFavorite = view.findViewById(R.id.fragment_dishes_list_favorite);
        searchImageButton = view.findViewById(R.id.fragment_dishes_list_search_ib);
        filterImageButton = view.findViewById(R.id.fragment_dishes_list_filter_ib);
        contentLayout = view.findViewById(R.id.fragment_dishes_list_content_layout);
        shadowView = view.findViewById(R.id.fragment_dishes_list_shadow_view);
        searchEditText = view.findViewById(R.id.fragment_dishes_list_search_edit_text);
        searchLayout = view.findViewById(R.id.fragment_dishes_list_search_lay);
        searchClear = view.findViewById(R.id.fragment_dishes_list_clear_search_ib);
        menuItem = view.findViewById(R.id.fragment_dishes_list_menu_item);
        migrate = view.findViewById(R.id.migrate);
        migrateRelated = view.findViewById(R.id.migrateRelated);
        dishesRecyclerView = view.findViewById(R.id.fragment_dishes_dishes_list_recyclerView);
        searchRecyclerView = view.findViewById(R.id.fragment_dishes_search_list_recyclerView);
        noSearchResultView = view.findViewById(R.id.no_search_result_view);
        noSearchResultText = view.findViewById(R.id.no_search_result_text);
        loader = view.findViewById(R.id.fragment_dishes_list_progressBar_IV);
        shareFab = view.findViewById(R.id.fragment_dishes_list_share_fab);
        clearFilterButton = view.findViewById(R.id.fragment_dishes_list_clear_filter_ib);
        fenmemexHeader = view.findViewById(R.id.fragment_dishes_list_title_layout);

        // The fragment is its own TextWatcher, so afterTextChanged runs on every edit, including
        // the setText("") calls from searchClear and closeSearchLayout.
        searchEditText.addTextChangedListener(this);

        shareFab.setOnClickListener(this);
        filterImageButton.setOnClickListener(this);
        searchImageButton.setOnClickListener(this);
        menuItem.setOnClickListener(this);
        shadowView.setOnClickListener(this);
        clearFilterButton.setOnClickListener(this);
        fragmentDishesListFavorite.setOnClickListener(this);
        searchClear.setOnClickListener(this);
        fenmemexHeader.setOnClickListener(this);

        // Hidden after the first layout pass through post; openSearchLayout makes it visible
        // again.
        shadowView.post(() -> shadowView.setVisibility(View.GONE));
    }

    @Override
    public void onClick(View v) {
        // Each branch is checked in turn for the clicked view, and any exception thrown by a
        // handler is logged and dropped.
        try {
            if (v == shareFab) {
                callback.onShareButtonClicked();
            }
            // The filter and search buttons do nothing until the first load has succeeded.
            if (v == filterImageButton && loadedDishes) {
                callback.onFilterButtonClicked();
            }
            if (v == searchImageButton && loadedDishes) {
                toggleSearchLayout();
            }
            // A tap on the dim shadow toggles search only while the SearchManager reports it is
            // not searching.
            if (v == shadowView && !searchManager.isSearching()) {
                toggleSearchLayout();
            }
            // While the overlay is open, the menu icon shows an arrow and closes search instead of
            // opening the drawer.
            if (v == menuItem) {
                if (isSearchLayoutOpened) {
                    toggleSearchLayout();
                } else {
                    callback.onDrawerMenuItemClicked();
                }
            }
            // Clearing the filter resets the empty view, scroll position, adapter filter and
            // toolbar, and then notifies the callback.
            if (v == clearFilterButton) {
                showHideEmptyFiltersLayout(false);
                dishesRecyclerView.smoothScrollToPosition(0);
                dishesAdapter.clearFilter();
                closeFilterLayout();
                callback.onClearFilterClick();
            }

            if (v == searchClear) {
                searchEditText.setText("");
            }
            if (v == fragmentDishesListFavorite) {
                openFavoriteScreen();
            }
            // A tap on the header clears any filter the same way, scrolling to the top before and
            // after.
            if (v == fenmemexHeader) {
                dishesRecyclerView.smoothScrollToPosition(0);

                dishesAdapter.clearFilter();
                closeFilterLayout();
                showHideEmptyFiltersLayout(false);
                callback.onClearFilterClick();
                dishesRecyclerView.smoothScrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFavoriteScreen() {
        AppBaseActivity activity = (AppBaseActivity) getActivity();
        activity.openFavoriteScreen();
    }

    //region Search layout logic
    public void openSearchLayout() {
        isSearchLayoutOpened = true;
        // The overlay must be visible before the slide-in starts, or the animation would not show.
        searchLayout.setVisibility(View.VISIBLE);
        YoYo.with(new SlideInRightAnimatorNoFade()).duration(DURATION).playOn(searchLayout);
        // The share button slides out only when it is at rest at translationY 0.
        if (shareFab.getTranslationY() == 0) {
            YoYo.with(new SlideOutDownAnimator()).duration(DURATION).playOn(shareFab);
        }
        // In Arabic the arrow is drawn right to left.
        menuItem.setRTLEnabled(App.Companion.getAppLocalization() == Language.ARABIC);
        menuItem.animateIconState(MaterialMenuDrawable.IconState.ARROW);
        shadowView.setVisibility(View.VISIBLE);
        // The shadow fades up to 40% opacity over the shared duration.
        shadowView.animate().alpha(0.4f).setDuration(DURATION).start();
        searchEditText.requestFocus();
        searchEditText.setCursorVisible(true);
        ActivityUtilities.openKeyboard(getActivity(), searchEditText);
        // toggleSearchLayout has already cleared the filters, so the filter bar is hidden and the
        // second toolbar collapsed.
        makeFilterInactive();
        collapseSecondToolbar();
    }

    private void closeSearchLayout() {
        isSearchLayoutOpened = false;
        ActivityUtilities.hideSoftKeyboard(getActivity());
        // The overlay goes GONE only when the slide-out ends, so the animation stays visible.
        YoYo.with(new SlideOutRightAnimatorNoFade()).duration(DURATION).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                searchLayout.setVisibility(View.GONE);
            }
        }).playOn(searchLayout);
        YoYo.with(new SlideInUpAnimator()).duration(DURATION).playOn(shareFab);
        menuItem.animateIconState(MaterialMenuDrawable.IconState.BURGER);
        // Clearing the text fires afterTextChanged with empty input, which shows the shadow again
        // and restores the grid; the fade below then hides the shadow at its end.
        searchEditText.setText("");
        shadowView.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                shadowView.setVisibility(View.GONE);
            }
        }).start();
    }

    //endregion


    //region Filter layout logic
    void closeFilterLayout() {
        // Hides the filter bar, resets the filter icon and collapses the second toolbar.
        isFilterLayoutOpened = false;
        makeFilterInactive();
        collapseSecondToolbar();
    }

    private void makeFilterInactive() {
        filterLayout.setVisibility(View.GONE);
        filterImageButton.setImageResource(R.drawable.ic_filter_normal_24dp);
    }

    private void makeFilterActive() {
        filterLayout.setVisibility(View.VISIBLE);
        filterImageButton.setImageResource(R.drawable.ic_filter_active_24dp);
    }

    private void expandSecondToolbar() {
        // The measured height needs a finished layout pass; a value of 0 leaves all three views in
        // place.
        final int expandHeight = secondToolbarLayout.getMeasuredHeight();
        moveViewVertically(secondToolbarLayout, expandHeight);
        moveViewVertically(contentLayout, expandHeight);
        moveViewVertically(shadowView, expandHeight);

        // If the toolbar measures 120 px, the content moves down 120 px at once and gets 120 px of
        // bottom padding after 300 ms, keeping its bottom within the visible area.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.setPadding(0, 0, 0, expandHeight);
            }
        }, DURATION);
    }

    private void collapseSecondToolbar() {
        // The padding is removed at once, while the translations animate back to 0.
        contentLayout.setPadding(0, 0, 0, 0);
        moveViewVertically(shadowView, 0);
        moveViewVertically(secondToolbarLayout, 0);
        moveViewVertically(contentLayout, 0);
    }

    private void moveViewVertically(View view, float y) {
        // translationY is absolute, so repeated expands move a view to the same place rather than
        // further down.
        view.animate().translationY(y)
                .setDuration(DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
    //endregion

    /**
     * Toggles the layout in order to load the search view and perform the animation
     */
    public void toggleSearchLayout() {
        // Every toggle, opening or closing, clears the filters first through applyFilter(null) and
        // logs the search screen as opened.
        applyFilter(null);
        FlurryLogManager.logSearchScreenOpened(requireContext());
        // The cursor is hidden here; openSearchLayout turns it back on.
        searchEditText.setCursorVisible(false);
        if (isSearchLayoutOpened) {

            closeSearchLayout();
        } else {
            openSearchLayout();
        }
    }

    //region SearchEditText callbacks
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString();
        // Empty input restores the grid and shadow and hides the loader; the search below still
        // runs with the empty string.
        if (input.isEmpty()) {
            shadowView.setVisibility(View.VISIBLE);
            searchRecyclerView.setVisibility(View.INVISIBLE);
            dishesRecyclerView.setVisibility(View.VISIBLE);
            noSearchResultView.setVisibility(View.INVISIBLE);
            progressBarVisibility(false);
        } else {
            // The loader stays visible until onSearchResultSuccess or onSearchResultError hides
            // it.
            progressBarVisibility(true);
        }
        searchManager.search(input);
    }

    //endregion

    //region SearchInterface
    @Override
    public void onSearchResultSuccess(List<Dish> items) {
        progressBarVisibility(false);
        // With results, the search list replaces the grid and scrolls to the top before its data
        // is swapped.
        if (items != null && items.size() > 0) {
            shadowView.setVisibility(View.GONE);
            dishesRecyclerView.setVisibility(View.INVISIBLE);
            searchRecyclerView.setVisibility(View.VISIBLE);
            noSearchResultView.setVisibility(View.INVISIBLE);
            searchRecyclerView.smoothScrollToPosition(0);
            dishesSearchAdapter.setNewData(items);
        } else {
            // A null or empty result hides both lists and shows the no-result message with its
            // filter link.
            shadowView.setVisibility(View.GONE);
            dishesRecyclerView.setVisibility(View.INVISIBLE);
            searchRecyclerView.setVisibility(View.INVISIBLE);
            noSearchResultView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchResultError() {
        progressBarVisibility(false);
    }

    //endregion

    //region Dishes loading
    public void getDishes() {
        // The loader is shown until one of the two callbacks below hides it.
        progressBarVisibility(true);
        connections.getRecipe(new DishesInterface() {
            @Override
            public void onDishesUpdate(List<Dish> items) {
                loadedDishes = true;
                progressBarVisibility(false);
                // The SearchManager receives the full list to search against.
                searchManager.setDishes(items);
                if (getActivity() != null) {
                    AppBaseActivity activity = (AppBaseActivity) getActivity();
                    activity.setAllDishesItems(items);
                }
                // Reuses the fragment's own onDishesUpdate to fill the grid and run the layout
                // animation.
                DishesListFragment.this.onDishesUpdate(items);

                // First attempt for a pending recipe key, which is then cleared. A miss here sets
                // oneMoreLoad and waitChildAdded, so a later delivery of dishes takes the else
                // branch instead.
                if (itemToView != null && itemToView.length() > 0 && !oneMoreLoad) {
                    openThisItem(itemToView, false);
                    itemToView = null;
                } else if (oneMoreLoad && waitChildAdded != null && waitChildAdded.length() > 0) {
                    // Last attempt to open the requested recipe after the data has been refreshed
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread one second after this delivery; an exception
                            // from the retry is only logged.
                            try {
                                // Retries the key saved by the miss. With lastTry set, a miss shows
                                // the toast and clears the retry state.
                                openThisItem(waitChildAdded, true);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 1000);

                }

            }

            @Override
            public void onDishesError() {
                // Hides the loader and passes on to the fragment's onDishesError, which takes no
                // action.
                progressBarVisibility(false);
                DishesListFragment.this.onDishesError();
            }
        });
    }
    //endregion

    //region Setters
    public void progressBarVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden loader takes up no layout space.
        if (isVisible) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.GONE);
        }
    }
    //endregion

    public void openThisRecipeWhenDataAreReady(String itemToView) {
        if (loadedDishes) {
            // After a successful load the recipe is looked up at once; before it, the key is
            // stored, and a later call before the load replaces an earlier key.
            openThisItem(itemToView, false);
        } else {
            this.itemToView = itemToView;
        }
    }

    /**
     * True after a first lookup missed; the next delivery of dishes then retries with
     * waitChildAdded.
     */
    public boolean oneMoreLoad = false;
    /**
     * Key kept from the missed lookup for the single retry.
     */
    String waitChildAdded = null;

    private void openThisItem(String itemToView, boolean lastTry) {
        try {
            // Searches the adapter's originalItems list in order, and the first match wins.
            List<Dish> list = dishesAdapter.originalItems;
            Dish dishItem = null;
            for (int i = 0; i < list.size(); i++) {
                // Keys are compared trimmed and case-insensitively, so " Ab12 " matches "ab12".
                if (list.get(i).key.trim().equalsIgnoreCase(itemToView.trim())) {
                    dishItem = list.get(i);
                    break;
                }
            }
            // A hit opens the details screen and clears any pending retry state.
            if (dishItem != null) {
                DishDetailsActivity.navigate((AppBaseActivity) getActivity(), null, dishItem);
                oneMoreLoad = false;
                waitChildAdded = null;
            } else {

                // A first miss saves the key for the next delivery, while a miss on the last try
                // shows a toast and clears the retry state.
                if (!lastTry) {
                    waitChildAdded = itemToView;
                    oneMoreLoad = true;
                } else {
                    Toast.makeText(getActivity(), "The required recipe is not added yet.", Toast.LENGTH_LONG).show();
                    oneMoreLoad = false;
                    waitChildAdded = null;
                }

            }
        } catch (Exception ex) {
            // Any exception, such as from a null key or list, also clears the retry state so no
            // retry follows.
            ex.printStackTrace();
            oneMoreLoad = false;
            waitChildAdded = null;
        }
    }
}
