/*
 * Handles a tap in the language popup by showing the tapped language's name, storing its row
 * position and closing the popup.
 */
package com.belbera.activity

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.belbera.R
import com.belbera.models.Artist_languages

internal class LangItemClickListener(private val activity: RequestPrivateCallActivity) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(activity.getTag(), "onItemClick")
        val cur_lang: Artist_languages? = activity.languages?.get(position)
        activity.findViewById<TextView>(R.id.tv_pref_lang).text = cur_lang?.name
        //Update selected lang
        activity.selectedLanguageIndex = position
        activity.languagePopup.dismiss()
    }
}
