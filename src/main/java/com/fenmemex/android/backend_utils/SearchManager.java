/*
 * Runs text search through a Firebase queue. Each query is written as a request under
 * search_v2/request, and the response node with the same key is watched. When an answer arrives,
 * its hit ids pick dishes out of the list given to setDishes, so setDishes must be called before
 * any results can be delivered. A rising query id lets only the newest search report, and each
 * response node is deleted after it is read.
 */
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

public class SearchManager implements ValueEventListener, DatabaseReference.CompletionListener {

    //region props

    private SearchInterface searchInterface;

    /**
     * Root of the search queue. Requests are pushed under request, and answers appear under
     * response with the same key.
     */
    private DatabaseReference queue;

    private List<Dish> dishes = new ArrayList<>();

    /**
     * Incremented on every search call, empty queries included. A response is delivered only if
     * its id is still the highest.
     */
    private int lastQueryId = 0;

    private String lastQuery = null;

    /**
     * Maps each pushed request key to the query id that was current when it was sent.
     */
    private Map<String, Integer> queryIdsByRequestKey = new TreeMap<>();

    //endregion

    //region constructor
    public SearchManager(SearchInterface searchInterface) {
        this.searchInterface = searchInterface;

        queue = FirebaseDatabase.getInstance().getReference().child("search_v2");
    }
    //endregion


    public void search(String query) {
        this.lastQuery = query;
        lastQueryId++;

        // Empty queries send nothing, but the increment above still makes any pending response
        // stale.
        if (query.isEmpty()) return;

        DatabaseReference requestRef = queue.child("request").push();
        requestRef.setValue(getRequestObject(query));

        // Stored before the listener is attached, so onDataChange always finds this key.
        queryIdsByRequestKey.put(requestRef.getKey(), lastQueryId);

        queue.child("response/" + requestRef.getKey()).addValueEventListener(this);
    }

    /**
     * Builds the request body: the query lowercased and trimmed, fixed index and type names, and
     * paging of up to 1000 hits from offset 0, all passed as strings.
     */
    private Object getRequestObject(String query) {
        Map<String, Object> request = new TreeMap<>();

        request.put("autocomplete", query.toLowerCase().trim());
        request.put("index", "firebase");
        request.put("type", "recipesearch");

        Map<String, Object> queryOptions = new TreeMap<>();

        queryOptions.put("size", "1000");
        queryOptions.put("from", "0");

        request.put("query", queryOptions);

        return request;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        Object value = dataSnapshot.getValue();
        // A value listener also fires while the response node is still empty. That is no answer
        // yet, so it keeps listening, because the listener is only removed further down.
        if (value == null) {
            return;
        }

        Set<String> hitKeys = new HashSet<>();
        // Each hit's _id is matched against Dish.key, so the results keep the order of the local
        // dish list, not the order of the hits.
        for (DataSnapshot hit : dataSnapshot.child("hits").getChildren()) {
            hitKeys.add((String) hit.child("_id").getValue());
        }

        List<Dish> matchingDishes = new ArrayList<>();

        // Without a dish list no callback is made, but the response is still removed below.
        if (this.dishes != null && this.dishes.size() > 0) {
            for (Dish d : this.dishes) {
                if (hitKeys.contains(d.key))
                    matchingDishes.add(d);
            }

            // Example: search("pa") gets id 1 and search("pas") gets id 2. The answer to id 1 then
            // fails the check 1 >= 2 and is dropped.
            int queryId = this.queryIdsByRequestKey.get(dataSnapshot.getKey());

            // only the newest query may deliver results
            if (queryId >= this.lastQueryId)
                searchInterface.onSearchResultSuccess(matchingDishes);
        }

        dataSnapshot.getRef().removeEventListener(this);
        // Deletes the response node. This instance is the completion listener, and its onComplete
        // does nothing.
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

    /**
     * True once a search has been started and the latest query is non-empty.
     */
    public boolean isSearching() {
        return lastQueryId != 0 && lastQuery != null && !lastQuery.isEmpty();
    }
}
