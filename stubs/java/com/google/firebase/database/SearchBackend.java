/*
 * Stand-in for the search server that answers the app's SearchManager through the Realtime
 * Database. FirebaseDatabase starts it; nothing else is needed. It watches search_v2/request and,
 * for every new request {autocomplete: text, ...}, writes
 *   search_v2/response/{same key} = {hits: {"0": {_id: recipeKey}, "1": ...}, total: count}
 * listing the recipes under the app's recipes node (APIConstants.RECIPES) whose "name", "name_ar"
 * or "name_arabic" contains the text, ignoring case. With no match hits is empty; total keeps the
 * response from being an empty node, which the database would treat as no value at all.
 * The answer is written from a listener call on the main looper, so it comes after the request,
 * as a server's would.
 */
package com.google.firebase.database;

import com.fenmemex.android.backend_utils.APIConstants;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SearchBackend implements ValueEventListener {

    private static final String[] NAME_FIELDS = {"name", "name_ar", "name_arabic"};

    private final FirebaseDatabase database;
    private final Set<String> answered = new HashSet<>();

    SearchBackend(FirebaseDatabase database) {
        this.database = database;
    }

    void start() {
        database.getReference().child("search_v2/request").addValueEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot requests) {
        for (DataSnapshot request : requests.getChildren()) {
            if (answered.add(request.getKey())) answer(request);
        }
    }

    private void answer(DataSnapshot request) {
        Object text = request.child("autocomplete").getValue();
        String wanted = text == null ? "" : text.toString().trim().toLowerCase(Locale.ROOT);
        DatabaseReference recipesRef = database.getReference().child(APIConstants.RECIPES);
        DataSnapshot recipes = new DataSnapshot(recipesRef, database.read(recipesRef.path));

        Map<String, Object> hits = new LinkedHashMap<>();
        if (!wanted.isEmpty()) {
            for (DataSnapshot recipe : recipes.getChildren()) {
                for (String field : NAME_FIELDS) {
                    Object name = recipe.child(field).getValue();
                    if (name instanceof String && ((String) name).toLowerCase(Locale.ROOT).contains(wanted)) {
                        Map<String, Object> hit = new LinkedHashMap<>();
                        hit.put("_id", recipe.getKey());
                        hits.put(String.valueOf(hits.size()), hit);
                        break;
                    }
                }
            }
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("hits", hits);
        response.put("total", (long) hits.size());
        database.getReference().child("search_v2/response").child(request.getKey()).setValue(response);
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
