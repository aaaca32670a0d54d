/*
 * Runs download tasks end to end through TaskRun against the local server. Each test writes a task
 * with requesttype 0, runs it to completion and checks the single kpi line. Where a file is saved,
 * it also checks that the copy under out/temp matches the served bytes exactly.
 */
package com.evrerel.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends TaskRun {

	/**
	 * Compares the served file byte for byte with the copy of the same name that the task wrote to
	 * out/temp.
	 */
	private void assertSaved(File file) throws Exception {
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(new File(out, "temp/" + file.getName()).toPath()));
	}

	@Test
	public void oneThreadSavesTheFileAsItReads() throws Exception {
		// 1 << 20 is 1048576 bytes, which the kpi line reports as 1(MB).
		File file = servedFile("1M.dat", 1 << 20);
		String log = run(task("\"requesttype\":0,\"filename\":\"http://" + address + "/1M.dat\""));
		assertTrue(log, log.contains("|result1M.dat|filename"));
		// The kpi line must hold, in order, the size, the duration in ms and in s, a decimal Mbps
		// figure, then 1, success and 1.
		assertTrue(log, kpi(log).matches("\\|result\\|1\\(MB\\)\\$\\d+\\(ms\\)\\$\\d+\\(s\\)\\$[\\d.]+\\(Mbps\\)\\$1\\$success\\$1\\|kpi"));
		// progressState is read after the task has finished, so it must already show the result
		// state.
		assertTrue(host.http.progressState(), host.http.progressState().startsWith("result|"));
		assertSaved(file);
	}

	private void saveThroughWriterThreads(int threads) throws Exception {
		// over 3 MiB a thread, so writers run while reads go on
		File file = servedFile("7M.dat", 7 << 20);
		String log = run(task("\"requesttype\":0,\"threadnum\":" + threads + ",\"save\":2,\"filename\":\"http://"
				+ address + "/7M.dat\""));
		assertTrue(log, kpi(log).contains("$1$success$1|kpi"));
		assertSaved(file);
	}

	@Test
	public void twoThreadsSaveTheirRangesThroughWriterThreads() throws Exception {
		saveThroughWriterThreads(2);
	}

	@Test
	public void oneThreadSavesThroughWriterThreads() throws Exception {
		saveThroughWriterThreads(1);
	}

	@Test
	public void aPageWithAQueryAndNoContentDispositionIsSavedUnderItsAddressName() throws Exception {
		File page = servedFile("page.html", 1 << 16);
		String log = run(task("\"requesttype\":0,\"filename\":\"http://" + address + "/page.html?id=1\""));
		assertTrue(log, kpi(log).contains("$1$success$1|kpi"));
		// The query stays in the saved name: page.html?id=1 is the file looked up in temp.
		assertArrayEquals(Files.readAllBytes(page.toPath()), Files.readAllBytes(new File(out, "temp/page.html?id=1").toPath()));
	}

	@Test
	public void aNameTheServerLacksIsAFailedRun() throws Exception {
		// missing.dat is never written to served, so the server has nothing to send and the run
		// counts as failed.
		String log = run(task("\"requesttype\":0,\"filename\":\"http://" + address + "/missing.dat\""));
		assertTrue(log, log.contains("1 thread(s) failed"));
		assertTrue(log, kpi(log).contains("$1$fail$1|kpi"));
	}
}
