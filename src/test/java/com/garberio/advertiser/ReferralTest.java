/*
 * Robolectric tests for install-referrer handling: a broadcast stores the referrer's campaign
 * parameters and starts ReferrelService. The service reports them to a local HTTP server and stops
 * itself on a success answer. With no network, or any other answer, it instead leaves a 15-minute
 * repeating alarm. The service works off the main thread, so run polls with real sleeps while
 * idling the main looper.
 */
package com.garberio.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Written by the server's handler thread and read by the test thread.
	 */
	private volatile String answer;
	private volatile String query;

	/**
	 * The broadcast is limited to the app's own package, and idling the main looper delivers it to
	 * the receiver before this returns.
	 */
	private void sendReferrer(String referrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void broadcastStoresParametersAndStartsService() {
		// gclid is left out of the stored map, and %20 is decoded to a space.
		sendReferrer("utm_source=news&utm_medium=mail&utm_campaign=spring%20sale&gclid=7");
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("utm_source", "news");
		expected.put("utm_medium", "mail");
		expected.put("utm_campaign", "spring sale");
		assertEquals(expected, ReferralReceiver.getReferralParams(app));
		assertEquals(ReferrelService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// the whole query percent-encoded once more
		sendReferrer("utm_term%3Dfaces%26utm_content%3Dbanner");
		// Earlier keys stay, so a second referrer adds to the stored parameters.
		expected.put("utm_term", "faces");
		expected.put("utm_content", "banner");
		assertEquals(expected, ReferralReceiver.getReferralParams(app));
	}

	@Test
	public void serviceSendsParametersThenCancelsOrSetsAlarm() throws Exception {
		// a space and an encoded ampersand in the values, as stores pass them
		sendReferrer("utm_source=news&utm_medium=mail&utm_campaign=spring sale&utm_term=shoes%20%26%20socks");
		ConnectivityManager connectivity = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app
				.getSystemService(Context.ALARM_SERVICE));
		// Local server for the path the service requests; it records the raw query and answers
		// with whatever answer holds.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/adnetwork/downloads.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				query = exchange.getRequestURI().getRawQuery();
				byte[] body = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			answer = "success";
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			// Without an active network nothing is sent, the service keeps running and a 15-minute
			// retry alarm is set.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			assertFalse(run(false, alarms).isStoppedBySelf());
			assertEquals(15 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());
			assertNull(query);

			shadowOf(connectivity).setActiveNetworkInfo(network);
			// A success answer stops the service and cancels the alarm.
			assertTrue(run(true, alarms).isStoppedBySelf());
			assertNull(alarms.peekNextScheduledAlarm());
			// package_name comes first, spaces go out as + and the ampersand inside a value stays
			// %26.
			assertEquals("package_name=" + app.getPackageName()
					+ "&utm_source=news&utm_medium=mail&utm_term=shoes+%26+socks&utm_campaign=spring+sale", query);

			// Any other answer counts as failure and sets the alarm again.
			answer = "failed";
			assertFalse(run(false, alarms).isStoppedBySelf());
			assertEquals(15 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());
		} finally {
			// Stops the server even when an assertion fails, freeing the port.
			server.stop(0);
		}
	}

	/**
	 * Starts the service and waits, up to 10 s, until its task stopped it
	 * (stops) or set the alarm.
	 */
	private ShadowService run(boolean stops, ShadowAlarmManager alarms)
			throws InterruptedException {
		// startCommand(0, 1) passes flags 0 and start id 1.
		ShadowService service = shadowOf(Robolectric.buildService(ReferrelService.class)
				.create().startCommand(0, 1).get());
		// Up to 200 checks 50 ms apart, about 10 s; idling lets results posted to the main thread
		// run.
		for (int i = 0; i < 200 && (stops ? !service.isStoppedBySelf()
				: alarms.peekNextScheduledAlarm() == null); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return service;
	}
}
