/*
 * Shows the guide for one greeting bucket: the title comes from the BucketDetails passed through
 * newInstance, and the price comes from the shared artist config. It sets up taps for the
 * how-it-works video, for entering the room and for the terms. Entering needs user details
 * (otherwise a login prompt is shown) and a ticked checkbox. It then refreshes the HomeScreen
 * menu, stores the terms acceptance that GreetingOptionsFragment reads, and requests the quota,
 * whose reply opens the waitlist or request screen. The host activity must be a HomeScreen,
 * because enterRoom and the success callback cast to it.
 */
package com.belbera.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.belbera.R
import com.belbera.activity.ExoplayerView
import com.belbera.activity.HomeScreen
import com.belbera.activity.RequestGreetingActivity
import com.belbera.activity.WaitlistActivity
import com.belbera.commonclasses.PPSharedPreference
import com.belbera.commonclasses.SingletonUserInfo
import com.belbera.models.BucketDetails
import com.belbera.models.GreetingsQuota
import com.belbera.retrofit.PostApiClient
import com.belbera.retrofit.RestCallBack
import com.belbera.utils.Utils
import com.belbera.utils.WebViewDialog

import retrofit2.Response

class GreetingsGuideFragment : Fragment() {

    /**
     * Stores the bucket under the key "detail", which onActivityCreated reads back and casts. The
     * fragment therefore has to be created through newInstance.
     */
    companion object{
        @JvmStatic
        fun newInstance(detail: BucketDetails) =
            GreetingsGuideFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("detail", detail)
                }
            }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_greetings_guide, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_greeting_title).text =
            (arguments?.get("detail") as BucketDetails).name

        // Reads the price without null checks, so the artist config and its shoutout must be set
        // before this screen is shown.
        requireView().findViewById<TextView>(R.id.tv_request_price).text =
                SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins

        requireView().findViewById<LinearLayout>(R.id.ll_how_it_works).setOnClickListener {
            playHowItWorksVideo()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_enter_room).setOnClickListener {
            enterRoom()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_terms_conditions).setOnClickListener {
            showTermsAndConditions()
        }
    }

    /**
     * The checks run in order: login first, then the checkbox. A logged-out user gets the login
     * prompt whether or not the box is ticked.
     */
    private fun enterRoom(){
        if (SingletonUserInfo.getInstance().hasUserDetails()) {

            if(requireView().findViewById<CheckBox>(R.id.cb_terms_conditions).isChecked){
                (activity as HomeScreen).getNavMenuAdapter().refresh()

                // Acceptance is stored before the quota call, so it stays saved even if the call
                // fails or the quota is used up.
                PPSharedPreference.getInstance().setGreetingTermsAccepted(true)

                submitGreetingRequest()
            }else{
                activity?.let {
                    Toast.makeText(it, getString(R.string.activity_greeting_options_error_agree_to_terms), Toast.LENGTH_SHORT).show()
                }
            }
        }else{
            Utils.showLoginPrompt(activity)
        }
    }

    /**
     * Same flow as GreetingOptionsFragment.playHowItWorksVideo, except that the config and its
     * shoutout are read directly and must be non-null. Only a missing video or URL leads to the
     * toast.
     */
    private fun playHowItWorksVideo(){
        val shoutoutConfig = SingletonUserInfo.getInstance().getArtistConfig().shoutout

        val videoIntent = Intent(activity, ExoplayerView::class.java)
        videoIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        if(shoutoutConfig.how_to_video?.url != null){
            videoIntent.putExtra(
                "VIDEO_URL",
                shoutoutConfig.how_to_video.url)

            if(shoutoutConfig.how_to_video.cover != null){
                videoIntent.putExtra(
                    "COVER_IMG",
                    shoutoutConfig.how_to_video.cover)
            }
            videoIntent.putExtra(
                "VIDEO_NAME",
                "How it works")

            videoIntent.putExtra(
                "VIDEO_ID",
                "")

            startActivity(videoIntent)
        }else{
            activity?.let { Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Unlike the options screen, viewing the terms here requires user details, and without them a
     * login prompt is shown.
     */
    private fun showTermsAndConditions(){

        if (SingletonUserInfo.getInstance().hasUserDetails()) {

            val termsAndConditionsUrl = SingletonUserInfo.getInstance().getShoutoutsUrl()

            if(termsAndConditionsUrl.isNotBlank()){
                activity?.let {
                    WebViewDialog(it, termsAndConditionsUrl).show()
                }
            }else{
                activity?.let { Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
            }
        }else{
            Utils.showLoginPrompt(activity)
        }


    }

    /**
     * Public, unlike its counterpart in GreetingOptionsFragment. It changes no view visibility, so
     * the callbacks only touch activity, through activity?.
     */
    fun submitGreetingRequest(){

        PostApiClient.getPostApi()
            .getGreetingsQuota("5e94447d6338902fdf2b3b42", "android", "1.3.0")
            .enqueue(object: RestCallBack<GreetingsQuota>(){
                override fun onSuccess(response: Response<GreetingsQuota>) {
                    if(response.body() != null){
                        if(response.code() == 200){
                            //Check user quota
                            if(response.body()!!.data?.shoutout != null){
                                // A remaining quota of 0 or less opens the waitlist, while 1 or
                                // more, for example 2, opens the request screen.
                                if (response.body()!!.data!!.shoutout!!.quota_remaining.toInt() < 1) {
                                    activity?.let {
                                        WaitlistActivity.launch(it)
                                    }
                                } else {
                                    //Start request greeting activity
                                    activity?.let {
                                        // Sets initialized on the HomeScreen only on this path,
                                        // after the request screen has been launched. The waitlist
                                        // and error paths leave it unchanged.
                                        RequestGreetingActivity.launch(it)
                                        (activity as HomeScreen).initialized = true
                                    }
                                }
                            }else{
                                activity?.let { Toast.makeText(it, response.body()!!.message, Toast.LENGTH_LONG).show() }
                            }
                        }else{
                            activity?.let {
                                Toast.makeText(
                                    it,
                                    response.body()!!.message,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                    }else{
                        activity?.let {
                            Toast.makeText(
                                it,
                                R.string.txt_something_wrong,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }

                // Network or server failures show only the generic error toast, because this
                // screen has no view state to restore.
                override fun onError(code: Int, msg: String) {
                    activity?.let {
                        Toast.makeText(
                            it,
                            R.string.txt_something_wrong,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
