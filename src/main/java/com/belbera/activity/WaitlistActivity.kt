/*
 * Waitlist screen: the back arrow returns to the previous screen and the join button only shows a
 * confirmation toast, without sending anything.
 */
package com.belbera.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.belbera.R

class WaitlistActivity : RazrActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waitlist)

        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tv_join_waitlist_btn).setOnClickListener{
            Toast.makeText(this, "Your request has been added to waitlist!", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Static for Java callers; starts this screen from the given activity without finishing
         * it.
         */
        @JvmStatic
        fun launch(callingActivity: Activity) {
            val intent = Intent(callingActivity, WaitlistActivity::class.java)
            callingActivity.startActivity(intent)
        }
    }
}
