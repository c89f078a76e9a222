/*
 * Shows the signed-in user's favorite dishes in an expandable list grouped by category.
 * onViewCreated builds the expandable item manager from any saved state, wires the back controls
 * and calls bindData, which also runs again on every onResume. bindData reads the user's Favorites
 * collection from Firestore, keeps only documents flagged true, and passes them to
 * showFavoriteItems. showFavoriteItems resolves them against the activity's dish catalog, groups
 * and sorts them, and installs a new AllFavoritesAdapter. The expand-all text view's tag ("expand"
 * or "collapse") holds the toggle state, and removeFromFavorite writes the flag back to false
 * before dropping the dish from the adapter.
 */
package com.fenmemex.android.app.dishes.ui.favorite

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.fenmemex.android.R
import com.fenmemex.android.app.AppBaseActivity
import com.fenmemex.android.app.dishes.interfaces.DishesAdapterInterface
import com.fenmemex.android.app.dishes.model.FavoriteModel
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.fenmemex.android.app.dishes.model.favorite.FavoriteGroup
import com.fenmemex.android.app.dishes.ui_adpaters.AbstractExpandableDataProvider
import com.fenmemex.android.app.dishes.ui_adpaters.ExpandableDataProvider
import com.fenmemex.android.app.dishes.ui_adpaters.favorite.AllFavoritesAdapter
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.flurry.FlurryLogManager
import com.fenmemex.android.utilities.ActivityUtilities
import com.fenmemex.android.utilities.ScreenUtils
import kotlinx.android.synthetic.main.fragment_favorite.*
import me.yokeyword.swipebackfragment.SwipeBackFragment

/**
 * Shows the signed-in user's favorite dishes, grouped by category.
 */
class FavoriteFragment : SwipeBackFragment(), RecyclerViewExpandableItemManager.OnGroupExpandListener, RecyclerViewExpandableItemManager.OnGroupCollapseListener {

    /**
     * Null until showFavoriteItems first builds a list, then replaced on every rebuild; the toggle
     * and removeThisDish reach it only through safe calls.
     */
    private var adapter: AllFavoritesAdapter? = null
    /**
     * Created in onViewCreated and released and nulled in onDestroyView, so it exists only while
     * the view does.
     */
    private var mRecyclerViewExpandableItemManager: RecyclerViewExpandableItemManager? = null
    private var mWrappedAdapter: RecyclerView.Adapter<*>? = null

    /**
     * Bundle key under which the expandable manager's state is saved and restored, so group
     * expansion survives recreation.
     */
    private val SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager"

    /**
     * Rebuilt from scratch by each showFavoriteItems call.
     */
    private var groupsList: ArrayList<FavoriteGroup> = arrayListOf()
    /**
     * Holds the last favorites list passed to showFavoriteItems, including an empty one.
     */
    private var favoredItems: ArrayList<FavoriteModel> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return attachToSwipeBack(inflater.inflate(R.layout.fragment_favorite, container, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null on first creation, so the manager starts with no restored expansion state.
        val savedState: Parcelable? = savedInstanceState?.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER)
        mRecyclerViewExpandableItemManager = RecyclerViewExpandableItemManager(savedState)
        // The listeners are registered before bindData, so they are in place before any adapter is
        // attached.
        mRecyclerViewExpandableItemManager!!.setOnGroupExpandListener(this)
        mRecyclerViewExpandableItemManager!!.setOnGroupCollapseListener(this)
        implementLogoClick()
        bindData()
        setupCollapsingProcess()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, mRecyclerViewExpandableItemManager!!.savedState)
        }
    }

    override fun onResume() {
        super.onResume()
        bindData()
    }

    private fun bindData() {
        // When the tag is "collapse", the list collapses and the tag becomes "expand"; otherwise,
        // including a null tag, it expands and the tag becomes "collapse".
        expandAllTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (expandAllTextView.tag != null && expandAllTextView.tag != "expand") {
                    expandAllTextView.tag = "expand"
                    adapter?.collapseAll()
                    expandAllTextView.text = getString(R.string.expand_all)

                } else {
                    adapter?.expandAll()
                    expandAllTextView.tag = "collapse"
                    expandAllTextView.text = getString(R.string.collapseAll)
                }

            }
        })

        // With no signed-in user, no query is made: an empty list is shown with the not-logged-in
        // message.
        if (FirebaseAuth.getInstance() == null || FirebaseAuth.getInstance().currentUser == null || FirebaseAuth.getInstance().currentUser!!.uid == null) {
            showFavoriteItems(arrayListOf())
            showEmptyDataSetMessage(R.string.youAreNotLoggedIn)
            return
        }

        // Reads AppUsers/<uid>/Favorites asynchronously, so the callback can arrive after the view
        // is gone; showFavoriteItems and showEmptyDataSetMessage both check for that.
        FirebaseFirestore.getInstance().collection("AppUsers").document(FirebaseAuth.getInstance().currentUser!!.uid).
                collection("Favorites").get().addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                    override fun onComplete(task: Task<QuerySnapshot>) {

                        // A failed query is shown the same way as having no favorites.
                        if (!task.isSuccessful || task.result == null || task.result!!.documents == null) {
                            showFavoriteItems(arrayListOf())
                            showEmptyDataSetMessage(R.string.noFavoriteAddedYet)
                            return
                        }

                        val favoriteItemsList = ArrayList<FavoriteModel>()

                        val documents = task.result!!.documents

                        if (documents.isEmpty()) {
                            showFavoriteItems(arrayListOf())
                            showEmptyDataSetMessage(R.string.noFavoriteAddedYet)
                            return
                        }

                        for (document in documents) {

                            val favoriteModel = document.toObject(FavoriteModel::class.java)!!
                            // The document id is the dish key that showFavoriteItems later matches
                            // against Dish.key.
                            favoriteModel.key = document.id

                            // The flag is the field named after the document's own id. For
                            // example, document "d42" counts only if field d42 is true. A missing
                            // field counts as not favored, and removeFromFavorite writes false
                            // there instead of deleting the document.
                            val isFavored = document.getBoolean(document.id) ?: false

                            if (isFavored) {
                                favoriteItemsList.add(favoriteModel)
                            }
                        }

                        // Documents can all be present yet unflagged, so an empty result after
                        // filtering also shows the message.
                        if (favoriteItemsList.size > 0) {
                            showFavoriteItems(favoriteItemsList)
                        } else {
                            showFavoriteItems(arrayListOf())
                            showEmptyDataSetMessage(R.string.noFavoriteAddedYet)
                        }
                    }
                })
    }


    private fun showFavoriteItems(favoriteItems: ArrayList<FavoriteModel>) {
        // The synthetic view reference is null once the view is destroyed, so a late Firestore
        // callback returns here without touching views.
        if (expandAllTextView == null) return
        try {
            // Each new list starts with the toggle in its expand state.
            expandAllTextView?.tag = "expand"
            expandAllTextView?.text = getString(R.string.expand_all)

            errorTextview?.visibility = View.GONE

            favoredItems = favoriteItems
            val orderedList = HashMap<String, ArrayList<Dish>>()
            // Favorites hold only keys; the dish data comes from the activity's full catalog.
            val allDishes: List<Dish>? = (activity as AppBaseActivity).allDishesItems

            // Without a catalog, no adapter is built and the recycler keeps whatever adapter it
            // already had.
            if (allDishes == null || allDishes.isEmpty()) {
                showEmptyDataSetMessage(R.string.noFavoriteAddedYet)
                return
            } else {
                // If keys are duplicated, the last dish with a given key wins.
                val allDishesMap = HashMap<String, Dish>()

                allDishes.forEach {
                    allDishesMap[it.key] = it
                }

                // Favorites whose key has no matching dish are dropped. For example, two Soup
                // favorites and one Salad favorite produce two category lists.
                favoriteItems.forEach { favoredItem ->
                    val dishItem = allDishesMap[favoredItem.key]
                    dishItem?.let { item ->

                        if (orderedList[item.category] != null) { // already in list
                            orderedList[item.category]!!.add(item)
                        } else { // need to create new list
                            orderedList[item.category] = ArrayList()
                            orderedList[item.category]!!.add(item)
                        }
                    }
                }
            }

            groupsList = arrayListOf()

            // Each list is created only when its first dish is added, so arr[0] always exists.
            // HashMap iteration order is unspecified, which is why the groups are sorted next.
            orderedList.values.forEach { arr ->
                val groupName = arr[0].category
                val group = FavoriteGroup(groupName, arr)
                groupsList.add(group)
            }

            // Sorts by ascending getTitleWeight. sortWith is stable, so groups of equal weight,
            // such as unknown categories, keep their map order.
            if (groupsList.size > 1) {
                groupsList.sortWith(object : Comparator<FavoriteGroup> {
                    override fun compare(a: FavoriteGroup, b: FavoriteGroup): Int = compareValues(getTitleWeight(a.title), getTitleWeight(b.title))
                })
            }

            // The adapter gets a snapshot, so later reassignments of groupsList do not change its
            // data.
            val originalGroupList = groupsList.toList()
            val layoutManager = LinearLayoutManager(activity)
            favoriteRecyclerView.layoutManager = layoutManager

            val displayMetrics = DisplayMetrics()
            // Reads the physical screen width in pixels. activity!! throws when the fragment is
            // detached, and the catch below absorbs that.
            activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

            val widthDivisor = if (ScreenUtils.isTablet(context)) 3.5 else 2.5

            // Item height is a fraction of the screen width. For example, 1080 px / 2.5 = 432 px on
            // a phone, and 1600 px / 3.5 ≈ 457 px on a tablet.
            val itemHeight: Int = (displayMetrics.widthPixels / widthDivisor).toInt()

            // Hides the keyboard before opening the dish details. dish and image are asserted
            // non-null.
            val dishClickListener: DishesAdapterInterface = object : DishesAdapterInterface {

                override fun onDishClicked(dish: Dish?, image: ImageView?) {
                    ActivityUtilities.hideSoftKeyboard(activity)
                    (activity as AppBaseActivity).openDishDetails(dish!!, image!!)
                }
            }

            val removeFromFavoriteListener: AllFavoritesAdapter.RemoveFromFavoriteInterface = object : AllFavoritesAdapter.RemoveFromFavoriteInterface {
                override fun onRemoveFromFavorite(dish: Dish) {
                    removeFromFavorite(dish)
                }
            }

            // Keeps the toggle in step when the user expands or collapses single groups. When all
            // groups are open it offers collapse; otherwise it offers expand.
            val expandedCountListener = object : AllFavoritesAdapter.ExpandedCountChange {
                override fun onChange(showingItems: Int, totalItems: Int) {
                    if (showingItems == totalItems) {
                        expandAllTextView.tag = "collapse"
                        expandAllTextView.text = getString(R.string.collapseAll)

                    } else {
                        expandAllTextView.tag = "expand"
                        expandAllTextView.text = getString(R.string.expand_all)
                    }
                }
            }

            // A new adapter is built on each call, carrying the computed item height and the three
            // callbacks.
            adapter = AllFavoritesAdapter(activity!!, favoriteRecyclerView, originalGroupList, dishClickListener, itemHeight, removeFromFavoriteListener, expandedCountListener)

            favoriteRecyclerView.adapter = adapter

        } catch (e: Exception) {
            // Any failure while building the list is only printed, so the screen stays as it was.
            e.printStackTrace()
        }

    }


    /**
     * A lower weight sorts earlier: Breakfast 1 up to Drink 11, with Main 6, Sauce 7, Dessert 8
     * and Pickle 9. Unknown or null titles get 12, so Soup (2) comes before Dessert (8) and both
     * come before an unlisted category.
     */
    private fun getTitleWeight(categoryTitle: String?): Int {

        if (categoryTitle != null) {
            when (categoryTitle) {

                "Breakfast" -> return 1
                "Soup" -> return 2
                "Salad" -> return 3
                "Cold side dish" -> return 4
                "Hot side dish" -> return 5
                "Pickle" -> return 9
                "Dessert" -> return 8
                "Jam" -> return 10
                "Main" -> return 6
                "Sauce" -> return 7
                "Drink" -> return 11
                else -> return 12
            }
        } else return 12
    }

    /**
     * set replaces the document dish.key with the single field {dishKey: false}, which bindData's
     * filter then excludes.
     */
    private fun removeFromFavorite(dish: Dish) {
        val favoriteMap = HashMap<String, Any>()
        favoriteMap[dish.key] = false

        FirebaseFirestore.getInstance().collection("AppUsers").document(FirebaseAuth.getInstance().currentUser!!.uid).
                collection("Favorites").document(dish.key).set(favoriteMap).addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>?) {
                        // On success the analytics call runs first, and its exceptions are
                        // swallowed so the local removal still happens. On failure the user only
                        // sees a toast and the list is unchanged.
                        if (task != null && task.isSuccessful) {
                            try {
                                FlurryLogManager.LogFavorite(activity, false, dish.key, dish.name, dish.nameAr)
                            } catch (ignore: Exception) {
                            }
                            removeThisDish(dish)
                            App.updateFavoriteList()
                        } else {
                            run {
                                val toast = Toast.makeText(activity, getString(R.string.failUnFavored), Toast.LENGTH_LONG)
                                toast.show()
                            }
                        }
                    }
                })
    }

    /**
     * Only the adapter's copy changes; groupsList and favoredItems keep the removed dish until the
     * next bindData.
     */
    private fun removeThisDish(dish: Dish) {
        adapter?.let {
            it.removeDish(dish)
        }
    }

    private fun showEmptyDataSetMessage(message: Int) {
        // Returns when the fragment is detached, because getString would throw without a context,
        // or when its view is gone.
        if (activity == null || errorTextview == null) return
        errorTextview.visibility = View.VISIBLE
        errorTextview.text = getString(message)
    }

    /**
     * Implement on logo click event.
     */
    private fun implementLogoClick() {
          // The back button and the logo both pop this fragment.
          fragment_dishes_filter_back_ib.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackClick()
            }
        })

        fenmemexLogoTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackClick()
            }
        })
    }

    /**
     * Resets the activity's drawer and filter state, then releases the view-bound list objects.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        (activity as AppBaseActivity).releaseDrawerLayout()
        (activity as AppBaseActivity).setIsFilterOpened(false)

        if (mRecyclerViewExpandableItemManager != null) {
            // Nulling the manager stops further use of it until onViewCreated builds a new one.
            mRecyclerViewExpandableItemManager!!.release()
            mRecyclerViewExpandableItemManager = null
        }

        if (favoriteRecyclerView != null) {
            favoriteRecyclerView?.itemAnimator = null
            // Clearing the adapter lets the RecyclerView drop its hold on it.
            favoriteRecyclerView?.adapter = null
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter)
            mWrappedAdapter = null
        }


        super.onDestroyView()
    }

    private fun onBackClick() {
        (activity as AppBaseActivity).popFragment()
    }

    override fun onGroupExpand(groupPosition: Int, fromUser: Boolean, payload: Any?) {
        println("FavoriteFragment.onGroupExpand")
        // Only user-initiated expansions scroll the list.
        if (fromUser) {
            adjustScrollPositionOnGroupExpanded(groupPosition)
        }
    }

    override fun onGroupCollapse(groupPosition: Int, fromUser: Boolean, payload: Any?) {
        println("FavoriteFragment.onGroupCollapse")
    }

    private fun adjustScrollPositionOnGroupExpanded(groupPosition: Int) {
        val activity = activity!!
        val childItemHeight = activity.resources.getDimensionPixelSize(R.dimen.list_item_height)
        // 16 dp in pixels, used as both the top and bottom margin; for example, a density of 2.0
        // gives 32 px.
        val topMargin = (16f * activity.resources.displayMetrics.density).toInt()
        // scrollToGroup also receives the child item height from resources.
        mRecyclerViewExpandableItemManager!!.scrollToGroup(groupPosition, childItemHeight, topMargin, topMargin)
    }

    /**
     * Created on the first getDataProvider call and then reused for the fragment's lifetime.
     */
    private val expandableDataProvider: AbstractExpandableDataProvider by lazy { ExpandableDataProvider() }

    fun getDataProvider(): AbstractExpandableDataProvider {
        return expandableDataProvider
    }

    companion object {

        fun newInstance(): FavoriteFragment {
            // The fragment is given an empty arguments bundle; nothing is passed in.
            val args = Bundle()
            val fragment = FavoriteFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    private fun supportsViewElevation(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    private fun setupCollapsingProcess() {
    }
}
