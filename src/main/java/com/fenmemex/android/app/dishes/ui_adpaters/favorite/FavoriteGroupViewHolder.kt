/*
 * Binds a favorite group header: it shows the group title, passed through StringMapper in Arabic
 * mode, and the dish count in a badge, and turns a tap into an expand or collapse request. A tap
 * flips the group's isExpanded flag and then calls ExpandCollapse, which makes the adapter rebuild
 * its rows from that flag.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.favorite

import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.fenmemex.android.R
import com.fenmemex.android.app.dishes.model.favorite.FavoriteGroup
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.utilities.languageUtils.Language
import com.fenmemex.android.utilities.languageUtils.StringMapper
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class FavoriteGroupViewHolder(itemView: View?) : GroupViewHolder(itemView) {
    /**
     * The last non-null group bound; the click handler reads its isExpanded to choose between
     * expand and collapse.
     */
    var group: FavoriteGroup?          = null

    private var title                  : TextView?  = null
    private var badgingCountCardView   : CardView?   = null
    private var badgingCountTextView   : TextView?  = null

    init {
        initViews(itemView)
    }

    private fun initViews(itemView: View?) {
        title = itemView?.findViewById(R.id.groupTextView)
        badgingCountCardView = itemView?.findViewById(R.id.badgingCountCardView)
        badgingCountTextView = itemView?.findViewById(R.id.badgingCountTextView)
    }


    fun bindGroupText(
        titleString: String?,
        position:Int,
        recyclerView: RecyclerView,
        count: Int,
        groupToBind: FavoriteGroup?,
        expandCollapse: AllFavoritesAdapter.ExpandCollapse
    ) {
        if (groupToBind != null) {
            group = groupToBind
        }
        // Each bind sets a new listener, replacing the one left from the row's previous group.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (groupToBind != null) {
                    if (group?.isExpanded!!) {
                        // The flag is changed before the callback so the adapter's rebuild sees
                        // the new state.
                        groupToBind.isExpanded = false
                        expandCollapse.onCollapse(groupToBind)
                    } else {
                        groupToBind.isExpanded = true
                        expandCollapse.onExpand(groupToBind)
                    }
                }


            }
        })

        if (App.appLocalization == Language.ARABIC) {
            // A null title shows as empty text in both languages.
            title?.text = StringMapper.getArabicString(titleString ?: "")
        } else title?.text = titleString ?: ""

        badgingCountTextView?.text = count.toString()

    }
}
