/*
 * Turns the reply_suggestions string array into tappable chips. The array is read once in the
 * constructor. Each chip's click hands its text to the SuggestionListener supplied by the owner.
 */
package com.belbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;

/**
 * Ready-made short replies (the reply_suggestions array), one chip each; tapping a chip hands its
 * text to the listener.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.ChipViewHolder> {

    /**
     * Receives the text of the tapped suggestion.
     */
    public interface SuggestionListener {
        void onSuggestion(String text);
    }

    private final String[] suggestions;
    private final SuggestionListener listener;

    public SuggestionsAdapter(Context context, SuggestionListener listener) {
        // Read once here, so the chips keep the strings loaded at construction time.
        this.suggestions = context.getResources().getStringArray(R.array.reply_suggestions);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the root view of item_suggestion to be a TextView.
        return new ChipViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChipViewHolder holder, int position) {
        String text = suggestions[position];
        holder.chip.setText(text);
        // The lambda captures this position's text, so a reused chip reports the suggestion it now
        // shows.
        holder.chip.setOnClickListener(v -> listener.onSuggestion(text));
    }

    @Override
    public int getItemCount() {
        return suggestions.length;
    }

    static class ChipViewHolder extends RecyclerView.ViewHolder {
        final TextView chip;

        ChipViewHolder(TextView chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
