/*
 * Base for tests that run a whole task. One local server per test class serves files from a temp
 * folder. Each test gets a new Host on a connected Wi-Fi network and its own out folder. Helpers
 * write the task file, run it to the end, and pick out the kpi line and the reports. Subclasses
 * call servedFile and task before run.
 */
package com.evrerel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * A task run through HttpActivity as the host calls it, against the stand-in server in-process.
 */
public abstract class TaskRun {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Static and shared by all tests of a class, so files written here stay available to later
	 * tests.
	 */
	static File served;
	static StandInServer server;
	static String address;

	protected Host host;
	protected File out;

	@BeforeClass
	public static void startServer() throws IOException {
		served = Files.createTempDirectory("served").toFile();
		server = new StandInServer(served);
		// start(0) returns the port actually used, and that port goes into address.
		address = "127.0.0.1:" + server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newHost() throws IOException {
		host = new Host();
		host.network(true);
		// Created under the rule's folder, which is removed after each test.
		out = folder.newFolder("out");
	}

	static File servedFile(String name, int size) throws IOException {
		File file = new File(served, name);
		byte[] data = new byte[size];
		// The generator is seeded with the size, so a given size always gives the same bytes.
		new Random(size).nextBytes(data);
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(data);
		stream.close();
		return file;
	}

	protected File task(String para) throws IOException {
		// newFile throws if task.json already exists, so task can be called only once per test.
		File task = folder.newFile("task.json");
		// These defaults open every task; para is appended after them inside taskitempara.
		Files.write(task.toPath(), ("{\"taskitemname\":\"HTTP\",\"taskitemid\":\"03001\",\"taskitempara\":{"
				+ "\"addrtype\":0,\"runtime\":1,\"threadnum\":1,\"save\":1,\"buffersize\":4096,"
				+ "\"waitSecondsBeforeStart\":0," + para + "}}").getBytes("UTF-8"));
		return task;
	}

	/** Runs the task to its end; answers the log. */
	protected String run(File task) throws Exception {
		assertEquals("success", host.http.setup4test(host.context, host.bundle(task, out, address, "en")));
		host.http.executeTest();
		// Fails the test if the task has not finished within 120 s.
		assertTrue("task finished", host.waitFinish(120));
		return host.newLines();
	}

	protected static String kpi(String log) {
		List<String> kpis = new ArrayList<String>();
		for (String line : log.split("\n")) {
			if (line.endsWith("|kpi")) {
				kpis.add(line);
			}
		}
		// A task must log exactly one kpi line, or the test fails.
		assertEquals(1, kpis.size());
		return kpis.get(0);
	}

	protected String report(String name) throws IOException {
		// The reports are decoded as GB2312.
		return new String(Files.readAllBytes(new File(out, name).toPath()), "GB2312");
	}
}
