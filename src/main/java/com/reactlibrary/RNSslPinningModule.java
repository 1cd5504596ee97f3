/*
 * Exposes HTTPS fetching and a user-trusted certificate list to JavaScript as a native module.
 * fetch hands the URL and options to a FetchTask, which builds an HttpRequest on a pooled
 * background thread and sends it through HttpUtil. The task turns the response or failure into a
 * map, and onPostExecute calls the JavaScript callback in error-first form. On failure, the task
 * reads the latest trust-check reasons and certificate details from the Reasons singleton so the
 * caller can see why the server was refused. addTrusted and clearTrusted pass the user's decisions
 * to SManager, which the constructor first gives the React context.
 */
package com.reactlibrary;

import android.os.AsyncTask;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UnexpectedNativeTypeException;
import com.facebook.react.bridge.WritableMap;
import com.reactlibrary.fingerprint.CertificateTrustDetails;
import com.reactlibrary.fingerprint.CredentailTrustDetailsProperties;
import com.reactlibrary.fingerprint.Reasons;
import com.reactlibrary.models.HttpRequest;
import com.reactlibrary.models.HttpResponse;
import com.reactlibrary.storage.SManager;
import com.reactlibrary.utils.HttpUtil;
import com.reactlibrary.utils.JsonUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNSslPinningModule extends ReactContextBaseJavaModule {

  private static final String OPT_METHOD_KEY = "method";
  private static final String OPT_HEADER_KEY = "headers";
  private static final String OPT_BODY_KEY = "body";
  private static final String OPT_TIMEOUT_KEY = "timeoutInterval";

  public RNSslPinningModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Gives the shared SManager instance the application context that its storage calls need.
    SManager.INSTANCE.setContext(reactContext);
  }
  /**
   * Each instance runs one request, because an AsyncTask can be executed only once, so fetch
   * builds a new task for every call.
   */
  private static class FetchTask extends AsyncTask<String, Void, WritableMap> {
    private Callback callback;
    private ReadableMap opts;

    public FetchTask(ReadableMap opts, Callback callback) {
      this.opts = opts;
      this.callback = callback;
    }

    @Override
    protected WritableMap doInBackground(String... params) {
      WritableMap resp = Arguments.createMap();

      try {
        // params[0] is the URL passed by fetch. Each option key below is optional, and an absent
        // key leaves that request field unchanged.
        HttpRequest req = new HttpRequest(params[0]);

        if (opts.hasKey(OPT_BODY_KEY)) {
          req.body = opts.getString(OPT_BODY_KEY);
        }

        if (opts.hasKey(OPT_METHOD_KEY)) {
          req.method = opts.getString(OPT_METHOD_KEY);
        }

        if (opts.hasKey(OPT_HEADER_KEY)) {
          // The headers map is converted to JSON with JsonUtil before it is set on the request.
          req.headers = JsonUtil.convertReadableMapToJson(opts.getMap(OPT_HEADER_KEY));
        }

        if (opts.hasKey(OPT_TIMEOUT_KEY)) {
          req.timeout = opts.getInt(OPT_TIMEOUT_KEY);
        }

        HttpResponse data = HttpUtil.sendHttpRequest(req);

        resp.putInt("status", data.statusCode);
        resp.putString("statusText", data.statusText);
        resp.putString("bodyString", data.bodyString);
        resp.putMap("headers", data.headers);

      } catch (JSONException | IOException | UnexpectedNativeTypeException | KeyManagementException | NoSuchAlgorithmException e) {
        // Starts from a fresh map so that errorMessage is the only key returned. Its value is JSON
        // text such as
        // {"reasons":["CA_NOT_IN_OS_CERTS_DB"],"originalErr":"...","certificate":{...}}.
        resp = Arguments.createMap();
        JSONObject error = new JSONObject();
        try {
          JSONArray reasons  = Reasons.INSTANCE.getReasonsAsJsonArray();
          error.put("reasons" , reasons);
          error.put("originalErr", e.toString());
          // Certificate details are added only when a trust check has stored reasons. Reasons is
          // shared by every request, so these values come from the latest check on any thread.
          if(reasons != null) {
            CertificateTrustDetails certDetails = Reasons.INSTANCE.getCertificate();
            error.put("certificate", certDetails.toJSONObject());
          }
          resp.putString("errorMessage", error.toString());

        } catch (JSONException ex) {
            // If the JSON cannot be built, the task falls back to the bare exception text so the
            // caller still gets an error.
            resp.putString("errorMessage", e.toString());
        }
      }
      return resp;
    }

    @Override
    protected void onPostExecute(WritableMap resp) {
      // The presence of the errorMessage key alone decides the outcome. On success the callback
      // gets null, then a map with status, statusText, bodyString and headers.
      if (resp.hasKey("errorMessage")) {
        callback.invoke(resp.getString("errorMessage"), null);
      } else {
        callback.invoke(null, resp);
      }
    }

  }

  @ReactMethod
  public void clearTrusted(Callback errorCallback) {
    // Whatever SManager.clearTrusted returns is passed to the callback as its only argument.
    errorCallback.invoke(SManager.INSTANCE.clearTrusted());
  }

  @ReactMethod
  public void addTrusted(final ReadableMap fingerprint, final Callback errorCallback) {
    // Keys missing from the map stay empty strings, so a partial entry still builds details. The
    // keys are the enum names PUBLIC_KEY, CN, SERVER_CA_CERT and SERVER_CN, the same ones
    // CertificateTrustDetails.toJSONObject writes, so a certificate object taken from a fetch
    // error fits here.
    String publicKey = new String();
    String cn = new String();
    String serverCACert = new String();
    String serverCN = new String();

    if(fingerprint.hasKey(CredentailTrustDetailsProperties.CN.toString())) {
      cn  = fingerprint.getString(CredentailTrustDetailsProperties.CN.toString());
    }

    if(fingerprint.hasKey(CredentailTrustDetailsProperties.PUBLIC_KEY.toString())) {
      publicKey  = fingerprint.getString(CredentailTrustDetailsProperties.PUBLIC_KEY.toString());
    }

    if(fingerprint.hasKey(CredentailTrustDetailsProperties.SERVER_CA_CERT.toString())) {
      serverCACert  = fingerprint.getString(CredentailTrustDetailsProperties.SERVER_CA_CERT.toString());
    }

    if(fingerprint.hasKey(CredentailTrustDetailsProperties.SERVER_CN.toString())) {
      serverCN  = fingerprint.getString(CredentailTrustDetailsProperties.SERVER_CN.toString());
    }

    CertificateTrustDetails certificateTrustDetails = new CertificateTrustDetails(publicKey, cn, serverCACert, serverCN);

    errorCallback.invoke(SManager.INSTANCE.addTrusted(certificateTrustDetails));
  }

  @ReactMethod
  public void fetch(String url, ReadableMap opts, Callback callback) {
    FetchTask fetchTask = new FetchTask(opts, callback);
    // THREAD_POOL_EXECUTOR lets several fetches run at once instead of queueing on AsyncTask's
    // serial default; url becomes params[0].
    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name.
    return "RNSslPinning";
  }
}
