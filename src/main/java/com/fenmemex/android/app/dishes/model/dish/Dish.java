/*
 * Holds one recipe and builds it from either of two Firebase sources, a Realtime Database snapshot
 * (parseDish) or a Firestore document (parseFirestoreDataDish). The list entry points hand a whole
 * snapshot to an AsyncTask that parses each child off the main thread, keeps only active dishes,
 * orders them with OrderingManager and returns the list through ParseInterface on the main thread.
 * After parsing, missing Arabic texts fall back to their English values. A parsed dish can be sent
 * between Android components as a Parcel, flattened into the rows of a sticky-header detail list
 * by getDetails, or turned into plain or HTML email text.
 */
package com.fenmemex.android.app.dishes.model.dish;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.annotations.Expose;
import com.fenmemex.android.R;
import com.fenmemex.android.app.dishes.model.EmptyModel;
import com.fenmemex.android.app.dishes.model.Ingredient;
import com.fenmemex.android.app.dishes.model.RelatedDish;
import com.fenmemex.android.backend_utils.Connections;
import com.fenmemex.android.backend_utils.OrderingManager;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.languageUtils.StringMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class Dish extends DataBean implements Serializable, Parcelable{

    public String category;
    public String cook_time;
    public String cook_time_ar;
    public String difficulty;
    public String main_photo;
    public String main_photo_1x;
    public String main_photo_2x;
    public String main_photo_3x;
    public String name;
    public String nameAr;
    public String name_arabic;
    public boolean premium;
    public String prep_time;
    public String prep_time_ar;
    /**
     * Starts empty so both parsers can add to it directly; a Parcel round trip can leave it null
     * when null was written.
     */
    public ArrayList<RelatedRecipe> related = new ArrayList<>();
    /**
     * Serving count read from the source; parseDish also copies it into initialServing, which the
     * HTML email uses as the base count when it scales amounts.
     */
    public int servings = 0;
    public String thumbnail;
    public String thumbnail_1x;
    public String thumbnail_2x;
    public String thumbnail_3x;
    public Date timestamp;
    public List<Ingredient> ingredients = new ArrayList<>();
    public int viewType;
    public boolean active;
    public String key, documentKey;
    public int id;
    public int initialServing = 0;
    public boolean isFavored = false;
    @Expose
    public List<DishStep> steps = new ArrayList<>();
    @Expose
    public DishFooter dishFooter;

    public Long dishId;
    public boolean latest = false;
    /**
     * Written to and read from the Parcel, but neither parser sets it.
     */
    public int currentServings;

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format: the Dish(Parcel) constructor reads the same fields
     * in the same order, so a field added, removed or moved must change both methods or later
     * reads will be shifted. Nullable objects (dishId, the three lists) are preceded by a presence
     * byte, 1 when present and 0 when null. initialServing and isFavored are not written, so after
     * a round trip they hold their field defaults.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeString(this.key);
        if (dishId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(dishId);
        }
        dest.writeString(this.documentKey);
        dest.writeString(this.category);
        dest.writeString(this.cook_time);
        dest.writeString(this.cook_time_ar);
        dest.writeString(this.difficulty);
        if (ingredients == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeList writes each element through Parcel.writeValue, so the elements must be of
            // a type that Parcel can write.
            dest.writeList(this.ingredients);
        }
        dest.writeString(this.main_photo);
        dest.writeString(this.main_photo_1x);
        dest.writeString(this.main_photo_2x);
        dest.writeString(this.main_photo_3x);
        dest.writeString(this.name);
        dest.writeString(this.nameAr);
        dest.writeString(this.name_arabic);
        dest.writeByte(this.premium ? (byte) 1 : (byte) 0);
        if (related == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.related);
        }
        dest.writeInt(this.servings);
        dest.writeString(this.thumbnail);
        dest.writeString(this.thumbnail_1x);
        dest.writeString(this.thumbnail_2x);
        dest.writeString(this.thumbnail_3x);
        // A null timestamp is written as -1 and the reader turns -1 back into null.
        dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
        dest.writeString(this.prep_time);
        dest.writeString(this.prep_time_ar);
        dest.writeInt(this.currentServings);
        if(this.steps == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.steps);
        }
        dest.writeInt(this.viewType);
        dest.writeInt(this.id);
        // writeValue records the value's type along with it, so a null footer can be written
        // without a separate presence byte.
        dest.writeValue(this.dishFooter);
        dest.writeByte(this.latest ? (byte) 1 : (byte) 0);
    }

    public Dish() {

    }

    /**
     * Mirrors writeToParcel step by step. When a presence byte is 0 the list is set to null,
     * replacing the empty list the field initializer made.
     */
    protected Dish(Parcel in) {
        this.active = in.readByte() != 0;
        this.key = in.readString();
        if (in.readByte() == 0) {
            this.dishId = null;
        } else {
            this.dishId = in.readLong();
        }
        this.documentKey = in.readString();
        this.category = in.readString();
        this.cook_time = in.readString();
        this.cook_time_ar = in.readString();
        this.difficulty = in.readString();
        if (in.readByte() == 0) {
            ingredients = null;
        } else {
            ingredients = new ArrayList<>();
            // The Ingredient class loader lets the Parcel find the element classes when it
            // rebuilds the list.
            in.readList(ingredients, Ingredient.class.getClassLoader());
        }
        this.main_photo = in.readString();
        this.main_photo_1x = in.readString();
        this.main_photo_2x = in.readString();
        this.main_photo_3x = in.readString();
        this.name = in.readString();
        this.nameAr = in.readString();
        this.name_arabic = in.readString();
        this.premium = in.readByte() != 0;
        if (in.readByte() == 0) {
            related = null;
        } else {
            related = new ArrayList<>();
            in.readList(related, RelatedRecipe.class.getClassLoader());
        }
        this.servings = in.readInt();
        this.thumbnail = in.readString();
        this.thumbnail_1x = in.readString();
        this.thumbnail_2x = in.readString();
        this.thumbnail_3x = in.readString();
        long tmpTimestamp = in.readLong();
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        this.prep_time = in.readString();
        this.prep_time_ar = in.readString();
        this.currentServings = in.readInt();
        if (in.readByte() == 0) {
            steps = null;
        } else {
            steps = new ArrayList<>();
            in.readList(steps, DishStep.class.getClassLoader());
        }
        this.viewType = in.readInt();
        this.id = in.readInt();
        this.dishFooter = (DishFooter) in.readValue(DishFooter.class.getClassLoader());
        this.latest = in.readByte() != 0;
    }

    /**
     * Android finds this public static field named CREATOR by reflection when it rebuilds a Dish
     * from a Parcel.
     */
    public static final Creator<Dish> CREATOR = new Creator<Dish>() {
        @Override
        public Dish createFromParcel(Parcel source) {
            return new Dish(source);
        }

        @Override
        public Dish[] newArray(int size) {
            return new Dish[size];
        }
    };

    /**
     * The Arabic name is the first argument and the English name the second; the fields not passed
     * keep their defaults.
     */
    public Dish(String name_arabic, String name, String category, String difficulty,
                String prep_time, String cook_time) {
        this.name = name;
        this.name_arabic = name_arabic;
        this.category = category;
        this.difficulty = difficulty;
        this.cook_time = cook_time;
        this.prep_time = prep_time;
    }

    /**
     * Returns at once; the parsed list reaches parseInterface later, on the main thread, once the
     * task has finished.
     */
    public static void parseDishList(DataSnapshot dataSnapshot, ParseInterface parseInterface){
        new ParseAndOrderDishes(parseInterface).execute(dataSnapshot);
    }

    public static void parseFirestoreDishList(QuerySnapshot dataSnapshot, ParseInterface parseInterface){
        new ParseFirestoreDataAndOrderDishes(parseInterface).execute(dataSnapshot);
    }

    /**
     * Reads one Realtime Database child into a Dish. Several reads cast or unbox without checks,
     * and any exception they throw leaves this method; ParseAndOrderDishes catches it per child
     * and skips that dish.
     */
    public static Dish parseDish(DataSnapshot dataSnapshot){
        Dish dish = new Dish();
        // The snapshot key is stored in key; documentKey stays null for dishes read from this
        // source.
        dish.key = dataSnapshot.getKey();

        // A missing "active" value fails when it is unboxed, and the empty catch leaves active
        // false, so the list task then drops the dish.
        try {
            dish.active = (Boolean) dataSnapshot.child("active").getValue();
        }catch (Exception e){}

        dish.category = (String) dataSnapshot.child("category").getValue();
        dish.dishId = (Long) dataSnapshot.child("dishId").getValue();

        dish.cook_time = (String) dataSnapshot.child("cook_time").getValue();
        dish.cook_time_ar = (String) dataSnapshot.child("cook_time_ar").getValue();

        dish.difficulty = (String) dataSnapshot.child("difficulty").getValue();

        dish.main_photo = (String) dataSnapshot.child("main_photo").getValue();
        dish.main_photo_1x = (String) dataSnapshot.child("main_photo_1x").getValue();
        dish.main_photo_2x = (String) dataSnapshot.child("main_photo_2x").getValue();
        dish.main_photo_3x = (String) dataSnapshot.child("main_photo_3x").getValue();

        dish.name = (String) dataSnapshot.child("name").getValue();
        dish.nameAr = (String) dataSnapshot.child("name_ar").getValue();
        dish.name_arabic = (String) dataSnapshot.child("name_arabic").getValue();

        // Going through String.valueOf lets both a stored boolean and a stored "true" string work;
        // a missing value becomes the text "null", which parses to false.
        dish.premium = Boolean.parseBoolean(String.valueOf(dataSnapshot.child("premium").getValue()));

        dish.prep_time = (String) dataSnapshot.child("prep_time").getValue();
        dish.prep_time_ar = (String) dataSnapshot.child("prep_time_ar").getValue();

        // Servings must be stored as a numeric string: a stored number fails the String cast, and
        // a missing value makes parseInt throw, so the whole dish is skipped.
        dish.servings = Integer.parseInt((String)dataSnapshot.child("servings").getValue());
        dish.initialServing = dish.servings;

        dish.thumbnail = (String) dataSnapshot.child("thumbnail").getValue();
        dish.thumbnail_1x = (String) dataSnapshot.child("thumbnail_1x").getValue();
        dish.thumbnail_2x = (String) dataSnapshot.child("thumbnail_2x").getValue();
        dish.thumbnail_3x = (String) dataSnapshot.child("thumbnail_3x").getValue();

        // Unboxing a missing timestamp throws, which also makes the list task skip the dish.
        dish.timestamp = new Date((Long) dataSnapshot.child("timestamp").getValue());

        for (DataSnapshot ingredientsSnapshot : dataSnapshot.child("ingredients").getChildren()) {
            Ingredient ingredient = new Ingredient();
            ingredient.unit = (String) ingredientsSnapshot.child("unit").getValue();
            ingredient.amount = (String) ingredientsSnapshot.child("amount").getValue();
            ingredient.full_name = (String) ingredientsSnapshot.child("full_name").getValue();
            ingredient.full_name_ar = (String) ingredientsSnapshot.child("full_name_ar").getValue();
            // Ingredients without an Arabic name reuse the English name, so Arabic views never
            // show null for them.
            if (ingredient.full_name_ar == null) {
                ingredient.full_name_ar = ingredient.full_name;
            }
            dish.ingredients.add(ingredient);
        }

        // In this source each related entry is a key/value pair: the key becomes the name and the
        // value the dish name. A failure in either read is logged and leaves that field null, and
        // the entry is still added.
        for(DataSnapshot relatedElement : dataSnapshot.child("related").getChildren()){
            RelatedRecipe relatedRecepie = new RelatedRecipe();
            try {
                relatedRecepie.name = relatedElement.getKey();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                relatedRecepie.dishName = (String)relatedElement.getValue();
            }catch (Exception e){
                e.printStackTrace();
            }

            dish.related.add(relatedRecepie);
        }

        for (DataSnapshot stepsSnapshot : dataSnapshot.child("steps").getChildren()){

            DishStep step = new DishStep();

            step.text = (String) stepsSnapshot.child("text").getValue();
            step.text_ar = (String) stepsSnapshot.child("text_ar").getValue();
            if (step.text_ar == null) {
                step.text_ar = step.text;
            }

            // Media rows are kept in snapshot order inside the step they belong to.
            for (DataSnapshot mediaSnapshot : stepsSnapshot.child("media").getChildren()){

                Media media = new Media();
                media.type = (String) mediaSnapshot.child("type").getValue();
                media.url = (String) mediaSnapshot.child("url").getValue();
                media.thumbnail_url = (String) mediaSnapshot.child("thumbnail_url").getValue();
                media.image_1x = (String) mediaSnapshot.child("image_1x").getValue();
                media.image_2x = (String) mediaSnapshot.child("image_2x").getValue();
                media.image_3x = (String) mediaSnapshot.child("image_3x").getValue();

                step.media.add(media);

            }

            // The step keyed "end" goes to the footer instead of the step list
            if(stepsSnapshot.getKey().equals("end")){
                dish.dishFooter = new DishFooter();
                dish.dishFooter.lastStep = step;
            }else{
                dish.steps.add(step);
            }

        }

        // These fallbacks run after all the fields are read, so nameAr, cook_time_ar and
        // prep_time_ar are non-null whenever their English values are.
        if (dish.nameAr == null) {
            dish.nameAr = dish.name;
        }

        if (dish.cook_time_ar == null) {
            dish.cook_time_ar = dish.cook_time;
        }

        if (dish.prep_time_ar == null) {
            dish.prep_time_ar = dish.prep_time;
        }

        return dish;

    }

    /**
     * Firestore counterpart of parseDish. The dish key comes from a "key" field, the Firestore
     * document id goes into documentKey, and nested data arrives as lists of HashMaps rather than
     * child snapshots.
     */
    public static Dish parseFirestoreDataDish(DocumentSnapshot dataSnapshot){
        Dish dish = new Dish();
        dish.key = (String) dataSnapshot.get("key");
        // As in parseDish, a missing or non-boolean "active" leaves the dish inactive, and the
        // list task filters it out.
        try {
            dish.active = (Boolean) dataSnapshot.get("active");
        }catch (Exception e){}

        dish.documentKey = dataSnapshot.getId();
        dish.category = (String) dataSnapshot.get("category");
        dish.dishId = (Long) dataSnapshot.get("dishId");

        dish.category = (String) dataSnapshot.get("category");
        dish.cook_time = (String) dataSnapshot.get("cook_time");
        dish.cook_time_ar = (String) dataSnapshot.get("cook_time_ar");

        dish.difficulty = (String) dataSnapshot.get("difficulty");

        dish.main_photo = (String)dataSnapshot.get("main_photo");
        dish.main_photo_1x = (String)dataSnapshot.get("main_photo_1x");
        dish.main_photo_2x = (String)dataSnapshot.get("main_photo_2x");
        dish.main_photo_3x = (String)dataSnapshot.get("main_photo_3x");

        dish.name = (String)dataSnapshot.get("name");
        dish.nameAr = (String)dataSnapshot.get("name_ar");
        dish.name_arabic = (String)dataSnapshot.get("name_arabic");

        dish.premium = Boolean.parseBoolean(String.valueOf(dataSnapshot.get("premium")));

        dish.prep_time = (String)dataSnapshot.get("prep_time");
        dish.prep_time_ar = (String)dataSnapshot.get("prep_time_ar");

        // getLong returns null when the field is missing, so intValue then throws and the dish is
        // skipped. initialServing is not set here and stays 0.
        dish.servings = dataSnapshot.getLong("servings").intValue();

        dish.thumbnail = (String)dataSnapshot.get("thumbnail");
        dish.thumbnail_1x = (String)dataSnapshot.get("thumbnail_1x");
        dish.thumbnail_2x = (String)dataSnapshot.get("thumbnail_2x");
        dish.thumbnail_3x = (String)dataSnapshot.get("thumbnail_3x");

        // A missing or mistyped timestamp is only logged; the dish keeps a null timestamp, which
        // writeToParcel stores as -1.
        try {
            dish.timestamp = dataSnapshot.getTimestamp("timestamp").toDate();
        }catch (Exception e){
            e.printStackTrace();
        }

        // A missing "ingredients" array yields null and the loop throws; the same holds for
        // "related", "steps" and each step's "media".
        for (HashMap ingredientHashsMap : (ArrayList<HashMap>)dataSnapshot.get("ingredients")) {
            Ingredient ingredient = new Ingredient();
            ingredient.unit = (String)ingredientHashsMap.get("unit");
            ingredient.amount = (String)ingredientHashsMap.get("amount");
            ingredient.full_name = (String)ingredientHashsMap.get("full_name");
            ingredient.full_name_ar = (String)ingredientHashsMap.get("full_name_ar");
            if (ingredient.full_name_ar == null) {
                ingredient.full_name_ar = ingredient.full_name;
            }
            dish.ingredients.add(ingredient);
        }

        // Unlike the Realtime Database format, each related entry here is a map with its own
        // Arabic dish name and id, and the Arabic name falls back to the English one.
        for(HashMap relatedElement : (ArrayList<HashMap>)dataSnapshot.get("related")){
            RelatedRecipe relatedDish = new RelatedRecipe();
            relatedDish.name = (String)relatedElement.get("name");
            relatedDish.dishName = (String)relatedElement.get("dishName");
            relatedDish.dishNameAr = (String)relatedElement.get("dishNameAr");
            relatedDish.dishId = (Long)relatedElement.get("dishId");
            if (relatedDish.dishNameAr == null) {
                relatedDish.dishNameAr = relatedDish.dishName;
            }
            dish.related.add(relatedDish);
        }

        for (HashMap stepHashsMap : (ArrayList<HashMap>)dataSnapshot.get("steps")){

            DishStep step = new DishStep();
            step.text = (String)stepHashsMap.get("text");
            step.text_ar = (String)stepHashsMap.get("text_ar");
            // The step flag takes the place of the "end" key used by parseDish: a step marked true
            // becomes the footer's last step and is not added to steps.
            step.is_end = (Boolean)stepHashsMap.get("is_end");

            if (step.text_ar == null) {
                step.text_ar = step.text;
            }

            for (HashMap mediaHashsMap : (ArrayList<HashMap>)stepHashsMap.get("media")){
                Media media = new Media();
                media.type = (String)mediaHashsMap.get("type");
                media.url = (String)mediaHashsMap.get("url");
                media.thumbnail_url = (String)mediaHashsMap.get("thumbnail_url");
                media.image_1x = (String)mediaHashsMap.get("image_1x");
                media.image_2x = (String)mediaHashsMap.get("image_2x");
                media.image_3x = (String)mediaHashsMap.get("image_3x");

                step.media.add(media);
            }

            if(step.is_end){
                dish.dishFooter = new DishFooter();
                dish.dishFooter.lastStep = step;
            }else{
                dish.steps.add(step);
            }

        }

        if (dish.nameAr == null) {
            dish.nameAr = dish.name;
        }

        if (dish.cook_time_ar == null) {
            dish.cook_time_ar = dish.cook_time;
        }

        if (dish.prep_time_ar == null) {
            dish.prep_time_ar = dish.prep_time;
        }

        return dish;

    }


    /**
     * Builds the plain-text ingredients email. Each ingredient becomes one line of "amount name",
     * or just the name when the amount is null or empty, and the lines fill the fourth argument of
     * the template after the Arabic name, the English name and the serving count.
     */
    public String getEmailContent(Context context) {
        StringBuilder ingredientsStrBuilder = new StringBuilder();
        for (Ingredient ingredient : ingredients) {
            // Passes servings as both arguments, so the amount is asked for at the dish's own
            // serving count.
            String originalAmount = ingredient.calculateNewAmount(servings, servings, context);
            if (originalAmount != null && !originalAmount.isEmpty()) {
                ingredientsStrBuilder.append(originalAmount)
                        .append(" ");
            }
            ingredientsStrBuilder.append(ingredient.full_name)
                    .append("\n");
        }

        return String.format(context.getString(R.string.ingredients_email_template),
                this.name_arabic, this.name, this.servings, ingredientsStrBuilder.toString());
    }

    /**
     * Builds the HTML ingredients email in the app's current language, with one "amount, two
     * en-spaces, name" line per ingredient ending in <br/>, then passes the formatted template
     * through Html.fromHtml.
     */
    public Spanned getHtmlEmailContent(Context context, int mainSelectedServings) {
        StringBuilder ingredientsStrBuilder = new StringBuilder();

        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            for (Ingredient ingredient : ingredients) {
                // Scales from initialServing to servings; initialServing is set only by parseDish,
                // so Firestore dishes pass 0 as the base.
                String originalAmount = ingredient.calculateNewAmount(initialServing, servings, context);
                if (originalAmount != null) {
                    // Unit abbreviations are mapped one by one to Arabic text with replaceAll.
                    // "kg" is handled before "g", so the two-letter unit is mapped as a whole
                    // before any single "g" is replaced.
                    originalAmount = originalAmount.replaceAll("tsp",
                            StringMapper.INSTANCE.getArabicString("tsp"));
                    originalAmount = originalAmount.replaceAll("tbsp",
                            StringMapper.INSTANCE.getArabicString("tbsp"));
                    originalAmount = originalAmount.replaceAll("cup",
                            StringMapper.INSTANCE.getArabicString("cup"));
                    originalAmount = originalAmount.replaceAll("kg",
                            StringMapper.INSTANCE.getArabicString("kg"));
                    originalAmount = originalAmount.replaceAll("l",
                            StringMapper.INSTANCE.getArabicString("l"));
                    originalAmount = originalAmount.replaceAll("g",
                            StringMapper.INSTANCE.getArabicString("g"));
                }

                if (originalAmount != null && !originalAmount.isEmpty()) {
                    ingredientsStrBuilder.append(originalAmount)
                            .append("&ensp;&ensp;");
                } else {
                    // In Arabic the spacing is added even when there is no amount, so every line
                    // starts with the same gap.
                    ingredientsStrBuilder.append("&ensp;&ensp;");
                }
                ingredientsStrBuilder.append(ingredient.full_name_ar)
                        .append("<br/>");
            }
        } else {
            for (Ingredient ingredient : ingredients) {
                String originalAmount = ingredient.calculateNewAmount(initialServing, servings, context);
                if (originalAmount != null && !originalAmount.isEmpty()) {
                    ingredientsStrBuilder.append(originalAmount)
                            .append("&ensp;&ensp;");
                }
                ingredientsStrBuilder.append(ingredient.full_name)
                        .append("<br/>");
            }
        }

        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            // The first template argument is always empty. The locale only affects
            // locale-sensitive formatting such as the serving count, and the name shown is nameAr
            // here and name in the English branch.
            return Html.fromHtml(String.format(new Locale("ar"),
                    context.getString(R.string.html_ingredients_email_template),
                    "", this.nameAr, servings, ingredientsStrBuilder.toString()));
        }
        return Html.fromHtml(String.format(new Locale("en"),
                context.getString(R.string.html_ingredients_email_template),
                "", this.name, servings, ingredientsStrBuilder.toString()));
    }

    @Override
    public String toString() {
        // Lists only the main scalar fields plus related; ingredients, steps, photos and the
        // Arabic times are left out.
        return "Dish{" +
                "key='" + key + '\'' +
                ", active=" + active +
                ", category='" + category + '\'' +
                ", cook_time='" + cook_time + '\'' +
                ", difficulty=" + difficulty +
                ", name='" + name + '\'' +
                ", name_arabic='" + name_arabic + '\'' +
                ", premium=" + premium +
                ", prep_time='" + prep_time + '\'' +
                ", related=" + related +
                ", servings=" + servings +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Runs the Realtime Database parse off the main thread. Only the first snapshot passed to
     * execute is read, and each of its children is parsed on its own.
     */
    private static class ParseAndOrderDishes extends AsyncTask<DataSnapshot, Void, List<Dish>> {

        private ParseInterface parseInterface;

        public ParseAndOrderDishes(ParseInterface parseInterface) {
            this.parseInterface = parseInterface;
        }

        @Override
        protected List<Dish> doInBackground(DataSnapshot... dataSnapshots) {
            List<Dish> parsedList = new ArrayList<>();
            for (DataSnapshot childDataSnapshot : dataSnapshots[0].getChildren()) {
                // Catching per child means one malformed dish is logged and skipped while the rest
                // of the list still loads.
                try{
                    Dish dish = Dish.parseDish(childDataSnapshot);
                    // Inactive dishes are dropped here, including those whose "active" value
                    // failed to parse.
                    if(dish.active)
                        parsedList.add(dish);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            // The list delivered to the callback is whatever OrderingManager.order returns for the
            // active dishes.
            return OrderingManager.order(parsedList);
        }

        @Override
        protected void onPostExecute(List<Dish> dishes) {
            super.onPostExecute(dishes);
            parseInterface.onParsedFinish(dishes);
        }

    }

    /**
     * Firestore version of the task above, with the same filtering, per-document error handling,
     * ordering and main-thread delivery.
     */
    private static class ParseFirestoreDataAndOrderDishes extends AsyncTask<QuerySnapshot, Void, List<Dish>> {

        private ParseInterface parseInterface;

        public ParseFirestoreDataAndOrderDishes(ParseInterface parseInterface) {
            this.parseInterface = parseInterface;
        }

        @Override
        protected List<Dish> doInBackground(QuerySnapshot... dataSnapshots) {
            List<Dish> parsedList = new ArrayList<>();
            for (DocumentSnapshot childDataSnapshot : dataSnapshots[0].getDocuments()) {
                try {
                    Dish dish = Dish.parseFirestoreDataDish(childDataSnapshot);
                    if(dish.active)
                        parsedList.add(dish);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return OrderingManager.order(parsedList);
        }

        @Override
        protected void onPostExecute(List<Dish> dishes) {
            super.onPostExecute(dishes);
            parseInterface.onParsedFinish(dishes);
        }
    }

    /**
     * Callback that receives the parsed, filtered and ordered dishes from either list task.
     */
    public interface ParseInterface {
        void onParsedFinish (List<Dish> parsedList);
    }

    /**
     * Flattens the dish into the item order used by the sticky-header detail list: a leading
     * EmptyModel, this dish's info row, a header before each step, a "ready to serve" header, the
     * footer when similar dishes and a footer both exist, another EmptyModel, then one RelatedDish
     * per similar dish.
     */
    public List<DataBean> getDetails() {
        List<DataBean> details = new ArrayList<>();

        details.add(new EmptyModel());
        details.add(this);

        for (int i = 0; i < steps.size(); i++) {
            DishStep step = steps.get(i);
            // The first step gets the dummy direction header; each later step gets a header built
            // from its index and the last index. With three steps the headers are DUMMY, (1, 2)
            // and (2, 2).
            if(i == 0)
                details.add(new DishDirectionHeader(DishDirectionHeader.DUMMY_DIRECTION_HEADER));
            else
                details.add(new DishDirectionHeader(i, steps.size()-1));
            details.add(step);
        }

        details.add(new DishDirectionHeader(DishDirectionHeader.DUMMY_READY_TO_SERVE_HEADER));

        // Similar dishes come from the Connections singleton; the footer is added only when both
        // this list and dishFooter are non-null.
        List<Dish> similarDishes = Connections.Companion.getInstance().getSimilarDishes(this);

        if(similarDishes != null && dishFooter != null) {
            // hasSimilar is true only when at least one similar dish exists; with an empty list
            // the footer is still shown, but with hasSimilar false.
            dishFooter.hasSimilar = (similarDishes.size() > 0);
            details.add(this.dishFooter);
        }

        details.add(new EmptyModel());

        // Each similar dish is copied into a lighter RelatedDish row that uses main_photo_2x as
        // its image and thumbnail_2x as its thumbnail.
        for (Dish similarDish: similarDishes) {
            RelatedDish relatedDish = new RelatedDish();
            relatedDish.arabicName = similarDish.name_arabic;
            relatedDish.nameAr = similarDish.nameAr;
            relatedDish.englishName = similarDish.name;
            relatedDish.key = similarDish.key;
            relatedDish.category = similarDish.category;
            relatedDish.imageURL = similarDish.main_photo_2x;
            relatedDish.premium = similarDish.premium;
            relatedDish.thumb2X = similarDish.thumbnail_2x;
            relatedDish.latest = similarDish.latest;
            details.add(relatedDish);
        }

        return details;
    }

    /**
     * Inside the detail list, the Dish itself is drawn with the basic-info layout.
     */
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.item_dish_details_bacis_info;
    }

    /**
     * The dish info row is a normal item and never sticks as a header.
     */
    @Override
    public boolean shouldSticky() {
        return false;
    }

    /**
     * Returns the first non-null, non-empty image in this order: main_photo_2x, thumbnail_2x,
     * main_photo_1x, thumbnail_1x, main_photo, thumbnail. For example, with only thumbnail_1x and
     * main_photo set it returns thumbnail_1x. It returns null when none is set.
     */
    public String getImageURL() {
        if (this.main_photo_2x != null && !this.main_photo_2x.isEmpty()) {
            return this.main_photo_2x;
        }
        if (this.thumbnail_2x != null && !this.thumbnail_2x.isEmpty()) {
            return this.thumbnail_2x;
        }
        if (this.main_photo_1x != null && !this.main_photo_1x.isEmpty()) {
            return this.main_photo_1x;
        }
        if (this.thumbnail_1x != null && !this.thumbnail_1x.isEmpty()) {
            return this.thumbnail_1x;
        }
        if (this.main_photo != null && !this.main_photo.isEmpty()) {
            return this.main_photo;
        }
        if (this.thumbnail != null && !this.thumbnail.isEmpty()) {
            return this.thumbnail;
        }
        return null;
    }
    /**
     * Same fallback chain as getImageURL without main_photo_2x, so thumbnail_2x is tried first; it
     * returns null when none is set.
     */
    public String getTumbURL() {
        if (this.thumbnail_2x != null && !this.thumbnail_2x.isEmpty()) {
            return this.thumbnail_2x;
        }
        if (this.main_photo_1x != null && !this.main_photo_1x.isEmpty()) {
            return this.main_photo_1x;
        }
        if (this.thumbnail_1x != null && !this.thumbnail_1x.isEmpty()) {
            return this.thumbnail_1x;
        }
        if (this.main_photo != null && !this.main_photo.isEmpty()) {
            return this.main_photo;
        }
        if (this.thumbnail != null && !this.thumbnail.isEmpty()) {
            return this.thumbnail;
        }
        return null;
    }
}
