/*
 * Checks ColateText.selectWord: true when the banned two-character word appears anywhere in the
 * text, and false for text without it, for its first character alone and for empty text.
 */
package com.solvolin.t.app;

import static org.junit.Assert.*;

import com.solvolin.utils.ColateText;

import org.junit.Test;

/** The banned-word rule that answers, comments, shares and feedback rest on. */
public class ColateTextTest {

	@Test
	public void findsABannedWordAnywhereInTheText() {
		assertTrue(new ColateText("办证").selectWord());
		assertTrue(new ColateText("可以帮忙办证吗").selectWord());
		assertTrue(new ColateText("请问哪里办证").selectWord());
		assertFalse(new ColateText("刹车片需要更换").selectWord());
		assertFalse(new ColateText("办").selectWord());
		assertFalse(new ColateText("").selectWord());
	}
}
