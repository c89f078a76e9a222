package com.fenmemex.android.backend_utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenmemex.android.app.dishes.model.dish.Dish;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Writes each query as a new node under search_v2/request and listens on the response node with
 * the same key.
 */
public class SearchManager implements ValueEventListener, DatabaseReference.CompletionListener {

    //region props

    private SearchInterface searchInterface;

    private DatabaseReference queue;

    private List<Dish> dishes = new ArrayList<>();

    private int lastQueryId = 0;

    private String lastQuery = null;

    private Map<String, Integer> keys = new TreeMap<>();

    //endregion

    //region constructor
    public SearchManager(SearchInterface searchInterface) {
        this.searchInterface = searchInterface;

        queue = FirebaseDatabase.getInstance().getReference().child("search_v2");
    }
    //endregion


    public void search(String query) {
        this.lastQuery = query;
        // Raised even for an empty query, so a late reply to any earlier query is dropped.
        lastQueryId++;

        // The query must be non-null. An empty query sends no request.
        if (query.isEmpty()) return;

        DatabaseReference child = queue.child("request").push();
        child.setValue(getRequestObject(query));

        keys.put(child.getKey(), lastQueryId);

        queue.child("response/" + child.getKey()).addValueEventListener(this);
    }

    private Object getRequestObject(String query) {
        Map<String, Object> map = new TreeMap<>();

        map.put("autocomplete", query.toLowerCase().trim());
        map.put("index", "firebase");
        map.put("type", "recipesearch");

        Map<String, Object> map1 = new TreeMap<>();

        map1.put("size", "1000");
        map1.put("from", "0");

        map.put("query", map1);

        return map;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        Object value = dataSnapshot.getValue();
        // A value listener also fires while the response node is still empty. That is no answer
        // yet, so it keeps listening, because the listener is only removed further down.
        if (value == null) {
            return;
        }

        Set<String> keys = new HashSet<>();
        for (DataSnapshot hit : dataSnapshot.child("hits").getChildren()) {
            keys.add((String) hit.child("_id").getValue());
        }

        List<Dish> tempDishes = new ArrayList<>();

        // Hits are matched only against dishes set through setDishes. With none set, nothing is
        // delivered, but the response node is still removed.
        if (this.dishes != null && this.dishes.size() > 0) {
            for (Dish d : this.dishes) {
                if (keys.contains(d.key))
                    tempDishes.add(d);
            }

            // Unboxing requires this key to have been stored by search.
            int index = this.keys.get(dataSnapshot.getKey());

            // only the newest query may deliver results
            if (index >= this.lastQueryId)
                searchInterface.onSearchResultSuccess(tempDishes);
        }

        // Stops listening before deleting, so the deletion does not trigger another call.
        dataSnapshot.getRef().removeEventListener(this);
        dataSnapshot.getRef().removeValue(this);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        searchInterface.onSearchResultError();
    }

    @Override
    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
    }

    public List<Dish> getDishes() {
        return dishes;
    }

    public void setDishes(List<Dish> dishes) {
        this.dishes = dishes;
    }

    public boolean isSearching() {
        return lastQueryId != 0 && lastQuery != null && !lastQuery.isEmpty();
    }
}
