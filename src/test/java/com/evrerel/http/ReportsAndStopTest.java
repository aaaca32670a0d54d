/*
 * Checks what a task leaves behind and how it ends early. Tests cover the summary and detail CSVs,
 * the map database row, whether the task's threads end after teardown4test, stopping mid-run,
 * stopping during the start wait, and a run with no network. Some tests go through TaskRun.run;
 * others call setup4test and executeTest directly so they can watch the log while the task runs.
 */
package com.evrerel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsAndStopTest extends TaskRun {

	@Test
	public void reportsHoldHeaderRowsAndParametersOnceTheTaskIsFinished() throws Exception {
		servedFile("128K.dat", 1 << 17);
		File task = task("\"requesttype\":0,\"filename\":\"http://" + address + "/128K.dat\"");
		assertEquals("success", host.http.setup4test(host.context, host.bundle(task, out, address, "en")));
		host.http.executeTest();
		// a host may tear down as soon as isTestFinish answers true
		for (long end = System.currentTimeMillis() + 60000; !host.http.isTestFinish() && System.currentTimeMillis() < end;) {
			Thread.yield();
		}
		host.http.teardown4test();
		// teardown4test leaves the log list empty.
		assertTrue(host.http.checkStatus2().isEmpty());
		// Read after teardown, so the reports must already be complete at that point.
		String summary = report("summary.csv");
		assertTrue(summary, summary.startsWith("Time: "));
		assertTrue(summary, summary.contains("Public address: 127.0.0.1\r\n"));
		// Two CRLFs in a row, a blank line, separate the header block from the column row.
		assertTrue(summary, summary.contains("\r\n\r\nTime,Network type,Protocol,Method,Test file:,Duration(ms),"));
		assertTrue(summary, summary.contains(",WIFI,HTTP,download,\"http://" + address + "/128K.dat\","));
		assertTrue(summary, summary.contains("--- Test Scenario ---\r\nTest type: download\r\nRuns: 1\r\nThreads: 1\r\n"));
		// With the -1 limit, trailing empty strings are kept: "row\r\n\r\n" splits into row, "",
		// "".
		String[] detail = report("detail.csv").split("\r\n", -1);
		assertTrue(detail[0], detail[0].startsWith("Time,Speed(Mbps),GPS,"));
		// The first data row holds the date and time, a decimal speed, then -- where no GPS
		// position is given.
		assertTrue(detail[1], detail[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,[\\d.]+,--,--,.*"));
		// The second-to-last element is empty, so the file ends with a blank line after the last
		// row.
		assertEquals("", detail[detail.length - 2]);
		// the process's next task logs again
		host = new Host();
		host.network(false);
		assertEquals("success", host.http.setup4test(host.context, host.bundle(task, out, address, "en")));
		host.http.executeTest();
		assertTrue(host.newLines().contains("Network unavailable"));
	}

	@Test
	public void downloadWithAFixAndTheStreetAppStoresAMapRow() throws Exception {
		servedFile("128K.dat", 1 << 17);
		// The position and the street app are set before the run, so the map row can hold them.
		host.gps(39.9, 116.3);
		host.streetApp("Beijing", "Main Street");
		// Threads already alive are recorded, so only those the run starts are checked.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		run(task("\"requesttype\":0,\"filename\":\"http://" + address + "/128K.dat\""));
		host.http.teardown4test();
		// the task's own threads (HttpActivity's looper threads and worker) end shortly after teardown4test
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matches only nested classes of HttpActivity by name; other threads the run starts
			// are not required to end.
			if (!before.contains(thread) && thread.getClass().getName().startsWith(HttpActivity.class.getName() + "$")) {
				thread.join(5000);
				assertFalse(thread.getClass().getName(), thread.isAlive());
			}
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(out, "map/reportmap.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor row = db.rawQuery("SELECT type, cityInfo, streetInfo, lat, lon, successRate FROM TDownload", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// The coordinates come back as given, and one successful run out of one gives 100%.
		assertEquals("download|Beijing|Main Street|39.9|116.3|100%", row.getString(0) + "|" + row.getString(1) + "|"
				+ row.getString(2) + "|" + row.getString(3) + "|" + row.getString(4) + "|" + row.getString(5));
		row.close();
		db.close();
	}

	@Test
	public void stopMidRunEndsTheTransferAndStillReports() throws Exception {
		// setLength makes a 2000 MiB file without writing its bytes, large enough that the run
		// cannot finish inside the test.
		File big = new File(served, "big.dat");
		RandomAccessFile file = new RandomAccessFile(big, "rw");
		file.setLength(2000L << 20);
		file.close();
		assertEquals("success", host.http.setup4test(host.context, host.bundle(
				task("\"requesttype\":0,\"save\":0,\"runtime\":3,\"filename\":\"http://" + address + "/big.dat\""),
				out, address, "en")));
		host.http.executeTest();
		String log = "";
		// Polls for up to 30 × 200 ms = 6 s, until the first Speed line appears, so the stop lands
		// mid-transfer.
		for (int i = 0; i < 30 && !log.contains("Speed "); i++) {
			Thread.sleep(200);
			log += host.newLines();
		}
		host.http.stopTask();
		assertTrue(host.waitFinish(20));
		log += host.newLines();
		// The stop must end the whole task, not only the current run.
		assertFalse(log, log.contains("Run 2 starts"));
		// No complete 2000 MB transfer may appear in the log.
		assertFalse(log, log.contains("|2000(MB)"));
		// The kpi line's last field is 3, the runtime from the task.
		assertTrue(log, kpi(log).endsWith("$3|kpi"));
		assertTrue(report("summary.csv").contains("--- Test Scenario ---"));
		host.http.teardown4test();
	}

	@Test
	public void stopDuringTheWaitEndsTheTaskWithoutARun() throws Exception {
		// The 30 s wait before start means the stop, sent at 2.5 s, lands inside the wait.
		assertEquals("success", host.http.setup4test(host.context, host.bundle(task("\"requesttype\":0,"
				+ "\"waitSecondsBeforeStart\":30,\"filename\":\"http://" + address + "/none.dat\""), out, address, "en")));
		Thread stopper = new Thread() {
			public void run() {
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
				}
				host.http.stopTask();
			}
		};
		stopper.start();
		// executeTest blocks here through the wait, which is why the stop has to come from another
		// thread.
		host.http.executeTest();
		// True as soon as executeTest returns.
		assertTrue(host.http.isTestFinish());
		String log = host.newLines();
		assertTrue(log, log.contains("The download test starts in 30 s"));
		assertTrue(log, log.contains("Waiting, second 2, network: WIFI"));
		// A "second 5" line would mean the stop did not end the wait.
		assertFalse(log, log.contains("Waiting, second 5"));
		assertFalse(log, log.contains("Run 1 starts"));
	}

	@Test
	public void noNetworkEndsTheTaskWithoutARun() throws Exception {
		// The network is down before setup, so executeTest returns with the task finished and no
		// run made.
		host.network(false);
		assertEquals("success", host.http.setup4test(host.context, host.bundle(
				task("\"requesttype\":0,\"filename\":\"http://" + address + "/none.dat\""), out, address, "en")));
		host.http.executeTest();
		assertTrue(host.http.isTestFinish());
		String log = host.newLines();
		assertTrue(log, log.contains("Network unavailable"));
		assertFalse(log, log.contains("Run 1 starts"));
	}
}
