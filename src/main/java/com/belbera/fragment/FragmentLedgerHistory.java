/*
 * Shows the ledger list page by page. onCreateView binds the views, attaches LedgerAdapter and a
 * PaginationScrollListener, then loads page 1. The listener reads isLoading and isLastPage to
 * decide when to ask for more, then moves currentPage forward and calls loadPage. The callback of
 * loadPage appends rows to the adapter's list, clears isLoading and sets isLastPage from the
 * paging block. loadFirstPage resets this shared state before loading. Both loaders use
 * progressBar, so onCreateView must have run before anything calls loadFirstPage.
 */
package com.belbera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.models.ledger.Ledger;
import com.belbera.models.ledger.LedgerItem;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.PaginationScrollListener;
import com.belbera.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The user's coin ledger (passbook), one page per request, the next page loaded when the list is
 * scrolled to its end. TestWalletActivity calls loadFirstPage after a balance change.
 */
public class FragmentLedgerHistory extends Fragment {

    public RecyclerView ledgerList;
    public ProgressBar progressBar;
    public TextView emptyText;
    public LedgerAdapter adapter = new LedgerAdapter();
    /**
     * Page number sent with the next request; it starts at 1 and grows by one for each load
     * triggered by scrolling.
     */
    public int currentPage = 1;
    /**
     * Set from the latest successful response; while true, the scroll listener asks for nothing
     * more.
     */
    public boolean isLastPage = false;
    /**
     * True from the start of loadPage until its callback runs, so a scroll cannot start a second
     * request while one is in flight.
     */
    public boolean isLoading = false;
    /**
     * The latest request, kept so that loadFirstPage can cancel it.
     */
    public Call<Ledger> pendingCall;

    public FragmentLedgerHistory() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ledger_history, container, false);
        ledgerList = view.findViewById(R.id.rv_ledger);
        progressBar = view.findViewById(R.id.pb_ledger);
        emptyText = view.findViewById(R.id.tv_ledger_empty);
        // The same layout manager goes to the scroll listener below as well as to the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ledgerList.setLayoutManager(layoutManager);
        ledgerList.setAdapter(adapter);
        ledgerList.addOnScrollListener(new PaginationScrollListener(layoutManager) {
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
                // The page number moves forward before the request, so loadPage asks for the next
                // page: after page 2 is shown, page 3 is requested.
                currentPage += 1;
                loadPage();
            }
        });
        // The first load starts as soon as the views exist, so the list fills without any
        // scrolling.
        loadFirstPage();
        return view;
    }

    /**
     * Drops the rows shown and loads page 1 again; a page still on its way is cancelled so its
     * rows are not added twice.
     */
    public void loadFirstPage() {
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        // The paging state is reset together with the rows, so the listener can ask for more pages
        // again after an earlier last page.
        currentPage = 1;
        isLastPage = false;
        adapter.items.clear();
        // The adapter is told before the request, so the list shows empty while page 1 loads.
        adapter.notifyDataSetChanged();
        loadPage();
    }

    public final void loadPage() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        // The token is read on every request, so a token stored later is picked up without
        // recreating the fragment.
        String authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        // The call is stored in pendingCall before it is enqueued, so a later loadFirstPage can
        // cancel it.
        pendingCall = PostApiClient.getPostApi().getPassbook(authToken, "YOUR_ARTIST_ID", currentPage, "android", "1.3.0", null);
        pendingCall.enqueue(new RestCallBack<Ledger>() {
            @Override
            public void onSuccess(Response<Ledger> response) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                // A page counts only when there is a body with status_code 200 and non-null data.
                // In any other case a toast is shown and the rows already loaded stay. Example:
                // paginate_data with current_page 3 and last_page 3 sets isLastPage to true, and
                // the listener stops.
                if (response.body() != null && response.body().status_code == 200 && response.body().data != null) {
                    // A null list adds no rows, but isLastPage is still updated from the same
                    // response.
                    if (response.body().data.list != null) {
                        adapter.items.addAll(response.body().data.list);
                        adapter.notifyDataSetChanged();
                    }
                    // Without paging data the page just read is taken as the last one.
                    isLastPage = response.body().data.paginate_data == null
                            || response.body().data.paginate_data.current_page >= response.body().data.paginate_data.last_page;
                } else {
                    Toast.makeText(getActivity(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
                // Runs after every response that arrives, good or bad. Example: an empty page 1
                // shows the empty text. A failed request does not change it.
                emptyText.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code, String message) {
                // A failed request only clears the loading flag and the spinner; the rows and
                // isLastPage stay as they were.
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One row per ledger entry: name, date, coins with the transaction type, balance after it.
     */
    public static class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.LedgerViewHolder> {
        /**
         * Rows in the order they were loaded; the fragment appends to this list and clears it
         * directly, then notifies the adapter.
         */
        public List<LedgerItem> items = new ArrayList<>();

        @Override
        public LedgerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LedgerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ledger_history, parent, false));
        }

        @Override
        public void onBindViewHolder(LedgerViewHolder holder, int position) {
            LedgerItem item = items.get(position);
            ViewUtils.setText(holder.name, item.name);
            // Concatenating with "" turns created_at into a String whatever its type.
            ViewUtils.setText(holder.date, "" + item.created_at);
            // The transaction type comes before the amount: a txn_type of "credit" with coins 50
            // reads "credit 50".
            ViewUtils.setText(holder.coins, item.txn_type + " " + item.coins);
            // remaining_coins is passed as text into the placeholder of the balance string
            // resource.
            ViewUtils.setText(holder.balance, holder.balance.getContext().getString(R.string.str_profile_ledger_balance, "" + item.remaining_coins));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Each inflated row looks up its four text views once, so binding only sets text.
         */
        public static class LedgerViewHolder extends RecyclerView.ViewHolder {
            public TextView name, date, coins, balance;

            public LedgerViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_ledger_name);
                date = itemView.findViewById(R.id.tv_ledger_date);
                coins = itemView.findViewById(R.id.tv_ledger_coins);
                balance = itemView.findViewById(R.id.tv_ledger_balance);
            }
        }
    }
}
