/*
 * Shows favorite dishes as an expandable RecyclerView list by flattening FavoriteGroup headers and
 * their Dish items into finalList, which drives the item count, view types and binding. Each
 * group's isExpanded flag decides whether its dishes follow its header. Every change to the flags
 * or to groups must be followed by a rebuild of finalList and then notifyDataSetChanged, in that
 * order, so the adapter never reads a stale list. Header clicks come back through ExpandCollapse
 * into onGroupChanges, and dish rows report removal through RemoveFromFavoriteInterface. Every
 * rebuild reports visible rows and total rows to ExpandedCountChange.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.favorite

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenmemex.android.R
import com.fenmemex.android.app.dishes.interfaces.DishesAdapterInterface
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.fenmemex.android.app.dishes.model.favorite.FavoriteGroup

class AllFavoritesAdapter(
    val context: Context,
    private val recyclerView: RecyclerView,
    var groups: List<FavoriteGroup>,
    private val dishesAdapterInterface: DishesAdapterInterface,
    private val itemHeight: Int,
    private val removeFromFavoriteInterface: RemoveFromFavoriteInterface,
    private val expandedCountChange: ExpandedCountChange

) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Flat row list: each group followed by its dishes when expanded; replaced with a new list,
     * not cleared, on every rebuild.
     */
    var finalList: ArrayList<Any> = ArrayList()

    init {
        // Built at construction so getItemCount is right before the first layout; this also calls
        // ExpandedCountChange once during construction.
        fillGroupsData()
    }

    /**
     * Sets every flag before fillGroupsData reads them, then redraws the whole list.
     */
    fun expandAll() {
        for (i in groups.indices)
            groups[i].isExpanded = true
        fillGroupsData()
        notifyDataSetChanged()
    }

    fun collapseAll() {
        for (i in groups.indices)
            groups[i].isExpanded = false
        fillGroupsData()
        notifyDataSetChanged()
    }

    interface RemoveFromFavoriteInterface {
        fun onRemoveFromFavorite(dish: Dish)
    }


    interface ExpandedCountChange {
        /**
         * Receives the visible row count and the total possible rows, headers plus all dishes.
         */
        fun onChange(showingItems: Int, totalItems: Int)
    }


    /**
     * Example: group A with 3 dishes expanded and B with 2 collapsed gives [A, a1, a2, a3, B], so
     * onChange(5, 7). An expanded group must have non-null items; a collapsed group with null
     * items adds only its header and nothing to the total.
     */
    private fun fillGroupsData() {
        finalList = ArrayList()
        var total = 0

        for (i in groups.indices) {
            finalList.add(groups[i])
            if (groups[i].isExpanded) {
                finalList.addAll(groups[i].items!!)
            }
            if (groups[i].items != null) {
                total += (groups[i].items!!.size)
            }


        }

        // A listener exception is printed and swallowed, so the caller still goes on to notify the
        // RecyclerView.
        try {
            expandedCountChange.onChange(finalList.size, groups.size + total)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same rebuild as fillGroupsData, and also returns a row to scroll to for the group whose
     * title equals groupToOpen's (==), or -1 when none matches or its items are null; with
     * duplicate titles the last match wins.
     */
    private fun fillGroupAndGetLatestChildPosition(groupToOpen: FavoriteGroup): Int {
        finalList = ArrayList()
        var position = -1
        var total = 0

        for (i in groups.indices) {
            finalList.add(groups[i])
            // Here finalList.size is the index of the group's first dish. With the header at index
            // 4, 5 dishes give 4+1+2 = 7, the third dish, and 1 dish gives 4+1+1 = 6, the row
            // after it.
            if (groupToOpen.title == groups[i].title && groupToOpen.items != null) {
                if (groupToOpen.items!!.size > 2)
                    position = finalList.size + 2
                else {
                    position = finalList.size + groupToOpen.items!!.size
                }
            }
            if (groups[i].isExpanded) {
                finalList.addAll(groups[i].items!!)
            }
            if (groups[i].items != null) {
                total += groups[i].items!!.size
            }

        }
        try {
            expandedCountChange.onChange(finalList.size, groups.size + total)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return position
    }


    companion object {
        const val GROUP_VIEW_TYPE = 100
        const val CHILD_VIEW_TYPE = 101
    }

    override fun getItemViewType(position: Int): Int {
        // Any row that is not a group is treated as a dish.
        return if (finalList[position] is FavoriteGroup) {
            GROUP_VIEW_TYPE
        } else {
            CHILD_VIEW_TYPE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == GROUP_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_test_group, parent, false)
            viewHolder = FavoriteGroupViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_test_child, parent, false)
            // Child holders apply the fixed itemHeight to their row on every bind.
            viewHolder = FavoriteChildViewHolder(view, itemHeight)
        }
        return viewHolder
    }


    /**
     * Handed to each header holder so its click reaches onGroupChanges.
     */
    interface ExpandCollapse {
        fun onExpand(group: FavoriteGroup)
        fun onCollapse(group: FavoriteGroup)
    }

    override fun getItemCount(): Int {
        return finalList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is FavoriteGroupViewHolder) {
            // Header binding needs non-null items for the badge count.
            val viewModelGroup = finalList.get(position) as FavoriteGroup
            holder.bindGroupText(
                viewModelGroup.title,
                position,
                recyclerView,
                viewModelGroup.items!!.size, viewModelGroup,
                object : ExpandCollapse {
                    override fun onExpand(group: FavoriteGroup) {
                        onGroupChanges(group, null)
                    }

                    override fun onCollapse(group: FavoriteGroup) {
                        onGroupChanges(null, group)
                    }
                }
            )
        } else {

            // A row that is not a Dish, or a holder of another type, is logged and left unbound
            // instead of crashing.
            try {
                val dish = finalList.get(position) as Dish
                val childViewHolder = holder as FavoriteChildViewHolder
                childViewHolder.onBind(dish, dishesAdapterInterface, removeFromFavoriteInterface)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * One argument is expected to be non-null; when groupToExpand is null, groupToCollapse must
     * not be. Titles are compared with ===, which matches only the same String instance, so a
     * group taken from groups matches its own entry.
     */
    private fun onGroupChanges(groupToExpand: FavoriteGroup?, groupToCollapse: FavoriteGroup?) {

        if (groupToExpand != null) {
            for (i in groups.indices) {
                val title = groups[i].title
                if (title === groupToExpand.title) {
                    groups[i].isExpanded = true
                }
            }
            // The flags are set before the rebuild, and the scroll comes after
            // notifyDataSetChanged so the target row exists.
            val childPosition = fillGroupAndGetLatestChildPosition(groupToExpand)
            notifyDataSetChanged()
            if (childPosition != -1)
                try {
                    recyclerView.smoothScrollToPosition(childPosition)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
        } else {
            for (i in groups.indices) {
                val title = groups[i].title
                if (title === groupToCollapse!!.title) {
                    groups[i].isExpanded = false
                }
            }
            fillGroupsData()
            notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds groups without any dish whose key equals dish.key. Groups left with no dishes are
     * dropped, and the surviving group objects get their items replaced in place. Every group must
     * have non-null items. Example: removing x from A [x, y] and B [x] leaves only A [y].
     */
    fun removeDish(dish: Dish) {

        val localList = ArrayList<FavoriteGroup>()
        for (group in groups) {
            val dishList = ArrayList<Dish>()
            for (item in group.items!!) {
                if (item.key == dish.key) {
                    println("AllFavoritesAdapter.removeDish : Removed")
                } else
                    dishList.add(item)
            }
            if (dishList.size > 0) {
                group.items = dishList
                localList.add(group)
            }
        }
        // groups now points to a new list, so the membership of the list the caller passed in does
        // not change.
        groups = localList

        fillGroupsData()
        notifyDataSetChanged()

    }

}
