/*
 * Orders a list of dishes for display, depending on whether the purchase has been made. Without
 * it, free dishes come first, newest first, followed by two premium dishes and then the other
 * premium ones in random order. With it, the whole list is shuffled. orderSimilarDish sorts its
 * own argument in place by age.
 */
package com.fenmemex.android.backend_utils;

import com.fenmemex.android.app.dishes.model.dish.Dish;
import com.fenmemex.android.utilities.billing.BillingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderingManager {

    /**
     * Returns a new list and leaves the input unchanged. Example without purchase: free A (t3) and
     * C (t1), premium B (t5), E (t4) and D (t2) sort to A, C, B, E, D. A and C are copied, then B
     * and E, then the shuffled tail [D].
     */
    public static List<Dish> order(List<Dish> dishes) {
        if (!BillingManager.isPurchased()) {
            List<Dish> sortedDishes = new ArrayList<>(dishes);
            List<Dish> orderedDishes = new ArrayList<>();
            Collections.sort(sortedDishes, (dish1, dish2) -> {
                if (dish1.timestamp == null || dish2.timestamp == null) {
                    return 0;
                }
                return dish2.timestamp.compareTo(dish1.timestamp);
            });

            // Collections.sort is stable, so this premium-last pass keeps the newest-first order
            // inside each group. Dishes with a null timestamp compare equal in the first pass.
            Collections.sort(sortedDishes, (dish1, dish2) -> {
                if (dish1.premium == dish2.premium) {
                    return 0;
                }
                return dish1.premium ? 1 : -1;
            });

            // Any exception is printed, and orderedDishes is returned as far as it had been built.
            try {
                int indexOfFirstPremium = -1;
                for (int i = 0; i < sortedDishes.size(); i++) {
                    if (sortedDishes.get(i).premium) {
                        indexOfFirstPremium = i;
                        break;
                    }
                    else {
                        orderedDishes.add(sortedDishes.get(i));
                    }
                }

                if (indexOfFirstPremium != -1 && indexOfFirstPremium <= sortedDishes.size()-1) {
                    orderedDishes.add(sortedDishes.get(indexOfFirstPremium));
                }

                // After the premium-last sort, every dish past the first premium one is also
                // premium. This step is skipped when the first premium dish is the last element.
                if (indexOfFirstPremium != -1 && indexOfFirstPremium+1 <= sortedDishes.size() - 1) {
                    orderedDishes.add(sortedDishes.get(indexOfFirstPremium + 1));
                }

                // without premium dishes every dish is already in the result
                if (indexOfFirstPremium != -1) {
                    // subList is a view, so the shuffle reorders the tail of sortedDishes. It holds
                    // every dish after the two appended, premium ones included. If the first
                    // premium dish is last, the start index passes the list size and the exception
                    // is caught.
                    List<Dish> remainingDishes = sortedDishes.subList(indexOfFirstPremium+2, sortedDishes.size());
                    Collections.shuffle(remainingDishes);
                    orderedDishes.addAll(remainingDishes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return orderedDishes;
        }

        // Purchased path: a copy of every dish, premium included, is returned in random order.
        ArrayList<Dish> shuffledDishes = new ArrayList<>(dishes);
        Collections.sort(shuffledDishes, (dish1, dish2) -> {
            if (dish1.timestamp == null || dish2.timestamp == null) {
                return 0;
            }
            return dish2.timestamp.compareTo(dish1.timestamp);
        });

        Collections.shuffle(shuffledDishes);
        return shuffledDishes;
    }

    /**
     * Sorts the given list in place, oldest first, and returns that same list. Every timestamp
     * must be non-null, because compareTo is called on it directly.
     */
    public static List<Dish> orderSimilarDish(List<Dish> similar_dishes) {
        Collections.sort(similar_dishes, (dish1, dish2) -> dish1.timestamp.compareTo(dish2.timestamp));
        return similar_dishes;
    }
}
