/*
 * Shows the greeting options screen: it scales the banner image to the screen width, shows the
 * coin price from the shared artist config, and sets up taps for a greeting request, the user's
 * greeting list, a terms dialog and a how-it-works video. A request first needs the terms checkbox
 * ticked and a non-blank price. It then asks the server for the greeting quota, and the reply
 * decides between the waitlist screen and the request screen. A stored terms acceptance hides the
 * terms row and pre-ticks the box. Views are looked up in onActivityCreated, after onCreateView
 * has inflated them.
 */
package com.belbera.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.belbera.R
import com.belbera.activity.ExoplayerView
import com.belbera.activity.RequestGreetingActivity
import com.belbera.activity.VideoGreetingListActivity
import com.belbera.activity.WaitlistActivity
import com.belbera.commonclasses.PPSharedPreference
import com.belbera.commonclasses.SingletonUserInfo
import com.belbera.models.GreetingsQuota
import com.belbera.retrofit.PostApiClient
import com.belbera.retrofit.RestCallBack
import com.belbera.utils.WebViewDialog

import retrofit2.Response

class GreetingOptionsFragment : Fragment() {

    /**
     * newInstance attaches an empty arguments Bundle, and nothing in this fragment reads
     * arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance() =
            GreetingOptionsFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_greeting_options, container, false)
    }

    /**
     * Runs after onCreateView has returned the inflated layout, so requireView() finds every view
     * used below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //Fit celeb's banner image to match the device width
        val imageMatrix = requireView().findViewById<ImageView>(R.id.iv_celeb_pic).imageMatrix
        val imageWidth: Int = requireView().findViewById<ImageView>(R.id.iv_celeb_pic).drawable.intrinsicWidth
        val screenWidth: Int = resources.displayMetrics.widthPixels
        // Uses the same ratio for both axes to keep the aspect ratio. For example, a 1080 px wide
        // screen and a 720 px intrinsic drawable width give 1.5, and postScale multiplies it onto
        // the current matrix.
        val scaleRatio = screenWidth.toFloat() / imageWidth.toFloat()
        imageMatrix.postScale(scaleRatio, scaleRatio)
        // Assigns the changed matrix back so the ImageView takes up the scaled matrix.
        requireView().findViewById<ImageView>(R.id.iv_celeb_pic).imageMatrix = imageMatrix

        requireView().findViewById<CardView>(R.id.cv_greeting_request).setOnClickListener {
            requestGreeting()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_my_greetings).setOnClickListener {
            activity?.let {
                VideoGreetingListActivity.launch(it)
            }
        }

        // The price is written only when both the config and its shoutout exist. Otherwise
        // tv_coins_amount keeps its layout text, and requestGreeting refuses to submit if that
        // text is blank.
        if(SingletonUserInfo.getInstance().getArtistConfig() != null){
            if(SingletonUserInfo.getInstance().getArtistConfig().shoutout != null){
                requireView().findViewById<TextView>(R.id.tv_coins_amount).text = SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_terms_conditions).setOnClickListener {
            showTermsAndConditions()
        }

        // The flag is set by GreetingsGuideFragment.enterRoom. Once it is set, the user is not
        // asked to accept the terms again on this screen.
        if(PPSharedPreference.getInstance().isGreetingTermsAccepted()){
            requireView().findViewById<LinearLayout>(R.id.ll_terms_conditions).visibility = View.GONE
            requireView().findViewById<CheckBox>(R.id.cb_terms_conditions).isChecked = true
        }

        requireView().findViewById<TextView>(R.id.tv_how_it_works).setOnClickListener {
            playHowItWorksVideo()
        }
    }


    /**
     * The artist config is read with a safe call, so a missing config takes the toast branch below
     * instead of throwing.
     */
    private fun playHowItWorksVideo(){
        val shoutoutConfig = SingletonUserInfo.getInstance().getArtistConfig()?.shoutout

        val videoIntent = Intent(activity, ExoplayerView::class.java)
        videoIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // A URL is required and the cover is optional. Without a URL (or a shoutout config) the
        // player is never started and a toast is shown instead.
        if(shoutoutConfig?.how_to_video?.url != null){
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
     * The checks run in order: the terms checkbox first, then the displayed price. An unticked box
     * always shows the agree-to-terms message, even when the price is also blank. Only when both
     * pass is the quota requested.
     */
    private fun requestGreeting(){
        if(requireView().findViewById<CheckBox>(R.id.cb_terms_conditions).isChecked){
            if(requireView().findViewById<TextView>(R.id.tv_coins_amount).text.toString().isNotBlank()){
                submitGreetingRequest()
            }else{
                activity?.let { Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
            }
        }else{
            activity?.let {
                Toast.makeText(it, getString(R.string.activity_greeting_options_error_agree_to_terms), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * isNotBlank rejects both empty and whitespace-only URLs, and in that case a toast is shown
     * instead of the dialog.
     */
    private fun showTermsAndConditions(){
        val termsAndConditionsUrl = SingletonUserInfo.getInstance().getShoutoutsUrl()

        if(termsAndConditionsUrl.isNotBlank()){
            activity?.let {
                WebViewDialog(it, termsAndConditionsUrl).show()
            }
        }else{
            activity?.let { Toast.makeText(it, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * The quota call is asynchronous. The callbacks use view? and activity? because the fragment's
     * view or activity may be gone by the time the reply arrives.
     */
    private fun submitGreetingRequest(){

        // INVISIBLE keeps the row's space in the layout while the quota call runs. Both callbacks
        // set it back to VISIBLE while the view exists.
        requireView().findViewById<LinearLayout>(R.id.ll_request_greeting).visibility = View.INVISIBLE

        PostApiClient.getPostApi()
            .getGreetingsQuota("5e94447d6338902fdf2b3b42", "android", "1.3.0")
            .enqueue(object: RestCallBack<GreetingsQuota>(){
                // The row is restored before anything else, so it reappears on every success path,
                // including the toasts.
                override fun onSuccess(response: Response<GreetingsQuota>) {
                    view?.findViewById<LinearLayout>(R.id.ll_request_greeting)?.visibility = View.VISIBLE
                    if(response.body() != null){
                        // When a body is present but the code is not 200, the server's message
                        // from the body is shown.
                        if(response.code() == 200){
                            //Check user quota
                            if(response.body()!!.data?.shoutout != null){
                                // The remaining quota decides the screen: 0 or any negative value
                                // opens the waitlist, while 1 or more, for example 3, opens the
                                // request screen.
                                if (response.body()!!.data!!.shoutout!!.quota_remaining.toInt() < 1) {
                                    activity?.let {
                                        WaitlistActivity.launch(it)
                                    }
                                } else {
                                    //Start request greeting activity
                                    activity?.let {
                                        RequestGreetingActivity.launch(it)
                                    }
                                }
                            }else{
                                // When the reply carries no shoutout data, the body's message is
                                // shown instead of opening either screen.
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

                // Network or server failures restore the row and show the generic error toast.
                override fun onError(code: Int, msg: String) {
                    view?.findViewById<LinearLayout>(R.id.ll_request_greeting)?.visibility = View.VISIBLE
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
