/*
 * Writes the settings file from a StartActivity into memory and parses it back with
 * ParseXmlService, checking the tag count and three values by type.
 */
package com.calnolor.sitehawk.tool;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.calnolor.sitehawk.StartActivity;

/**
 * Setting.xml as IntroActivity writes it (StartActivity is its launcher subclass) reads back, tag
 * by tag, as IntroActivity reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseXmlServiceTest {

	@Test
	public void readsSettingFileWrittenByIntroActivity() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// get() without setup() gives an activity object without running onCreate; the file goes
		// to memory, not to disk.
		Robolectric.buildActivity(StartActivity.class).get().createSettingFile(os);
		HashMap<String, String> map = new ParseXmlService().parseXml(new ByteArrayInputStream(os.toByteArray()));
		// There are 13 tags in all; Slope, Ifbw and Gps are then parsed from their string values.
		assertEquals(13, map.size());
		assertEquals(1.0f, Float.valueOf(map.get("Slope")), 0);
		assertEquals(2, Integer.valueOf(map.get("Ifbw")).intValue());
		assertEquals(true, Boolean.valueOf(map.get("Gps")));
	}
}
