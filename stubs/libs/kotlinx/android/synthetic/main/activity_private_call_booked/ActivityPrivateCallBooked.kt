// Stand-in for the kotlin-android-extensions synthetic views of layout activity_private_call_booked (the plugin is gone from current Kotlin).
package kotlinx.android.synthetic.main.activity_private_call_booked

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.belbera.R

/**
 * Looked up anew; the plugin cached views.
 */
val Activity.tv_message: TextView get() = findViewById(R.id.tv_message)
val Activity.tv_requests_btn: View get() = findViewById(R.id.tv_requests_btn)
