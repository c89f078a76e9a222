/*
 * Builds the styled line that lists the applied filters. It puts a colored prefix from resources
 * first, then the filter names joined by commas, and parses the HTML markup into a Spanned.
 * detectDifficulty turns difficulty markers into localized labels; in Arabic mode each name first
 * passes through StringMapper.
 */
package com.fenmemex.android.app.dishes.ui.dishes_filter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.FilterItem;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.languageUtils.StringMapper;

import java.util.List;

public class FilterManager {

    /**
     * @return Spanned filter text
     **/


    public static Spanned getFilterAppliedText(Context context, List<FilterItem> selectedFilters) {
        // For English names Soup and diff_easy, the markup is the colored prefix, then a black
        // font block holding "Soup, " and the easy label.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<font color=#084c83>%s</font>", context.getString(R.string.filter_applied)));
        stringBuilder.append("<font color=#ff000000>");
        // The two branches differ only in mapping each name through StringMapper first. Both put
        // the separator after every item except the last.
        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            for (int i = 0; i < selectedFilters.size(); i++) {
                FilterItem filterItem = selectedFilters.get(i);
                if (i == selectedFilters.size() - 1) {
                    // detectDifficulty receives the mapped string, not the raw name, so its marker
                    // checks run on the mapper's output.
                    stringBuilder.append(detectDifficulty(StringMapper.INSTANCE.getArabicString(filterItem.name), context));
                } else {
                    stringBuilder.append(detectDifficulty(StringMapper.INSTANCE.getArabicString(filterItem.name), context));
                    stringBuilder.append(", ");
                }
            }
        } else {
            for (int i = 0; i < selectedFilters.size(); i++) {
                FilterItem filterItem = selectedFilters.get(i);
                if (i == selectedFilters.size() - 1) {
                    stringBuilder.append(detectDifficulty(filterItem.name, context));
                } else {
                    stringBuilder.append(detectDifficulty(filterItem.name, context));
                    stringBuilder.append(", ");
                }
            }
        }
        stringBuilder.append("</font>");
        // An empty list yields just the prefix followed by an empty font block.
        return Html.fromHtml(stringBuilder.toString());
    }

    /**
     * Checks easy, then medium, then hard by substring, and the first match wins. Any other name
     * comes back unchanged, so Soup stays Soup.
     */
    public static String detectDifficulty(String filterName, Context context) {
        String label = "";
        if (filterName.contains("diff_easy")) {
            label = context.getString(R.string.easy);
        } else if (filterName.contains("diff_medium")) {
            label = context.getString(R.string.meduim);
        } else if (filterName.contains("diff_hard")) {
            label = context.getString(R.string.difficult);
        } else {
            label = filterName;
        }
        return label;
    }
}
