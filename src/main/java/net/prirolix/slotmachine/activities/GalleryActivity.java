/*
 * Shows a grid of pictures below an ad area. Tapping a picture asks ImagesAdapter whether it is
 * unlocked. A locked picture leads to askUnlock, which spends UNLOCK_PRICE from the saved CREDITS
 * setting and tells the adapter to unlock that position. An unlocked picture leads to
 * askWallpaper, which sets that drawable as the wallpaper. Two header controls open the play
 * screen and the newsletter screen.
 */
package net.prirolix.slotmachine.activities;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.util.UtilFunctions;

import java.io.IOException;

import net.prirolix.activities.BaseAdsActivity;
import net.prirolix.activities.NewsletterActivity;
import net.prirolix.slotmachine.ImagesAdapter;
import net.prirolix.slotmachine.R;

/**
 * The pictures, locked until bought with the credits won on the play screen. An unlocked picture
 * can be set as the wallpaper.
 */
public class GalleryActivity extends BaseAdsActivity {

	/**
	 * The instructions screen prints this value too, so its text follows any change here.
	 */
	public static final int UNLOCK_PRICE = 200;

	private ImagesAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery);
		// Any way out of the gallery reports RESULT_OK, which may bring the rating prompt.
		setResult(RESULT_OK);

		initAd(R.id.adGalleryLayout);

		Button btnPlayNow = (Button) findViewById(R.id.galPlayNow);
		btnPlayNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GalleryActivity.this, ZPlayActivity.class));
			}
		});

		TextView txtHeader = (TextView) findViewById(R.id.txtGalleryHeader);
		txtHeader.setText(R.string.tap_here_to_request_more_content);
		txtHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GalleryActivity.this, NewsletterActivity.class));
			}
		});

		_adapter = new ImagesAdapter(this);
		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		// Column width in pixels; with AUTO_FIT the grid fits as many columns of this width as the
		// screen allows.
		grid.setColumnWidth(110);
		grid.setAdapter(_adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// -1 marks a locked picture; any other value is the drawable id, which is passed
				// on to the wallpaper dialog.
				int image = _adapter.getImageIfUnlocked(GalleryActivity.this, position);
				if (image == -1)
					askUnlock(position);
				else
					askWallpaper(image);
			}
		});
		((LinearLayout) findViewById(R.id.RootView)).addView(grid,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	private void askUnlock(final int position) {
		// With nothing saved this reads 100, so a first-time player is below the 200 needed and
		// sees the no-credits dialog instead of the confirmation.
		final int credits = UtilFunctions.loadSettingsInt(this, "CREDITS", 100);
		if (credits < UNLOCK_PRICE) {
			UtilFunctions.ShowAlert(this, getString(R.string.unlock_no_credits_head),
					getString(R.string.unlock_no_credits_body), getString(R.string.ok), null);
			return;
		}
		new AlertDialog.Builder(this)
			.setTitle(R.string.unlock_confirm_head)
			.setMessage(R.string.unlock_confirm_body)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Saves the balance read when the dialog opened, minus the price; for example
					// 350 saved becomes 150.
					UtilFunctions.saveSettingsInt(GalleryActivity.this, "CREDITS", credits - UNLOCK_PRICE);
					_adapter.unlockImage(GalleryActivity.this, position);
					// Redraws the grid so the picture shows as unlocked right away.
					_adapter.notifyDataSetChanged();
				}
			})
			.setNegativeButton(R.string.no, null)
			.show();
	}

	private void askWallpaper(final int image) {
		new AlertDialog.Builder(this)
			.setMessage(R.string.set_as_wallpaper_confirm)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Starts as the success text and switches to the error text only when
					// setResource throws IOException.
					int message = R.string.wallpaper_set_notification;
					try {
						WallpaperManager.getInstance(GalleryActivity.this).setResource(image);
					} catch (IOException e) {
						message = R.string.wallpaper_set_error;
					}
					Toast.makeText(GalleryActivity.this, message, Toast.LENGTH_LONG).show();
				}
			})
			.setNegativeButton(R.string.no, null)
			.show();
	}
}
