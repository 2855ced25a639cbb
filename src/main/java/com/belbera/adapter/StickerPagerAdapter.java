/*
 * Supplies the sticker pager's pages from a list of ready-made FragmentStickers, by position, in
 * list order. The page count is the list size.
 */
package com.belbera.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belbera.fragment.FragmentStickers;

import java.util.List;

/**
 * One page per sticker grid fragment, in the order given.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    private final List<FragmentStickers> pages;

    public StickerPagerAdapter(FragmentManager fragmentManager, List<FragmentStickers> pages) {
        // With this behaviour only the visible page is resumed; the other pages stay in the
        // started state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance for that position rather than creating a new fragment.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
