/*
 * Drives one task, from the file named by the task property, the way a host app would. System
 * properties set the network, GPS, street, server and language, plus an optional stop time. Each
 * second it prints the new log lines and the progress until the task finishes, then prints the
 * report paths. Order matters: the device state is set before setup4test, executeTest runs on its
 * own thread, and teardown4test comes last.
 */
package com.evrerel.http;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host app's and the device's part and runs one task, printing what the
 * plug-in reports. Left out of the normal test run; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHostExample {

	@Test
	public void run() throws Exception {
		File task = new File(System.getProperty("task", "example/download.json"));
		// Given in seconds; the default of 0 never calls stopTask.
		int stopAfter = Integer.getInteger("stopAfter", 0);
		final Host host = new Host();
		// Only the value "none" leaves the network down; an unset property means connected.
		host.network(!"none".equals(System.getProperty("network")));
		if (System.getProperty("gps") != null) {
			// Expects "lat,lon", for example -Dgps=39.9,116.3; a missing comma or a value that is
			// not a number throws here.
			String[] latLon = System.getProperty("gps").split(",");
			host.gps(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
		}
		if (System.getProperty("city") != null || System.getProperty("street") != null) {
			// Either property alone installs the street app, with "" for the one not given.
			host.streetApp(System.getProperty("city", ""), System.getProperty("street", ""));
		}
		File out = new File("target/example");
		for (String report : new String[] { "summary.csv", "detail.csv" }) {
			// Old reports are deleted so that what gets printed comes from this run; temp and the
			// map directory are left as they are.
			new File(out, report).delete();
		}
		String result = host.http.setup4test(host.context, host.bundle(task, out,
				System.getProperty("server", "127.0.0.1:8088"), System.getProperty("lang", "en")));
		System.out.println("setup4test: " + result);
		// as a host app does, off the thread that watches: executeTest waits out waitSecondsBeforeStart
		new Thread() {
			public void run() {
				host.http.executeTest();
			}
		}.start();
		long start = System.currentTimeMillis();
		boolean stopped = false;
		do {
			Thread.sleep(1000);
			System.out.print(host.newLines());
			System.out.println("progressSchedule: " + host.http.progressSchedule());
			System.out.println("progressState: " + host.http.progressState());
			// Checked after each one-second sleep, so the stop can land up to a second late;
			// stopped keeps it to a single stopTask call.
			if (stopAfter > 0 && !stopped && System.currentTimeMillis() - start >= stopAfter * 1000L) {
				System.out.println("stopTask()");
				host.http.stopTask();
				stopped = true;
			}
		} while (!host.http.isTestFinish());
		// Picks up lines logged between the last poll and the finish.
		System.out.print(host.newLines());
		System.out.println("isTestFinish: " + host.http.isTestFinish());
		System.out.println("summary report: " + new File(out, "summary.csv").getAbsolutePath());
		System.out.println("detail report: " + new File(out, "detail.csv").getAbsolutePath());
		System.out.println("map database: " + new File(out, "map/reportmap.db").getAbsolutePath());
		// Reached only once isTestFinish has answered true.
		host.http.teardown4test();
		System.out.println("teardown4test: done");
	}
}
