/*
 * Runs an HTTPS GET off the main thread and reports the outcome to a listener supplied by the
 * caller. requestGet hands the URL and listener to a new AsyncTask. Its background step opens the
 * connection, reads the response and packs the status and body into an HttpResponse. Its
 * post-execute step then calls onSuccess for status 200 or onFail otherwise. The listener is kept
 * in a task field between the two steps, so each request needs its own task instance.
 */
package com.lordara.fido.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lordara.fido.constants.NetworkConstant;
import com.lordara.fido.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpTask {

    private static final String TAG = HttpTask.class.getName();

    /**
     * Each call starts a new task, and the argument order, URL then listener, is the order
     * doRequest reads them in.
     */
    public void requestGet(String url, HttpTaskListener taskListener) {
        new HttpRequestTask().execute(url, taskListener);
    }

    private class HttpRequestTask extends AsyncTask {
        private HttpTaskListener listener;

        @Override
        protected Object doInBackground(Object[] objects) {
            return doRequest(objects);
        }

        @Override
        protected void onPostExecute(Object httpResponse) {
            // AsyncTask runs this on the main thread, so listener callbacks arrive there.
            deliverResult((HttpResponse) httpResponse);
        }

        protected HttpResponse doRequest(Object... args) {
            // Returning null here, or for an empty URL or a null listener, means no callback fires
            // at all.
            if (args == null || args.length < 1) {
                return null;
            }

            String url = (String) args[0];
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            listener = (HttpTaskListener) args[1];
            if (listener == null) {
                return null;
            }

            HttpResponse httpResponse = new HttpResponse();

            HttpsURLConnection httpsURLConnection = null;
            try {
                URL httpsUrl = new URL(url);

                // A URL whose connection is not HTTPS fails this cast, and the catch below reports
                // that as status -1.
                httpsURLConnection = (HttpsURLConnection) httpsUrl.openConnection();
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setConnectTimeout(NetworkConstant.NETWORK_TIME_OUT);
                // Reading the status code sends the request and waits for the reply.
                httpResponse.statusCode = httpsURLConnection.getResponseCode();
                Logger.d(TAG, "Http status code : " + httpResponse.statusCode);
                if (httpResponse.statusCode == HttpsURLConnection.HTTP_OK) {
                    InputStream is = httpsURLConnection.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is));
                    StringBuffer body = new StringBuffer();
                    // Lines are appended without their line breaks, so a multi-line body arrives
                    // joined into one string.
                    while (true) {
                        String buffer = in.readLine();
                        if (buffer == null) {
                            break;
                        }
                        body.append(buffer);
                    }
                    in.close();
                    httpResponse.body = body.toString();
                } else {
                    httpResponse.body = "Http error";
                }
            } catch (Exception e) {
                // Any failure, including a timeout, is reported as status -1 with the exception
                // message, which may be null.
                httpResponse.statusCode = -1;
                httpResponse.body = e.getMessage();
            } finally {
                // The connection is disconnected whether the request succeeded or threw.
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }

            return httpResponse;
        }

        protected void deliverResult(HttpResponse httpResponse) {
            if (httpResponse == null) {
                return;
            }

            if (httpResponse.statusCode == HttpsURLConnection.HTTP_OK) {
                listener.onSuccess(httpResponse.body);
            } else {
                listener.onFail(httpResponse.statusCode, httpResponse.body);
            }
        }
    }

    private class HttpResponse {
        private int statusCode;
        private String body;
    }

    public interface HttpTaskListener {
        void onSuccess(String result);
        void onFail(int statusCode, String message);
    }

}
