/*
 * Binds TestChildModel rows of a sticky-header list to their item views. Each TestChildViewHolder
 * looks up its views once and sets its row height to the binder's itemHeight. bindView then fills
 * the row's texts, thumbnail and label from its dish, picking the name field by
 * App.appLocalization. Taps go back through the DishesAdapterInterface that the constructor hands
 * to every holder.
 */
package com.fenmemex.android.app.dishes.model.test

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.fenmemex.android.R
import com.fenmemex.android.app.dishes.interfaces.DishesAdapterInterface
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.utilities.RecipeLabelsManager
import com.fenmemex.android.utilities.languageUtils.Language
import com.squareup.picasso.Picasso

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter
import tellh.com.stickyheaderview_rv.adapter.ViewBinder

class TestChildViewBinder( val itemHeight:Int, private val dishesAdapterInterface: DishesAdapterInterface) : ViewBinder<TestChildModel, TestChildViewBinder.TestChildViewHolder>() {


    override fun provideViewHolder(itemView: View): TestChildViewHolder {
        // The holder gets the interface it later calls on click, so the binder and its holders
        // share one callback.
        return TestChildViewHolder(itemView ,dishesAdapterInterface)
    }


    override fun getItemLayoutId(adapter: StickyHeaderViewAdapter?): Int {
        return R.layout.item_test_child
    }


    override fun bindView(
        adapter: StickyHeaderViewAdapter?,
        holder: TestChildViewHolder?,
        position: Int,
        entity: TestChildModel?
    ) {


        // The description is always set from name first; the Arabic branch then hides that view.
        holder?.dishDescription?.text = entity?.dish?.name


        holder?.dishType?.text = entity?.dish?.category
        // In Arabic the dish name comes from nameAr and the description view is set to GONE. In
        // any other language the name comes from name_arabic.
        if (App.appLocalization == Language.ARABIC) {
            holder?.dishName?.text = entity?.dish?.nameAr
            holder?.dishDescription?.visibility = View.GONE
        } else {
            holder?.dishName?.text = entity?.dish?.name_arabic


        }

        // The thumbnail, escaped as the favorite rows escape it; without one, the placeholder.
        entity?.dish?.getTumbURL()?.let {
            // Uri.encode escapes every character except letters, digits and the characters listed
            // here.
            Picasso.get().load(Uri.encode(it, "@#&=*+-_.,:!?()/~'%")).placeholder(R.drawable.placeholder).into(holder?.dishImage)
        } ?: Picasso.get().load(null as String?).placeholder(R.drawable.placeholder).into(holder?.dishImage)
        // RecipeLabelsManager receives the dish and the label view even when either is null.
        RecipeLabelsManager.setLabel(entity?.dish, holder?.dishPremiumLabel)

        // The !! throws if the holder or its image view is null. Afterwards holder is known to be
        // non-null, so the lines below use it without ?. For example, position 3 gets the name
        // "3_search_image".
        ViewCompat.setTransitionName(holder?.dishImage!!, "${position}_search_image")

        holder.itemView.setOnClickListener {

            // The click passes the dish together with the image view that carries the transition
            // name set above.
            holder.dishesAdapterInterface.onDishClicked(entity?.dish, holder.dishImage)
        }
    }



    inner class TestChildViewHolder(itemView: View, val dishesAdapterInterface: DishesAdapterInterface) : RecyclerView.ViewHolder(itemView) {
        /**
         * This runs before the views below are looked up. It only works when the inflated view
         * already has layoutParams; otherwise the height is left as it is.
         */
        init { itemView.layoutParams?.height = itemHeight }
        var dishImage: ImageView? = itemView.findViewById(R.id.item_search_result_dish_image_iv)
        var dishName: TextView? = itemView.findViewById(R.id.item_search_result_dish_name_tv)
        var dishDescription: TextView? = itemView.findViewById(R.id.item_search_result_dish_description_tv)
        var dishType: TextView? = itemView.findViewById(R.id.item_search_result_dish_type_tv)
        var dishPremiumLabel: ImageView? = itemView.findViewById(R.id.item_search_result_premium_iv)
    }
}
