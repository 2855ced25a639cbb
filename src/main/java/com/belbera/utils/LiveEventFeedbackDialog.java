/*
 * Collects a star rating and an optional comment about a live event and posts them to the server.
 * The constructor stores the event and a listener, and onCreate inflates the layout, fills in the
 * image and name from the event, and wires the back and send clicks. Send checks the rating first.
 * It then posts to the live-feedback endpoint with the event id when an event was given, and to
 * the general-feedback endpoint otherwise. On success a message is shown with this dialog as its
 * callback, and closing that message dismisses the dialog and notifies the listener, just as the
 * back button does.
 */
package com.belbera.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.interfaces.ClickItemPosition;
import com.belbera.models.BucketInnerContent;
import com.belbera.models.HomePageResponse;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.widget.progressbar.CustomProgressBar;
import com.gunjanarasapp.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class LiveEventFeedbackDialog extends Dialog implements View.OnClickListener, Utils.Callback {
    /**
     * Label passed to Utils.logEvent for each request outcome.
     */
    public String tag = "LiveEventFeedback";
    public Context context;
    /**
     * Created once in the constructor and shown before each request; every response path of both
     * requests cancels it.
     */
    public CustomProgressBar progressBar;
    /**
     * Set to this in onCreate and handed to Utils.showMessage, so onMessageClosed runs when the
     * success message is closed.
     */
    public Utils.Callback callback;
    public ClickItemPosition listener;
    public ImageView backButton,eventImage;

    public TextView eventNameView,sendButton;
    public EditText commentEdit;
    public RatingBar ratingBar;
    /**
     * Event being rated; may be null, in which case send uses the general-feedback request, which
     * has no entity_id.
     */
    public BucketInnerContent content;

    /**
     * Needs the layout set in onCreate. The image and name are filled only when the event and its
     * nested fields are present, so otherwise the layout defaults remain.
     */
    public final void bindViews() {
        backButton = findViewById(R.id.iv_back);
        eventImage = findViewById(com.belbera.R.id.imageview_event);
        eventNameView = findViewById(com.belbera.R.id.txt_event_name);
        commentEdit = findViewById(com.belbera.R.id.edt_comment);
        ratingBar = findViewById(com.belbera.R.id.ratingBar);
        sendButton = findViewById(com.belbera.R.id.txt_send);

        if (content != null && content.photo != null && content.photo.medium != null)
            ImageUtils.loadImage(eventImage, content.photo.medium);

        if (content != null && content.name != null)
            eventNameView.setText(content.name);

    }

    public final void setListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    public LiveEventFeedbackDialog(Context context, BucketInnerContent content,
                                   ClickItemPosition listener) {
        super(context);
        this.context = context;
        this.content = content;
        // Built here with the dialog's context and an empty message, so it exists before any send
        // click.
        progressBar = new CustomProgressBar(context,"");
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setupScreen(context);
        setContentView(com.belbera.R.layout.live_event_feedback_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Without cancel, the back control and the closing of the success message are the exits,
        // and both notify the listener.
        setCancelable(false);
        callback = this;
        bindViews();
        setListeners();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                this.dismiss();
                // Listener is called without a null check, so the constructor must receive a
                // non-null one; it gets all-zero arguments.
                listener.onItemClick2(0,0,0);
                break;
            case com.belbera.R.id.txt_send:
                if (validateRating()) {
                    // Null text becomes an empty comment, so feedback is always a string;
                    // non-empty text is trimmed, e.g. "  great " becomes "great".
                    String comment = commentEdit.getText() == null ? "" : commentEdit.getText().toString();
                    if (!TextUtils.isEmpty(comment)) {
                        comment = comment.trim();
                    }
                    // Connectivity is checked before any map is built; with no connection only a
                    // message appears and the dialog stays open for a retry.
                    if (Utils.isNetworkAvailable(context)) {
                    if (content !=null) {
                        HashMap<String,String> map = new HashMap<>();
                        map.put("entity_id", content._id);
                        map.put("feedback", comment);
                        // Rating is sent as the float's string form, e.g. four stars gives "4.0".
                        map.put("ratings", ratingBar.getRating() + "");
                        map.put("artist_id", "YOUR_ARTIST_ID");
                        map.put("platform", "android");
                        map.put("v","1.3.0");
                        postEntityFeedback(map);
                    }else {
                        HashMap<String,String> map = new HashMap<>();
                        map.put("feedback", comment);
                        map.put("ratings", ratingBar.getRating() + "");
                        map.put("artist_id", "YOUR_ARTIST_ID");
                        map.put("platform", "android");
                        map.put("v","1.3.0");
                        postFeedback(map);
                        }

                    } else {
                        Utils.showMessage(context,context.getString(com.belbera.R.string.msg_internet_connection));
                    }
                }
                break;
        }

    }

    /**
     * Returns false and shows a toast when no star is selected (rating 0); any nonzero rating
     * passes and lets the send continue.
     */
    public final boolean validateRating() {
        boolean validate = true;
        if (ratingBar.getRating() == 0) {
            validate = false;
            Utils.showToast(context, "Please rate between 1 to 5 stars", Toast.LENGTH_SHORT);
        }
        return validate;
    }

    /**
     * Reached through callback once the success message closes; dismisses the dialog and notifies
     * the listener the same way the back button does.
     */
    @Override
    public void onMessageClosed() {
        this.dismiss();
        listener.onItemClick2(0,0,0);
    }

    /**
     * Sends the map to submitGeneralFeedback with the stored auth token. A response counts only
     * when it has a body with statusCode 200, and then the body's error flag picks between an
     * error toast and the success message. A missing body or another status gives a generic error
     * toast, and a call error shows its message. On every failure path the dialog stays open so
     * the user can retry.
     */
    public final void postFeedback(HashMap<String,String> params) {
        progressBar.show();
        Call<HomePageResponse> call = PostApiClient.getPostApi().submitGeneralFeedback(SingletonUserInfo.getInstance().getAuthToken(),
                params,
                "1.3.0");
        call.enqueue(new RestCallBack<HomePageResponse>() {
            @Override
            public void onSuccess(Response<HomePageResponse> response) {
                progressBar.cancel();
                if (response.body() != null && response.body().statusCode == 200) {
                    if (response.body().error) {
                        Utils.showErrorToast(context, response.body().errorMessages, Toast.LENGTH_SHORT);
                        Utils.logEvent(tag, "postEventFeedback : " + params.get("entity_id"), "Failed : " + response.body().errorMessages.get(0));
                    } else {
                        // Dismissal is deferred until this message is closed, through
                        // onMessageClosed.
                        Utils.showMessage(context, response.body().message, callback);
                        Utils.logEvent(tag, "postEventFeedback : " + params.get("entity_id"), "Success : " + response.body().message);
                    }
                } else {
                    Utils.showErrorToast(context, null, Toast.LENGTH_SHORT);
                    Utils.logEvent(tag, "postEventFeedback : " + params.get("entity_id"), "Failed : Response Null");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                progressBar.cancel();
                Utils.showToast(context, errorMessage, Toast.LENGTH_SHORT);
                Utils.logEvent(tag, "postEventFeedback : " + params.get("entity_id"), "Failed : " + errorMessage);
            }
        });
    }

    /**
     * Same flow as postFeedback, but the map carries entity_id and goes to submitLiveFeedback.
     */
    public final void postEntityFeedback(HashMap<String,String> params) {
        progressBar.show();

        Call<HomePageResponse> call = PostApiClient.getPostApi().submitLiveFeedback(SingletonUserInfo.getInstance().getAuthToken(),
                params,
                "1.3.0");
        call.enqueue(new RestCallBack<HomePageResponse>() {
            @Override
            public void onSuccess(Response<HomePageResponse> response) {
                progressBar.cancel();
                if (response.body() != null && response.body().statusCode == 200) {
                    if (response.body().error) {
                        Utils.showErrorToast(context, response.body().errorMessages, Toast.LENGTH_SHORT);
                        Utils.logEvent(tag, "postEventFeedback : " + params.get("entity_id"), "Failed : " + response.body().errorMessages.get(0));
                    } else {
                        Utils.showMessage(context, response.body().message, callback);
                        Utils.logEvent(tag, "postEventFeedback : " + params.get("entity_id"), "Success : " + response.body().message);
                    }
                } else {
                    Utils.showErrorToast(context, null, Toast.LENGTH_SHORT);
                    Utils.logEvent(tag, "postEventFeedback : " + params.get("entity_id"), "Failed : Response Null");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                progressBar.cancel();
                Utils.showToast(context, errorMessage, Toast.LENGTH_SHORT);
                Utils.logEvent(tag, "postEventFeedback : " + params.get("entity_id"), "Failed : " + errorMessage);
            }
        });
    }
}
