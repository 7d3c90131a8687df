/*
 * Turns each server call into one HTTP exchange through request: queryServer sends a GET with
 * package and process as query parameters and parses a JSON array of entries, while updateRating
 * and submitQuery POST a JSON object and ignore the reply text. The base URL is read from default
 * shared preferences on every request, using the context kept by the most recent constructor call.
 * A ServerClient therefore has to be constructed before any static call, and a changed preference
 * takes effect on the next request.
 */
package com.torroren.ProcessProfilerP.data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.torroren.ProcessProfilerP.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client for the online process-lookup server. The server's base URL is the preference
 * {@link #PREF_SERVER_URL}, by default the string resource of the same name (this machine's
 * stand-in server, see README); the constructor only keeps the context that preference is read from.
 * Every call blocks (callers run it off the UI thread) and reports any failure by throwing an
 * exception with a message.
 */
public final class ServerClient
{
	/** Default shared preference holding the server's base URL, e.g. "http://host:port". */
	public static final String PREF_SERVER_URL = "lookup_server_url";

	/**
	 * Used for both the connect and the read timeout; each limit applies on its own, so one call
	 * can take longer than 15 seconds in total.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Static and overwritten by every constructor call, so the last context given wins. The
	 * application context is kept when there is one, so an activity passed in is not held.
	 */
	private static Context appContext;

	public ServerClient(Context context)
	{
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Entries (descriptions and comments) the server knows for the query's process. */
	public static ArrayList<ProcessEntry> queryServer(ProcessQuery query) throws Exception
	{
		String path = "/lookup?package=" + encode(query.packageName) + "&process=" + encode(query.processName);
		// A reply that is not a JSON array makes the JSONArray constructor throw, and that
		// exception reaches the caller.
		JSONArray array = new JSONArray(request("GET", path, null));
		ArrayList<ProcessEntry> entries = new ArrayList<ProcessEntry>();
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject o = array.getJSONObject(i);
			ProcessEntry entry = new ProcessEntry();
			// The opt getters fall back to 0 or to the given empty string, so a missing key never
			// fails the parse.
			entry.id = o.optInt("id");
			entry.processName = o.optString("processName", "");
			entry.packageName = o.optString("packageName", "");
			entry.appLabel = o.optString("appLabel", "");
			entry.description = o.optString("description", "");
			entry.rating = o.optInt("rating");
			entry.score = o.optInt("score");
			entries.add(entry);
		}
		return entries;
	}

	/** Rates the query's process (not one entry) with query.rating. */
	public static void updateRating(ProcessQuery query) throws Exception
	{
		JSONObject body = new JSONObject();
		body.put("packageName", query.packageName);
		body.put("appLabel", query.appLabel);
		body.put("rating", query.rating);
		body.put("score", query.score);
		// processName and note are not sent on this call.
		request("POST", "/rate", body.toString());
	}

	/** Sends a comment (non-empty note) or a process's CPU and memory statistics (empty note). */
	public static void submitQuery(ProcessQuery query) throws Exception
	{
		JSONObject body = new JSONObject();
		body.put("packageName", query.packageName);
		body.put("processName", query.processName);
		body.put("appLabel", query.appLabel);
		body.put("note", query.note);
		body.put("score", query.score);
		body.put("avgCpu", query.avgCpu);
		body.put("maxCpu", query.maxCpu);
		body.put("avgMem", query.avgMem);
		body.put("maxMem", query.maxMem);
		request("POST", "/submit", body.toString());
	}

	private static String encode(String value) throws IOException
	{
		// null becomes an empty parameter; spaces become '+', so "a b" is sent as "a+b".
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	/** Sends one request (a JSON body when body is not null) and returns the reply text. */
	private static String request(String method, String path, String body) throws IOException
	{
		String base = appContext == null ? null
				: PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_SERVER_URL,
						appContext.getString(R.string.lookup_server_url));
		// A stored or default value that is blank also ends here, before any connection is opened.
		if (base == null || base.trim().length() == 0)
			throw new IOException("No lookup server is set");
		HttpURLConnection conn = null;
		try
		{
			// Trailing slashes are stripped before the path, which always starts with '/', is
			// appended, so a base ending in one or more slashes still yields a single slash.
			conn = (HttpURLConnection) new URL(base.trim().replaceAll("/+$", "") + path).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method);
			if (body != null)
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				// The body stream is closed before getResponseCode, so the whole upload is
				// finished before the status is read.
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status outside 200 to 299 becomes an IOException naming the code, and the error
			// body is not read.
			if (code < 200 || code > 299)
				throw new IOException("Server error: HTTP " + code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// The reply is read to end of stream in 4096-byte chunks and decoded as UTF-8 only at
			// the end, so a multi-byte character split across two chunks stays intact.
			for (int n; (n = in.read(chunk)) != -1;)
				buffer.write(chunk, 0, n);
			in.close();
			return buffer.toString("UTF-8");
		}
		catch (IOException e)
		{
			// An exception without a message is wrapped with its class name, so callers always get
			// a message; any other exception is rethrown unchanged.
			if (e.getMessage() == null)
				throw new IOException("Server error: " + e.getClass().getSimpleName(), e);
			throw e;
		}
		finally
		{
			// Runs on success and on failure alike, so every call releases its connection.
			if (conn != null)
				conn.disconnect();
		}
	}
}
