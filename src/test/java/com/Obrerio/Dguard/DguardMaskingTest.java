/*
 * Checks DguardMasking against the masking pattern file. The file is copied from conf into a fixed
 * absolute directory before the singleton is fetched, and one call each to Masking and rrnSearch
 * is compared against fixed strings.
 */
package com.Obrerio.Dguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class DguardMaskingTest {

	@Test
	public void validResidentNumbersAreMaskedAndFound() throws Exception {
		// The parent directories are created and REPLACE_EXISTING overwrites an earlier copy, so
		// repeated runs on one machine don't fail on the copy step.
		File conf = new File("/sw/appsec/sec/dguard/conf/masking_pattern.conf");
		conf.getParentFile().mkdirs();
		Files.copy(new File("conf/masking_pattern.conf").toPath(), conf.toPath(), StandardCopyOption.REPLACE_EXISTING);

		DguardMasking masking = DguardMasking.getInstance();
		// By the expected string, 900101-1234568 and 9001011234568 each keep their first seven
		// digits and get the last six starred. 900101-1234567 and the fourteen-digit run
		// 19001011234568 pass through unchanged.
		assertEquals("a 900101-1****** b 9001011****** c 900101-1234567 d 19001011234568",
				masking.Masking("a 900101-1234568 b 9001011234568 c 900101-1234567 d 19001011234568"));
		assertTrue(masking.rrnSearch("번호 9001011234568"));
		assertFalse(masking.rrnSearch("번호 900101-1234567"));
	}
}
