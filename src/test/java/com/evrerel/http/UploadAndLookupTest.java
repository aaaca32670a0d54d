/*
 * Runs upload tasks and address lookups against the local server. An upload creates the named file
 * in temp and posts it. A download address under getCtpHTTPUrl is resolved by the server first. A
 * refused lookup either falls back to a local.txt beside the task or fails the run.
 */
package com.evrerel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadAndLookupTest extends TaskRun {

	@Test
	public void uploadMakesTheFileAndPostsIt() throws Exception {
		String log = run(task("\"requesttype\":1,\"filename\":\"1M.dat\",\"postserver\":\"http://" + address
				+ "/cgi-bin/upload.cgi\""));
		// For the name 1M.dat, the file made in temp is 1 << 20 = 1048576 bytes.
		assertEquals(1 << 20, new File(out, "temp/1M.dat").length());
		// At least the file's size reached the server; the request around the file can add more.
		assertTrue(server.received >= 1 << 20);
		// The field before success is 0 for this upload, where the download tests show 1.
		assertTrue(log, kpi(log).matches("\\|result\\|1\\(MB\\).*\\$0\\$success\\$1\\|kpi"));
	}

	@Test
	public void lookupResolvedByTheCloudServerIsDownloaded() throws Exception {
		servedFile("64K.dat", 1 << 16);
		String log = run(task("\"requesttype\":0,\"filename\":\"http://" + address + "/getCtpHTTPUrl?file=64K.dat\""));
		// The log shows the address the server returned for the lookup.
		assertTrue(log, log.contains("Download address: http://" + address + "/64K.dat"));
		assertTrue(log, kpi(log).contains("$1$success$1|kpi"));
	}

	@Test
	public void refusedUploadLookupFallsBackToLocalTxt() throws Exception {
		File task = task("\"requesttype\":1,\"filename\":\"64K.dat\",\"postserver\":\"http://" + address
				+ "/getCtpHTTPUrl?path=none\"");
		// local.txt goes in the same folder as task.json.
		Files.write(new File(task.getParentFile(), "local.txt").toPath(),
				("http://" + address + "/cgi-bin/upload.cgi\n").getBytes("UTF-8"));
		String log = run(task);
		assertTrue(log, log.contains("Upload address lookup failed"));
		assertTrue(log, log.contains("Using the local upload address http://" + address + "/cgi-bin/upload.cgi"));
		assertTrue(log, kpi(log).contains("$0$success$1|kpi"));
	}

	@Test
	public void refusedLookupWithoutLocalTxtFailsTheRun() throws Exception {
		// No local.txt is written here, so the refused lookup has nothing to fall back on.
		String log = run(task("\"requesttype\":0,\"filename\":\"http://" + address + "/getCtpHTTPUrl?file=none.dat\""));
		assertTrue(log, log.contains("No local address list, the download address lookup failed"));
		assertTrue(log, kpi(log).contains("$1$fail$1|kpi"));
	}
}
