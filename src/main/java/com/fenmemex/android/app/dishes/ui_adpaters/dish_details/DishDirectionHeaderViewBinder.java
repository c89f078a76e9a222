/*
 * Binds the header rows of the directions list. directionNumber picks one of three looks: the
 * "Directions" title, the "ready to serve" row at the end, or a numbered step header formatted
 * from a string resource with the step number and total. Each look sets its own text color. On
 * phones each also sets its own top and bottom padding, keeping the left and right padding already
 * on the row.
 */
package com.fenmemex.android.app.dishes.ui_adpaters.dish_details;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.dish.DishDirectionHeader;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.ScreenUtils;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class DishDirectionHeaderViewBinder extends ViewBinder<DishDirectionHeader, DishDirectionHeaderViewBinder.ViewHolder> {
    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, DishDirectionHeader dishDirectionHeader) {

        /**
         * To Display the correct Text Color with the correct Padding For the Header
         * And to handle showing the last Item of our List (Text When Dish Is Ready)
         *
         * */
        Context context = holder.itemView.getContext();

        // The two DUMMY constants mark rows that are not real steps. Any other value is treated as
        // a step number.
        switch (dishDirectionHeader.directionNumber) {
            case DishDirectionHeader.DUMMY_READY_TO_SERVE_HEADER:
                holder.headerNameText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.headerNameText.setText(context.getString(R.string.ready_to_serve));
                // On tablets the padding is left as the layout defines it.
                if (!App.Companion.isTablet()) {
                    holder.parentRel.setPadding(
                            holder.parentRel.getPaddingLeft(),
                            ScreenUtils.convertDpToPixel(8.0F, context),
                            holder.parentRel.getPaddingRight(),
                            ScreenUtils.convertDpToPixel(7.0F, context));
                }
                break;
            case DishDirectionHeader.DUMMY_DIRECTION_HEADER:
                holder.headerNameText.setTextColor(ContextCompat.getColor(context, R.color.dish_direction_header_blue));
                holder.headerNameText.setText(context.getString(R.string.directions));
                if (!App.Companion.isTablet()) {
                    holder.parentRel.setPadding(
                            holder.parentRel.getPaddingLeft(),
                            ScreenUtils.convertDpToPixel(11.0F, context),
                            holder.parentRel.getPaddingRight(),
                            ScreenUtils.convertDpToPixel(10.0F, context));
                }
                break;
            default:
                holder.headerNameText.setTextColor(ContextCompat.getColor(context, R.color.dish_direction_header_gray));
                // Fills the resource with directionNumber and totalDirectionNumber.
                String directionHeaderText = String.format(context.getString(R.string.directionHeaderText),
                        dishDirectionHeader.directionNumber, dishDirectionHeader.totalDirectionNumber);
                // Each replace call maps the digit character in its first argument to the ASCII
                // digit in its second. Numbers produced by the formatting or the resource
                // therefore show as ASCII digits.
                directionHeaderText =directionHeaderText.replace("١","1");
                directionHeaderText =directionHeaderText.replace("٢","2");
                directionHeaderText =directionHeaderText.replace("٣","3");
                directionHeaderText =directionHeaderText.replace("٤","4");
                directionHeaderText =directionHeaderText.replace("٥","5");
                directionHeaderText =directionHeaderText.replace("٦","6");
                directionHeaderText =directionHeaderText.replace("٧","7");
                directionHeaderText =directionHeaderText.replace("٨","8");
                directionHeaderText =directionHeaderText.replace("٩","9");
                directionHeaderText =directionHeaderText.replace("٠","0");
                // Parsed as HTML, so markup in the resource string is rendered rather than shown
                // as text.
                holder.headerNameText.setText(Html.fromHtml(directionHeaderText));
                if (!App.Companion.isTablet()) {
                    holder.parentRel.setPadding(
                            holder.parentRel.getPaddingLeft(),
                            ScreenUtils.convertDpToPixel(8.0F, context),
                            holder.parentRel.getPaddingRight(),
                            ScreenUtils.convertDpToPixel(7.0F, context));
                }
                break;
        }

    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_dish_detials_direction_header;
    }

    static class ViewHolder extends ViewBinder.ViewHolder {

        TextView headerNameText;
        /**
         * Despite the name, a LinearLayout, and the view whose padding is changed.
         */
        LinearLayout parentRel;

        ViewHolder(View itemView) {
            super(itemView);
            headerNameText = itemView.findViewById(R.id.item_dish_details_header_name_tv);
            parentRel = itemView.findViewById(R.id.parentRel);
        }
    }
}
