/*
 * Shows one comment with its replies and lets the user reply by tapping a text suggestion or a
 * sticker. onCreate takes the parent comment from the intent, and initViews binds the views, draws
 * that comment, wires the listeners, requests the first page of replies and loads the sticker
 * catalogue. Replies are paged five at a time: the scroll listener advances currentPage,
 * fetchCommentsPage appends each page to the adapter, and isLoading and isLastPage decide whether
 * more requests go out. A sent reply is posted through PostApiClient and, on a 200 status,
 * appended locally as a "just now" row rather than refetched. The sticker catalogue lives in a
 * static list backed by a SQLite table and feeds both an upfront strip and a paged gifts panel,
 * which taps, back presses and touches outside the footer open and close.
 */
package com.belbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.belbera.R;
import com.belbera.adapter.FragmentUpfrontStickerAdapter;
import com.belbera.adapter.ReplyCommentsAdapter;
import com.belbera.adapter.StickerPagerAdapter;
import com.belbera.adapter.SuggestionsAdapter;
import com.belbera.commonclasses.Appconstants;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.fragment.FragmentStickers;
import com.belbera.interfaces.ContentPurchaseResponse;
import com.belbera.interfaces.OnGiftSelectedTwo;
import com.belbera.interfaces.PaginationAdapterCallback;
import com.belbera.models.Comment;
import com.belbera.models.CommentList;
import com.belbera.models.GridItemsCopy;
import com.belbera.models.ResponseBean;
import com.belbera.models.gifts.GiftsAllPackages;
import com.belbera.models.gifts.GiftsPackItem;
import com.belbera.models.sqlite.CommentsListInfo;
import com.belbera.models.sqlite.GoLiveGiftsItem;
import com.belbera.retrofit.ApiClient;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.ImageUtils;
import com.belbera.utils.PaginationScrollListener;
import com.belbera.utils.SqliteDBHandler;
import com.belbera.utils.TextViewUtils;
import com.belbera.utils.Utils;
import com.belbera.utils.ViewUtils;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.CircularTextView;
import com.razrcorp.customui.ReadMoreOption;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

/**
 * Serves as the retry callback for pagination, the selection listener for both sticker adapters,
 * the click listener for several views and the receiver of coin purchase results.
 */
public class ReplyCommentsActivity extends RazrActivity implements PaginationAdapterCallback, OnGiftSelectedTwo, View.OnClickListener, ContentPurchaseResponse {
    private final String TAG = "ReplyCommentActivity";

    private CommentsListInfo commentInfo;
    LinearLayoutManager commentsLayoutManager;
    ReplyCommentsAdapter commentsAdapter;
    RecyclerView commentsRecycler;
    RelativeLayout stickersLayout, stickersDelayLayout;
    TextView userNameText, chatText, dateTimeText, noCommentsText, delayText, coinsBalanceText;
    LinearLayout giftsLayout, coinLayout;
    LinearLayout commentLayout;
    RecyclerView upfrontStickerList;
    ProgressBar delayProgress, mainProgress;
    CircleImageView userImage;
    ImageView backButton;
    ReadMoreOption readMoreOption;
    CircularTextView initialsView;
    private LinearLayout errorLayout;
    private Button retryButton;
    private TextView errorText;
    /**
     * Holds the body of the reply being sent: a suggestion's text for text replies, or the sticker
     * thumbnail URL for sticker replies. The success callbacks read it again when the response
     * arrives, not when the request was made.
     */
    private String commentText = "";
    /**
     * Replaced by each received page's list, so it holds only the latest page; the adapter keeps
     * every loaded reply.
     */
    private List<CommentList> comments = new ArrayList<>();
    private ImageView chatImage;
    Context context;

    CirclePageIndicator pagerIndicator;

    /**
     * Request body for text replies, shared across sends; postReply clears and refills it on every
     * call.
     */
    HashMap<String, String> params = new HashMap<>();
    private final int firstPage = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int pageSize = 5;
    /**
     * Pages start at 1; currentPage is the page most recently requested and is compared against
     * paginate_data.total to set isLastPage.
     */
    private int currentPage = firstPage;
    private String contentId, parentId;
    private String authToken;
    String screenName="Reply On Comment Screen";

    /**
     * Static, so a price fetched by one instance carries over to later instances in the same
     * process. It stays "0" until a stickers response arrives and is passed to the coin purchase
     * screen.
     */
    private static String stickersPrice = "0";

    /**
     * Static in-memory sticker cache; once it holds at least one item, loadStickers reuses it and
     * makes no network request.
     */
    public static List<GoLiveGiftsItem> stickerList;

    ViewPager giftPager;
    boolean isTablet = Utils.isTablet();

    LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setupScreen(this);
        setContentView(R.layout.activity_reply_comment_two);
        context = ReplyCommentsActivity.this;
        if (getIntent() != null) {
            // The launching intent must carry a CHAT_OBJECT parcelable, and its fields are read at
            // once. Its contentId is the content that replies are posted to, and its _id is the
            // parent id used both to fetch and to post replies.
            commentInfo = getIntent().getParcelableExtra("CHAT_OBJECT");
            contentId = commentInfo.contentId;
            parentId = commentInfo._id;
            Log.v(TAG, " ContentId: " + contentId);
            Log.v(TAG, " ContentId: " + parentId);
        }

        initViews();
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
        // The listener consults isLastPage and isLoading before it calls loadMoreItems. Setting
        // isLoading first stops further scrolling from requesting another page until
        // fetchCommentsPage's success callback clears it.
        commentsRecycler.addOnScrollListener(new PaginationScrollListener(commentsLayoutManager) {
            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public void loadMoreItems() {
                isLoading = true;
                // currentPage advances before the request, so the callbacks and their log events
                // report the page being fetched.
                currentPage += 1;
                fetchCommentsPage();
            }

        });

        findViewById(R.id.tv_stickers_more).setOnClickListener(v -> {
            toggleGiftsPanel();
        });
    }

    /**
     * The parent comment's type decides how it is drawn. "text" shows read-more text in a bordered
     * box, and "stickers" treats the comment string as an image URL for Glide and removes the
     * border. Any other non-empty type leaves the views as inflated, and a null type falls back to
     * text without changing visibility or background.
     */
    private void bindComment() {
        if (commentInfo != null) {

            String dateTime;

            if (commentInfo.comment != null) {
                if (commentInfo.type != null) {
                    if (commentInfo.type.length() > 0) {
                        switch (commentInfo.type) {
                            case "text":
                                chatText.setVisibility(View.VISIBLE);
                                chatImage.setVisibility(View.GONE);
                                ViewUtils.setText(chatText, commentInfo.comment);
                                readMoreOption.addReadMoreTo(chatText, commentInfo.comment);
                                commentLayout.setBackground(context.getResources().getDrawable(R.drawable.linear_border_comment));
                                break;

                            case "stickers":
                                chatText.setVisibility(View.GONE);
                                chatImage.setVisibility(View.VISIBLE);
                                Glide.with(context).load(commentInfo.comment).into(chatImage);
                                commentLayout.setBackground(null);
                                break;
                        }
                    }
                }
                else {
                    ViewUtils.setText(chatText, commentInfo.comment);
                    readMoreOption.addReadMoreTo(chatText, commentInfo.comment);
                }
            } else {
                ViewUtils.setText(chatText, "NA");
            }
            // A missing relative time is shown as a single space rather than an empty string.
            if (commentInfo.date_diff_for_human != null) {
                dateTime = commentInfo.date_diff_for_human;
            } else {
                dateTime = " ";
            }
            ViewUtils.setText(dateTimeText, dateTime);

            if (commentInfo.first_name != null && commentInfo.first_name.length() > 0) {
                ViewUtils.setText(userNameText, commentInfo.first_name);
            } else {
                ViewUtils.setText(userNameText, "Anonymous");
            }

            // Without a picture, a red circle showing the first character of the name shown
            // (first_name, or "Anonymous") takes the place of the avatar.
            if (commentInfo.picture != null && commentInfo.picture.length() > 0) {
                initialsView.setVisibility(View.GONE);
                userImage.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(userImage, commentInfo.picture);
            } else {
                userImage.setVisibility(View.GONE);
                initialsView.setVisibility(View.VISIBLE);
                String initial = userNameText.getText().subSequence(0, 1).toString();
                initialsView.setStrokeWidth(1);
                initialsView.setStrokeColor("#e30613");
                initialsView.setText(initial);
                initialsView.setSolidColor("#e30613");
            }
        }
    }

    /**
     * Closing the panel brings back the sticker strip only when Appconstants.STICKERS_ENABLED is
     * set. Opening it first asks the keyboard to hide and then swaps the strip for the panel 200
     * ms later. The Handler is bound to the looper of the thread that creates it, here the UI
     * thread handling the click.
     */
    private void toggleGiftsPanel() {
        if (giftsLayout.getVisibility() == View.VISIBLE) {
            giftsLayout.setVisibility(View.GONE);
            if (Appconstants.STICKERS_ENABLED) {
                stickersLayout.setVisibility(View.VISIBLE);
            } else {
                stickersLayout.setVisibility(View.GONE);
            }
        } else {
            hideKeyboard();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    stickersLayout.setVisibility(View.GONE);
                    giftsLayout.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Turns the overlay above the sticker strip into a retry state: fully opaque and clickable,
     * with tv_delay visible. Tapping tv_delay runs loadStickers again through onClick.
     */
    private void hideStickersDelay() {
        delayText.setVisibility(View.VISIBLE);
        delayProgress.setVisibility(View.GONE);
        stickersDelayLayout.setAlpha(1f);
        stickersDelayLayout.setClickable(true);
    }
    private void setupSuggestions() {
        RecyclerView suggestionsList = findViewById(R.id.rv_suggestions);
        // The tapped text is stored in commentText before the login check, so a logged-out user
        // only sees the login prompt and nothing is sent. A reply also needs the contentId taken
        // from the intent.
        suggestionsList.setAdapter(new SuggestionsAdapter(this, text -> {
            commentText = text;
            if (!SingletonUserInfo.getInstance().hasUserDetails()) {
                Utils.showLoginPrompt(context);
                return;
            }

            if (contentId != null) {
                sendReply("text");
            }
        }));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        View view = findViewById(R.id.footer); // bottom view
        Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect);
        View giftsView =findViewById(R.id.gifts_like_comment);
        if (giftsView.getVisibility() == View.VISIBLE) {

            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                giftsView.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (giftsLayout.getVisibility() == View.VISIBLE) {
            giftsLayout.setVisibility(View.GONE);
            if (Appconstants.STICKERS_ENABLED) {
                stickersLayout.setVisibility(View.VISIBLE);
            } else {
                stickersLayout.setVisibility(View.GONE);
            }
        } else {
            hideKeyboard();
            this.setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.edit_comment:
                startActivity(ProfileActivityNew.createIntent());

                break;


            case R.id.iv_comment_smiley: {
                toggleGiftsPanel();
                break;
            }
            // Closes the gifts panel at once, without the 200 ms delay that toggleGiftsPanel
            // applies when opening it, and brings back the strip according to STICKERS_ENABLED.
            case R.id.ed_chat: {
                giftsLayout.setVisibility(View.GONE);
                if (Appconstants.STICKERS_ENABLED) {
                    stickersLayout.setVisibility(View.VISIBLE);
                } else {
                    stickersLayout.setVisibility(View.GONE);
                }
                break;
            }

            // authToken is read in initViews and again as each reply is sent; an empty token counts
            // as logged out here.
            case R.id.linear_coin:
                if (authToken.length() > 0) {
                    Utils.openCoinsPurchase(context, stickersPrice);
                } else {
                    Utils.showLoginPrompt(context);
                }
                break;

            // tv_delay is visible only as the retry text set by hideStickersDelay; tapping it
            // reruns the whole sticker load.
            case R.id.tv_delay:
                loadStickers();
                break;
        }
    }
    @Override
    public void onPurchaseResult(boolean isSuccess, int userCoins) {
        isTablet = true;
        coinLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Coming back to the screen closes the gifts panel and shows the strip without checking
        // STICKERS_ENABLED, then records a screen view under screenName.
        super.onResume();
        if (giftsLayout.getVisibility() == View.VISIBLE) {
            giftsLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.VISIBLE);
        }
        Utils.trackScreen(screenName);
    }

    /**
     * A non-empty static cache is drawn straight away together with the last known price.
     * Otherwise the stickers are requested, and the callbacks fill the cache, the SQLite copy and
     * the grid.
     */
    private void loadStickers() {
        if (ReplyCommentsActivity.stickerList != null && ReplyCommentsActivity.stickerList.size() > 0) {
            showStickerGrid(context, ReplyCommentsActivity.stickerList);
            coinsBalanceText.setText("Premium stickers - " + stickersPrice);
        } else {
            RestCallBack<GiftsAllPackages> callback = new RestCallBack<GiftsAllPackages>() {
                @Override
                public void onSuccess(Response<GiftsAllPackages> response) {
                    // Any response with data updates the price label, even when its list is empty.
                    if (response.body() != null && response.body().data != null) {
                        GiftsAllPackages item = response.body();
                        stickersPrice = item.data.stickers_price;
                        coinsBalanceText.setText("Premium stickers - " + stickersPrice);
                        if (item.data.list != null && item.data.list.size() > 0) {
                            // Old "stickers" rows are deleted only once a non-empty list has
                            // arrived, so an empty response keeps the previous offline copy. Each
                            // item then goes both into the rebuilt static list and into
                            // TABLE_GIFTS.
                            SqliteDBHandler.getInstance().deleteByType("stickers");
                            stickerList = new ArrayList<>();
                            for (GiftsPackItem packItem : item.data.list) {
                                GoLiveGiftsItem listItem = new GoLiveGiftsItem();
                                listItem._id = packItem._id;
                                listItem.thumb = packItem.photo.thumb;
                                listItem.coins = packItem.coins;
                                listItem.type = packItem.type;
                                stickerList.add(listItem);
                                SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_GIFTS, listItem);
                            }
                            if (stickerList.size() > 0) {
                                showStickerGrid(context, stickerList);
                            }
                        }
                        // Runs for every response with data, even an empty list, so the overlay
                        // fades out in each of those cases.
                        showStickersDelay();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure the SQLite copy is the fallback. With no stored stickers, the
                    // overlay becomes the retry prompt instead.
                    if (SqliteDBHandler.getInstance().getItemsByType("stickers") != null && SqliteDBHandler.getInstance().getItemsByType("stickers").size() > 0) {
                        showStickerGrid(context, SqliteDBHandler.getInstance().getItemsByType("stickers"));
                    } else {
                        hideStickersDelay();
                    }
                    Log.d("Call Gift", "onResponseFailure: " + message);
                }

            };
            ApiClient.getApi().getGoodies("YOUR_ARTIST_ID", "android", "all", "stickers", "1.3.0").enqueue(callback);
        }
    }

    /**
     * Sets the overlay to half opacity with a spinner, waits 1 s, then fades it to transparent
     * over 1 s. Only when the fade ends does it stop being clickable, so for about 2 s it takes
     * the taps that land on its area.
     */
    private void showStickersDelay() {
        stickersDelayLayout.setClickable(true);
        delayText.setVisibility(View.GONE);
        delayProgress.setVisibility(View.VISIBLE);
        stickersDelayLayout.setAlpha(0.5f);
        stickersDelayLayout.animate()
                .alpha(0f)
                .setDuration(1000)
                .setStartDelay(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        stickersDelayLayout.setClickable(false);
                    }
                })
                .start();
    }

    /**
     * With no focused view there is no window token to pass, so the keyboard is left as it is.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Order matters here. Views are looked up before bindComment draws the parent comment and
     * before setupListeners, whose scroll listener needs commentsLayoutManager. The adapter is
     * attached before loadComments so the first page has somewhere to go. The sticker load and the
     * suggestions run even offline, where loadStickers can fall back to its caches.
     */
    private void initViews() {
        readMoreOption = new ReadMoreOption.Builder(context).build();

        // Falls back to an empty string when no token is stored.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

        userImage = findViewById(R.id.imgUser);
        userNameText = findViewById(R.id.txtUserName);
        chatText = findViewById(R.id.chat_text);
        chatImage = findViewById(R.id.iv_chat_image_reply);
        dateTimeText = findViewById(R.id.tvDateTime);
        mainProgress = findViewById(R.id.main_progress);
        errorLayout = findViewById(R.id.error_layout);
        retryButton = findViewById(R.id.error_btn_retry);
        errorText = findViewById(R.id.error_txt_cause);
        initialsView = findViewById(R.id.circularTextView);
        commentLayout = findViewById(R.id.ll_comment);
        commentsRecycler = findViewById(R.id.recycle_newsComment);
        backButton = findViewById(R.id.imgBack);
        noCommentsText = findViewById(R.id.tvNoComments);
        initialsView = findViewById(R.id.circularTextView);

        giftsLayout = findViewById(R.id.gifts_like_comment);
        giftsLayout.setOnClickListener(this);
        upfrontStickerList = findViewById(R.id.rcv_upfront_sticker);
        upfrontStickerList.setLayoutManager(stickerLayoutManager);
        upfrontStickerList.setHasFixedSize(true);
        delayText = findViewById(R.id.tv_delay);
        delayText.setOnClickListener(this);
        delayProgress = findViewById(R.id.pb_delay);
        stickersLayout = findViewById(R.id.llStickers);
        coinLayout = findViewById(R.id.linear_coin);
        // The coin row starts hidden; onPurchaseResult hides it again after a purchase.
        coinLayout.setVisibility(View.GONE);
        stickersDelayLayout = findViewById(R.id.relative_stickers_delay);

        coinsBalanceText = findViewById(R.id.tvCoinsBalance);
        pagerIndicator = findViewById(R.id.pagerIndicator);
        giftPager = findViewById(R.id.vp_gift_grid);
        commentsRecycler.setHasFixedSize(true);
        commentsLayoutManager = new LinearLayoutManager(context);

        commentsRecycler.setLayoutManager(commentsLayoutManager);
        commentsAdapter = new ReplyCommentsAdapter(this);
        commentsRecycler.setAdapter(commentsAdapter);
        bindComment();
        setupListeners();

        if (Utils.isNetworkAvailable(context)) {
            loadComments();
        } else {
            Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

        loadStickers();
        setupSuggestions();
    }

    /**
     * Requests the first page (currentPage is still 1 here). On success it appends the rows, or
     * shows the empty text when there are none. paginate_data.total is compared with the page
     * number, so it acts as a page count: with a total of 1, the first page is also the last and
     * scrolling asks for nothing more.
     */
    private void loadComments() {


        RestCallBack<Comment> callback = new RestCallBack<Comment>() {
            @Override
            public void onSuccess(Response<Comment> response) {
                mainProgress.setVisibility(View.GONE);
                if (response.body() != null && response.body().data.list.size() > 0) {
                    noCommentsText.setVisibility(View.GONE);
                    comments = response.body().data.list;
                    commentsAdapter.addAll(response.body().data.list);
                    if (currentPage == response.body().data.paginate_data.total) {
                        isLastPage = true;
                    }
                    Log.v(TAG, " CurrentPage: " + currentPage + " TOTAL_PAGES : " + pageSize);
                } else {
                    noCommentsText.setVisibility(View.VISIBLE);
                }

                Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Success");
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                mainProgress.setVisibility(View.GONE);
                if (commentsAdapter.getItemCount() == 0) {
                    noCommentsText.setVisibility(View.VISIBLE);
                }
                Utils.logEvent(screenName, "API Pagination Number " + currentPage, message);
            }
        };
        // The spinner is shown before the request is queued and hidden by both callbacks.
        // onLoadMore reads its visibility to tell whether a request is still in flight.
        mainProgress.setVisibility(View.VISIBLE);
        ApiClient.getApi().getCommentReplies("YOUR_ARTIST_ID", "android", parentId, currentPage, pageSize, "1.3.0").enqueue(callback);
    }

    /**
     * Checks the network before posting; when offline the reply is dropped with only a toast.
     */
    private void sendReply(String type) {
        if (Utils.isNetworkAvailable(context)) {
            postReply(type);
        } else {
            Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    private void postReply(final String type) {

        // The token is read again on each send, so a login made after the screen opened is used.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        params.clear();
        params.put("parent_id", parentId);
        params.put("content_id", contentId);
        params.put("comment", commentText);
        params.put("type", type);

        PostApiClient.getPostApi().addReplies(authToken, params, "1.3.0").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onSuccess(Response<ResponseBean> response) {
                // A body with any status other than 200 shows the server's message. Only a 200
                // appends a local row built from the user's first name, commentText and the type,
                // stamped "just now", and scrolls to it without refetching the list.
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        noCommentsText.setVisibility(View.GONE);
                        CommentList item = new CommentList();
                        item.customer_name = SingletonUserInfo.getInstance().getUserData().first_name;
                        item.comment = commentText;
                        item.date_diff_for_human = "just now";
                        item.type = type;
                        commentsAdapter.add(item);
                        commentsRecycler.scrollToPosition(commentsAdapter.getItemCount() - 1);
                        hideKeyboard();
                    } else {
                        Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                mainProgress.setVisibility(View.GONE);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The footer retries a page that failed; a page still on its way is not asked for twice.
        if (mainProgress.getVisibility() != View.VISIBLE) {
            fetchCommentsPage();
        }
    }

    /**
     * Fetches currentPage for the scroll listener and for onLoadMore retries. Unlike loadComments,
     * an empty page marks the end through isLastPage instead of showing the empty text, and
     * success clears isLoading so the next page can be requested. For example, with a total of 4,
     * receiving page 4 sets isLastPage, and an empty page 3 would stop paging as well.
     */
    private void fetchCommentsPage() {

        RestCallBack<Comment> callback = new RestCallBack<Comment>() {
            @Override
            public void onSuccess(Response<Comment> response) {
                mainProgress.setVisibility(View.GONE);
                isLoading = false;
                if (response.body() != null && response.body().data.list.size() > 0) {
                    noCommentsText.setVisibility(View.GONE);
                    commentsAdapter.addAll(response.body().data.list);
                    comments = response.body().data.list;
                    if (currentPage == response.body().data.paginate_data.total) isLastPage = true;
                    Log.v(TAG, " CurrentPage: " + currentPage + " TOTAL_PAGES : " + response.body().data.paginate_data.total);
                } else {
                    isLastPage = true;
                }

                Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Success");
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                mainProgress.setVisibility(View.GONE);
                if (commentsAdapter.getItemCount() == 0) {
                    noCommentsText.setVisibility(View.VISIBLE);
                }
                Utils.logEvent(screenName, "API Pagination Number " + currentPage, message);
            }
        };

        // Offline, nothing is requested and no state is reset; only a toast appears.
        if (Utils.isNetworkAvailable(context)) {
            mainProgress.setVisibility(View.VISIBLE);
            ApiClient.getApi().getCommentReplies("YOUR_ARTIST_ID", "android", parentId, currentPage, pageSize, "1.3.0").enqueue(callback);
        } else {
            Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * commentText must already hold the sticker URL set by handleGiftClick, and a blank value
     * stops the send with a toast. Each sticker is sent with a quantity of "1".
     */
    private void sendStickerComment(GoLiveGiftsItem giftObject) {
        if (commentText.trim().isEmpty()) {
            // show proper message to user
            Toast.makeText(context, "Please enter proper message.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (contentId != null) {
            sendStickerReply(giftObject, "1");
        }
    }
    /**
     * Gives an empty string for a null gift or a null or empty thumb; handleGiftClick treats that
     * as an error.
     */
    private String getThumbUrl(GoLiveGiftsItem giftObject) {
        return giftObject != null && giftObject.thumb != null && giftObject.thumb.length() > 0 ? giftObject.thumb : "";
    }

    /**
     * The first ten stickers, or all of them if there are fewer, fill the horizontal upfront
     * strip. The whole list, those ten included, is split into ViewPager pages of twelve. For 30
     * stickers the strip shows 10 and the pager gets pages of 12, 12 and 6 with the indicator
     * attached; 12 or fewer make one page and hide the indicator. The context argument is cast to
     * OnGiftSelectedTwo, so it must be this activity.
     */
    private void showStickerGrid(Context context, List<GoLiveGiftsItem> stickers) {
        delayText.setVisibility(View.GONE);

        List<FragmentStickers> fragmentList = new ArrayList<>();
        Iterator<GoLiveGiftsItem> listIterator = stickers.iterator();

        int upfrontListSize = 10;
        if (stickers.size() <= upfrontListSize) {
            upfrontListSize = stickers.size();
        }
        List<GridItemsCopy> gridItems = new ArrayList<>();
        for (int i = 0; i < upfrontListSize; i++) {
            gridItems.add(new GridItemsCopy(i, stickers.get(i)));
        }

        if (gridItems.size() != 0) {
            upfrontStickerList.setAdapter(new FragmentUpfrontStickerAdapter(context, gridItems, (OnGiftSelectedTwo) context));
            if (Appconstants.STICKERS_ENABLED) {
                stickersLayout.setVisibility(View.VISIBLE);
            } else {
                stickersLayout.setVisibility(View.GONE);
            }
        } else {
            stickersLayout.setVisibility(View.GONE);
        }
        // The iterator was created before the strip was filled and was not advanced by it, so
        // paging starts again from the first sticker.
        while (listIterator.hasNext()) {
            int maxSize = 12;
            int i = 0;

            ArrayList<GridItemsCopy> pageItems = new ArrayList<>();
            // Item indices restart at 0 on each page. On the last page nothing more is added once
            // the iterator runs out, though the counter still runs to 12.
            while (i < maxSize) {
                if (listIterator.hasNext()) {
                    GoLiveGiftsItem gift = listIterator.next();
                    pageItems.add(new GridItemsCopy(i, gift));
                }
                i++;
            }
            fragmentList.add(new FragmentStickers(pageItems.toArray(new GridItemsCopy[0]), this, (OnGiftSelectedTwo) context));
        }
        giftPager.setAdapter(new StickerPagerAdapter(getSupportFragmentManager(), fragmentList));
        if (giftPager.getAdapter().getCount() > 1) {
            pagerIndicator.setViewPager(giftPager);
        } else {
            pagerIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGiftSelected(GoLiveGiftsItem giftObject) {
        if (Utils.isNetworkAvailable(context)) {
            if (giftObject != null) {
                handleGiftClick(giftObject);
            } else {
                Toast.makeText(context, R.string.str_select_gift, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires a logged-in user. A sticker with a positive coin cost is sent only when the stored
     * wallet balance covers it: with a balance of "50", a 20-coin sticker is sent and an 80-coin
     * one opens the recharge dialog, and an empty balance string counts as 0. Free stickers skip
     * the check. In both cases the thumbnail URL becomes commentText before sendStickerComment,
     * and showStickersDelay then runs the overlay fade.
     */
    private void handleGiftClick(GoLiveGiftsItem giftObject) {

        if (SingletonUserInfo.getInstance().hasUserDetails()) {
            String giftPath = getThumbUrl(giftObject);
            if (giftObject.coins > 0) {
                String coins = SingletonUserInfo.getInstance().getWalletBalance();
                Long currentBalance = Long.valueOf(0);
                if (!coins.isEmpty()) {
                    currentBalance = Long.parseLong(coins);
                }
                if (currentBalance >= giftObject.coins) {
                    if (!giftPath.isEmpty()) {
                        this.commentText = giftPath;
                        hideKeyboard();
                        sendStickerComment(giftObject);
                        showStickersDelay();
                    } else {
                        Toast.makeText(context, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Utils.showRechargeDialog(ReplyCommentsActivity.this, "Recharge", "Not Enough Coins", "Please recharge and try again");
                }
            } else {
                if (!giftPath.isEmpty()) {
                    this.commentText = giftPath;
                    hideKeyboard();
                    sendStickerComment(giftObject);
                    showStickersDelay();
                } else {
                    Toast.makeText(context, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Utils.showLoginPrompt(ReplyCommentsActivity.this);
        }
    }
    /**
     * Posts the sticker as a gift reply carrying the artist, platform, gift, parent and content
     * ids, the thumbnail URL as the comment and the version inside the body, with a freshly read
     * token.
     */
    private void sendStickerReply(GoLiveGiftsItem item, String quantity) {
        if (SingletonUserInfo.getInstance().hasUserDetails()) {
            HashMap<String, String> sticker = new HashMap<>();
            sticker.put("artist_id", "YOUR_ARTIST_ID");
            sticker.put("platform", "android");
            sticker.put("gift_id", item._id);
            sticker.put("total_quantity", quantity);
            sticker.put("parent_id", parentId);
            sticker.put("content_id", contentId);
            sticker.put("comment", item.thumb != null ? item.thumb : "");
            sticker.put("type", "stickers");
            sticker.put("replied_by", "customer");
            sticker.put("v", "1.3.0");
            authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
            PostApiClient.getPostApi().sendReplyGiftRoomLive(authToken, sticker).enqueue(new RestCallBack<GiftsAllPackages>() {
                @Override
                public void onSuccess(Response<GiftsAllPackages> response) {
                    GiftsAllPackages packages = response.body();
                    if (packages != null) {
                        if (packages.status_code == 200) {
                            if (packages.data != null) {
                                // The new balance is coins_after_txn when the server returns one.
                                // Otherwise it is the local balance minus the sticker's coins, so
                                // "50" and a 20-coin sticker store "30". The string concatenation
                                // belongs only to the else operand, because + binds tighter than
                                // ?:.
                                SingletonUserInfo.getInstance().setWalletBalance(packages.data.coins_after_txn != null ? packages.data.coins_after_txn : "" + (Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - item.coins.intValue()));
                            }

                            // Adds a local row in the same way as postReply, but typed "stickers"
                            // and carrying commentText, which holds the thumbnail URL.
                            noCommentsText.setVisibility(View.GONE);
                            CommentList commentObject = new CommentList();
                            commentObject.customer_name = SingletonUserInfo.getInstance().getUserData().first_name;
                            commentObject.comment = commentText;
                            commentObject.date_diff_for_human = "just now";
                            commentObject.type = "stickers";
                            commentsAdapter.add(commentObject);

                            commentsRecycler.scrollToPosition(commentsAdapter.getItemCount() - 1);
                            hideKeyboard();

                            // The mobile verification dialog appears only for EPU users whose
                            // mobile is not verified. Its result sends a "balanceUpdated" broadcast.
                            if (SingletonUserInfo.getInstance().isEpuUser() && !SingletonUserInfo.getInstance().isMobileVerified()) {
                                Dialog dialog = new Dialog(context, R.style.DialogSlideAnimTwo);
                                Utils.showVerifyMobileDialog(context, dialog, false, false, new Utils.CallbackWithMsg() {
                                    @Override
                                    public void onResult(String msg) {
                                        Utils.showMessage(context, msg);
                                        context.sendBroadcast(new Intent("balanceUpdated"));
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(context, packages.message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                   mainProgress.setVisibility(View.GONE);
                   Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Checked again here even though handleGiftClick already checks login; without user
            // details nothing is posted.
            Toast.makeText(context, "Please Login first", Toast.LENGTH_SHORT).show();
        }
    }

}
