package net.prirolix.slotmachine;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The rows, lines and strips that the play screen pays by. Sevens stand at 14 and 32 of
 * REEL_1_2 and at 13 and 30 of REEL_3. */
public class WinCalcTest {

	@Test
	public void eachLineReadsItsRows() {
		assertArrayEquals(new int[]{150, 0, 0, 0, 0}, WinCalc.calculateWinnings(5, new int[]{13, 31, 12}));
		assertArrayEquals(new int[]{0, 150, 0, 0, 0}, WinCalc.calculateWinnings(5, new int[]{14, 32, 13}));
		assertArrayEquals(new int[]{0, 0, 150, 0, 0}, WinCalc.calculateWinnings(5, new int[]{12, 30, 11}));
		assertArrayEquals(new int[]{0, 0, 0, 150, 0}, WinCalc.calculateWinnings(5, new int[]{14, 13, 11}));
		assertArrayEquals(new int[]{0, 0, 0, 0, 150}, WinCalc.calculateWinnings(5, new int[]{12, 13, 13}));
	}

	@Test
	public void linesNotBetPayNothing() {
		assertArrayEquals(new int[]{0, 0, 0, 0, 0}, WinCalc.calculateWinnings(1, new int[]{14, 32, 13}));
		assertArrayEquals(new int[]{0, 0, 0, 0, 0}, WinCalc.calculateWinnings(4, new int[]{12, 13, 13}));
	}

	@Test
	public void rowsWrapAtTheEndOfTheStrip() {
		// Index 40 is index 0: top row cherries, bottom row oranges.
		assertArrayEquals(new int[]{0, 5, 10, 0, 0}, WinCalc.calculateWinnings(5, new int[]{40, 40, 1}));
		// Bottom row of 38 is REEL_1_2[0], a cherry, as REEL_3[1]; the top row holds bars.
		assertArrayEquals(new int[]{0, 50, 5, 0, 0}, WinCalc.calculateWinnings(5, new int[]{38, 38, 39}));
	}

	@Test
	public void mixedLinePaysNothing() {
		assertArrayEquals(new int[]{0, 0, 0, 0, 0}, WinCalc.calculateWinnings(5, new int[]{0, 1, 2}));
	}
}
