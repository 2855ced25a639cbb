/*
 * Runs two paged lists on one screen with a tab switch between them. Items load at start, and
 * orders load whenever their tab is opened by a user with details. Each list keeps its own page
 * number and its own loading and last-page flags, which its scroll listener reads and its request
 * callbacks update. Both lists share one spinner and one empty text.
 */
package com.belbera.wardrobe;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.activity.RazrActivity;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.interfaces.PaginationAdapterCallback;
import com.belbera.models.WardrobeList;
import com.belbera.models.WardrobeResponse;
import com.belbera.retrofit.ApiClient;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.PaginationScrollListener;
import com.belbera.utils.Utils;

import retrofit2.Response;

/**
 * The wardrobe bucket, in two tabs: the items on sale (getWardrobeList, paged, with a loading
 * footer while a further page comes) and the user's orders (getRecentGreetings, paged). An item
 * opens WardrobeDetailsActivity; an order has its own help link.
 */
public class WardrobeActivity extends RazrActivity implements PaginationAdapterCallback {
    private static final String BUCKET_CODE = "wardrobe";

    private AdapterWardrobeList itemsAdapter;
    private AdapterWardrobeOrders ordersAdapter;
    private RecyclerView itemsList, ordersList;
    private TextView itemsTab, ordersTab, emptyText;
    private ProgressBar progressBar;
    /**
     * Each page number starts at 1 and is raised before the request for the next page, so a
     * callback reads the page just asked for.
     */
    private int itemsPage = 1, ordersPage = 1;
    /**
     * A loading flag is set when a request starts and cleared in both callbacks. A last-page flag
     * turns true at the end of the list, on a bad answer or on an error, and only showOrders
     * clears one (the orders flag).
     */
    private boolean itemsLoading, itemsLastPage, ordersLoading, ordersLastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wardrobe);
        setTitle(R.string.str_wardrobe_title);
        itemsTab = findViewById(R.id.tv_tab_items);
        ordersTab = findViewById(R.id.tv_tab_orders);
        emptyText = findViewById(R.id.tv_wardrobe_empty);
        progressBar = findViewById(R.id.pb_wardrobe);
        itemsList = findViewById(R.id.rv_wardrobe_items);
        ordersList = findViewById(R.id.rv_wardrobe_orders);

        itemsAdapter = new AdapterWardrobeList(this, this, (fromCode, position, data) -> {
            WardrobeList item = (WardrobeList) data;
            // The loading footer (null _id) is not an item.
            if (item._id != null) {
                WardrobeDetailsActivity.start(this, item);
            }
        }, BUCKET_CODE);
        LinearLayoutManager itemsLayout = new LinearLayoutManager(this);
        itemsList.setLayoutManager(itemsLayout);
        itemsList.setAdapter(itemsAdapter);
        // These overrides hand the items flags to the listener; loadMoreItems goes through
        // onLoadMore, which also adds the footer.
        itemsList.addOnScrollListener(new PaginationScrollListener(itemsLayout) {
            @Override
            public boolean isLastPage() {
                return itemsLastPage;
            }

            @Override
            public boolean isLoading() {
                return itemsLoading;
            }

            @Override
            public void loadMoreItems() {
                onLoadMore();
            }
        });

        // Tapping an order row itself does nothing; its help link opens HelpSupportActivity.
        ordersAdapter = new AdapterWardrobeOrders(this, this, (fromCode, position, data) -> {
        });
        LinearLayoutManager ordersLayout = new LinearLayoutManager(this);
        ordersList.setLayoutManager(ordersLayout);
        ordersList.setAdapter(ordersAdapter);
        ordersList.addOnScrollListener(new PaginationScrollListener(ordersLayout) {
            @Override
            public boolean isLastPage() {
                return ordersLastPage;
            }

            @Override
            public boolean isLoading() {
                return ordersLoading;
            }

            @Override
            public void loadMoreItems() {
                // Orders have no loading footer, so the page is raised and fetched directly,
                // unlike the items path through onLoadMore.
                ordersPage += 1;
                loadOrders();
            }
        });

        itemsTab.setOnClickListener(v -> showItems());
        ordersTab.setOnClickListener(v -> {
            // Orders need a user with details; without them the tabs stay as they are and a login
            // prompt opens instead.
            if (SingletonUserInfo.getInstance().hasUserDetails()) {
                showOrders();
            } else {
                Utils.showLoginPrompt(this);
            }
        });
        // loadItems sets itemsLoading before showItems runs, so showItems leaves the empty text
        // hidden until the first answer arrives.
        loadItems();
        showItems();
    }

    /**
     * Loads the next page of items, with the footer showing until it arrives.
     */
    @Override
    public void onLoadMore() {
        itemsPage += 1;
        // The footer is added before the request; both callbacks remove it only when itemsPage is
        // above 1, which always holds after the increment here.
        itemsAdapter.addLoadingFooter();
        loadItems();
    }

    private void showItems() {
        itemsTab.setAlpha(1f);
        ordersTab.setAlpha(0.5f);
        ordersList.setVisibility(View.GONE);
        itemsList.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        // While a page is on its way the count is not final, so the empty text waits for the
        // callback's own showEmpty call.
        if (!itemsLoading) {
            showEmpty(itemsList, itemsAdapter.getItemCount(), R.string.str_wardrobe_no_items);
        }
    }

    /**
     * The orders are read afresh each time the tab is opened (unless a page is still on its way),
     * so a purchase just made shows.
     */
    private void showOrders() {
        itemsTab.setAlpha(0.5f);
        ordersTab.setAlpha(1f);
        itemsList.setVisibility(View.GONE);
        ordersList.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        if (!ordersLoading) {
            // Clearing the adapter, going back to page 1 and lifting the last-page flag make each
            // fresh read start from the top.
            ordersAdapter.clearItems();
            ordersPage = 1;
            ordersLastPage = false;
            loadOrders();
        }
    }

    private void loadItems() {
        itemsLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getApi().getWardrobeList("YOUR_ARTIST_ID", "android", "1.3.0", itemsPage, BUCKET_CODE)
                .enqueue(new RestCallBack<WardrobeResponse>() {
                    @Override
                    public void onSuccess(Response<WardrobeResponse> response) {
                        WardrobeResponse body = response.body();
                        // onPageLoaded hides the spinner and works out the last-page answer before
                        // the adapter changes.
                        itemsLastPage = onPageLoaded(body, itemsPage);
                        if (itemsPage > 1) {
                            itemsAdapter.removeLoadingFooter();
                        }
                        // A null or empty list adds nothing, so the adapter stays as it was.
                        if (body != null && body.data != null && body.data.list != null && !body.data.list.isEmpty()) {
                            itemsAdapter.addItems(body.data.list);
                        }
                        itemsLoading = false;
                        // showEmpty acts only if the items list is on screen, so the empty text
                        // stays unchanged if the orders tab was opened meanwhile.
                        showEmpty(itemsList, itemsAdapter.getItemCount(), R.string.str_wardrobe_no_items);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (itemsPage > 1) {
                            itemsAdapter.removeLoadingFooter();
                        }
                        onPageFailed(message);
                        itemsLoading = false;
                        // itemsLastPage is never cleared again, so after an error no further item
                        // pages are fetched by scrolling.
                        itemsLastPage = true;
                    }
                });
    }

    private void loadOrders() {
        ordersLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        String authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        PostApiClient.getPostApi().getRecentGreetings(authToken, "YOUR_ARTIST_ID", "android", "1.3.0", ordersPage)
                .enqueue(new RestCallBack<WardrobeResponse>() {
                    @Override
                    public void onSuccess(Response<WardrobeResponse> response) {
                        WardrobeResponse body = response.body();
                        // showOrders has already cleared the adapter before page 1, so every
                        // answer here is only appended.
                        ordersLastPage = onPageLoaded(body, ordersPage);
                        if (body != null && body.data != null && body.data.list != null && !body.data.list.isEmpty()) {
                            ordersAdapter.addItems(body.data.list);
                        }
                        ordersLoading = false;
                        showEmpty(ordersList, ordersAdapter.getItemCount(), R.string.str_wardrobe_no_orders);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        onPageFailed(message);
                        ordersLoading = false;
                        // An error stops further order pages, but opening the tab again clears the
                        // flag and starts from page 1.
                        ordersLastPage = true;
                    }
                });
    }

    /**
     * Hides the spinner, reports a bad answer, and tells whether the page read was the last one
     * (without paging data it is taken as the last).
     */
    private boolean onPageLoaded(WardrobeResponse body, int page) {
        progressBar.setVisibility(View.GONE);
        // A missing body, a status_code other than 200 or missing data counts as the last page,
        // and the server's message is shown if it sent one.
        if (body == null || body.status_code != 200 || body.data == null) {
            Toast.makeText(this, body != null && body.message != null ? body.message : getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
            return true;
        }
        // Example: with last_page 3, pages 1 and 2 give false and page 3 gives true; any page past
        // last_page also gives true.
        return body.data.paginate_data == null || page >= body.data.paginate_data.last_page;
    }

    private void onPageFailed(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The empty text shows only for the tab on screen.
     */
    private void showEmpty(RecyclerView list, int count, int messageId) {
        // Both lists share emptyText, so a callback for the hidden tab leaves it alone. The text
        // is set on every call because each tab has its own message.
        if (list.getVisibility() == View.VISIBLE) {
            emptyText.setText(messageId);
            emptyText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
