/*
 * Checks IdCodeParser on id codes: prefix ACT gives 0 and DVI gives 1, while an unknown prefix or
 * the six-character ACT100 gives -1; the digits after the prefix parse as a number, so ACT0012
 * yields 12.
 */
package com.cyritro.smart.wwms.common.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdCodeParserTest {

	@Test
	public void prefixSelectsTheActionFamily() {
		assertEquals(0, IdCodeParser.parsePrefixType("ACT1009"));
		assertEquals(1, IdCodeParser.parsePrefixType("DVI1013"));
		assertEquals(-1, IdCodeParser.parsePrefixType("XYZ1000"));
		assertEquals(-1, IdCodeParser.parsePrefixType("ACT100"));
		assertEquals(1013, IdCodeParser.parseNumericSuffix("DVI1013"));
		assertEquals(12, IdCodeParser.parseNumericSuffix("ACT0012"));
	}
}
