/*
 * Calls Button.click with points around a 100-by-30 button at 400,300 and counts the listener's
 * calls. It covers the hit area, the guard that takes one click per 100 ms, and the grayed state.
 */
package ixlalin.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ButtonTest {

	int clicks;

	@Test
	public void clickCountsOnlyInsideTheHitAreaOfAnActiveButtonOncePer100Ms() throws InterruptedException {
		Button button = new Button(400, 300, 100, 30, "SinglePlayer");
		button.setActionListener(() -> clicks++);

		button.click(new Point(490, 325, 0));
		assertEquals("near the edge of the drawn button", 1, clicks);
		button.click(new Point(490, 325, 0));
		assertEquals("a second click within 100 ms", 1, clicks);

		// Sleeping 150 ms gets past the 100 ms guard, so each later miss comes from the position
		// or the graying, never from timing.
		Thread.sleep(150);
		button.click(new Point(501, 300, 0));
		assertEquals("outside x ± wid", 1, clicks);

		Thread.sleep(150);
		button.setGrayed(true);
		button.click(new Point(400, 300, 0));
		assertEquals("grayed", 1, clicks);

		Thread.sleep(150);
		button.setGrayed(false);
		button.click(new Point(400, 300, 0));
		assertEquals(2, clicks);
	}
}
