/*
 * Base for tasks that upload multipart data. uploadImage posts the builder's entity to the server
 * URL and returns the raw response body, or an "err;"-prefixed message. Subclasses call it from
 * doInBackground and pass the result to isValidResult in onPostExecute. That method notifies the
 * listener for null, "err;" and "skp;" results and returns true only when the body should be
 * parsed.
 */
package com.dalratro.x_igent_app.background.asynctask;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;
import com.dalratro.x_igent_app.util.InternetUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AsyncTaskUploadFileBase extends AsyncTaskInternetBase {

    public AsyncTaskUploadFileBase(Context context, AsyncTaskListener listener) {
        super(context, listener, AsyncTaskUploadFileBase.class.getSimpleName());
    }

    protected String uploadImage(String urlPost, MultipartEntityBuilder entityBuilder) {
        String url;
        InputStream is;
        String result;

        try {
            // Without a network connection it returns at once, before any request is built.
            if (!InternetUtility.isConnected(context)) {
                return "err;"+context.getString(R.string.err_con_unavailable);
            }

            // The base URL comes from a string resource with urlPost appended, so an empty urlPost
            // posts to the base itself.
            url = context.getString(R.string.str_url_post)+urlPost;
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(entityBuilder.build());

            // Making HTTP request
            Logger.i("request "+httppost.getRequestLine());
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            is = entity.getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line;
            try {
                // Each line is rejoined with "\n", so the body always ends with a newline when
                // non-empty.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                // A read error part way through keeps the lines already read and returns them as
                // the result.
                e.printStackTrace();
            } finally {
                try {
                    // The stream is closed and the connection manager shut down whether or not
                    // reading succeeded.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                httpclient.getConnectionManager().shutdown();
            }
            result = sb.toString();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "err;" + context.getString(R.string.err_con_io);
        } catch (IOException e) {
            e.printStackTrace();
            return "err;" + context.getString(R.string.err_con_io);
        } catch (Exception e) {
            // Any other failure is reported with the same I/O message.
            return "err;" + context.getString(R.string.err_con_io);
        }

        return result;
    }

    /**
     * When this returns false the listener has already been told, so the caller should just
     * return.
     */
    protected boolean isValidResult(String result) {

        boolean hasil = false;

        Logger.d(result);
        if (result == null) {
            if (listener != null)
                listener.onPostExecute(RESULT_NOT_SUCCESS, context.getString(R.string.err_json));
        } else if (result.startsWith("err;")) {
            // Strips the prefix, so "err;No connection" passes "No connection" to the listener.
            String err = result.substring(4);
            if (listener != null)
                listener.onPostExecute(RESULT_NOT_SUCCESS, err);
        } else if (result.startsWith("skp;")) {
            // "skp;" marks rejected input and maps to RESULT_SKIP_PROCESS instead of a failure.
            String err = result.substring(4);
            if (listener != null)
                listener.onPostExecute(RESULT_SKIP_PROCESS, err);
        } else {
            hasil = true;
        }

        return hasil;
    }
}
