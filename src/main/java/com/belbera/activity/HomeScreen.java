/*
 * Keeps the home screen's state partly in statics: the header views and the pending reward are
 * static so other code can reach them, and getInstance returns the live screen until onDestroy
 * clears it. onCreate starts four independent requests (artist config, menu buckets, the signed-in
 * user's bucket and page 1 of the feed), whose results land in SingletonUserInfo or the adapters
 * in any order. The feed, the bucket grid and fragments in fl_home_container share the screen, and
 * showFeed with the back-stack listener switches between them. Grid taps and deeplinks open
 * content through HomeAdapter.loadContent, just as feed rows do.
 */
package com.belbera.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.fragment.GreetingOptionsFragment;
import com.belbera.fragment.GreetingsGuideFragment;
import com.belbera.homepage.HomeAdapter;
import com.belbera.homepage.SecondLevelAdapter;
import com.belbera.interfaces.PaginationAdapterCallback;
import com.belbera.models.BucketDetails;
import com.belbera.models.BucketInnerContent;
import com.belbera.models.CustomerBucket;
import com.belbera.models.HomeModel;
import com.belbera.models.HomePageResponse;
import com.belbera.models.Login;
import com.belbera.models.MenuBucket;
import com.belbera.models.MenuBucket2;
import com.belbera.models.UserData;
import com.belbera.models.sqlite.BucketContentsData;
import com.belbera.retrofit.ApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.test.TestWalletActivity;
import com.belbera.utils.ImageUtils;
import com.belbera.utils.LiveEndedDialog;
import com.belbera.utils.MoEngageUtil;
import com.belbera.utils.Utils;
import com.belbera.wardrobe.WardrobeActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The first screen: a header with the user, a menu of the artist's buckets, and the home feed,
 * loaded page by page. It also routes the feed's banners and "view all" links.
 */
public class HomeScreen extends RazrActivity implements PaginationAdapterCallback {

    public static final String ARTIST_ID = "YOUR_ARTIST_ID";

    /**
     * Set outside this class. onResume shows the reward dialog once and then clears the flag.
     */
    public static boolean hasPendingReward;
    /**
     * The coins shown in that reward message; read only while hasPendingReward is set.
     */
    public static String pendingCoins;
    public static String fanOfMonthId;
    /**
     * Each onCreate replaces these, so they point at the newest HomeScreen's header views.
     */
    public static TextView userNameText;
    public static ImageView userImage;
    public static TextView xpCountText;
    /**
     * onDestroy clears this only if it still points at that screen, so an older screen being
     * destroyed does not wipe out a newer one.
     */
    private static HomeScreen instance;

    /**
     * Set once a greeting request has been started from this screen.
     */
    public boolean initialized;

    private HomeAdapter homeAdapter;
    private NavMenuAdapter navMenuAdapter;
    private RecyclerView feedList, bucketList;
    private TextView bucketTitle;
    /** The last page shown; 0 until the first page has loaded, so a retry asks for page 1. */
    private int currentPage;
    /**
     * True while a feed page request is running. It keeps the scroll listener from asking for the
     * same page twice.
     */
    private boolean loading;

    public static HomeScreen getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home_screen);

        userNameText = findViewById(R.id.tv_user_name);
        userImage = findViewById(R.id.iv_user_image);
        xpCountText = findViewById(R.id.tv_xp_count);
        // Guests get the login prompt instead of the profile.
        findViewById(R.id.ll_user_header).setOnClickListener(v -> {
            if (SingletonUserInfo.getInstance().hasUserDetails()) {
                startActivity(ProfileActivityNew.createIntent());
            } else {
                Utils.showLoginPrompt(this);
            }
        });

        navMenuAdapter = new NavMenuAdapter();
        RecyclerView menuList = findViewById(R.id.rv_nav_menu);
        menuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menuList.setAdapter(navMenuAdapter);
        // Draws whichever buckets are already stored. loadMenu refreshes it again once the server
        // list arrives.
        navMenuAdapter.refresh();

        SingletonUserInfo userInfo = SingletonUserInfo.getInstance();
        // The token and device id are read once here. The adapter keeps them as authToken and
        // deviceId, which openBucketDetails reuses.
        homeAdapter = new HomeAdapter(this, this, userInfo.getAuthToken(), Utils.getDeviceId(), null);
        // Only a signed-in user with stored data gets a user id on the adapter and a bucket
        // lookup.
        if (userInfo.hasUserDetails() && userInfo.getUserData() != null) {
            homeAdapter.setUserId(userInfo.getUserData()._id);
            loadCustomerBucket(userInfo.getUserData()._id);
        }
        feedList = findViewById(R.id.rv_home_feed);
        LinearLayoutManager feedLayout = new LinearLayoutManager(this);
        feedList.setLayoutManager(feedLayout);
        feedList.setAdapter(homeAdapter);
        feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Asks for the next page once the last row, the footer, is visible, unless a
                // request is running or paging has ended. Example: with 11 rows, a last visible
                // position of 10 is at least 11 - 1, so page currentPage + 1 is requested.
                if (!loading && homeAdapter.hasMore
                        && feedLayout.findLastVisibleItemPosition() >= homeAdapter.getItemCount() - 1) {
                    loadPage(currentPage + 1);
                }
            }
        });
        bucketList = findViewById(R.id.rv_bucket_contents);
        bucketList.setLayoutManager(new GridLayoutManager(this, 3));
        bucketTitle = findViewById(R.id.tv_bucket_title);

        // An empty back stack means no fragment covers the feed, so the feed comes back. While any
        // fragment is stacked, the feed and the grid are both hidden.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> showFeed(
                getSupportFragmentManager().getBackStackEntryCount() == 0));

        loadArtistConfig();
        loadMenu();
        // The footer goes in before page 1 so that loadPage's first success has a last row to
        // remove.
        homeAdapter.addEmptyItem();
        loadPage(1);
        // Handles a content id on the launching intent. onNewIntent does the same for later
        // intents.
        openDeeplinkedContent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openDeeplinkedContent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SingletonUserInfo userInfo = SingletonUserInfo.getInstance();
        // Rebinding on every resume picks up a login, logout or balance change made on other
        // screens.
        bindUserData(userInfo.hasUserDetails() ? userInfo.getUserData() : null);
        if (hasPendingReward) {
            // Cleared before the dialog is shown, so each reward is announced only once.
            hasPendingReward = false;
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.str_login_reward, pendingCoins))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the grid open, back returns to the feed first. Otherwise normal handling pops a
        // fragment or leaves the screen.
        if (bucketList.getVisibility() == View.VISIBLE) {
            showFeed(true);
        } else {
            super.onBackPressed();
        }
    }

    public NavMenuAdapter getNavMenuAdapter() {
        return navMenuAdapter;
    }

    /**
     * Shows the user's name, picture and coins in the header; a guest gets the placeholders.
     */
    public void bindUserData(UserData userData) {
        if (userData == null) {
            userNameText.setText(R.string.str_guest);
            ImageUtils.loadDrawable(userImage, R.drawable.user);
            xpCountText.setText("");
            return;
        }
        userNameText.setText(userData.first_name);
        // An empty picture string is treated the same as a missing one.
        if (userData.picture != null && userData.picture.length() > 0) {
            ImageUtils.loadImage(userImage, userData.picture);
        } else {
            ImageUtils.loadDrawable(userImage, R.drawable.user);
        }
        String coins = SingletonUserInfo.getInstance().getWalletBalance();
        // A null balance is shown as 0 coins.
        xpCountText.setText(getString(R.string.str_coins_count, coins != null ? coins : "0"));
    }

    private void loadArtistConfig() {
        ApiClient.getApi().artistConfigDetail(ARTIST_ID, "android", "1.3.0").enqueue(new RestCallBack<Login>() {
            @Override
            public void onSuccess(Response<Login> response) {
                // A reply without a config leaves the stored config unchanged.
                if (response.body() != null && response.body().data != null
                        && response.body().data.artistconfig != null) {
                    SingletonUserInfo.getInstance().setArtistConfig(response.body().data.artistconfig);
                }
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(HomeScreen.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Stores the signed-in user's bucket, which decides e.g. who is asked to verify a mobile. */
    private void loadCustomerBucket(String customerId) {
        ApiClient.getApi().getCustoomerBucketList(customerId, ARTIST_ID, SingletonUserInfo.getInstance().getAuthToken(),
                "android", "1.3.0").enqueue(new RestCallBack<CustomerBucket>() {
            @Override
            public void onSuccess(Response<CustomerBucket> response) {
                if (response.body() != null && response.body().data != null && response.body().data.bucket != null) {
                    SingletonUserInfo.getInstance().setUserBucket(response.body().data.bucket);
                    MoEngageUtil.setCustomerBucket(response.body().data.bucket);
                }
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(HomeScreen.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadMenu() {
        ApiClient.getApi().getMenuBucketList(ARTIST_ID, "android", "1.3.0").enqueue(new RestCallBack<MenuBucket2>() {
            @Override
            public void onSuccess(Response<MenuBucket2> response) {
                if (response.body() != null && response.body().data != null && response.body().data.list != null) {
                    // The copy is stored first, then refresh reads it back from SingletonUserInfo
                    // into the menu.
                    SingletonUserInfo.getInstance().saveBuckets(new ArrayList<>(response.body().data.list));
                    navMenuAdapter.refresh();
                    // Rows drawn before the buckets came show their "view all" links now.
                    homeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(HomeScreen.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads one page of the feed. The footer row stays last while more pages may come; a failed
     * page turns it into the tap-to-retry row, which calls onLoadMore.
     */
    private void loadPage(int page) {
        // Set before the call, so scroll events during the request do not start another one.
        loading = true;
        ApiClient.getApi().getHome(page, "android", "1.3.0", ARTIST_ID).enqueue(new RestCallBack<HomeModel>() {
            @Override
            public void onSuccess(Response<HomeModel> response) {
                loading = false;
                HomeModel home = response.body();
                // An empty or malformed body takes the same path as a network failure, using the
                // body's status code when a body exists.
                if (home == null || home.data == null || home.data.list == null) {
                    onError(home != null ? home.status_code : response.code(), getString(R.string.str_something_went_wrong));
                    return;
                }
                // Advances only on success, so a retry asks for the same page again.
                currentPage = page;
                // The footer is always the last row while a request can be made, so it is removed
                // before the new rows are appended.
                homeAdapter.removeItem(homeAdapter.getItem(homeAdapter.getItemCount() - 1));
                homeAdapter.addItems(home.data.list);
                // More pages remain only while current_page < last_page, and a missing
                // paginate_data ends paging. Example: current 2 and last 3 give true and a new
                // footer; current 3 and last 3 give false and no footer.
                homeAdapter.hasMore = home.data.paginate_data != null
                        && home.data.paginate_data.current_page < home.data.paginate_data.last_page;
                if (homeAdapter.hasMore) {
                    homeAdapter.addEmptyItem();
                }
            }

            @Override
            public void onError(int code, String message) {
                loading = false;
                // Setting hasMore to false while the footer stays in place is what turns the
                // footer into the retry row. It also stops the scroll listener from loading.
                homeAdapter.hasMore = false;
                homeAdapter.notifyItemChanged(homeAdapter.getItemCount() - 1);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Puts the footer back into its loading state, then asks again for the page after the last
        // one shown.
        homeAdapter.hasMore = true;
        homeAdapter.notifyItemChanged(homeAdapter.getItemCount() - 1);
        loadPage(currentPage + 1);
    }

    /**
     * Asks for the artist's live events: the first one opens the live screen, none shows the
     * server's message.
     */
    public void fetchUpcomingEvent() {
        ApiClient.getApi().getUpcomingLives(ARTIST_ID, "android", "en").enqueue(new RestCallBack<HomePageResponse>() {
            @Override
            public void onSuccess(Response<HomePageResponse> response) {
                HomePageResponse lives = response.body();
                if (lives != null && lives.data != null && lives.data.list != null && !lives.data.list.isEmpty()) {
                    // Only the first event in the list is used.
                    BucketInnerContent event = lives.data.list.get(0);
                    Intent intent = new Intent(HomeScreen.this, ActivityGoLiveAgora.class);
                    intent.putExtra("event_id", event._id);
                    intent.putExtra("event_name", event.name);
                    // A missing photo passes a null image, and the live screen then skips loading
                    // it.
                    intent.putExtra("event_image", event.photo != null ? event.photo.medium : null);
                    startActivity(intent);
                } else {
                    // The message is null when the body is null.
                    new LiveEndedDialog(HomeScreen.this, lives != null ? lives.message : null).show();
                }
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(HomeScreen.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void openCelebyteFragment() {
        showFragment(GreetingOptionsFragment.newInstance());
    }

    public void openPrivateCallFragment() {
        startActivity(new Intent(this, RequestPrivateCallActivity.class));
    }

    /**
     * Opens a bucket: the greetings guide, the wardrobe, or the bucket's contents in a grid whose
     * taps open content as the feed's rows do.
     */
    public void openBucketDetails(int fromCode, int position, BucketDetails details) {
        // The constant is compared first, so a null code falls through to the grid.
        if ("greetings".equals(details.code)) {
            showFragment(GreetingsGuideFragment.newInstance(details));
        } else if ("wardrobe".equals(details.code)) {
            startActivity(new Intent(this, WardrobeActivity.class));
        } else {
            // The title is set before the request, while it is still hidden.
            bucketTitle.setText(details.name);
            // Asks for page 1 with 30 items; items beyond those are not loaded here.
            ApiClient.getApi().getContentList(ARTIST_ID, "android", details._id, 1, 30, "1.3.0").enqueue(new RestCallBack<MenuBucket>() {
                @Override
                public void onSuccess(Response<MenuBucket> response) {
                    if (response.body() == null || response.body().data == null || response.body().data.list == null) {
                        onError(response.code(), getString(R.string.str_something_went_wrong));
                        return;
                    }
                    List<BucketContentsData> contents = new ArrayList<>();
                    for (BucketInnerContent content : response.body().data.list) {
                        // Each item becomes the same kind of content record the feed builds, using
                        // the feed adapter's device id and token.
                        contents.add(Utils.buildContent(HomeScreen.this, homeAdapter.deviceId, homeAdapter.authToken, content._id, content));
                    }
                    // On a tap, the grid's callback and the tapped position are set on the feed
                    // adapter before loadContent is called. fromCode1 is ignored. Guests get the
                    // login prompt.
                    bucketList.setAdapter(new SecondLevelAdapter(HomeScreen.this, contents, (fromCode1, which, data, callback) -> {
                        if (SingletonUserInfo.getInstance().hasUserDetails()) {
                            homeAdapter.pendingCallback = callback;
                            homeAdapter.pendingPosition = which;
                            homeAdapter.loadContent(data);
                        } else {
                            Utils.showLoginPrompt(HomeScreen.this);
                        }
                    }));
                    // The grid replaces the feed only once its data is ready. On failure the feed
                    // stays visible.
                    feedList.setVisibility(View.GONE);
                    bucketTitle.setVisibility(View.VISIBLE);
                    bucketList.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(int code, String message) {
                    Toast.makeText(HomeScreen.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showFragment(Fragment fragment) {
        // Each fragment goes on the back stack, so back pops it and the back-stack listener
        // restores the feed.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_home_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Always hides the grid. With show false it also hides the feed, which is the state used while
     * a fragment is on top.
     */
    private void showFeed(boolean show) {
        bucketTitle.setVisibility(View.GONE);
        bucketList.setVisibility(View.GONE);
        feedList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A push's deeplink brings a content id: it is opened as a tap on it in the feed would.
     */
    private void openDeeplinkedContent(Intent intent) {
        String contentId = intent.getStringExtra("content_id");
        // For guests the id is dropped, not kept for after login.
        if (contentId != null && SingletonUserInfo.getInstance().hasUserDetails()) {
            // Only the id is set on the record before it goes to loadContent.
            BucketContentsData data = new BucketContentsData();
            data._id = contentId;
            homeAdapter.loadContent(data);
        }
    }

    /**
     * The menu: the artist's buckets, then Profile and Wallet.
     */
    public class NavMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * A copy of the stored list, reloaded by refresh. The Profile and Wallet rows are not part
         * of it.
         */
        private final List<BucketDetails> buckets = new ArrayList<>();

        /**
         * Reads the stored buckets again and redraws the menu.
         */
        public void refresh() {
            buckets.clear();
            List<BucketDetails> stored = SingletonUserInfo.getInstance().getBuckets();
            if (stored != null) {
                buckets.addAll(stored);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nav_menu, parent, false);
            // An anonymous holder is enough, because onBindViewHolder works on the item view
            // directly.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast requires the root of item_nav_menu to be a TextView.
            TextView label = (TextView) holder.itemView;
            // Positions 0 to size - 1 are buckets, size is Profile, and size + 1 is Wallet.
            // Example: 4 buckets give 6 rows, with position 4 as Profile and 5 as Wallet.
            if (position < buckets.size()) {
                BucketDetails bucket = buckets.get(position);
                label.setText(bucket.name);
                label.setOnClickListener(v -> openBucketDetails(0, position, bucket));
            } else {
                boolean profile = position == buckets.size();
                label.setText(profile ? R.string.str_menu_profile : R.string.str_menu_wallet);
                label.setOnClickListener(v -> {
                    // Both fixed rows need a signed-in user; guests get the login prompt.
                    if (SingletonUserInfo.getInstance().hasUserDetails()) {
                        startActivity(new Intent(HomeScreen.this, profile ? ProfileActivity.class : TestWalletActivity.class));
                    } else {
                        Utils.showLoginPrompt(HomeScreen.this);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return buckets.size() + 2;
        }
    }
}
