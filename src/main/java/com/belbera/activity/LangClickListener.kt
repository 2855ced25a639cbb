/*
 * Opens the activity's language popup whenever the attached view is clicked.
 */
package com.belbera.activity

import android.view.View

class LangClickListener(val activity: RequestPrivateCallActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.languagePopup.show()
    }
}
