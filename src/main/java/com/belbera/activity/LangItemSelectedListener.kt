/*
 * Logs selection and no-selection events from the language popup under the activity's tag and
 * changes no state. A tap is handled by LangItemClickListener instead.
 */
package com.belbera.activity

import android.util.Log
import android.view.View
import android.widget.AdapterView

internal class LangItemSelectedListener(private val activity: RequestPrivateCallActivity) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(activity.getTag(), "onItemSelected")
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
        Log.d(activity.getTag(), "onNothingSelected")
    }
}
