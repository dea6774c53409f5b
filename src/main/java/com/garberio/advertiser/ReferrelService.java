package com.garberio.advertiser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * ReferrelService sends the stored referral parameters to the ad server and
 * retries through an alarm until the server reports success.
 * 
 */
public class ReferrelService extends Service {

	final String serverUrl = "http://adserver.example/adnetwork/downloads.php";

	/**
	 * 1000 ms * 60 * 15 = 900000 ms, used as both the first delay and the repeat interval.
	 */
	private static final long ALARM_DELAY = 1000 * 60 * 15;

	/**
	 * Called by the system every time a client explicitly starts the service by
	 * calling {@link android.content.Context#startService}, providing the
	 * arguments it supplied and a unique integer token representing the start
	 * request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		Log.i("advertiserSDK", "onStartCommand called!!");
		new SendToServerTask().execute();
		// START_STICKY asks the system to recreate the service after it is killed, and every
		// start, including that restart and each alarm firing, runs a fresh send attempt.
		return START_STICKY;
	}

	/**
	 * Send referral to the server
	 * 
	 * @return true on success
	 */
	public final boolean sendReferral() {

		// check the network connectivity
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = (connectivity.getActiveNetworkInfo() != null
				&& connectivity.getActiveNetworkInfo().isAvailable() && connectivity
					.getActiveNetworkInfo().isConnected());

		// Offline counts as a failure, so the caller schedules a retry instead of trying now.
		if (!connected)
			return false;

		HashMap<String, String> referralValuesMap = ReferralReceiver
				.getReferralParams(ReferrelService.this);
		// create the name value pairs to send
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("package_name",
				getPackageName()));
		for (String param : ReferralReceiver.PARAMETER_NAMES) {
			String value = referralValuesMap.get(param);
			// Names with no stored value are skipped, so only package_name is always sent.
			if (value != null) {
				Log.d("advertiserSDK", "Parameters " + param + " " + value);
				nameValuePairs.add(new BasicNameValuePair(param, value));
			}
		}
		HttpClient client = new DefaultHttpClient();

		String urlToCall = buildUrl(nameValuePairs);
		Log.d("advertiserSDK", "Request url " + urlToCall);
		HttpPost request = new HttpPost(urlToCall);
		try {
			HttpResponse response = client.execute(request);
			HttpEntity respEntity=response.getEntity();
			String responseAsString = EntityUtils.toString(respEntity);
			Log.i("advertiserSDK", "reponse : " + responseAsString);
			// Any body containing "success" in lower case, or equal to it in any case, counts as
			// delivered.
			if (responseAsString.equalsIgnoreCase("success")||responseAsString.contains("success"))
				return true;
			return false;
		} catch (Exception e) {
			// Any network or read error ends as false, which schedules the retry alarm.
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}

	private static String buildUrl(ArrayList<NameValuePair> nameValuePairs) {
		// All parameters travel in the query string and the POST has no body. This base URL
		// repeats serverUrl, so change both together.
		String url = "http://adserver.example/adnetwork/downloads.php?";
		for (int i = 0; i < nameValuePairs.size(); i++) {
			// Each pair is URL-encoded as a form field, e.g.
			// package_name=com.a&utm_campaign=spring+sale&utm_term=shoes+%26+socks.
			url += URLEncodedUtils.format(nameValuePairs.subList(i, i + 1), "UTF-8");
			if (i < (nameValuePairs.size() - 1)) {
				url += "&";
			}
			Log.i("leadad", "Parameters " + nameValuePairs.get(i));
		}
		return url;
	}

	@Override
	public void onDestroy() {
		Log.d("advertiserSDK", "service destroyed");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The network call runs off the main thread; the alarm handling in onPostExecute runs on the
	 * main thread.
	 */
	private final class SendToServerTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object... params) {
			Log.i("advertiserSDK", "SendToServer doInBackground");
			return sendReferral();
		}

		@Override
		protected final void onPostExecute(Object result) {

			Boolean resultBool = (Boolean) result;
			Log.i("advertiserSDK", "SendToServer " + resultBool);
			if (resultBool) { // if successfully sent referral to server
				// cancel the alarm. So that it does not send unwanted values
				// again.
				Log.d("advertiserSDK", "alarm canceled");
				// Uses the same request code 100 and target intent as the failure branch; keep the
				// two in step so this cancel refers to the alarm that branch set.
				PendingIntent pendingIntent = PendingIntent
						.getService(ReferrelService.this, 100, new Intent(
								ReferrelService.this, ReferrelService.class),
								PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				stopSelf(); // stop the service as we no longer need this
			} else {
				Log.d("advertiserSDK", "alarm set");
				// set alarm to send values again after time ALARM_DELAY
				PendingIntent pendingIntent = PendingIntent
						.getService(ReferrelService.this, 100, new Intent(
								ReferrelService.this, ReferrelService.class),
								PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// First run about 15 minutes from now, then roughly every 15 minutes; inexact, so
				// the system may batch it. Each firing starts this service again, and a failed
				// attempt sets the alarm again with the same PendingIntent.
				alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + ALARM_DELAY, ALARM_DELAY,
						pendingIntent);
			}
			super.onPostExecute(resultBool);
		}
	}
}
