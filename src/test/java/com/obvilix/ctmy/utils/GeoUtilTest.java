/*
 * Feeds isValidTagAndAlias tags at and around its limits. Allowed ASCII symbols, Chinese text and
 * exactly 40 digits pass. A hyphen, a space, an empty tag and 41 digits fail.
 */
package com.obvilix.ctmy.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The push tag rule Splash checks each device tag by.
 */
public class GeoUtilTest {

	@Test
	public void tagsOfAllowedCharactersUpTo40BytesPass() {
		assertTrue(GeoUtil.isValidTagAndAlias("a1_B@!#$&*+=.|"));
		assertTrue(GeoUtil.isValidTagAndAlias("健康服务"));
		assertTrue(GeoUtil.isValidTagAndAlias("0123456789012345678901234567890123456789"));
	}

	@Test
	public void otherCharactersEmptyOrLongerTagsFail() {
		assertFalse(GeoUtil.isValidTagAndAlias("a-b"));
		assertFalse(GeoUtil.isValidTagAndAlias("a b"));
		assertFalse(GeoUtil.isValidTagAndAlias(""));
		assertFalse(GeoUtil.isValidTagAndAlias("01234567890123456789012345678901234567890"));
		// Twenty Chinese characters take 60 bytes in UTF-8, over the 40 allowed, while the four
		// above take 12.
		assertFalse(GeoUtil.isValidTagAndAlias("健康服务健康服务健康服务健康服务健康服务"));
	}
}
