// Stand-in for the kotlin-android-extensions synthetic views of layout activity_login (the plugin is gone from current Kotlin).
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belbera.R
import com.google.android.material.textfield.TextInputLayout

/**
 * Each access calls findViewById again; the plugin cached each view per activity after the first
 * lookup.
 */
val Activity.et_email: EditText get() = findViewById(R.id.et_email)
val Activity.et_password: EditText get() = findViewById(R.id.et_password)
val Activity.checkBox: TextView get() = findViewById(R.id.checkBox)
val Activity.ti_email: TextInputLayout get() = findViewById(R.id.ti_email)
val Activity.ti_password: TextInputLayout get() = findViewById(R.id.ti_password)
val Activity.tv_switch: View get() = findViewById(R.id.tv_switch)
val Activity.tv_skip: View get() = findViewById(R.id.tv_skip)
val Activity.tv_forgot_password: View get() = findViewById(R.id.tv_forgot_password)
val Activity.bt_login: View get() = findViewById(R.id.bt_login)
val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.bt_getotp: View get() = findViewById(R.id.bt_getotp)
