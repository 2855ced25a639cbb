/*
 * Base for paged history screens. A subclass supplies the title and empty texts and implements
 * requestPage. onCreate wires a RecyclerView with a PaginationScrollListener and loads page 1.
 * Each reply comes back through showPage or showError. The isLoading and isLastPage flags, read by
 * the scroll listener, keep at most one request in flight and stop loading after the last page.
 * Rows only ever grow; they are never cleared or replaced.
 */
package com.belbera.activity;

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
import com.belbera.models.PaginateData;
import com.belbera.utils.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the user's requests (greetings, private calls), one page per request, the next page
 * loaded when the list is scrolled to its end. Each row is a title, a detail, a status and a date.
 */
public abstract class RequestHistoryActivity extends RazrActivity {
    /**
     * Holds every row loaded so far across all pages; showPage appends to it.
     */
    private final HistoryAdapter adapter = new HistoryAdapter();
    /**
     * String resource ids for the title and the empty-list text, fixed per subclass.
     */
    private final int titleRes, emptyRes;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * Pages are 1-based. The counter is advanced before the next request is made.
     */
    private int currentPage = 1;
    /**
     * isLoading is true from loadPage until showPage or showError, so a scroll to the end during a
     * request does not start a second one.
     */
    private boolean isLoading = false;
    /**
     * Once isLastPage is true, nothing in this class sets it back to false, so no further pages
     * are asked for.
     */
    private boolean isLastPage = false;

    /**
     * Subclasses call this from a public no-argument constructor with their own text resources.
     */
    protected RequestHistoryActivity(int titleRes, int emptyRes) {
        this.titleRes = titleRes;
        this.emptyRes = emptyRes;
    }

    /**
     * Asks the server for one page; the answer goes to showPage or showError.
     */
    protected abstract void requestPage(String authToken, int page);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_history);
        setTitle(titleRes);
        progressBar = findViewById(R.id.pb_history);
        emptyText = findViewById(R.id.tv_history_empty);
        emptyText.setText(emptyRes);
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
                // The page number is bumped before loading. If that page fails, showError ends
                // paging, so the failed page is not requested again.
                currentPage += 1;
                loadPage();
            }
        });
        loadPage();
    }

    private void loadPage() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        // An empty token is passed when none is stored.
        requestPage(PPSharedPreference.getInstance().getPreferences().getString("auth_token", ""), currentPage);
    }

    protected void showPage(List<String[]> rows, PaginateData paging) {
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        // The insert starts at the old row count. For example, with 10 rows shown and a page of
        // 10, positions 10 to 19 are inserted.
        int start = adapter.rows.size();
        adapter.rows.addAll(rows);
        adapter.notifyItemRangeInserted(start, rows.size());
        // Without paging data the page just read is taken as the last one.
        isLastPage = paging == null || paging.current_page >= paging.last_page;
        // The empty text is shown only when no page so far has produced a row, including after a
        // first page that came back empty.
        emptyText.setVisibility(adapter.rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void showError(String message) {
        isLoading = false;
        // An error also ends paging, so rows already loaded stay on screen and scrolling no longer
        // triggers requests.
        isLastPage = true;
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(adapter.rows.isEmpty() ? View.VISIBLE : View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    static class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        final List<String[]> rows = new ArrayList<>();

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            // Every row must be a String array of at least four entries: title, detail, status and
            // date, in that order.
            String[] row = rows.get(position);
            holder.title.setText(row[0]);
            holder.detail.setText(row[1]);
            holder.status.setText(row[2]);
            holder.date.setText(row[3]);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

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
