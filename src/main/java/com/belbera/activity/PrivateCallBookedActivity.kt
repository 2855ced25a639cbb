/*
 * Confirms a booked private call. The screen takes the RequestPrivateCallModel passed by start,
 * shows its message with clickable links, and shows its passbook id as the order id. The requests
 * button opens PrivateCallListActivity and closes this screen. When isEpuUser is true and the
 * mobile number is not verified, a verify-mobile dialog opens; its result is shown as a message
 * and a "balanceUpdated" broadcast is sent.
 */
package com.belbera.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.widget.ImageView
import android.widget.TextView
import com.belbera.R
import com.belbera.commonclasses.SingletonUserInfo
import com.belbera.models.RequestPrivateCallModel
import com.belbera.utils.Utils
import kotlinx.android.synthetic.main.activity_private_call_booked.*

class PrivateCallBookedActivity : RazrActivity() {

    companion object{
        @JvmStatic
        fun start(activity: Activity, apiResponse: RequestPrivateCallModel) {
            val intent = Intent(activity, PrivateCallBookedActivity::class.java)
            // The model travels as a Parcelable under "apiResponse", the same key onCreate reads.
            intent.putExtra("apiResponse",apiResponse)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_call_booked)

        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener {
            onBackPressed()
        }
        // If the screen is opened without this extra, the null result fails the cast and onCreate
        // throws.
        val requestCallModel= intent.getParcelableExtra("apiResponse") as RequestPrivateCallModel

        tv_message.setLinkTextColor(resources.getColor(R.color.blue))
        tv_message.setText(requestCallModel.message)
        Linkify.addLinks(tv_message, Linkify.WEB_URLS or Linkify.PHONE_NUMBERS)
        // Linkify.ALL also covers email addresses and map addresses, which the first call does
        // not.
        Linkify.addLinks(tv_message, Linkify.ALL)

        val orderId="Your order Id - "+requestCallModel.data.passbook_id
        findViewById<TextView>(R.id.tv_order_id).text=orderId
        tv_requests_btn.setOnClickListener {
            openRequestList()
        }
        if(SingletonUserInfo.getInstance().isEpuUser()){
            if(!SingletonUserInfo.getInstance().isMobileVerified()) {
                Utils.showVerifyMobileDialog(this, Dialog(this, R.style.DialogSlideAnimTwo), false, false,
                    object : Utils.CallbackWithMsg {
                        override fun onResult(data: String) {
                            Utils.showMessage(this@PrivateCallBookedActivity, data)
                            // Other components can listen for the "balanceUpdated" action to react
                            // after verification.
                            sendBroadcast(Intent("balanceUpdated"))
                        }
                    })
            }
        }
    }

    private fun openRequestList() {
        PrivateCallListActivity.start(this)
        // Finishing here means Back from the request list does not return to this confirmation.
        finish()
    }

}
