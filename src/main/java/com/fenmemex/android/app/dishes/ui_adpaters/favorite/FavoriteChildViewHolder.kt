/*
 * Binds one favorite Dish row. It looks up its views once at construction. On each bind it sets
 * texts by app language, loads the thumbnail with Picasso, forces the row height and wires the
 * click handlers. Row taps go to DishesAdapterInterface, and taps on the remove icon go to
 * AllFavoritesAdapter's RemoveFromFavoriteInterface. Every bind resets the loader and the remove
 * icon, so a recycled row does not keep the loading state of an earlier dish.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.favorite

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.fenmemex.android.R
import com.fenmemex.android.app.dishes.interfaces.DishesAdapterInterface
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.utilities.RecipeLabelsManager
import com.fenmemex.android.utilities.languageUtils.Language
import com.squareup.picasso.Picasso
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.wang.avi.AVLoadingIndicatorView

class FavoriteChildViewHolder(itemView: View?, private val itemHeight: Int) :
    ChildViewHolder(itemView) {


    private var dishImage: ImageView? = null
    private var dishName: TextView? = null
    private var dishDescription: TextView? = null
    private var dishType: TextView? = null
    private var loader: AVLoadingIndicatorView? = null
    private var dishPremiumLabel: ImageView? = null
    private var addToFavorite: ImageView? = null


    init {
        initViews(itemView)
    }

    /**
     * A view missing from the layout stays null; later code reaches these views through ?., except
     * dishImage.
     */
    private fun initViews(itemView: View?) {
        dishImage = itemView?.findViewById(R.id.item_search_result_dish_image_iv)
        dishName = itemView?.findViewById(R.id.item_search_result_dish_name_tv)
        dishDescription = itemView?.findViewById(R.id.item_search_result_dish_description_tv)
        dishType = itemView?.findViewById(R.id.item_search_result_dish_type_tv)
        loader = itemView?.findViewById(R.id.loader)
        dishPremiumLabel = itemView?.findViewById(R.id.item_search_result_premium_iv)
        addToFavorite = itemView?.findViewById(R.id.addToFavorite)

    }

    fun onBind(
        dish: Dish,
        dishesAdapterInterface: DishesAdapterInterface,
        removeFromFavorite: AllFavoritesAdapter.RemoveFromFavoriteInterface
    ) {

        dishDescription?.text = dish.name
        dishType?.text = dish.category
        // In Arabic mode dishName gets nameAr and the description is hidden; otherwise dishName
        // gets name_arabic.
        if (App.appLocalization == Language.ARABIC) {
            dishName?.text = dish.nameAr
            dishDescription?.visibility = View.GONE
        } else dishName?.text = dish.name_arabic


        //load image; without a thumbnail the recycled view shows the placeholder, not the
        // previous dish's image
        dish.getTumbURL()?.let {
            // Percent-encodes the URL but keeps the listed characters, so separators such as / ? &
            // = survive while spaces and other characters are escaped.
            val url = Uri.encode(
                it,
                "@#&=*+-_.,:!?()/~'%"
            )
            Picasso.get()
                .load(url)
                .placeholder(R.drawable.placeholder)
                .into(dishImage)
        } ?: Picasso.get().load(null as String?).placeholder(R.drawable.placeholder).into(dishImage)
        println("FavoriteChildViewHolder.onBind : itemHeight = $itemHeight")

        // Set on every bind so all rows share the height the adapter passed in.
        itemView.layoutParams.height = itemHeight
        RecipeLabelsManager.setLabel(dish, dishPremiumLabel)

        // Built from the holder's position so each row's image gets its own shared-element
        // transition name, for example 3_search_image.
        ViewCompat.setTransitionName(
            dishImage!!,
            "${position}_search_image"
        )
        itemView.setOnClickListener {
            dishesAdapterInterface.onDishClicked(dish, dishImage)
        }

        // Undoes the state left by an earlier tap on the remove icon.
        loader?.visibility = View.GONE
        addToFavorite?.visibility = View.VISIBLE
        // The loader stays visible until the row is rebound, for example after the adapter's
        // removeDish rebuilds the list.
        addToFavorite?.setOnClickListener {
            loader?.visibility = View.VISIBLE
            addToFavorite?.visibility = View.GONE
            removeFromFavorite.onRemoveFromFavorite(dish = dish)

        }

    }


}
