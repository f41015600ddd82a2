/*
 * Shared helpers for the pay code: logging under one tag, turning a parameter map into a
 * key-sorted query string, sending a POST body and reading the whole reply as UTF-8 text, and
 * converting dp to pixels. WxPayManager builds its form body with buildQuery and hands it to post
 * from a background task. post blocks on the network, so it must not run on the UI thread.
 */
package cn.selsatra.pay.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付工具
 *
 */
public class PayUtils
{
	private static final String TAG = "SelsatraPay";

	public static void log(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void logError(String msg)
	{
		Log.e(TAG, msg);
	}

	/**
	 * 生成请求参数 key=value&key=value(按key排序)
	 * @param params 参数
	 * @param encode 是否对value做UTF-8 URL编码
	 */
	public static String buildQuery(Map<String, String> params, boolean encode)
	{
		StringBuilder query = new StringBuilder();
		try
		{
			// Copying into a TreeMap orders keys by String.compareTo and leaves the caller's map
			// untouched; e.g. subject and app_id come out as app_id=...&subject=.... A null key
			// makes the TreeMap throw NullPointerException.
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet())
			{
				if (query.length() > 0)
				{
					query.append('&');
				}
				String value = entry.getValue();
				// With encode the value goes through URLEncoder, so a space becomes + and &
				// becomes %26; keys are never encoded. Without encode a null value is appended as
				// the text null, while with encode a null value makes URLEncoder throw
				// NullPointerException.
				query.append(entry.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
			}
		} catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch is not expected to run; the
			// exception is rethrown unchecked so callers need no catch.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	/**
	 * POST请求
	 * @param url 地址
	 * @param body 请求内容
	 * @param headers 请求头
	 * @return 返回内容(UTF-8)
	 */
	public static String post(String url, String body, Map<String, String> headers) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Connecting and reading each give up after 10 seconds, and the caller then gets an
			// exception.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			for (Map.Entry<String, String> header : headers.entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			// The body is written as UTF-8 bytes and the stream is closed before the reply is
			// read. getInputStream throws an IOException when the server answers with an error
			// status, so only successful replies are returned.
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				reply.write(buffer, 0, count);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally
		{
			// disconnect runs both on success and on any exception.
			connection.disconnect();
		}
	}

	public static int dpToPx(Context context, float dp)
	{
		// The result is dp times the screen density, rounded to the nearest pixel; e.g. 3 dp at
		// density 1.5 gives 4.5, which Math.round turns into 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
