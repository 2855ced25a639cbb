/*
 * Shows a plain list of countries and reports the one tapped. onCreate turns each row of countries
 * into one label, puts the labels in an ArrayAdapter, and maps a tap back to the matching row by
 * its position.
 */
package com.belbera.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belbera.R;
import com.belbera.interfaces.ClickItemPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists countries as "name (+code)". A tap closes the dialog and hands the chosen row
 * ({name, dialling code without "+"}) to the listener as onItemClick2(0, position, row).
 */
public class CountryCustomDialog extends Dialog {

    private final Activity activity;
    /**
     * Each row needs at least two entries, index 0 the name and index 1 the code, because both go
     * into the label format.
     */
    private final List<String[]> countries;
    private final ClickItemPosition listener;

    public CountryCustomDialog(Activity activity, List<String[]> countries, ClickItemPosition listener) {
        super(activity);
        this.activity = activity;
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_custom);
        List<String> names = new ArrayList<>();
        for (String[] country : countries) {
            names.add(activity.getString(R.string.dialog_country_item, country[0], country[1]));
        }
        ListView list = findViewById(R.id.lv_countries);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        // The labels were built one per row in list order, so position indexes countries directly;
        // the dialog closes before the listener runs.
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.onItemClick2(0, position, countries.get(position));
        });
    }
}
