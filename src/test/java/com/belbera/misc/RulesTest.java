/*
 * Pins two rules the app shares: how RestCallBack turns a Retrofit outcome into onSuccess or
 * onError, and that the app's Gson writes and reads dates in UTC whatever the device zone. Outcome
 * records which callback fired. Responses are fed straight into onResponse for the header and HTTP
 * error cases. Real enqueued calls cover cancellation and an unreachable server.
 */
package com.belbera.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbera.ServerTest;
import com.belbera.models.HomeModel;
import com.belbera.retrofit.ApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.MiscUtils;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The rules the app rests on: how RestCallBack sorts answers, and the date format.
 */
public class RulesTest extends ServerTest {

    /** Remembers which of its two ends was called, and with what. */
    static class Outcome extends RestCallBack<HomeModel> {
        /**
         * Stays null until onError runs, which lets a test tell no error apart from any error
         * code.
         */
        Integer errorCode;
        String errorMessage;
        boolean succeeded, failed;

        @Override
        public void onFailure(Call<HomeModel> call, Throwable t) {
            // The base handling still runs; failed is set only after it returns, so it marks that
            // onFailure completed.
            super.onFailure(call, t);
            failed = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void onSuccess(Response<HomeModel> response) {
            succeeded = true;
        }
    }

    private static Call<HomeModel> homeCall() {
        return ApiClient.getApi().getHome(1, "android", "1.3.0", "YOUR_ARTIST_ID");
    }

    @Test
    public void restCallBackSortsAnswersIntoSuccessOrError() throws Exception {
        // A 200 that carries the server's own error code in its header is an error.
        Outcome refused = new Outcome();
        refused.onResponse(null, Response.success(new HomeModel(),
                Headers.of("X-API-ErrorCode", "401", "X-API-ErrorMessage", "Session expired")));
        assertEquals(Integer.valueOf(401), refused.errorCode);
        assertEquals("Session expired", refused.errorMessage);
        assertEquals(false, refused.succeeded);

        Outcome httpError = new Outcome();
        // With no error header, a non-2xx status goes to onError carrying the HTTP status itself,
        // here 503.
        httpError.onResponse(null, Response.error(503, ResponseBody.create(MediaType.get("text/plain"), "down")));
        assertEquals(Integer.valueOf(503), httpError.errorCode);

        // A network failure is error 2; a call the app cancelled ends quietly.
        Outcome cancelled = new Outcome();
        Call<HomeModel> call = homeCall();
        // Cancelling before enqueue makes Retrofit fail the call at once through onFailure, yet
        // errorCode stays null, so a cancelled call reports no error.
        call.cancel();
        call.enqueue(cancelled);
        waitFor(() -> cancelled.failed);
        assertNull(cancelled.errorCode);
        // Port 0 picks a free port, and closing the socket at the end of the block leaves nothing
        // listening there, so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.stagingBaseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/1.0/";
        }
        // The client is rebuilt after the base URL changes, so the next call goes to the dead port
        // and fails as a network error, reported as code 2.
        ApiClient.init();
        Outcome offline = new Outcome();
        homeCall().enqueue(offline);
        waitFor(() -> offline.errorCode != null);
        assertEquals(Integer.valueOf(2), offline.errorCode);
    }

    @Test
    public void datesAreReadAndWrittenInUtc() {
        TimeZone local = TimeZone.getDefault();
        // Kolkata is five and a half hours ahead of UTC, so a formatter using the default zone
        // would write the epoch as 05:30; midnight shows UTC is used both ways.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("\"1970-01-01 00:00:00\"", MiscUtils.getGson().toJson(new Date(0)));
            assertEquals(1704880800000L, MiscUtils.getGson().fromJson("\"2024-01-10 10:00:00\"", Date.class).getTime());
        } finally {
            // Restoring the zone in finally keeps the change from leaking into other tests, even
            // when an assertion fails.
            TimeZone.setDefault(local);
        }
    }
}
