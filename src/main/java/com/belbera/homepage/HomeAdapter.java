/*
 * Feeds the home screen's vertical list, where each entry of items is a banner carousel, a titled
 * horizontal row of content, or, when its type is null, a load-more footer. onCreateViewHolder and
 * onBindViewHolder both dispatch on the item's type, so the holder cast in each bind method relies
 * on getItemViewType returning the matching view type for that position. Taps in banners and rows
 * go through loadContent, which fetches the item's detail from the API behind one shared progress
 * dialog and then plays a video, shows a photo preview, or starts a purchase. A row tap first
 * stores the row adapter's callback and item index in pendingCallback and pendingPosition, so a
 * finished purchase can refresh just that row item. The footer's error layout calls the pagination
 * callback's onLoadMore to retry loading.
 */
package com.belbera.homepage;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbera.R;
import com.belbera.activity.HomeScreen;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.interfaces.ClickItemPosition;
import com.belbera.interfaces.ClickItemPositionHome;
import com.belbera.interfaces.PaginationAdapterCallback;
import com.belbera.models.BucketDetails;
import com.belbera.models.BucketInnerContent;
import com.belbera.models.Notification;
import com.belbera.models.NotificationData;
import com.belbera.models.sqlite.BucketContentsData;
import com.belbera.models.sqlite.VideoBucketContentsData;
import com.belbera.retrofit.ApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.NotificationPreviewDialog;
import com.belbera.utils.Utils;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes returned by getItemViewType and switched on in onCreateViewHolder; any code other than
     * these three gets a content row there.
     */
    public final int viewTypeBanner = 0;
    public final int viewTypeContent = 1;
    public final int viewTypeProgress = 4;
    /**
     * Values of BucketInnerContent.type; being final fields with literal values they are
     * compile-time constants, which is what lets onBindViewHolder use them as switch case labels.
     */
    public final String typeArtist = "artist";
    public final String typeContent = "content";
    public final String typeBanner = "banner";
    public Context context;
    public List<BucketInnerContent> items;
    /**
     * Read only when a footer row binds: true shows the spinner, false shows the retry layout;
     * changing it does not rebind a footer that is already on screen.
     */
    public boolean hasMore = true;

    public PaginationAdapterCallback callback;

    /**
     * userId stays null until setUserId is called; it is only passed to Utils.logEvent from banner
     * taps, and userName is later handed to Utils.toVideoContent.
     */
    public String userId, deviceId, userName, authToken;

    /**
     * Created lazily by showProgressDialog and reused for every loadContent request, so each
     * adapter has at most one dialog.
     */
    public ProgressDialog progressDialog;
    // Row adapter callback and item position to refresh after a purchase
    public SecondLevelAdapter.Callback pendingCallback;
    /**
     * -1 means no row is waiting; the purchase callback in loadContent refreshes only when both
     * fields are set, then resets them to null and -1.
     */
    public int pendingPosition = -1;

    public HomeAdapter(PaginationAdapterCallback callback, Context context, String authToken, String deviceId, String name) {
        this.context = context;
        this.items = new ArrayList<>();
        this.callback = callback;
        this.deviceId = deviceId;
        this.authToken = authToken;
        this.userName = name;
        // Stable ids are turned on before the adapter is attached and pair with getItemId, so
        // RecyclerView can match holders to items across inserts and removals.
        setHasStableIds(true);
    }

    // Bind view based on view type
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null type selects the footer; only the "content" and "banner" types are bound by the
        // switch, and each cast holds only because getItemViewType mapped the same type to the
        // holder created for it.
        if (items != null) {
            String type = items.get(position).type;
            if (type == null) {
                bindProgress((ProgressViewHolder) holder, position);
            } else {
                switch (type) {
                    case typeContent:
                        bindContent((ContentViewHolder) holder, position, typeContent);
                        break;
                    case typeBanner:
                        bindBanner((BannerViewHolder) holder, position);
                        break;

                }
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewholder;
        // Each layout is inflated with attachToRoot false, since RecyclerView adds the holder's
        // view to the parent itself.
        switch (viewType) {
            case viewTypeBanner:
                View viewBanner = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_banner_view, parent, false);
                viewholder = new BannerViewHolder(viewBanner);
                break;
            case viewTypeContent:
                View viewContent = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_hotcontent_items, parent, false);
                viewholder = new ContentViewHolder(viewContent);
                break;
            case viewTypeProgress:
                View viewProgress = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_progress_layout, parent, false);
                viewholder = new ProgressViewHolder(viewProgress);
                break;
            default:
                View viewDefault = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_hotcontent_items, parent, false);
                viewholder = new ContentViewHolder(viewDefault);
                break;
        }
        return viewholder;
    }


    @Override
    public long getItemId(int position) {
        // The id follows the item object, so removing an earlier item keeps the later ids.
        return items.get(position).hashCode();
    }

    // return view type based on item type
    @Override
    public int getItemViewType(int position) {
        // Example: a footer from addEmptyItem with a null type gives 4 (progress), "banner" gives
        // 0, and any other string, such as "content" or "artist", gives 1.
        if (items.get(position).type == null) {
            return viewTypeProgress;
        } else {
            if (items.get(position).type.equals(typeBanner)) {
                return viewTypeBanner;
            } else
                return viewTypeContent;
        }


    }

    public BucketInnerContent getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends the load-more footer: a fresh BucketInnerContent, which renders as a progress row as
     * long as its type is null.
     */
    public void addEmptyItem() {
        addItem(new BucketInnerContent());

    }

    /**
     * Removes from the front one item at a time, so every removal sends its own notifyItemRemoved;
     * on an empty list the loop does not run.
     */
    public void clearItems() {
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is cancelable, so the user can close it with back while the request still runs;
     * the later dismiss in onSuccess or onError then finds it hidden and does nothing.
     */
    public final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(context.getString(R.string.str_please_wait));
        }
        // The isShowing check keeps a second tap during a pending request from calling show on a
        // dialog that is already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * indexOf matches by equals, so only the first equal item is removed; an item not in the list
     * leaves both the list and the notifications untouched.
     */
    public void removeItem(BucketInnerContent item) {
        final int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Builds a new MultiPhotoAdapter from the item's banners list on every bind, so a recycled
     * banner holder never keeps another item's pages.
     */
    public final void bindBanner(final BannerViewHolder viewHolder, final int position) {

        List<BucketContentsData> bucketContentsData = new ArrayList<>();

        for (BucketInnerContent content : items.get(position).banners) {
            BucketContentsData bucketContent = Utils.buildContent(context, deviceId, authToken, content._id, content);
            // The _id that loadContent later fetches, and that Utils.openWebPage gets as its first
            // argument for webview banners, is replaced here with the banner's value field.
            bucketContent._id = content.value;
            bucketContentsData.add(bucketContent);

        }

        MultiPhotoAdapter multiPhotoAdapter = new MultiPhotoAdapter(context, bucketContentsData, new ClickItemPosition() {
            @Override
            public void onItemClick2(int position, int which, Object object) {
                // Any exception in this handler, including a failed HomeScreen cast, is caught and
                // only printed, so a bad banner tap has no visible effect.
                try {
                    // A signed-out user gets the login prompt and no banner action runs.
                    if (SingletonUserInfo.getInstance().hasUserDetails()) {

                        if (object != null) {
                            BucketContentsData bucketContent = (BucketContentsData) object;
                            if (bucketContent != null && bucketContent.type != null) {

                                // Banner types not listed here do nothing.
                                switch (bucketContent.type) {
                                    // Video and photo banners both go to loadContent, which then
                                    // branches on the fetched content's own type, not on this
                                    // banner's type.
                                    case "video":
                                        if (bucketContent._id != null) {
                                            Utils.logEvent(userId, "View Video: " + bucketContent._id, "Viewed");
                                            loadContent(bucketContent);
                                        }
                                        break;
                                    case "photo":
                                        if (bucketContent._id != null) {
                                            Utils.logEvent(userId, "View Photo: " + bucketContent._id, "Viewed");
                                            loadContent(bucketContent);
                                        }
                                        break;
                                    // The live, greeting, private-call and directline cases hand
                                    // off to HomeScreen, so context must be a HomeScreen for them
                                    // to work.
                                    case "live":
                                        ((HomeScreen) context).fetchUpcomingEvent();
                                        break;
                                    case "greeting":
                                        ((HomeScreen) context).openCelebyteFragment();
                                        break;
                                    case "private-video-call":
                                        ((HomeScreen) context).openPrivateCallFragment();
                                        break;
                                    case "directline":
                                        BucketDetails details = new BucketDetails();
                                        // Inside this case type is always "directline", so code is
                                        // always "directline"; only name can differ, and it falls
                                        // back to "directline" when null.
                                        details.code = (bucketContent.type != null) ? bucketContent.type : "directline";
                                        details.name = (bucketContent.name != null) ? bucketContent.name : "directline";
                                        ((HomeScreen) context).openBucketDetails(0, 0, details);
                                        break;
                                    case "webview":
                                        if (bucketContent._id != null && bucketContent.name != null) {
                                            Utils.logEvent(userId, "Webview : " + bucketContent._id, "Viewed");
                                            Utils.openWebPage(context, bucketContent._id, bucketContent.name);
                                        }
                                        break;


                                }

                            }
                        }
                    } else {
                        Utils.showLoginPrompt(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHolder.getViewPager().setAdapter(multiPhotoAdapter);
        // The indicator is attached after the pager's adapter is set, so it is linked to the pager
        // that already holds this bind's pages.
        viewHolder.getPageIndicator().setViewPager(viewHolder.getViewPager());

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each bind builds a fresh horizontal layout manager and SecondLevelAdapter from the row's
     * contents, so a recycled holder shows only this row's items.
     */
    public final void bindContent(final ContentViewHolder viewHolder, final int position, String type) {

        // set horizontal LinearLayoutManager

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewHolder.getContentRecycler().setLayoutManager(layoutManager);

        // The row title is the item's name; the contents list below becomes the horizontal items
        // of the row.
        viewHolder.getTitleView().setText(items.get(position).name);


        // set Adapter to RecyclerView
        List<BucketContentsData> bucketContentsData = new ArrayList<>();

        for (BucketInnerContent content : items.get(position).contents) {
            bucketContentsData.add(Utils.buildContent(context, deviceId, authToken, content._id, content));
        }

        if (items.get(position).bucket != null) {

            // The view-all link is shown only when the user has this bucket's code. Without a
            // bucket there is no link.
            if (SingletonUserInfo.getInstance().hasBucketCode(items.get(position).bucket.code)) {
                viewHolder.getViewAllView().setVisibility(View.VISIBLE);
                // Set view all click listener
                viewHolder.getViewAllView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BucketDetails viewall = new BucketDetails();
                        viewall.code = items.get(position).bucket.code;
                        viewall._id = items.get(position).bucket._id;
                        viewall.name = items.get(position).bucket.name;
                        ((HomeScreen) context).openBucketDetails(0, 0, viewall);
                    }
                });
            } else {
                viewHolder.getViewAllView().setVisibility(View.GONE);
            }
        } else {
            viewHolder.getViewAllView().setVisibility(View.GONE);
        }
        // Row taps require user details like banner taps, but they also record which row item
        // started the request before calling loadContent.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new SecondLevelAdapter(context, bucketContentsData, new ClickItemPositionHome() {
            @Override
            public void onItemClick(int position, int which, BucketContentsData bucketContent, SecondLevelAdapter.Callback callback) {

                if (SingletonUserInfo.getInstance().hasUserDetails()) {


                    if (bucketContent != null) {
                        // The row adapter's callback and the which value it passed are kept so
                        // that a purchase completed in loadContent can call refresh on that same
                        // row item.
                        pendingCallback = callback;
                        pendingPosition = which;
                        loadContent(bucketContent);
                    }
                } else {
                    Utils.showLoginPrompt(context);
                }
            }
        });
        viewHolder.getContentRecycler().setAdapter(adapter);
        adapter.notifyDataSetChanged();


    }

    public final void bindProgress(final ProgressViewHolder viewHolder, final int position) {

        // Exactly one of the two views is visible after binding: the spinner while more pages may
        // come, otherwise the retry layout.
        if (hasMore) {
            viewHolder.getErrorLayout().setVisibility(View.GONE);
            viewHolder.getProgressBar().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getProgressBar().setVisibility(View.GONE);
            viewHolder.getErrorLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies an insert at the new last index, e.g. with 3 items the new one is inserted at 3.
     */
    public void addItem(BucketInnerContent item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Sends one insert notification per item, in list order; an empty list changes nothing.
     */
    public void addItems(List<BucketInnerContent> _items) {

        for (BucketInnerContent item : _items) {
            addItem(item);
        }

    }

    /**
     * Fetches the tapped item's detail by data._id, then decides by price and unlock state whether
     * to play, preview or purchase it.
     */
    public final void loadContent(final BucketContentsData data) {
        showProgressDialog();
        // The request runs asynchronously; the progress dialog stays up until onSuccess or onError
        // dismisses it.
        ApiClient.getApi().getContentDetail(data._id, "5e94447d6338902fdf2b3b42", "android", "1.3.0").enqueue(new RestCallBack<Notification>() {
            @Override
            public void onSuccess(Response<Notification> response) {
                dismissProgressDialog();

                // Each failing level (no body, a status other than 200, no data, no content) ends
                // in a toast; only a missing body uses the fixed string, the others show the
                // server's message.
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        NotificationData notificationData = response.body().data;
                        if (notificationData != null) {
                            BucketInnerContent inner = notificationData.content;
                            if (inner != null) {

                                // Built from the fetched content rather than the tapped item, so
                                // coins, type and _id reflect the server's answer.
                                BucketContentsData idolData = Utils.buildContent(context, data.code, "", inner);

                                // Coins decides paid versus free: "25" gives 25 and is paid, while
                                // null, "" or "abc" parse to 0 and the content opens as free.
                                int coins = parseIntSafe(idolData.coins);
                                if (coins > 0) {
                                    // paid content
                                    if (Utils.isContentUnlocked(idolData._id)) {

                                        // Only "video" and "photo" are handled,
                                        // case-insensitively; any other type does nothing.
                                        if ("video".equalsIgnoreCase(idolData.type)) {
                                            handleNotification(response, idolData);
                                        } else if ("photo".equalsIgnoreCase(idolData.type)) {
                                            // show preview only
                                            new NotificationPreviewDialog(
                                                    context,
                                                    Utils.buildContent(null, idolData.code, "1", inner),
                                                    (ok, amount) -> {
                                                        // no logic
                                                    }
                                            ).show();
                                        }
                                    } else {
                                        // not purchased yet
                                        Utils.purchaseContent(context, idolData, 0, (ok, amount) -> {
                                            // refresh the row item that started the request
                                            if (pendingCallback != null && pendingPosition != -1) {
                                                // The ok and amount values are not checked, so the
                                                // refresh runs whenever purchaseContent calls this
                                                // back; banner taps never set the pending fields.
                                                pendingCallback.refresh(pendingPosition);
                                                // clear bindings
                                                pendingCallback = null;
                                                pendingPosition = -1;
                                            }
                                        });
                                    }
                                } else {
                                    // open preview
                                    if ("video".equalsIgnoreCase(idolData.type)) {
                                        // Free content takes the same video or photo dispatch as
                                        // unlocked paid content.
                                        handleNotification(response, idolData);
                                    } else if ("photo".equalsIgnoreCase(idolData.type)) {
                                        // show preview only
                                        new NotificationPreviewDialog(
                                                context,
                                                Utils.buildContent(null, idolData.code, "1", inner),
                                                (ok, amount) -> {
                                                    // no logic
                                                }
                                        ).show();
                                    }
                                }

                            } else {
                                Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A transport or server error only dismisses the dialog and shows the given
                // message; the pending row fields are left as they are.
                dismissProgressDialog();
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This reads the response body again rather than using contentData, which only the player gets.
     */
    public final void handleNotification(Response<Notification> response, BucketContentsData contentData) {
        // Re-checks body, data and content for null itself, so a missing level at any step makes
        // the call a no-op.
        Notification notificationDto = response.body();
        if (notificationDto != null) {
            NotificationData notificationData = notificationDto.data;
            if (notificationData != null) {
                BucketInnerContent content = notificationData.content;
                if (content != null) {

                    // update for video play
                    VideoBucketContentsData video = Utils.toVideoContent(content, userName, context);
                    // The converted item's partial play duration is forced to "0" before it
                    // reaches the player.
                    video.partial_play_duration = "0";

                    ArrayList<VideoBucketContentsData> videos = new ArrayList<>();
                    videos.add(video);

                    // play the single video from the start
                    Utils.playVideos(context, contentData, videos, 0);
                }
            }
        }
    }

    /**
     * Any parse failure, including null, "" or "12.5", returns 0; "007" returns 7.
     */
    public final int parseIntSafe(String amount) {
        int coins;
        try {
            coins = Integer.parseInt(amount);
        } catch (Exception e) {
            // The failure is only logged at debug level; the caller sees 0.
            Log.d("HomeAdapter", e.getLocalizedMessage());
            coins = 0;
        }
        return coins;
    }

    // Holds the views of a content row
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, viewAllView;

        public RecyclerView contentRecycler;
        public CardView rowParent;
        public View spacer;

        /**
         * All views are looked up once here; the bind methods reach them through the getters.
         */
        public ContentViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_title);
            viewAllView = view.findViewById(R.id.txt_view_all);

            contentRecycler = view.findViewById(R.id.recycler_content);
            rowParent = view.findViewById(R.id.linear_row_parent);
            spacer = view.findViewById(R.id.mSpace);


        }

        public RecyclerView getContentRecycler() {
            return contentRecycler;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getViewAllView() {
            return viewAllView;
        }
    }

    /**
     * Holds a banner item's pager and its dot indicator; bindBanner replaces the pager's adapter
     * on every bind.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public ViewPager viewPager;
        public CirclePageIndicator pageIndicator;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.vp_multi_photo);
            pageIndicator = itemView.findViewById(R.id.cpi_multi_photo);
        }

        public ViewPager getViewPager() {
            return viewPager;
        }

        public CirclePageIndicator getPageIndicator() {
            return pageIndicator;
        }
    }

    /**
     * Both views start hidden here; bindProgress then shows exactly one of them depending on
     * hasMore.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout errorLayout;
        public ProgressBar progressBar;

        public ProgressViewHolder(@NonNull View view) {
            super(view);

            errorLayout = view.findViewById(com.gunjanarasapp.R.id.loadmore_errorlayout);
            errorLayout.setVisibility(View.GONE);
            progressBar = itemView.findViewById(com.gunjanarasapp.R.id.loadmore_progress);
            progressBar.setVisibility(View.GONE);

            // Tapping the error layout asks the owner for the next page through the callback given
            // to the HomeAdapter constructor.
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onLoadMore();
                }
            });
        }

        public LinearLayout getErrorLayout() {
            return errorLayout;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

    }
}
