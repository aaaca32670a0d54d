/*
 * Calls setup4test with a task file and only the language in the bundle, then checks the values it
 * stores in TestSettings. It also checks that JSON which does not parse gives "fail". A new
 * HttpActivity is made for each call, yet a later task that leaves keys out keeps the earlier
 * values, because TestSettings is read statically.
 */
package com.evrerel.http;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.evrerel.http.util.TestSettings;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the JSON to a new temp file and returns setup4test's answer, "success" or "fail".
	 */
	private String setup(String json) throws Exception {
		File task = folder.newFile();
		FileWriter writer = new FileWriter(task);
		writer.write(json);
		writer.close();
		Bundle bundle = new Bundle();
		bundle.putString("taskItemParamPath", task.getPath());
		bundle.putString("OTSLanguageCode", "en");
		return new HttpActivity().setup4test(RuntimeEnvironment.getApplication(), bundle);
	}

	@Test
	public void setupReadsTheTaskAndKeepsValuesItLeavesOut() throws Exception {
		// TaskItemName is read despite its capitals, and taskitemid is kept as the string "07"
		// with its leading zero.
		assertEquals("success", setup("{\"TaskItemName\":\"HTTP down\",\"taskitemid\":\"07\",\"taskitempara\":"
				+ "{\"filename\":\"http://127.0.0.1:1/a.bin\",\"RequestType\":0,\"threadnum\":3,\"runtime\":2,"
				+ "\"save\":2,\"addrtype\":1,\"buffersize\":1024,\"waitSecondsBeforeStart\":4}}"));
		assertEquals("HTTP down", TestSettings.getTaskitemname());
		assertEquals("07", TestSettings.getTaskitemid());
		assertEquals("http://127.0.0.1:1/a.bin", TestSettings.getAddr());
		assertEquals(3, TestSettings.getThreadNum());
		assertEquals(2, TestSettings.getRunTime());
		assertEquals(2, TestSettings.getSavefile());
		assertEquals(1, TestSettings.getAddrtype());
		assertEquals(1024, TestSettings.getBuffersize());
		assertEquals(4, TestSettings.getWaitSecondsBeforeStart());

		// The second task gives only requesttype and postserver.
		assertEquals("success", setup("{\"taskitempara\":{\"requesttype\":1,\"postserver\":\"http://127.0.0.1:1/up\"}}"));
		assertEquals(1, TestSettings.getRequestType());
		assertEquals("http://127.0.0.1:1/up", TestSettings.getPostserver());
		// Values absent from the second task are still the ones from the first.
		assertEquals("HTTP down", TestSettings.getTaskitemname());
		assertEquals(3, TestSettings.getThreadNum());
		assertEquals(2, TestSettings.getSavefile());
	}

	@Test
	public void aTaskThatIsNoJsonFailsTheSetup() throws Exception {
		// The JSON is cut off partway, and setup4test answers "fail" rather than throwing.
		assertEquals("fail", setup("{\"taskitempara\":{\"requesttype\":0,"));
	}
}
