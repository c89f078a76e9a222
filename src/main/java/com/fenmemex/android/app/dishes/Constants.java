/*
 * Column counts for grids: phones show two dishes per row, tablets three, search results one,
 * filters three.
 */
package com.fenmemex.android.app.dishes;

public class Constants {
  public static final int DISHES_COUNT_PER_ROW_PHONE = 2;
  public static final int DISHES_COUNT_PER_ROW_TABLET = 3;
  public static final int SEARCH_DISHES_COUNT_PER_ROW_PHONE = 1;
  public static final int SEARCH_DISHES_COUNT_PER_ROW_TABLET = 1;
  public static final int FILTER_ITEMS_PER_ROW = 3;
}
