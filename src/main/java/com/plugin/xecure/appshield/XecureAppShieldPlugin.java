/*
 * Cordova plugin that runs the app-integrity check from JavaScript and posts the outcome back to
 * the page. On the checkApp action it configures the shared checker with fixed constants and
 * starts an AsyncTask behind a non-cancelable progress dialog. The background step runs checkApp
 * and, on the update code, runs the native update and flags success on the singleton. Results
 * reach the page by evaluating a call to responseXecureAppShieldPlugin through the web view, with
 * 'restart', 'success' or an error message and code.
 */
package com.plugin.xecure.appshield;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.nortevia.xas.XecureAppShield;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public class XecureAppShieldPlugin extends CordovaPlugin {

    private static final String SERVER_URL = "https://xas.example:10005/xasService/"; //운영 서버 URL
    private static final String APP_ID        = "YOUR_XAS_APP_ID";
    private static final String APP_VERSION   = "1.9.4";
    /**
     * False makes loadXAS load the packaged library and delete any private copy.
     */
    private static final boolean IS_LIVE_UPDATE = false; // 라이브 업데이트를 하고자 할때는 true로.
    public static final String CMD_CHECKAPP = "checkApp";
    /**
     * Static, so the latest initialized plugin's web view receives results.
     */
    private static CordovaWebView mWebView = null;

    private Activity activity;
    private Context context;
    String mErrorMessage = new String();
    private DoProgress doProgress;
    private ProgressDialog dialog;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mWebView = webView;
        activity = cordova.getActivity();
        // The application context is what checkApp receives. The activity itself is kept for
        // building the dialog.
        context = activity.getApplicationContext();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        // Only this action starts work; every other action still returns true.
        if(CMD_CHECKAPP.equals(action)){
            XecureAppShield.getInstance().setXASContext(SERVER_URL, APP_ID, APP_VERSION, IS_LIVE_UPDATE);
            doProgress = new DoProgress();
            // The new task is stored in doProgress, which the dialog's cancel listener and
            // onPostExecute use.
            doProgress.execute(new Integer[] {});
        }

        return true;
    }

    private class DoProgress extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread, so the dialog is built from the activity before background
            // work starts.
            dialog = new ProgressDialog(activity);
            dialog.setMessage("무결성 검증을 진행중입니다.");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    doProgress.cancel(true);
                }
            });
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            XecureAppShield mAppShield;
            int nRet = 0;

            // 라이브 업데이트 진행
            Log.d("XecureAppShield","is Debuggable? "+ (((context.getApplicationInfo().flags) & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
            Log.d("XecureAppShield", "------------  checkApp execute  ------------");
            Log.d("XecureAppShield", "lib path = "+context.getApplicationInfo().nativeLibraryDir);
            mAppShield = XecureAppShield.getInstance();
            // The result is 0 for success, -1 for an update request, -100 for load or call
            // failure, or another code from native code.
            nRet = mAppShield.checkApp(context, null);
            if (nRet == mAppShield.UPDATE_CODE) { //XAS Update!
                Log.d("XecureAppShield", "------------  XAS_SO_UPDATE  ------------");
                // Triggers onProgressUpdate on the UI thread so the dialog text changes while the
                // update downloads.
                publishProgress();
                String strUpdateUrl = mAppShield.getUpdateURL();
                Log.d("XecureAppShield", "URL : "+strUpdateUrl);
                nRet = mAppShield.SOUpdate(strUpdateUrl);
                mErrorMessage = mAppShield.GetErrorMsg(nRet);
                Log.d("XecureAppShield", "XAS_SO_UPDATE_RESULT : " + nRet);
                Log.d("XecureAppShield", "XAS_SO_UPDATE_MESSAGE : " + mErrorMessage);

                // The flag lives on the singleton, so it persists for later runs in the same
                // process.
                if (nRet == mAppShield.SUCCESS_CODE) {
                    XecureAppShield.getInstance().UPDATE_RESULT = true;
                }
            }

            return nRet;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
            dialog.setMessage("보안모듈 업데이트를 진행중입니다");
        }

        @Override
        protected void onPostExecute(Integer result) {
            // After a successful update the dialog stays open and the page is only told 'restart'.
            if (XecureAppShield.getInstance().UPDATE_RESULT) {
                mWebView.loadUrl("javascript:responseXecureAppShieldPlugin('restart');");
            } else {
                // The message is looked up again from the final code, which may be the update
                // result.
                mErrorMessage = XecureAppShield.getInstance().GetErrorMsg(result);
                Log.d("XecureAppShield", "XAS_RESULT : " + result);
                Log.d("XecureAppShield", "XAS_MESSAGE : " + mErrorMessage);
                dialog.dismiss();
                doProgress.cancel(true);
                if (result == XecureAppShield.getInstance().SUCCESS_CODE) {
                    mWebView.loadUrl("javascript:responseXecureAppShieldPlugin('success', '"+ result +"');");
                } else {
                    // The message and code are placed inside single-quoted JavaScript string
                    // arguments.
                    mWebView.loadUrl("javascript:responseXecureAppShieldPlugin('"+ mErrorMessage +"', '"+ result +"');");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        private void destroy() {
            Log.d("XecureAppShield", " Destroy ___________________________");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


}
