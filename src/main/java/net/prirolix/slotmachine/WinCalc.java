package net.prirolix.slotmachine;

/**
 * Pays the bet lines from the reels' final positions. Each reel shows three rows: the symbol at
 * its index (top), index + 1 (middle) and index + 2 (bottom), wrapping at the end of the strip.
 */
public class WinCalc {

	public static final int CHERRY = 0;
	public static final int LEMON = 1;
	public static final int ORANGE = 2;
	public static final int PLUM = 3;
	public static final int BELL = 4;
	public static final int BAR = 5;
	public static final int SEVEN = 6;

	public static final String[] SYMBOL_NAMES = {"Cherry", "Lemon", "Orange", "Plum", "Bell", "Bar", "Seven"};

	/** What three of a kind on one line pays, by symbol. */
	public static final int[] PAYS = {5, 8, 10, 15, 25, 50, 150};

	public static final int STRIP_LENGTH = 40;

	/** Reels 1 and 2 share this strip (drawable reel_1_2). */
	public static final int[] REEL_1_2 = {
		CHERRY, LEMON, ORANGE, PLUM, CHERRY, BELL, LEMON, ORANGE, CHERRY, BAR,
		PLUM, LEMON, CHERRY, ORANGE, SEVEN, LEMON, PLUM, CHERRY, BELL, ORANGE,
		LEMON, CHERRY, PLUM, BAR, ORANGE, LEMON, CHERRY, BELL, PLUM, ORANGE,
		CHERRY, LEMON, SEVEN, PLUM, ORANGE, CHERRY, BELL, LEMON, BAR, ORANGE};

	/** Reel 3 has a strip of its own (drawable reel_3). */
	public static final int[] REEL_3 = {
		LEMON, CHERRY, PLUM, ORANGE, BELL, CHERRY, LEMON, BAR, ORANGE, PLUM,
		CHERRY, LEMON, ORANGE, SEVEN, CHERRY, PLUM, LEMON, BELL, ORANGE, CHERRY,
		PLUM, LEMON, BAR, CHERRY, ORANGE, PLUM, LEMON, BELL, CHERRY, ORANGE,
		SEVEN, LEMON, PLUM, CHERRY, ORANGE, BELL, LEMON, CHERRY, PLUM, BAR};

	/**
	 * Returns the win of each of the five lines: 1 middle row, 2 top row, 3 bottom row, 4 top-left
	 * to bottom-right, 5 bottom-left to top-right. Lines beyond the bet pay 0.
	 */
	public static int[] calculateWinnings(int bet, int[] reelIndexes) {
		int[][] rows = new int[3][3];
		for (int reel = 0; reel < 3; reel++) {
			int[] strip = reel < 2 ? REEL_1_2 : REEL_3;
			for (int row = 0; row < 3; row++) {
				rows[row][reel] = strip[(reelIndexes[reel] + row) % STRIP_LENGTH];
			}
		}
		int[][] lines = {
			rows[1],
			rows[0],
			rows[2],
			{rows[0][0], rows[1][1], rows[2][2]},
			{rows[2][0], rows[1][1], rows[0][2]}};
		int[] win = new int[5];
		for (int i = 0; i < bet && i < 5; i++) {
			win[i] = linePay(lines[i]);
		}
		return win;
	}

	private static int linePay(int[] line) {
		if (line[0] == line[1] && line[1] == line[2]) {
			return PAYS[line[0]];
		}
		return 0;
	}
}
