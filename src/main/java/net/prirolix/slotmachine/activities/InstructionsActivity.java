/*
 * Builds the help text in code and places it in one TextView: the controls, the five bet lines,
 * the pay table read from WinCalc and the unlock price read from GalleryActivity, so changes to
 * those constants appear here without editing the text.
 */
package net.prirolix.slotmachine.activities;

import android.os.Bundle;
import android.widget.TextView;

import net.prirolix.activities.BaseActivity;
import net.prirolix.slotmachine.R;
import net.prirolix.slotmachine.WinCalc;

/** How to play, with the pay table of WinCalc. */
public class InstructionsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.instructions);

		StringBuilder sb = new StringBuilder();
		sb.append("HOW TO PLAY\n\n");
		sb.append("Pull the arm down by its knob and let go, or tap the tip, to spin the reels.\n\n");
		sb.append("Bet One, Bet More and Bet Max choose how many lines you play, 1 to 5; each line costs one credit a spin.\n\n");
		sb.append("LINES\n1: middle row\n2: top row\n3: bottom row\n4: top left to bottom right\n5: bottom left to top right\n\n");
		sb.append("PAYS (three of a kind on a line you play)\n");
		// Walks PAYS from its last index down, so the table lists the highest pay first, from
		// Seven 150 to Cherry 5. SYMBOL_NAMES needs an entry for every index of PAYS.
		for (int i = WinCalc.PAYS.length - 1; i >= 0; i--) {
			sb.append(WinCalc.SYMBOL_NAMES[i]).append(": ").append(WinCalc.PAYS[i]).append("\n");
		}
		sb.append("\nPICTURES\nIn the gallery, tap a locked picture to unlock it for ")
			.append(GalleryActivity.UNLOCK_PRICE)
			.append(" credits. Tap an unlocked picture to set it as your wallpaper.");

		((TextView) findViewById(R.id.txtInstructions)).setText(sb.toString());
	}
}
