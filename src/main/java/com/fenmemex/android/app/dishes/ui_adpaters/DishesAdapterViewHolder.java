/*
 * Binds one dish row. The name, description and category text are chosen by app language, a label
 * is set by RecipeLabelsManager, and up to three stars light from the difficulty code. A thumbnail
 * is loaded with Picasso, and a heart icon reflects whether the signed-in user has the dish in
 * App's favourites map. The dish last passed to onBind is kept in data, and row clicks and
 * favourite taps act on it. checkFavroriteData sets isFavored, which the favourite listeners pass
 * to the activity's addOrRemoveFromFavorite, and onBindFavorite refreshes just that state.
 */
package com.fenmemex.android.app.dishes.ui_adpaters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.fenmemex.android.R;
import com.fenmemex.android.app.AppBaseActivity;
import com.fenmemex.android.app.dishes.interfaces.DishesAdapterInterface;
import com.fenmemex.android.app.dishes.model.dish.Dish;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.custom_view.FenmemexTextView;
import com.fenmemex.android.utilities.RecipeLabelsManager;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.languageUtils.StringMapper;
import com.squareup.picasso.Picasso;

public class DishesAdapterViewHolder extends RecyclerView.ViewHolder {
    private Dish data;
    ImageView dishImage, firstStar, secondStar, thirdStar,addToFavorite;
    FenmemexTextView dishName, dishDescription;
    TextView dishType, difficulty;
    private ImageView premiumLatestLabel;
    LinearLayout loveItView;
    private FenmemexTextView loveItTextView;
    /**
     * Null until checkFavroriteData has run for a signed-in user. The favourite listeners treat
     * null as not favoured.
     */
    private Boolean isFavored = null;
    boolean holderChecked = false;

    DishesAdapterViewHolder(View view, DishesAdapterInterface dishesAdapterInterface, int cellHeight, int widthPixels) {
        super(view);
        initViews(view);
        // Each row gets the fixed height supplied by the adapter, overriding the layout's own
        // height.
        view.getLayoutParams().height = cellHeight;
        // The listener reads data at tap time, so it reports the dish most recently bound to this
        // holder, not the one present at construction.
        view.setOnClickListener((View v) -> dishesAdapterInterface.onDishClicked(data, dishImage));
    }

    private void initViews(View view) {
        dishName = view.findViewById(R.id.item_dish_name_tv);
        dishDescription = view.findViewById(R.id.item_dish_description_tv);
        addToFavorite = view.findViewById(R.id.addToFavorite);
        dishType = view.findViewById(R.id.item_dish_type_tv);
        loveItView = view.findViewById(R.id.loveItView);
        loveItTextView = view.findViewById(R.id.loveItTextView);
        difficulty = view.findViewById(R.id.difficulty);
        dishImage = view.findViewById(R.id.item_dish_image_iv);
        firstStar = view.findViewById(R.id.item_dish_first_star_iv);
        secondStar = view.findViewById(R.id.item_dish_second_star_iv);
        thirdStar = view.findViewById(R.id.item_dish_third_star);
        premiumLatestLabel = view.findViewById(R.id.item_dish_premium_latest_iv);
    }

    private void fixLayoutSizes() {
    }

    public void onBind(Dish dish, boolean forceUpdate, Context context) {

        // A null dish keeps the previous data, so the text, stars and favourite are redrawn for
        // that dish while the image is not reloaded.
        if (dish != null) {
            data = dish;
        }

        if (data == null) return;
        fixLayoutSizes();


        // In Arabic the description is hidden and the title shows nameAr, falling back to name
        // when nameAr is null. The category is mapped to Arabic by StringMapper.
        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            dishDescription.setVisibility(View.GONE);
            if (data.nameAr != null){
                dishName.setText(data.nameAr);
            }
            else dishName.setText(data.name);
            dishType.setText(StringMapper.INSTANCE.getArabicString(data.category));

        } else {
            // Other languages show name_arabic as the title and name as the description. Any
            // exception here is printed and binding continues.
            try {
                dishName.setVisibility(View.VISIBLE);
                dishName.setText(data.name_arabic);
                dishDescription.setText(data.name);
                dishType.setText(data.category);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        checkFavroriteData();

        RecipeLabelsManager.setLabel(dish,premiumLatestLabel);

        // Difficulty "0" to "3" lights that many of the three stars, e.g. "2" gives two active
        // stars and one inactive. Any other code leaves the stars as an earlier bind set them.
        switch (data.difficulty) {
            case "0":
                firstStar.setImageResource(R.drawable.ic_star);
                secondStar.setImageResource(R.drawable.ic_star);
                thirdStar.setImageResource(R.drawable.ic_star);
                break;
            case "1":
                firstStar.setImageResource(R.drawable.ic_star_active);
                secondStar.setImageResource(R.drawable.ic_star);
                thirdStar.setImageResource(R.drawable.ic_star);
                break;
            case "2":
                firstStar.setImageResource(R.drawable.ic_star_active);
                secondStar.setImageResource(R.drawable.ic_star_active);
                thirdStar.setImageResource(R.drawable.ic_star);
                break;
            case "3":
                firstStar.setImageResource(R.drawable.ic_star_active);
                secondStar.setImageResource(R.drawable.ic_star_active);
                thirdStar.setImageResource(R.drawable.ic_star_active);
                break;
        }

        if (dish != null) {

            String thumbUrl = dish.getTumbURL();
            if (thumbUrl != null) {
                // Uri.encode escapes characters outside the given set, such as spaces, while
                // keeping URL separators and "%" so existing escapes stay intact.
                String encodedUrl = Uri.encode(thumbUrl, "@#&=*+-_.,:!?()/~'%");
                Picasso.get().load(encodedUrl).into(dishImage);
            }
        }

        itemView.setTag(data);
        // Both the heart and the text view call the hosting AppBaseActivity with the state last
        // read by checkFavroriteData. Nothing happens if the context is not an AppBaseActivity.
        addToFavorite.setOnClickListener((View v) -> {
            if (context != null && context instanceof AppBaseActivity) {
                if (data != null) {
                    if (isFavored == null) {
                        isFavored = false;
                    }
                    ((AppBaseActivity) context).addOrRemoveFromFavorite(data, isFavored);
                }
            }
        });

        loveItTextView.setOnClickListener((View v) -> {
            if (context != null && context instanceof AppBaseActivity) {
                if (data != null) {
                    if (isFavored == null) {
                        isFavored = false;
                    }
                    ((AppBaseActivity) context).addOrRemoveFromFavorite(data, isFavored);
                }
            }

        });

    }

    /**
     * Signed-out users see the empty heart and isFavored is left unchanged. Signed-in users get
     * the filled heart and isFavored true when App.Companion.getFavoredItems contains the dish
     * key.
     */
    private void checkFavroriteData() {
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
            if (App.Companion.getFavoredItems().containsKey(data.key)) {
                addToFavorite.setTag("Favored");
                addToFavorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                holderChecked = true;
                isFavored = true;
            } else {
                addToFavorite.setImageResource(R.drawable.ic_favorite);
                holderChecked = true;
                isFavored = false;
            }
        } else {
            addToFavorite.setImageResource(R.drawable.ic_favorite);
        }
    }

    public void onBindFavorite() {
        checkFavroriteData();
    }
}
