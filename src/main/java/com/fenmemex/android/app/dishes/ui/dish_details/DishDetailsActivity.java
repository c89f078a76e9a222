/*
 * Shows the details screen for one recipe, given either a parcelled Dish or only its key. With
 * only a key, the activity listens on the realtime-database recipe node and renders the dish on
 * each onDataChange. showDishDetails loads the header image with Picasso and fills a sticky-header
 * RecyclerView with the dish's detail rows through several view binders. The favorite hearts write
 * a per-user Firestore document; a signed-out user is first sent through a popup to Google or
 * Facebook sign-in, and a successful sign-in re-runs the toggle. Sharing builds a long dynamic
 * link, shortens it through Firebase, and offers a chooser of apps that accept plain text.
 */
package com.fenmemex.android.app.dishes.ui.dish_details;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.fenmemex.android.R;
import com.fenmemex.android.app.AppBaseActivity;
import com.fenmemex.android.app.dishes.model.dish.Dish;
import com.fenmemex.android.app.dishes.ui_adpaters.dish_details.DishBasicInfoViewBinding;
import com.fenmemex.android.app.dishes.ui_adpaters.dish_details.DishDirectionHeaderViewBinder;
import com.fenmemex.android.app.dishes.ui_adpaters.dish_details.DishDirectionsViewBinder;
import com.fenmemex.android.app.dishes.ui_adpaters.dish_details.DishFooterViewBinder;
import com.fenmemex.android.app.dishes.ui_adpaters.dish_details.EmptyHeaderBinding;
import com.fenmemex.android.app.dishes.ui_adpaters.dish_details.SimilarDishesViewBinder;
import com.fenmemex.android.backend_utils.APIConstants;
import com.fenmemex.android.backend_utils.Connections;
import com.fenmemex.android.base_compounds.App;
import com.fenmemex.android.base_compounds.BaseActivity;
import com.fenmemex.android.flurry.FlurryLogManager;
import com.fenmemex.android.utilities.BitmapUtils;
import com.fenmemex.android.utilities.ScreenUtils;
import com.fenmemex.android.utilities.billing.BillingManager;
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService;
import com.fenmemex.android.utilities.languageUtils.Language;
import com.fenmemex.android.utilities.popups.AddUserPopup;
import com.fenmemex.android.utilities.popups.OnPopInteraction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The activity is itself the ValueEventListener, so the same instance that onCreate attaches to
 * the recipe node is the one onDestroy removes. It also receives callbacks from the binders it
 * builds: email, favorite change and similar-dish clicks.
 */
public class DishDetailsActivity extends BaseActivity implements DishBasicInfoViewBinding.ClicksInterface,
        ValueEventListener, SimilarDishesViewBinder.FooterClicksInterface, DishBasicInfoViewBinding.FavoritetChangeListener {

    /**
     * Extra key for a dish opened by key; onCreate reads it only when no parcelled dish came in.
     */
    private static final String DISH_KEY_PARAM = "dish_key";
    /**
     * Used twice: as the extra name of the wrapping Bundle and as the parcelable key inside it.
     * navigate and onCreate must agree on both.
     */
    private static final String DISH_PARAM = "dish_param";
    private static final String LOG_TAG = "DishDetailsActivity";
    /**
     * Request code that onActivityResult uses to pick out the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 14;
    /**
     * A result arriving with request code 0 only resets isUpgradeOpened.
     */
    private static final int UPGRADE_REQUEST = 0;
    /**
     * Share results have no branch of their own, so they fall into the final else of
     * onActivityResult, which deletes generated bitmap files.
     */
    private static final int SHARE_REQUEST_CODE = 100;

    private String accessToken;
    CoordinatorLayout fragmentRootLayout;
    RecyclerView dishDetailsRecyclerView;
    ImageView dishImageView;
    private DatabaseReference database;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout appBarLayout;
    ImageView addToFavorite;
    ImageView addToFavoriteHeader;
    /**
     * Null until loaded when the screen was opened by key; onDataChange replaces it on every
     * database update.
     */
    private Dish dish;
    /**
     * Set only when Picasso delivers the header image; stays null if that load fails or has not
     * finished.
     */
    private Bitmap headerBitmap;
    /**
     * Kept in a field and as the image view's tag so the Target stays strongly referenced while
     * Picasso loads, since Picasso holds targets weakly.
     */
    private Target mainImageViewTarget;
    StickyHeaderViewAdapter adapter;
    private GoogleSignInClient mGoogleSignInClient;
    public boolean isUpgradeOpened = false;
    /**
     * Optional outside callback that receives Facebook cancel and error events; callFacebook sets
     * it, and the popup paths pass null.
     */
    FacebookCallback<LoginResult> facebookCallbackInstance = null;
    /**
     * onActivityResult forwards every result here, and initFacebookProcess replaces this instance
     * with the one the login button is registered on.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private String email = "email";
    private String publicProfile = "public_profile";
    private BitmapUtils bitmapUtils;
    LoginButton loginWithFacebookButton;
    private String dishKey;
    /**
     * Running sum of vertical scroll in pixels, used to decide whether the header heart is shown.
     */
    private int mTotalScrolled = 0;
    /**
     * Created in showDishDetails; favorite reads and toggles push their state into its favorite
     * flag and current holder.
     */
    DishBasicInfoViewBinding basicInfoBinder = null;
    SimilarDishesViewBinder similarDishesBinder = null;
    DishDirectionHeaderViewBinder directionHeaderBinder = null;
    BillingManager billingManager;

    /**
     * Wraps the parcelable Dish in a Bundle under DISH_PARAM, matching onCreate's getBundleExtra.
     * The transition is a plain slide-in rather than a shared-element animation.
     */
    public static void navigate(AppCompatActivity activity, View transitionImage, Dish dish) {
        Intent intent = new Intent(activity, DishDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(DishDetailsActivity.DISH_PARAM, dish);
        intent.putExtra(DishDetailsActivity.DISH_PARAM, bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.default_animation);

    }

    /**
     * Works from any Context and carries only the key, so the opened screen must fetch the dish
     * from the database before it can render.
     */
    public static void navigate(Context context, String key) {
        Intent intent = new Intent(context, DishDetailsActivity.class);
        intent.putExtra(DishDetailsActivity.DISH_KEY_PARAM, key);
        context.startActivity(intent);
    }

    /**
     * Starts with a shared-element transition that pairs the given view with the element named
     * "dishImageDetails" on the details screen; the dish is then loaded by key.
     */
    public static void navigate(AppCompatActivity activity, View transitionImage, String key) {
        Intent intent = new Intent(activity, DishDetailsActivity.class);
        intent.putExtra(DishDetailsActivity.DISH_KEY_PARAM, key);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(activity, transitionImage, "dishImageDetails");
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    private void checkData() {
        getIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // findViews has to run before the following steps, because setMainImageHeight and
        // setUpFavorite dereference the view fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_details);
        findViews();

        setMainImageHeight();
        setUpFavorite();
        database = FirebaseDatabase.getInstance().getReference();
        checkData();
        bitmapUtils = new BitmapUtils(this);
        Bundle extra = getIntent().getBundleExtra(DISH_PARAM);
        // Activities opened by key carry no dish bundle
        dish = extra != null ? extra.getParcelable(DISH_PARAM) : null;
        // A parcelled dish supplies its own key, otherwise the key extra is used;
        // checkFavroriteData and onDestroy both rely on dishKey.
        dishKey = dish != null ? dish.key : getIntent().getStringExtra(DISH_KEY_PARAM);
        // With neither a dish nor a key the screen closes immediately and no listener is attached,
        // so onDestroy finds dishKey null and removes nothing.
        if (dish == null && dishKey == null) {
            onBackButtonClicked();
            return;
        }
        // Keeps the collapsing toolbar's title invisible while the toolbar is expanded over the
        // dish image.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        dishDetailsRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Example: at a density of 3, the 100 dp limit is 300 px. Once the
                        // accumulated dy reaches 300 the header heart becomes visible, and
                        // scrolling back below 300 hides it again.
                        mTotalScrolled = mTotalScrolled + dy;
                        int scrollLimit = ScreenUtils.convertDpToPixel(100, DishDetailsActivity.this);
                        if (mTotalScrolled < scrollLimit) {
                            changeHeaderVisibility(View.GONE);
                        } else {
                            changeHeaderVisibility(View.VISIBLE);
                        }
                    }
                });

        // addValueEventListener keeps listening, so onDataChange parses and re-renders the dish
        // each time the recipe node changes, not just once.
        if (dish == null) {
            database.child(APIConstants.RECIPES).child(dishKey).addValueEventListener(this);
        } else {
            showDishDetails(dish);
        }

        // Runs whether or not the dish has loaded yet, because the Firestore lookup needs only
        // dishKey and the signed-in user's uid.
        checkFavroriteData();

        // Facebook and Google sign-in clients are prepared for a signed-out user, who signs in
        // from the favorite hearts.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            initFacebookProcess();
            initGoogleSignInProcess();
        }
    }

    /**
     * firebaseAuthWithGoogle turns the ID token requested here into a Firebase credential, so the
     * token request is needed for the sign-in to complete.
     */
    private void initGoogleSignInProcess() {
        // Configure Google Sign In
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .build());
    }

    /**
     * Only the header heart changes visibility; the scroll listener calls this on every scroll
     * event.
     */
    private void changeHeaderVisibility(int visibility) {
        addToFavoriteHeader.setVisibility(visibility);
    }


    /**
     * Apart from filling the view fields, this wires the header buttons. Back finishes with a
     * slide-out, share builds the dynamic link, and the header logo opens the app's base activity
     * and finishes this one.
     */
    private void findViews() {
        fragmentRootLayout = (CoordinatorLayout) findViewById(R.id.fragment_dish_details_root);
        dishDetailsRecyclerView = (RecyclerView) findViewById(R.id.fragment_dish_details_recyclerView);
        dishImageView = (ImageView) findViewById(R.id.item_dish_details_header_image_iv);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        addToFavorite = (ImageView) findViewById(R.id.addToFavorite);
        loginWithFacebookButton = (com.facebook.login.widget.LoginButton) findViewById(R.id.loginWithFacebookButton);
        addToFavoriteHeader = (ImageView) findViewById(R.id.addToFavoriteHeader);
        findViewById(R.id.fragment_restore_back_ib).setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.default_animation, R.anim.slide_out_right);
        });
        findViewById(R.id.fragment_dish_details_share_ib)
                .setOnClickListener(
                        view -> buildDeepLink()
                );
        findViewById(R.id.activity_dish_details_fenmemex_header)
                .setOnClickListener(
                        view -> {
                            AppBaseActivity.Companion.startActivity(DishDetailsActivity.this);
                            finish();
                        }
                );

    }

    /**
     * Reads AppUsers/{uid}/Favorites/{dishKey}, whose single boolean field is named by the dish
     * key. Both hearts stay unclickable until the read completes, whatever its outcome, so a tap
     * cannot toggle before the stored state is known. Only a stored true changes the UI; false, a
     * missing document or a failed read leaves the tags untouched, and addOrRemoveFromFavorite
     * treats an untouched tag as not favored.
     */
    private void checkFavroriteData() {
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
            addToFavorite.setClickable(false);
            addToFavoriteHeader.setClickable(false);
            FirebaseFirestore.getInstance().collection("AppUsers").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("Favorites").document(dishKey).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null && task.getResult().exists() && task.getResult().getBoolean(dishKey) != null) {
                    Boolean isFavored = task.getResult().getBoolean(dishKey);
                    if (isFavored != null && isFavored) {
                        addToFavorite.setTag("Favored");
                        addToFavorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                        addToFavoriteHeader.setTag("Favored");
                        addToFavoriteHeader.setImageResource(R.drawable.ic_favorite_black_24dp);
                        // The binder's row may not be bound yet; in that case only the two heart
                        // icons reflect the stored favorite.
                        if (basicInfoBinder != null && basicInfoBinder.currentHolder != null) {
                            basicInfoBinder.favorite = true;
                            basicInfoBinder.currentHolder.bindFavorite(true);
                        }
                    }
                }
                addToFavorite.setClickable(true);
                addToFavoriteHeader.setClickable(true);
            });
        }
    }

    /**
     * The current state comes from addToFavorite's tag. Any non-null tag other than "NotFavored",
     * compared ignoring case, counts as favored and writes false; a null tag or "NotFavored"
     * writes true. A failed write shows a toast and changes nothing on screen. A successful write
     * refreshes the app's favorite list, logs the change, flags a refresh, then swaps the icons
     * and tags on both hearts, pulses the main heart and updates the binder.
     */
    final void addOrRemoveFromFavorite() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (addToFavorite.getTag() != null
                    && !addToFavorite.getTag().toString().equalsIgnoreCase("NotFavored")) {
                // set replaces the whole document with this one field, so removing a favorite
                // stores false instead of deleting the document; checkFavroriteData reads false as
                // not favored.
                Map<String, Boolean> favoriteData = new HashMap<>();
                favoriteData.put(dish.key, false);
                FirebaseFirestore.getInstance().collection("AppUsers").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("Favorites").document(dish.key).set(favoriteData).addOnCompleteListener(taskDocResponse -> {
                    if (!taskDocResponse.isSuccessful()) {
                        Toast.makeText(this, getString(R.string.failledTryLater), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    App.Companion.updateFavoriteList();
                    FlurryLogManager.LogFavorite(this, false, dish.key, dish.name, dish.nameAr);
                    App.Companion.setShouldRegresh(true);
                    addToFavorite.setTag("NotFavored");
                    addToFavorite.setImageResource(R.drawable.ic_favorite);
                    addToFavoriteHeader.setTag("NotFavored");
                    addToFavoriteHeader.setImageResource(R.drawable.ic_favorite);
                    YoYo.with(Techniques.Pulse).duration(100).playOn(addToFavorite);
                    basicInfoBinder.favorite = false;
                    basicInfoBinder.currentHolder.bindFavorite(false);
                });
            } else {
                Map<String, Boolean> favoriteData = new HashMap<>();
                favoriteData.put(dish.key, true);
                FirebaseFirestore.getInstance().collection("AppUsers").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("Favorites").document(dish.key).set(favoriteData).addOnCompleteListener(taskDocResponse -> {
                    if (!taskDocResponse.isSuccessful()) {
                        Toast.makeText(this, getString(R.string.failledTryLater), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    App.Companion.updateFavoriteList();
                    FlurryLogManager.LogFavorite(this, true, dish.key, dish.name, dish.nameAr);
                    App.Companion.setShouldRegresh(true);
                    addToFavorite.setTag("Favored");
                    addToFavorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                    addToFavoriteHeader.setTag("Favored");
                    addToFavoriteHeader.setImageResource(R.drawable.ic_favorite_black_24dp);
                    YoYo.with(Techniques.Pulse).duration(100).playOn(addToFavorite);
                    basicInfoBinder.favorite = true;
                    basicInfoBinder.currentHolder.bindFavorite(true);
                    // The toast appears only when a favorite is added, never on removal.
                    ShowAddedMessage();
                });
            }
        } else {
            // Signed out: Google goes through startActivityForResult, Facebook through a simulated
            // login-button click. Either one re-runs this method once Firebase sign-in succeeds;
            // onLoggedInSuccess retries it directly.
            AddUserPopup popup = new AddUserPopup(new OnPopInteraction() {
                @Override
                public void onGoogleLoginRequired() {
                    DishDetailsActivity.this.signinWithGoogle();
                }

                @Override
                public void onLoggedInSuccess() {
                    DishDetailsActivity.this.addOrRemoveFromFavorite();
                }

                @Override
                public void onFacebookLoginRequired() {
                    DishDetailsActivity.this.callFacebook(null);

                }
            });
            popup.show(getSupportFragmentManager(), "addUserDialog");
        }

    }

    private void ShowAddedMessage() {
        Toast.makeText(this, getString(R.string.addedToFavorite), Toast.LENGTH_SHORT).show();
    }

    /**
     * The result returns to onActivityResult under RC_SIGN_IN. Any exception while building or
     * launching the sign-in intent is shown as a toast instead of being thrown.
     */
    final void signinWithGoogle() {
        try {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(DishDetailsActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logging out first means the simulated click on the Facebook login button starts a new login.
     * Its result reaches callbackManager through onActivityResult and then the callback registered
     * in initFacebookProcess.
     */
    void callFacebook(FacebookCallback<LoginResult> facebookCallback) {
        facebookCallbackInstance = facebookCallback;
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginWithFacebookButton.performClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first; it completes any login the
        // Facebook button started, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        System.out.println("DishDetailsActivity.onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // After the Facebook hand-off, RC_SIGN_IN exchanges the Google account for a Firebase
        // sign-in, request code 0 clears the upgrade flag, and any other code deletes the files
        // that bitmapUtils generated.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                System.out.println("DishDetailsActivity.onActivityResult: Signed in with Google");
                Toast.makeText(this, getString(R.string.cannotLoginWithGoogle), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == UPGRADE_REQUEST) {
            this.isUpgradeOpened = false;
        } else {
            bitmapUtils.deleteGeneratedFiles();
        }
    }

    /**
     * Registered with the activity, so the completion listener is dropped if the activity stops
     * first. On success it stores the user's email under "user_mail", or the uid when there is no
     * email, and then retries the favorite toggle. Any other outcome shows the registration error.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("Google", "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d("Google", "signInWithCredential:success");
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (user != null && user.getEmail() != null) {

                            SharedPrefsService.Companion.getInstance().putStringValue("user_mail", user.getEmail());
                            addOrRemoveFromFavorite();
                        } else if (user != null && user.getUid() != null) {
                            SharedPrefsService.Companion.getInstance().putStringValue("user_mail", user.getUid());
                            addOrRemoveFromFavorite();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.registerErrorMessage), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w("Google", "signInWithCredential:failure", task.getException());
                        Toast.makeText(getApplicationContext(), getString(R.string.registerErrorMessage), Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * The new CallbackManager replaces the field's instance, and the button registers on that same
     * instance, so results forwarded by onActivityResult reach this callback. Success continues in
     * handleFacebookAccessToken; cancel and error are only logged unless an outside callback was
     * supplied.
     */
    private void initFacebookProcess() {
        callbackManager = CallbackManager.Factory.create();
        ArrayList<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add(email);
        permissionNeeds.add(publicProfile);

//  This will obtain email and public profile of user.
        loginWithFacebookButton.setReadPermissions(permissionNeeds);
//  callback on Button click to check login status.
        loginWithFacebookButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        System.out.println("#facebook: DishDetailsActivity.onSuccess");
                        handleFacebookAccessToken(loginResult.getAccessToken());

                    }

                    @Override
                    public void onCancel() {
                        System.out.println("#facebook: DishDetailsActivity.onCancel");
                        if (facebookCallbackInstance != null)
                            facebookCallbackInstance.onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        System.out.println("#facebook: DishDetailsActivity.onError");
                        if (facebookCallbackInstance != null)
                            facebookCallbackInstance.onError(exception);

                    }
                });
    }

    /**
     * Turns the Facebook access token into a Firebase credential. A successful sign-in goes
     * straight back to the favorite toggle, so the user's original tap completes.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        addOrRemoveFromFavorite();
                    } else {
                        Toast.makeText(this, getString(R.string.registerErrorMessage), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Both hearts behave the same way: a signed-in user toggles directly, and a signed-out user
     * gets the sign-in popup, whose callbacks mirror the ones in addOrRemoveFromFavorite.
     */
    private void setUpFavorite() {
        addToFavorite.setOnClickListener(view -> {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                addOrRemoveFromFavorite();
            } else {
                AddUserPopup popup = new AddUserPopup(new OnPopInteraction() {
                    @Override
                    public void onGoogleLoginRequired() {
                        DishDetailsActivity.this.signinWithGoogle();
                    }

                    @Override
                    public void onLoggedInSuccess() {
                        DishDetailsActivity.this.addOrRemoveFromFavorite();
                    }

                    @Override
                    public void onFacebookLoginRequired() {
                        DishDetailsActivity.this.callFacebook(null);
                    }
                });
                popup.show(getSupportFragmentManager(), "addUserDialog");
            }
        });
        addToFavoriteHeader.setOnClickListener(view -> {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                addOrRemoveFromFavorite();
            } else {
                AddUserPopup popup = new AddUserPopup(new OnPopInteraction() {
                    @Override
                    public void onGoogleLoginRequired() {
                        DishDetailsActivity.this.signinWithGoogle();
                    }

                    @Override
                    public void onLoggedInSuccess() {
                        DishDetailsActivity.this.addOrRemoveFromFavorite();
                    }

                    @Override
                    public void onFacebookLoginRequired() {
                        DishDetailsActivity.this.callFacebook(null);
                    }
                });
                popup.show(getSupportFragmentManager(), "addUserDialog");
            }
        });
    }

    /**
     * Phones use 110% of screen width and tablets 74.5% of screen height. For example, a 1080 px
     * wide phone gives 1188 px, and a 2560 px tall tablet gives 1907 px. The layout params are
     * changed in place during onCreate, before the first layout pass reads them.
     */
    private void setMainImageHeight() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        double height;

        if (ScreenUtils.isTablet(this)) {
            height = displayMetrics.heightPixels * 0.745;
        } else {
            height = displayMetrics.widthPixels * 1.1;
        }

        dishImageView.getLayoutParams().height = (int) height;
    }

    /**
     * Called once for a parcelled dish, and on every database update for a dish opened by key;
     * each call builds fresh binders and a new adapter over the current dish. A null image URL
     * skips the header image load, but the list is still built.
     */
    private void showDishDetails(Dish dish) {
        FlurryLogManager.LogRecipeDetails(dish.name_arabic, dish.name, this);
        String imageUrl = dish.getImageURL();

        if (imageUrl != null) {
            mainImageViewTarget = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    dishImageView.setImageBitmap(bitmap);
                    headerBitmap = bitmap;
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            dishImageView.setTag(mainImageViewTarget);
            // Characters in the allowed set, such as slashes, the colon, query separators and
            // existing percent escapes, are kept, so the URL keeps its structure; others are
            // escaped. For example, "a b.jpg" becomes "a%20b.jpg".
            String encodeImageToUrl = Uri.encode(imageUrl, "@#&=*+-_.,:!?()/~'%");

            Picasso.get()
                    .load(encodeImageToUrl)
                    .into(mainImageViewTarget);
        }

        // The same row list feeds the adapter and the directions binder; the adapter renders each
        // row with the binder registered for that row's bean type.
        List<DataBean> data = dish.getDetails();
        LinearLayoutManager recyclerViewLayout = new LinearLayoutManager(this);
        dishDetailsRecyclerView.setLayoutManager(recyclerViewLayout);
        dishDetailsRecyclerView.setHasFixedSize(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Card heights derive from screen width. On a 1080 px wide screen, directions are 1080 /
        // 1.35 = 800 px and similar dishes are 1080 / 2.5 = 432 px. On tablets similar dishes use
        // width / 3.5, so 1600 px gives 457 px.
        int stepImageHeight = (int) (displayMetrics.widthPixels / 1.35f);
        int similarItemHeight = (int) (displayMetrics.widthPixels / 2.5);

        if (ScreenUtils.isTablet(this)) {
            similarItemHeight = (int) (displayMetrics.widthPixels / 3.5);
        }
        // The similar-dishes binder sends item clicks back to onSimilarDishClick through this
        // activity.
        this.similarDishesBinder = new SimilarDishesViewBinder(this, similarItemHeight, this);
        // Receives this activity, which implements the binder's click and favorite-change
        // interfaces, so email and heart taps inside the list land in onEmailIngredients and
        // onChange.
        basicInfoBinder = new DishBasicInfoViewBinding(this, dish, this, false);
        this.directionHeaderBinder = new DishDirectionHeaderViewBinder();
        adapter = new StickyHeaderViewAdapter(data)
                .RegisterItemType(new DishDirectionsViewBinder(
                        getSupportFragmentManager(), data, stepImageHeight)
                )
                .RegisterItemType(directionHeaderBinder)
                .RegisterItemType(basicInfoBinder)
                .RegisterItemType(new EmptyHeaderBinding())
                .RegisterItemType(similarDishesBinder)
                .RegisterItemType(new DishFooterViewBinder(getSupportFragmentManager(),
                        dish.dishFooter, stepImageHeight));

        dishDetailsRecyclerView.setAdapter(adapter);
        // Whenever any row is recycled, the ingredient amounts are recomputed from the dish's
        // initial serving count to its current one. Exceptions are only printed, so a missing
        // ingredients manager cannot crash scrolling.
        dishDetailsRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                System.out.println("DishDetailsActivity.onViewRecycled: " + holder.toString());
                try {
                    basicInfoBinder.ingredientsManager.calculateNewIngredients(
                            basicInfoBinder.dish.initialServing, basicInfoBinder.dish.servings
                    );
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * System back uses the same slide-out animation as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        onBackButtonClicked();
    }

    /**
     * ACTION_SENDTO with a mailto: URI narrows the chooser to email apps. Subject and chooser
     * title use the Arabic or the default name according to the app language, and the body is HTML
     * built for the currently selected servings.
     */
    @Override
    public void onEmailIngredients() {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SENDTO);
        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.fenmemex_recipe), dish.nameAr));
        } else {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.fenmemex_recipe), dish.name));
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, dish.getHtmlEmailContent(this, dish.servings));
        emailIntent.setData(Uri.parse("mailto:"));
        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            String createdSubject = String.format(getString(R.string.fenmemex_recipe), dish.nameAr);
            startActivity(Intent.createChooser(emailIntent, createdSubject));
        } else {
            String createdSubject = String.format(getString(R.string.fenmemex_recipe), dish.name);
            startActivity(Intent.createChooser(emailIntent, createdSubject));
        }
    }

    /**
     * Builds one explicit intent per app that can take a plain-text send. The first becomes the
     * chooser's main target and the rest go in as EXTRA_INITIAL_INTENTS; for example, three
     * matching apps give one main intent and two initial ones.
     */
    private void shareDeepLink(String link) {

        final List<Intent> targetShareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (App.Companion.getAppLocalization() == Language.ARABIC) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.fenmemex_recipe), dish.nameAr));
        } else {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.fenmemex_recipe), dish.name));
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (App.Companion.getAppLocalization() == Language.ARABIC) {
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.fenmemex_recipe), dish.nameAr));
                intent.putExtra(Intent.EXTRA_TEXT, link);
                intent.setPackage(packageName);

            } else {
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.fenmemex_recipe), dish.name));
                intent.putExtra(Intent.EXTRA_TEXT, link);
                intent.setPackage(packageName);
            }

            targetShareIntents.add(intent);

        }
        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getString(R.string.select_app));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
        startActivity(chooserIntent);
    }

    private void showOldProcess() {
        Intent shareIntent = new Intent();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.fenmemex_recipe), dish.name));
        shareIntent.setAction(Intent.ACTION_SEND);
        try {
            String itemUrl = "http://www.cookbook.example/recipe/" + dish.key;
            shareIntent.putExtra(Intent.EXTRA_TEXT, dish.name + "\n\n" + itemUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    dish.name + "\n\n" + "https://play.google.com/store/apps/details?id=com.fenmemex.android");
        }
        Uri imageUri;
        if (headerBitmap != null) {
            imageUri = bitmapUtils.generateUri(headerBitmap);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.setType("text/plain");
        }
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_recipe)), SHARE_REQUEST_CODE);
    }

    /**
     * Encodes only the key, so the query stays a query: a key "abc" gives "?recipe=abc". On
     * failure it returns "", and the link then points at the site root.
     */
    private String generateQueryParameters() throws UnsupportedEncodingException {
        String recipeEncoding;
        try {
            // URLEncoder uses form encoding, so a key "a b" becomes "?recipe=a+b".
            recipeEncoding = "?recipe=" + URLEncoder.encode(dish.key, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return recipeEncoding;
    }

    /**
     * With Arabic as the app language, the title is the Arabic name and the description uses the
     * default name; otherwise it is the reverse. A missing or unparsable image URL leaves the
     * social-image parameter empty. The link target carries the recipe query, and the desktop
     * fallback points at the recipe's page by key.
     */
    public void buildDeepLink() {

        String socialTitle = (App.Companion.getAppLocalization() == Language.ARABIC) ?
                dish.nameAr : dish.name;
        String socialDescription = (App.Companion.getAppLocalization() == Language.ARABIC) ?
                "FenmeMex Recipes: " + dish.name : dish.name_arabic;
        String socialImageUrl;
        Uri socialImageLink = null;
        try {
            socialImageUrl = dish.getImageURL();
            socialImageLink = Uri.parse(socialImageUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String queryParams = "";
        try {
            queryParams = generateQueryParameters();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("links.cookbook.example")
                .path("/")
                .appendQueryParameter("link", "https://cookbook.example" + queryParams)
                .appendQueryParameter("apn", "com.fenmemex.android")
                .appendQueryParameter("sd", socialDescription)
                .appendQueryParameter("si", socialImageLink != null ? socialImageLink.toString() : "")
                .appendQueryParameter("st", getString(R.string.fenmemex_recipe, socialTitle))
                .appendQueryParameter("apn", "com.fenmemex.android")
                .appendQueryParameter("dfl", "http://www.cookbook.example/recipe/" + dish.key)
                .appendQueryParameter("ibi", "YOUR_IOS_BUNDLE_ID")
                ;
        Uri dynamicLink = builder.build();
        // The long link is shortened asynchronously. On success, removing the literal "?d=1" from
        // the returned preview link turns, for example, "abc?d=1" into "abc" before it is shared;
        // on failure only a toast is shown.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(dynamicLink)
                .buildShortDynamicLink()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Short link created
                        Uri shortLink = task.getResult().getPreviewLink();
                        String shortLinkString = shortLink.toString();
                        try {
                            shortLinkString = shortLinkString.replaceAll("\\?d=1", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        shareDeepLink(shortLinkString);
                    } else {
                        Toast.makeText(this, getString(R.string.failledTryLater), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Each database update replaces the current dish and rebuilds the whole list.
        dish = Dish.parseDish(dataSnapshot);
        showDishDetails(dish);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A cancelled read only shows a toast; the screen stays open without a dish.
        Toast.makeText(this, getString(R.string.failledTryLater), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // The recipe listener added for a screen opened by key stops with the screen.
        if (dishKey != null) {
            database.child(APIConstants.RECIPES).child(dishKey).removeEventListener(this);
        }
        super.onDestroy();
    }


    @Override
    public void onSimilarDishClick(String dishKey, ImageView image) {
        if (dishKey != null) {
            System.out.println("#ClickTracking: DishDetailsActivity.onSimilarDishClick " + dishKey);
        } else {
            System.out.println("#ClickTracking: DishDetailsActivity.onSimilarDishClick null");
        }
        Dish selectedDish = Connections.Companion.getInstance().getDish(dishKey);
        System.out.println("#ClickTracking: DishDetailsActivity.onSimilarDishClick");
        if (selectedDish != null) {
            System.out.println("DishDetailsActivity.onSimilarDishClick: Dish is not null");
            DishDetailsActivity.navigate(this, image, selectedDish);
        } else {
            System.out.println("DishDetailsActivity.onSimilarDishClick: Dish is null");
        }

    }

    /**
     * Also used by onCreate to close a screen that has neither a dish nor a key.
     */
    public void onBackButtonClicked() {
        finish();
        overridePendingTransition(R.anim.default_animation, R.anim.slide_out_right);
    }

    /**
     * Does the same as the share button listener wired in findViews.
     */
    public void onShareButtonClick() {
        buildDeepLink();
    }

    /**
     * Does the same as the header listener wired in findViews: it opens the base activity and
     * finishes this one.
     */
    public void onFenmeMexHeaderClick() {
        AppBaseActivity.Companion.startActivity(this);
        finish();
    }

    @Override
    public void onChange(boolean addFavorite) {
        addOrRemoveFromFavorite();
    }

}
