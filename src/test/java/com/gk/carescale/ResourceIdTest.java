/*
 * Reads the R.java that aapt generated, located through the aapt.r system property, and checks
 * every int constant in it against the same field of the compiled R class, looked up by
 * reflection.
 */
package com.gk.carescale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource that aapt compiles keeps the id that the committed R.java gives it. */
public class ResourceIdTest {

	@Test
	public void aaptIdsMatchCommittedR() throws Exception {
		String aaptR = new String(Files.readAllBytes(Paths.get(System.getProperty("aapt.r"))), "UTF-8");
		// The first alternative matches a nested class header and sets the current type; the
		// second captures a field name and its hex id.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=(0x[0-9a-f]+);").matcher(aaptR);
		String type = null;
		int checked = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
				continue;
			}
			int committed = Class.forName("com.gk.carescale.R$" + type).getField(m.group(2)).getInt(null);
			assertEquals(type + "." + m.group(2), Integer.decode(m.group(3)).intValue(), committed);
			checked++;
		}
		// Fails if the pattern matched no field at all.
		assertTrue(checked > 0);
	}
}
