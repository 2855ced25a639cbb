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
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.models.GreetingsList;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The greetings the user has requested (getGreetingList), one page per request, the next page
 * loaded when the list is scrolled to its end.
 */
public class VideoGreetingListActivity extends RazrActivity {
    private final GreetingsAdapter adapter = new GreetingsAdapter();
    private ProgressBar progressBar;
    private TextView emptyText;
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, VideoGreetingListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_history);
        setTitle(R.string.str_my_greetings_title);
        progressBar = findViewById(R.id.pb_history);
        emptyText = findViewById(R.id.tv_history_empty);
        emptyText.setText(R.string.str_no_greetings);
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
        PostApiClient.getPostApi().getGreetingList(authToken, "5e94447d6338902fdf2b3b42", "android", "1.3.0", null, currentPage)
                .enqueue(new RestCallBack<GreetingsList>() {
                    @Override
                    public void onSuccess(Response<GreetingsList> response) {
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                        GreetingsList body = response.body();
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
                            Toast.makeText(VideoGreetingListActivity.this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                        }
                        emptyText.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        isLoading = false;
                        isLastPage = true;
                        progressBar.setVisibility(View.GONE);
                        emptyText.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
                        Toast.makeText(VideoGreetingListActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * One row per greeting: who it is for, the message, its status, and date with price.
     */
    static class GreetingsAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        final List<GreetingsList.GreetingItem> items = new ArrayList<>();

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            GreetingsList.GreetingItem item = items.get(position);
            holder.title.setText(item.name);
            holder.detail.setText(item.message);
            holder.status.setText(item.status);
            holder.date.setText(holder.date.getContext().getString(R.string.str_history_date_coins, item.created_at, item.coins));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * A row of item_request_history, shared with PrivateCallListActivity.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView title, detail, status, date;

        HistoryViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_history_title);
            detail = view.findViewById(R.id.tv_history_detail);
            status = view.findViewById(R.id.tv_history_status);
            date = view.findViewById(R.id.tv_history_date);
        }
    }
}
