/*
 * Uploads a photo for a timeline post. doInBackground checks the file, builds a multipart form
 * with app, req, token, idPost and the image, and sends it through uploadImage. onPostExecute lets
 * isValidResult filter error, skip and null results, then reads the JSON "success" flag and
 * notifies the listener.
 */
package com.dalratro.x_igent_app.background.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.StringUtil;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskUploadPhotoTimeline extends AsyncTaskUploadFileBase {

	public AsyncTaskUploadPhotoTimeline(Context context, AsyncTaskListener listener) {
		super(context, listener);
	}

	@Override
	protected String doInBackground(Object... params) {

		String hasil;
		
		String token;

		try {
			MainPreference pref = new MainPreference(context);
			// The stored token is sent as a form field.
			token = pref.loadStringPreference("token");

			String imageTempPath = (String) params[0];
			File fileTmp = new File(imageTempPath);
			// A rejected file returns "skp;", so the listener gets RESULT_SKIP_PROCESS instead of
			// a failure.
			if (!fileTmp.exists())
				return "skp;" + context.getString(R.string.err_file_not_found);

			/*
			 * skip when the file can't be decoded as an image
			 */
			Bitmap bmpTemp = BitmapFactory.decodeFile(imageTempPath);
			// The file is decoded only to confirm it is an image; the bitmap is not used after
			// this check.
			if (bmpTemp == null)
				return "skp;" + context.getString(R.string.err_null_photo);

			// Files shorter than 80 bytes are also rejected as empty photos.
			if (fileTmp.length() < 80) {
				return "skp;" + context.getString(R.string.err_null_photo);
			}

			String idPostImage = params[1].toString();
			// An empty post id returns null, which isValidResult reports as a JSON error.
			if(StringUtil.isEmpty(idPostImage))
				return null;

			ContentBody contentBody = new FileBody(fileTmp);
			
			//request
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entityBuilder.addPart("app", new StringBody("timeline", ContentType.TEXT_PLAIN));
			entityBuilder.addPart("req", new StringBody("uploadImage", ContentType.TEXT_PLAIN));
			entityBuilder.addPart("token", new StringBody(token, ContentType.TEXT_PLAIN));
			entityBuilder.addPart("idPost", new StringBody(idPostImage, ContentType.TEXT_PLAIN));
			entityBuilder.addPart("image", contentBody);

			// The empty path sends the upload to the base URL itself.
			String urlPost = "";
			hasil = uploadImage(urlPost, entityBuilder);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while preparing the request is reported as a connection-unavailable
			// error.
			hasil = "err;" + context.getString(R.string.err_con_unavailable);
		}
		return hasil;
	}

	@Override
	protected void onPostExecute(String result) {

		// isValidResult has already notified the listener when it returns false.
		if (!isValidResult(result))
			return;

		try {
			JSONObject jObj = new JSONObject(result);

			// The body must be JSON with a boolean "success" and, on failure, a "message". A
			// missing key throws JSONException and is reported as the JSON error.
			boolean success = jObj.getBoolean("success");
			if (success) {
				if (listener != null)
					listener.onPostExecute(RESULT_SUCCESS);
			} else {
				String err = jObj.getString("message");
				if (listener != null)
					listener.onPostExecute(RESULT_NOT_SUCCESS, err);
			}

		} catch (JSONException je) {
			je.printStackTrace();
			if (listener != null)
				listener.onPostExecute(RESULT_NOT_SUCCESS, context.getString(R.string.err_json));
		}
	}
}
