package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a SHOUTcast server's status page, /7.html on the stream's host and port, whose body is
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 * Reports the values, or an error code: ERROR_IO when the server answers without the page,
 * ERROR_NETWORK when it cannot be reached (may pass), ERROR_BAD_PAGE when the page is not a status
 * line. Callers mark the url bad on ERROR_IO and ERROR_BAD_PAGE. No callback after cancel.
 */
public final class HtmlTask extends AsyncTask<String, Void, StreamInfo> implements CancellableTask {
	static final int ERROR_IO = -1;
	static final int ERROR_NETWORK = -2;
	static final int ERROR_BAD_PAGE = -3;

	private PlaybackCallback callback;
	private String url;
	private int errorCode;

	public HtmlTask(PlaybackCallback callback) {
		this.callback = callback;
	}

	@Override
	protected StreamInfo doInBackground(String... params) {
		this.url = params[0];
		HttpURLConnection connection = null;
		try {
			URL streamUrl = new URL(this.url);
			URL pageUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
			connection = (HttpURLConnection) pageUrl.openConnection();
			// SHOUTcast v1 servers answer the status page only to browser agents.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				this.errorCode = ERROR_IO;
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			String text = body.toString("UTF-8").replaceAll("<[^>]*>", "").trim();
			// The song title is the last value and may itself contain commas.
			String[] values = text.split(",", 7);
			if (values.length != 7) {
				this.errorCode = ERROR_BAD_PAGE;
				return null;
			}
			return new StreamInfo(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
					Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
					Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
		} catch (NumberFormatException e) {
			this.errorCode = ERROR_BAD_PAGE;
		} catch (IOException e) {
			this.errorCode = ERROR_NETWORK;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(StreamInfo result) {
		if (isCancelled() || this.callback == null) return;

		if (result != null) {
			this.callback.onResolved(result);
		} else {
			this.callback.onError(this.url, this.errorCode);
		}
	}

	@Override
	protected void onCancelled() {
		this.callback = null;
	}
}
