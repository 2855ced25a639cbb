/*
 * Adapts Retrofit's Callback into two hooks, onSuccess and onError, that subclasses implement. A
 * 2xx response still counts as an error when its X-API-ErrorCode header holds a code other than
 * 200. A non-2xx response reports its HTTP status and message, and a transport failure reports
 * ERROR_NETWORK unless the call was cancelled. Exceptions thrown by either hook are logged, not
 * rethrown.
 */
package com.belbera.retrofit;

import android.text.TextUtils;

import com.belbera.utils.LogUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RestCallBack<T> implements Callback<T> {

    /**
     * helper for callbacks along protected access
     */
    protected static final class Error {
        /* package */ Error(){}
        /**
         * 2 lies outside the HTTP status range, so it cannot be mistaken for a status code passed
         * to onError.
         */
        public static final int ERROR_NETWORK = 2;
        // rest 4xx 5xx errors based on status codes themselves.
    };

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int code = response.code();
        String msg = response.message();
        if (response.isSuccessful()) {
            String errorCode = response.headers().get("X-API-ErrorCode");
            String errorMessage = response.headers().get("X-API-ErrorMessage");
            // A missing or empty header counts as 200. For example, a 2xx response whose header
            // says 401 gives onError(401, the X-API-ErrorMessage value).
            errorCode = TextUtils.isEmpty(errorCode) ? "200" : errorCode;

            int errorCodeInt = Integer.parseInt(errorCode);
            if (errorCodeInt != HttpURLConnection.HTTP_OK) {
                dispatchError(errorCodeInt, errorMessage);
            } else {
                dispatchSuccess(response);
            }
        } else {
            dispatchError(code, msg);
        }
    }

    public final void dispatchError(int errorCode, String errorMessage) {
        safeOnError(errorCode, errorMessage);
    }

    public final void safeOnError(int errorCode, String errorMessage) {
        try {
            onError(errorCode, errorMessage);
        } catch (Throwable t) {
            LogUtils.logException(t);
        }
    }

    public final void dispatchSuccess(Response<T> response) {
        try {
            onSuccess(response);
        } catch (Throwable t) {
            LogUtils.logException(t);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        LogUtils.logException(t);
        // A cancelled call is logged but never reaches onError.
        if (!call.isCanceled()) {
            safeOnError(Error.ERROR_NETWORK, t.getMessage());
        }
    }
    public abstract void onError(int code, String message);
    public abstract void onSuccess(Response<T> response);
}
