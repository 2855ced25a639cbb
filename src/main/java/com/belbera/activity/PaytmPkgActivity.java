/*
 * Shows the coin packages passed in through the intent and runs a Paytm purchase when one is
 * tapped. A tap stores the list and position, then a background task posts the order fields to the
 * server for a checksum hash. The UI thread then passes those same fields and the hash to the
 * Paytm SDK. The gateway's answer, success or failure, is sent to the backend through
 * capturePaytmOrder, and the local wallet is credited only when the backend marks the transaction
 * valid. packageList, selectedPosition, orderId, checksum and txnPayload are shared across these
 * steps, and four footer links open policy pages.
 */
package com.belbera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.adapter.PurchaseCoinAdapter;
import com.belbera.commonclasses.Appconstants;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.interfaces.ClickItemPosition;
import com.belbera.models.coinpackages.InAppOrderStatus;
import com.belbera.models.coinpackages.InAppProductItem;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.JSONParser;
import com.belbera.utils.MoEngageUtil;
import com.belbera.utils.Utils;
import com.belbera.utils.ViewUtils;
import com.gunjanarasapp.R;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PaytmPkgActivity extends RazrActivity implements ClickItemPosition, View.OnClickListener {

    public String TAG = PaytmPkgActivity.class.getSimpleName();
    /**
     * Written by requestChecksum on the AsyncTask worker thread and read on the UI thread through
     * the runOnUiThread hand-off; starts empty and is reset to empty when the server reply has no
     * CHECKSUMHASH.
     */
    public String checksum = "";
    public Context context;
    public ImageView backArrow;
    public ArrayList<InAppProductItem> packageList;
    public TextView walletBalance, privacyPolicyView, termsConditionView, refundPolicyView, processFlowView;
    /**
     * orderId is regenerated for every checksum request, and the same value is later put into the
     * SDK parameters and the failure report.
     */
    public String authToken, orderId;
    public RecyclerView recyclerView;
    /**
     * Set together with packageList in onItemClick2; every later stage (checksum, SDK params,
     * failure report, wallet credit) indexes packageList with it again, so both must stay
     * unchanged until the order is captured.
     */
    public int selectedPosition;
    /**
     * Both URLs are built once, when the activity instance is constructed, from whatever base URL
     * PostApiClient returns at that moment.
     */
    public final String checksumUrl = PostApiClient.getBaseUrl() + "paytm/generatechecksum/prod";
    public String txnStatusUrl = PostApiClient.getBaseUrl() + "paytm/txnstatus/prod";

    public ProgressBar progressBar;
    public HashMap<String, String> orderParams = new HashMap<>();

    /**
     * Reused for each backend report: submitFailure and reportTxnResponse clear it and refill it
     * before calling submitOrder.
     */
    public HashMap<String, Object> txnPayload = new HashMap<>();

    // Packages passed in through the intent
    public ArrayList<InAppProductItem> selectedPackages = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; clicks from any other view id fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.iv_back_arrow:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = PaytmPkgActivity.this;
        Utils.setupScreen(context);
        // The layout must be set before initViews, because initViews looks up every view with
        // findViewById.
        setContentView(com.belbera.R.layout.activity_paytm_pkgs);

        initViews();
        // Runs after initViews so walletBalance already points at its TextView.
        showWalletBalance();

        if (getIntent() != null) {
            selectedPackages = new ArrayList<>();
            // This replaces the empty list created on the line above; if the extra is missing the
            // result is null, no adapter is set and the list stays blank.
            selectedPackages = getIntent().getParcelableArrayListExtra("PKG_LIST");
            if (selectedPackages != null && selectedPackages.size() > 0) {
                showPackages(selectedPackages);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The checksum call blocks on the network, so it runs here off the UI thread. The payment is
     * not started from onPostExecute: requestChecksum posts startPaytmPayment itself, so the
     * returned string is only logged. The varargs input is never read.
     */
    public class GenerateCheckSumAsyn extends AsyncTask<ArrayList<String>, Void, String> {

        /**
         * The dialog is created when the task object is built, which happens on the UI thread in
         * onItemClick2.
         */
        public ProgressDialog progressDialog = new ProgressDialog(PaytmPkgActivity.this, com.belbera.R.style.style_progressBar);

        @Override
        public String doInBackground(ArrayList<String>... alldata) {
            requestChecksum();
            return checksum;
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Please wait");
            // The dialog is shown only while the activity is not finishing, so no window is
            // attached to a screen that is going away.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        }


        @Override
        public void onPostExecute(String result) {
            Log.e(TAG, "  signup result  " + result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Must run off the UI thread because makeHttpRequest returns its JSON result directly. On
     * success, or when CHECKSUMHASH is missing, it posts startPaytmPayment to the UI thread. A
     * null reply or a JSON error posts a generic info dialog instead.
     */
    public final void requestChecksum() {
        Random r = new Random(System.currentTimeMillis());
        // nextInt(2) gives 0 or 1, so the number is 1..100000 or 100001..200000. For example,
        // draws of 1 and 234 give 100000 + 1 + 234 = 100235, which is sent as "ORDERID100235".
        orderId = "ORDERID" + (r.nextInt(2) * 100000 + 1 + r.nextInt(100000));
        JSONParser jsonParser = new JSONParser();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("MID", Appconstants.PAYTM_MID));
        nameValuePairs.add(new BasicNameValuePair("ORDER_ID", orderId));
        // Reads _id from the stored user data, so user data must be loaded before a purchase
        // starts.
        nameValuePairs.add(new BasicNameValuePair("CUST_ID", SingletonUserInfo.getInstance().getUserData()._id));
        nameValuePairs.add(new BasicNameValuePair("INDUSTRY_TYPE_ID", Appconstants.PAYTM_INDUSTRY_TYPE_ID));
        nameValuePairs.add(new BasicNameValuePair("CHANNEL_ID", Appconstants.PAYTM_CHANNEL_ID));
        // Drops the first four characters of the display price and sends the rest as the amount. A
        // price of "Rs. 199" would send "199", and a price shorter than four characters makes
        // substring throw.
        String price = packageList.get(selectedPosition).price.substring(4);
        nameValuePairs.add(new BasicNameValuePair("TXN_AMOUNT", price));
        nameValuePairs.add(new BasicNameValuePair("WEBSITE", Appconstants.PAYTM_WEBSITE));
        // The callback URL ends with this request's orderId, so it differs for every attempt.
        nameValuePairs.add(new BasicNameValuePair("CALLBACK_URL", Appconstants.PAYTM_CALLBACK_URL.concat(orderId)));
        JSONObject jsonResult = jsonParser.makeHttpRequest(checksumUrl, "POST", nameValuePairs, 1);
        if (jsonResult != null) {
            try {
                Log.e("CheckSum result >>", jsonResult.toString());
                // getJSONObject throws when "data" is absent, and that path ends in the catch's
                // alert instead of a payment.
                JSONObject dataObject = jsonResult.getJSONObject("data");
                if (dataObject.has("CHECKSUMHASH"))
                    checksum = dataObject.getString("CHECKSUMHASH");
                else
                    checksum = "";
                Log.e(TAG, "response CheckSumHash: " + checksum);
                // The lambda captures the current field values; a missing hash still starts the
                // payment, with an empty CHECKSUMHASH.
                runOnUiThread(() -> startPaytmPayment(checksum, orderId));
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(() -> Utils.showAlertDialog(context, getString(com.belbera.R.string.str_info), getString(com.belbera.R.string.txt_something_wrong), true));
            }
        } else
            runOnUiThread(() -> Utils.showAlertDialog(context, getString(com.belbera.R.string.str_info), getString(com.belbera.R.string.txt_something_wrong), true));
    }

    /**
     * Reads the auth token used later by submitOrder, then binds the views and wires the four
     * policy links. It must run before showWalletBalance and showPackages, which use the views it
     * finds.
     */
    public final void initViews() {

        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

        recyclerView = findViewById(com.belbera.R.id.rcv);
        // A vertical, non-reversed list is used for the package rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        backArrow = findViewById(R.id.iv_back_arrow);
        backArrow.setOnClickListener(this);
        privacyPolicyView = findViewById(com.belbera.R.id.tvPrivacyPolicy);
        walletBalance = findViewById(com.belbera.R.id.tvWalletBalance);
        termsConditionView = findViewById(com.belbera.R.id.tvTermsCondition);
        refundPolicyView = findViewById(com.belbera.R.id.tvRefundPolicy);
        processFlowView = findViewById(com.belbera.R.id.tvProcessFlow);
        progressBar = findViewById(com.belbera.R.id.proBar);

        setupPrivacyPolicy();
        setupTermsCondition();
        setupRefundPolicy();
        setupProcessFlow();
    }

    /**
     * Turns the whole label into one clickable, underlined span in colorPrimaryDark. The URL is
     * read at click time, not at setup, so a value loaded later is still used. An empty URL shows
     * a toast instead of opening a page, and a null URL would throw on isEmpty.
     */
    public final void setupPrivacyPolicy() {
        SpannableString ss = new SpannableString("Privacy Policy");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String privacyPolicyUrl = SingletonUserInfo.getInstance().getPrivacyPolicyUrl();
                if (!privacyPolicyUrl.isEmpty()) {
                    MoEngageUtil.trackUiClick("Paytm_Screen_Screen_Privacy_Policy");
                    Utils.openWebPage(getApplicationContext(), privacyPolicyUrl, "Privacy Policy");
                } else
                    Toast.makeText(getApplicationContext(), com.belbera.R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, com.belbera.R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };

        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicyView.setText(ss);
        // Without LinkMovementMethod the TextView does not send touches to the ClickableSpan, so
        // the link would not respond.
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored box the span would otherwise show while
        // pressed.
        privacyPolicyView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Same link pattern as the privacy policy, using the process-flow URL and its own tracking
     * event name.
     */
    public final void setupProcessFlow() {
        SpannableString ss = new SpannableString("Process Flow");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String processFlowUrl = SingletonUserInfo.getInstance().getProcessFlowUrl();
                if (!processFlowUrl.isEmpty()) {
                    MoEngageUtil.trackUiClick("Paytm_Screen_Process_Flow");
                    Utils.openWebPage(getApplicationContext(), processFlowUrl, "Process Flow");
                } else
                    Toast.makeText(getApplicationContext(), com.belbera.R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, com.belbera.R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };

        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        processFlowView.setText(ss);
        processFlowView.setMovementMethod(LinkMovementMethod.getInstance());
        processFlowView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Same link pattern, using the cancellation and refund URL; the label contains "&", which is
     * shown as plain text.
     */
    public final void setupRefundPolicy() {
        SpannableString ss = new SpannableString("Cancellation & Refund Policy");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String cancellationRefundPolicyUrl = SingletonUserInfo.getInstance().getCancellationRefundPolicyUrl();
                if (!cancellationRefundPolicyUrl.isEmpty()) {
                    MoEngageUtil.trackUiClick("Paytm_Screen_Refund_Policy");
                    Utils.openWebPage(getApplicationContext(), cancellationRefundPolicyUrl, "Cancellation & Refund Policy");
                } else
                    Toast.makeText(getApplicationContext(), com.belbera.R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, com.belbera.R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };

        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        refundPolicyView.setText(ss);
        refundPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        refundPolicyView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Same link pattern, using the terms-and-conditions URL.
     */
    public final void setupTermsCondition() {
        SpannableString ss = new SpannableString("Terms & Conditions");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String termsConditionUrl = SingletonUserInfo.getInstance().getTermsConditionsUrl();
                if (!termsConditionUrl.isEmpty()) {
                    MoEngageUtil.trackUiClick("Paytm_Screen_Terms_And_Condition");
                    Utils.openWebPage(getApplicationContext(), termsConditionUrl, "Terms & Conditions");
                } else
                    Toast.makeText(getApplicationContext(), com.belbera.R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, com.belbera.R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };

        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsConditionView.setText(ss);
        termsConditionView.setMovementMethod(LinkMovementMethod.getInstance());
        termsConditionView.setHighlightColor(Color.TRANSPARENT);
    }

    public final void showWalletBalance() {
        // With no balance stored, the TextView keeps whatever text the layout gave it.
        if (SingletonUserInfo.getInstance().getWalletBalance() != null)
            ViewUtils.setBalanceText(walletBalance, SingletonUserInfo.getInstance().getWalletBalance());
    }

    public final void showPackages(ArrayList<InAppProductItem> pkgs) {

        // The adapter receives this activity as its ClickItemPosition, and onItemClick2 below
        // handles return type 0.
        recyclerView.setAdapter(new PurchaseCoinAdapter(context, pkgs, this));
    }

    @Override
    public void onItemClick2(int return_type, int position, Object object) {
        // Only return type 0 starts a purchase; any other value is ignored.
        switch (return_type) {
            case 0:
                selectedPosition = position;
                // The list comes from the adapter's click object, not from selectedPackages, and
                // the unchecked cast assumes it is an ArrayList of InAppProductItem.
                packageList = (ArrayList<InAppProductItem>) object;
                if (Utils.isNetworkAvailable(context)) {
                    if (packageList.size() > 0) {
                        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                        // instead of waiting in the serial queue. Each tap starts a new task with
                        // a new orderId.
                        new GenerateCheckSumAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else
                        Toast.makeText(context, getString(com.belbera.R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Runs on the UI thread, posted from requestChecksum. Its parameters mirror the ones posted to
     * checksumUrl, with the same orderId, price slice and callback URL, plus the returned hash.
     * Any field added to or changed in one list needs the same change in the other.
     */
    public void startPaytmPayment(String checksumHash, String orderId) {

        PaytmPGService Service = PaytmPGService.a();

        Map<String, String> paramMap = new HashMap<>();

        paramMap.put("MID", Appconstants.PAYTM_MID);
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("CUST_ID", SingletonUserInfo.getInstance().getUserData()._id);
        paramMap.put("INDUSTRY_TYPE_ID", Appconstants.PAYTM_INDUSTRY_TYPE_ID);
        paramMap.put("CHANNEL_ID", Appconstants.PAYTM_CHANNEL_ID);
        // The same four-character slice as in requestChecksum, so the amount here matches the one
        // sent for the checksum.
        String price1 = packageList.get(selectedPosition).price.substring(4);
        paramMap.put("TXN_AMOUNT", price1);
        paramMap.put("WEBSITE", Appconstants.PAYTM_WEBSITE);
        paramMap.put("CALLBACK_URL", Appconstants.PAYTM_CALLBACK_URL.concat(orderId));
        paramMap.put("CHECKSUMHASH", checksumHash);

        // The order wraps paramMap, so the map must be complete before this point.
        PaytmOrder order = new PaytmOrder(paramMap);

        Service.a(order, null);
        Service.a(this, true, true, new PaytmPaymentTransactionCallback() {
            // Transaction response
            @Override
            public void a(Bundle inResponse) {
                try {
                    // The response bundle is turned into a JSON string so its codes can be read
                    // with JSONObject.
                    String result = Utils.bundleToJson(inResponse);

                    if (result != null) {

                        JSONObject response = new JSONObject(result);
                        if (response.has("RESPCODE")) {
                            // Only RESPCODE "01" goes to reportTxnResponse. Every other code,
                            // "269" included, reports a failure with RESPMSG and shows it; the
                            // "269" branch and the final else do the same thing.
                            if (response.optString("RESPCODE").equals("01")) {
                                reportTxnResponse(response);
                            } else if (response.optString("RESPCODE").equals("269")) {
                                submitFailure(response.optString("RESPMSG"));
                                showAlert(context, "Message", response.optString("RESPMSG"), false);
                            } else {
                                submitFailure(response.optString("RESPMSG"));
                                showAlert(context, "Message", response.optString("RESPMSG"), false);
                            }
                        } else {
                            // A response without RESPCODE is reported with a fixed message and the
                            // user sees a generic retry alert.
                            submitFailure("response null or failure");
                            showAlert(PaytmPkgActivity.this, "Message", "Something went wrong. Please try again", false);
                        }
                    } else
                        submitFailure("Response Data Bundle null");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported with the exception text but shows no dialog.
                    submitFailure(e.getMessage());
                }
            }

            // UI error
            @Override
            public void b(String inErrorMessage) {
                Toast.makeText(context, "someUIErrorOccurred " + inErrorMessage, Toast.LENGTH_LONG).show();
            }

            // Network not available
            @Override
            public void a() {
                // Uses the shared info-dialog helper rather than showAlert, with the generic error
                // string.
                Utils.showAlertDialog(context, getString(com.belbera.R.string.str_info), getString(com.belbera.R.string.txt_something_wrong), true);
            }

            // Client authentication failed
            @Override
            public void a(String inErrorMessage) {
                showAlert(PaytmPkgActivity.this, "Message", "ClientAuthenticationFailed " + inErrorMessage, false);
            }

            // Error loading the payment page
            @Override
            public void a(int i, String inErrorMessage, String inFailingUrl) {
                showAlert(PaytmPkgActivity.this, "Message", getString(com.belbera.R.string.txt_something_wrong), false);
            }

            // Back pressed, transaction cancelled
            @Override
            public void b() {
            }

            // Transaction failed
            @Override
            public void a(String inErrorMessage,
                          Bundle inResponse) {
                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                // The SDK's error text is logged and also shown to the user in the alert.
                showAlert(PaytmPkgActivity.this, "Message", "Payment Transaction Failed " + inErrorMessage, false);
            }
        });
    }

    /**
     * Builds the failure report from local state (orderId, full display price, selected packageId)
     * and nests a failed_payload object carrying the message. The price here keeps its prefix,
     * unlike the sliced amount sent to Paytm. Any exception, for example a bad selectedPosition,
     * ends in the info dialog.
     */
    public final void submitFailure(String data) {
        try {
            txnPayload.clear();
            txnPayload.put("env", "prod");
            txnPayload.put("ORDER_ID", "" + orderId);
            txnPayload.put("transaction_price", "" + packageList.get(selectedPosition).price);
            txnPayload.put("vendor_order_id", "987654321");
            txnPayload.put("currency_code", "INR");
            txnPayload.put("package_id", packageList.get(selectedPosition).packageId);
            JSONObject failedPayload = new JSONObject();
            // is_failed is stored as the string "true", not a boolean.
            failedPayload.put("is_failed", "true");
            failedPayload.put("message", data);

            txnPayload.put("failed_payload", failedPayload);

            // When offline the report is not queued or retried; only a toast is shown.
            if (Utils.isNetworkAvailable(context)) {
                submitOrder(txnPayload);
            } else
                Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showAlertDialog(context, getString(com.belbera.R.string.str_info), getString(com.belbera.R.string.txt_something_wrong), true);
        }
    }

    /**
     * Reports a gateway success using the gateway's own order id, amount, transaction id and
     * currency. optString returns "" for any missing key, so absent fields are sent as empty
     * strings. package_id is still taken from the local selection.
     */
    public final void reportTxnResponse(JSONObject data) {
        Log.v(TAG, "txnResponse: " + data.toString());

        try {
            txnPayload.clear();
            txnPayload.put("env", "prod");
            txnPayload.put("ORDER_ID", "" + data.optString("ORDERID"));
            txnPayload.put("transaction_price", "" + data.optString("TXNAMOUNT"));
            txnPayload.put("vendor_order_id", "" + data.optString("TXNID"));
            txnPayload.put("currency_code", data.optString("CURRENCY"));
            txnPayload.put("package_id", packageList.get(selectedPosition).packageId);

            if (Utils.isNetworkAvailable(context)) {
                submitOrder(txnPayload);
            } else
                Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showAlertDialog(context, getString(com.belbera.R.string.str_info), getString(com.belbera.R.string.txt_something_wrong), true);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the payload to capturePaytmOrder
     * asynchronously. The dialog is dismissed in both callbacks before anything else runs.
     */
    public final void submitOrder(HashMap<String, Object> map) {

        ProgressDialog progressDialog = new ProgressDialog(context, com.belbera.R.style.style_progressBar);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(com.belbera.R.string.str_txn_message));
        if (!((Activity) context).isFinishing()) {
            progressDialog.show();
        }

        // Both callers pass txnPayload itself, so this assignment keeps the same map.
        txnPayload = map;
        PostApiClient.getPostApi().capturePaytmOrder(authToken, map, "1.3.0").enqueue(new RestCallBack<InAppOrderStatus>() {
            @Override
            public void onSuccess(Response<InAppOrderStatus> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.body() != null) {
                    // Credit requires all three checks: a body, status_code 200 and
                    // data.valid_transaction equal to 1. Anything else shows the generic dialog
                    // and leaves the balance unchanged.
                    if (response.body().status_code == 200) {
                        // verify if this is valid transaction, then update the wallet balance
                        if (response.body().data != null && response.body().data.valid_transaction == 1) {

                            // Update the wallet balance
                            long currentBalance = Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance() != null ?
                                    SingletonUserInfo.getInstance().getWalletBalance() : "0");
                            // Adds the package's coins to the locally stored balance: a stored
                            // "150" plus 50 coins becomes "200", and a missing balance counts as
                            // 0. A non-numeric stored balance makes parseLong throw inside this
                            // callback.
                            currentBalance += packageList.get(selectedPosition).coins;
                            SingletonUserInfo.getInstance().setWalletBalance("" + currentBalance);

                            Toast.makeText(context, "Transaction successful", Toast.LENGTH_SHORT).show();
                            // Only a validated capture closes the screen; every failure path
                            // leaves the user here to try again.
                            finish();
                        } else
                            Utils.showAlertDialog(context, getString(com.belbera.R.string.str_info), getString(com.belbera.R.string.str_something_went_wrong), true);
                    } else
                        Utils.showAlertDialog(context, getString(com.belbera.R.string.str_info), getString(com.belbera.R.string.str_something_went_wrong), true);
                } else {
                    Utils.showAlertDialog(context, getString(com.belbera.R.string.str_info), getString(com.belbera.R.string.str_something_went_wrong), true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Network or HTTP errors get the same generic dialog and no retry.
                Utils.showAlertDialog(context, getString(com.belbera.R.string.str_info), getString(com.belbera.R.string.str_something_went_wrong), true);
            }
        });
    }

    /**
     * Used by the SDK callbacks to show gateway messages. The context is cast to Activity, so
     * passing a non-Activity context throws ClassCastException. The dialog is skipped while that
     * activity is finishing.
     */
    public void showAlert(Context context, String title,
                          String message, boolean iscancelable) {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        // With iscancelable false, which every caller here passes, back or an outside tap will not
        // close the dialog; only OK dismisses it.
        dialog.setCancelable(iscancelable);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }

    }

}
