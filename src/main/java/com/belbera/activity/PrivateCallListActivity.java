package com.belbera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.activity.VideoGreetingListActivity.HistoryViewHolder;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.models.PrivateCallListModel;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The private video calls the user has requested (getPrivateCallList), one page per request, the
 * next page loaded when the list is scrolled to its end.
 */
public class PrivateCallListActivity extends RazrActivity {
    private final CallsAdapter adapter = new CallsAdapter();
    private ProgressBar progressBar;
    private TextView emptyText;
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PrivateCallListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_history);
        setTitle(R.string.str_my_calls_title);
        progressBar = findViewById(R.id.pb_history);
        emptyText = findViewById(R.id.tv_history_empty);
        emptyText.setText(R.string.str_no_calls);
        RecyclerView list = findViewById(R.id.rv_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new PaginationScrollListener(layoutManager) {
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
                currentPage += 1;
                loadPage();
            }
        });
        loadPage();
    }

    private void loadPage() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        String authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        PostApiClient.getPostApi().getPrivateCallList(authToken, currentPage).enqueue(new RestCallBack<PrivateCallListModel>() {
            @Override
            public void onSuccess(Response<PrivateCallListModel> response) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                PrivateCallListModel body = response.body();
                if (body != null && body.status_code == 200 && body.data != null) {
                    if (body.data.list != null) {
                        int start = adapter.items.size();
                        adapter.items.addAll(body.data.list);
                        adapter.notifyItemRangeInserted(start, body.data.list.size());
                    }
                    // Without paging data the page just read is taken as the last one.
                    isLastPage = body.data.paginate_data == null
                            || body.data.paginate_data.current_page >= body.data.paginate_data.last_page;
                } else {
                    isLastPage = true;
                    Toast.makeText(PrivateCallListActivity.this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
                emptyText.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int errorCode, String message) {
                isLoading = false;
                isLastPage = true;
                progressBar.setVisibility(View.GONE);
                emptyText.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
                Toast.makeText(PrivateCallListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One row per call request: its length, price, status and date.
     */
    static class CallsAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        final List<PrivateCallListModel.CallItem> items = new ArrayList<>();

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            PrivateCallListModel.CallItem item = items.get(position);
            holder.title.setText(holder.title.getContext().getString(R.string.str_call_duration, item.duration));
            holder.detail.setText(holder.detail.getContext().getString(R.string.str_call_coins, item.coins));
            holder.status.setText(item.status);
            holder.date.setText(item.created_at);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
