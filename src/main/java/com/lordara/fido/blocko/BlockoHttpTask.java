/*
 * Runs an HTTP GET on a background thread and reports the outcome to a callback on the UI thread.
 * requestGet passes the URL and listener as the two execute arguments. fetch opens the connection,
 * reads the body only on status 200, and packs status and body into an HttpResponse. onPostExecute
 * hands that to deliverResult, which calls onSuccess or onFail. The listener field is set in fetch
 * and read in deliverResult, linking the two halves of the task.
 */
package com.lordara.fido.blocko;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lordara.fido.constants.NetworkConstant;
import com.lordara.fido.network.HttpTask;
import com.lordara.fido.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BlockoHttpTask {


    private static final String TAG = HttpTask.class.getName(); // 로깅에 사용

    /**
     * statusCode is the HTTP code, or -1 when an exception was caught. body is the joined response
     * on 200, the fixed "Http error" text for other codes, or the exception message.
     */
    private class HttpResponse { // 네트워크를 통해 받은 console 응답을 데이터 단위로 기술
        private int statusCode;
        private String body;
    }

    public interface HttpTaskListener { // http요청 결과를 해당 task를 요청한 곳으로 전달하는 인터페이스
        public void onFail(int statusCode, String errorMsg);
        public void onSuccess(String jsonMessage);
    }
    /**
     * Argument order matters: fetch reads the URL from index 0 and the listener from index 1. Each
     * request builds a new task because an AsyncTask instance executes only once.
     */
    public void requestGet(String url, HttpTaskListener listener) {
        new GetRequestTask().execute(url, listener);
    }

    private class GetRequestTask extends AsyncTask {
        private HttpTaskListener listener;

        @Override
        protected Object doInBackground(Object[] args) {
            return fetch(args);
        }

        @Override
        protected void onPostExecute(Object obj) {
            deliverResult((HttpResponse)obj);
        }

        /**
         * Returns null when the arguments are missing, the URL is empty or the listener is null.
         * deliverResult then returns without any callback.
         */
        protected HttpResponse fetch(Object... params) {
            if(params == null || params.length < 1) {
                return null;
            }

            String url = (String)params[0];
            if(TextUtils.isEmpty(url)) {
                return null;
            }

            listener = (HttpTaskListener)params[1];
            if(listener == null) {
                return null;
            }

            HttpResponse httpResponse = new HttpResponse();

            HttpURLConnection conn = null;

            try {
                URL fidoServer = new URL(url);
                conn = (HttpURLConnection) fidoServer.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setConnectTimeout(NetworkConstant.NETWORK_TIME_OUT);

                // getResponseCode sends the request and blocks until the status line arrives.
                httpResponse.statusCode = conn.getResponseCode();
                Logger.d(TAG, "Http status code : " + httpResponse.statusCode);

                if(httpResponse.statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    // readLine drops line terminators, so a body of "{\n}" is delivered as "{}".
                    while ((inputLine = reader.readLine()) != null) {
                        response.append(inputLine);
                    }
                    reader.close();
                    httpResponse.body = response.toString();
                    return httpResponse;
                } else {
                    // Other codes keep their real status, but the server's error body is not read.
                    httpResponse.body = "Http error";
                    return httpResponse;
                }
            } catch(Exception e) {
                // -1 marks a failure such as a bad URL, a timeout or an I/O error. deliverResult
                // sends it to onFail, and the message may be null.
                httpResponse.statusCode = -1;
                httpResponse.body = e.getMessage();
                return httpResponse;
            } finally {
                // finally runs after the return value is built, so the connection is closed on
                // every path.
                if(conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Runs on the UI thread, so the listener may update views directly.
         */
        protected void deliverResult(HttpResponse result) {
            if(result == null) {
                return;
            }

            if(result.statusCode == HttpURLConnection.HTTP_OK) { // 200 = success
                listener.onSuccess(result.body);
            } else { // 나머지 케이스는 모두 fail 처리
                listener.onFail(result.statusCode, result.body);
            }
        }

    }
}
