// Stand-in for the kotlin-android-extensions synthetic views of layout activity_otp (the plugin is gone from current Kotlin).
package kotlinx.android.synthetic.main.activity_otp

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belbera.R

/**
 * Looked up each access; the plugin cached views.
 */
val Activity.tv_resend: TextView get() = findViewById(R.id.tv_resend)
val Activity.tv_emailtext: TextView get() = findViewById(R.id.tv_emailtext)
val Activity.bt_verify: View get() = findViewById(R.id.bt_verify)
val Activity.et_otp: EditText get() = findViewById(R.id.et_otp)
val Activity.ivback: View get() = findViewById(R.id.ivback)
