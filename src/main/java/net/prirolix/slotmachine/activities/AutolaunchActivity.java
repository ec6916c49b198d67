/*
 * Home screen of the slot machine game, which wires its image buttons to launch play, gallery,
 * instructions, a browser, email and share screens. If ad blocking is detected it shows only a
 * blocking alert and wires nothing. Results from launched activities come back through
 * onActivityResult, which also tracks a fixed order of returns to unlock a secret gallery. Once
 * that order is complete, onPostResume shows a code dialog whose correct entry saves the unlock.
 * TwitterChecker calls back into rssLink to reveal a follow-the-link button.
 */
package net.prirolix.slotmachine.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdk;
import com.util.StartCounter;
import com.util.UtilFunctions;
import com.util.errorHandling.Reporter;
import com.util.rss.IRssItemLink;
import com.util.rss.TwitterChecker;

import net.prirolix.Constants;
import net.prirolix.activities.BaseActivity;
import net.prirolix.slotmachine.ImagesAdapter;
import net.prirolix.slotmachine.R;

public class AutolaunchActivity extends BaseActivity implements IRssItemLink {

	/**
	 * Feed address handed to TwitterChecker in onCreate; an item link found in it comes back
	 * through rssLink.
	 */
	public static String twitterRss = "http://slots-publisher.example/n/news.rss";

	/**
	 * These four request codes also form the unlock sequence: returning from activities launched
	 * with 0, 1, 2, 3 in that order advances _unlockStep to 4.
	 */
	protected static final int INSTRUCTIONS_ACTIVITY_REQUEST_CODE = 0;
	protected static final int GALLERY_ACTIVITY_REQUEST_CODE = 1;
	protected static final int Z_PLAY_ACTIVITY_REQUEST_CODE = 2;
	protected static final int BROWSER = 3;

	/**
	 * Index of the checked row in the difficulty dialog; reloaded from settings each time the
	 * dialog opens, so a cancelled choice does not carry over.
	 */
	private int _selectedDifficulty = -1;
	
	/**
	 * Number of consecutive request codes that have matched the unlock sequence so far, from 0 to
	 * 3 between calls.
	 */
	private int _unlockStep = 0;
	/**
	 * Set in onActivityResult when the sequence completes and cleared in onPostResume after the
	 * code dialog is shown.
	 */
	private boolean _showSecretDialog = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Reporter.setErrorReporting(this);

		// A value of 0 or less counts as locked; onActivityResult only tracks the unlock sequence
		// while it stays locked.
		ImagesAdapter.SecretSetUnlocked = UtilFunctions.loadSettingsInt(this, ImagesAdapter.SECRET_SET_KEY);

		setContentView(R.layout.home);

		ImageView imgMainBackground = (ImageView) findViewById(R.id.imgMainBackground);
		int mainBackground = getResources().getIdentifier("background_main", "drawable", this.getPackageName());
		imgMainBackground.setImageResource(mainBackground);
		
		// When blocking is detected, no button gets a listener and the RSS check is skipped; the
		// alert's only button closes the activity.
		if (UtilFunctions.AdBlockCheck())
		{
			UtilFunctions.ShowAlert(this, "Ad Blocking detected", "Dear user, please disable ad blocker before proceeding (navigate to /etc/ directory, open hosts file and delete all entries other than 127.0.0.1). \n\nWe have minimal ads and we strived to implemented them so that they do not interrupt your gaming experience. We would sincerely appreciate if you could support our effort. Thanks!", "OK, I'll disable Ad Blocking", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		else
		{
			 // The activity is passed twice, as the context and as the IRssItemLink that receives
			 // the found link.
			 TwitterChecker.Instance().PerformCheck(this, twitterRss, this);
			
			ImageView btnPlayNow = (ImageView) findViewById(R.id.imgPlayNow);
			btnPlayNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
					// Create an intent to launch the play activity
					Intent myIntent = new Intent(AutolaunchActivity.this, ZPlayActivity.class);
					// Start the activity, so that the result of the
					// game can be passed back into this activity
					startActivityForResult(myIntent, Z_PLAY_ACTIVITY_REQUEST_CODE);
				}
			});
	
			ImageView btnGallery = (ImageView) findViewById(R.id.imgGallery);
			btnGallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
					Intent myIntent = new Intent(AutolaunchActivity.this, GalleryActivity.class);
					startActivityForResult(myIntent, GALLERY_ACTIVITY_REQUEST_CODE);
				}
			});
	
			ImageView btnInstructions = (ImageView) findViewById(R.id.imgInstructions);
			btnInstructions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
					Intent myIntent = new Intent(AutolaunchActivity.this, InstructionsActivity.class);
					startActivityForResult(myIntent, INSTRUCTIONS_ACTIVITY_REQUEST_CODE);
				}
			});
			
			ImageView btnDifficulty = (ImageView) findViewById(R.id.imgDifficulty);
			// With difficulty disabled, the button stays in the layout but is hidden and never
			// gets a listener.
			if (Constants.DIFFICULTY_ALLOW == false)
			{
				btnDifficulty.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnDifficulty.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						setDifficultyOptions();
					}
				});
			}
	
			ImageView imgOtherDealers = (ImageView) findViewById(R.id.imgOtherDealers);
			imgOtherDealers.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.other_dealers_url));
					startActivityForResult(intent, BROWSER);
				}
			});
	
			ImageView btnContact = (ImageView) findViewById(R.id.imgContact);
			btnContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					UtilFunctions.sendEmail(AutolaunchActivity.this, Constants.email, Constants.subject_normal, "");
				}
			});
	
			ImageView btnExit = (ImageView) findViewById(R.id.imgExit);
			btnExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			ImageView btnShare = (ImageView) findViewById(R.id.imgShareApp);
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					share();
				}
			});
	
			// The social ads prompt runs only after every listener above has been attached.
			if (Constants.getSocialOptIn(this)) {
				AppLovinSdk.getInstance(this).getAdService().promptSocialAdsOptin(this);
			}
		}
	}
	
	protected void setDifficultyOptions() {
		
	    String[] items={
	    		"Very Easy\n(20% bonus on win)",
	    		"Easy\n(10% bonus on win)",
	    		"Normal\n(0% bonus on win)"};

		// The saved difficulty, or DIFFICULTY_NORMAL if none is saved, is used directly as the
		// index into items, so stored values must stay within 0 to 2.
		_selectedDifficulty = UtilFunctions.loadSettingsInt(this, Constants.KEY_DIFFICULTY, Constants.DIFFICULTY_NORMAL);

	    AlertDialog.Builder ab=new AlertDialog.Builder(this);
	    ab.setTitle("Select Difficulty");
	    ab.setSingleChoiceItems(items, _selectedDifficulty, new DialogInterface.OnClickListener() {
	         
	           public void onClick(DialogInterface dialog, int which) {
	                 // Clicking a row only updates the field; nothing is saved until OK.
	                 _selectedDifficulty = which;
	           }
	    });
	 
	          ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                 
	           public void onClick(DialogInterface dialog, int which) {
	        	   // Persists whatever row was last clicked, or the loaded value if no row was
	        	   // clicked.
	        	   UtilFunctions.saveSettingsInt(AutolaunchActivity.this, Constants.KEY_DIFFICULTY, _selectedDifficulty);
	           }
	    });
	    
	          ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                 
		           public void onClick(DialogInterface dialog, int which) {
		        	   // Do nothing
		           }
		    });

	          ab.show();
	}

	public void share() {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Constants.share_subject);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Constants.share_body);

		startActivity(Intent.createChooser(shareIntent, "Share this game!"));
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The rating prompt is considered only after the gallery returns with RESULT_OK.
		if (requestCode == GALLERY_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

			int openCount = StartCounter.CurrentDontIncrement(this);

			// The prompt appears from the fifth start onward; for example, a count of 4 skips it
			// and 5 shows it.
			if (openCount > 4)
			{
				UtilFunctions.PleaseRateApp(this, 
						getString(R.string.ratings_title),
						getString(R.string.ratings_body1),
						getString(R.string.ratings_body2),
						getString(R.string.yes),
						getString(R.string.no));
			}
		}
		
		// Trace: returns with codes 0, 1, 2, 3 move _unlockStep from 0 to 4. The step then resets
		// to 0, and either the dialog is flagged or a toast is shown, depending on SECRET_ALLOW.
		// Any non-matching code resets the step to 0 without being counted. For example, at step 2
		// a return with code 0 leaves the step at 0, not 1.
		if (ImagesAdapter.SecretSetUnlocked <= 0) {
			
			if (requestCode == _unlockStep) {
				_unlockStep++;
				
				if (_unlockStep == 4 && Constants.SECRET_ALLOW) {
					_showSecretDialog = true;
					_unlockStep = 0;
				}
				else if (_unlockStep == 4) {
		            Toast.makeText(this, R.string.wrongversion_secret_set, Toast.LENGTH_LONG).show();
					_unlockStep = 0;
				}
			}
			else
				_unlockStep = 0;
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		// The dialog is deferred from onActivityResult to this point, so it is shown only after
		// the activity has resumed; the flag is cleared so it appears once.
		if (_showSecretDialog) {
			showSecretCodeDialog();
			_showSecretDialog = false;
		}
	}
	
	private void showSecretCodeDialog() {
        
		LinearLayout llAlert = new LinearLayout(this);
		llAlert.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(this);
		tv.setText("Visit - http://slots-publisher.example/newsletter.aspx - if you don't have the code");
		tv.setPadding(5, 5, 5, 5);
		
		final EditText et = new EditText(this);
		et.setHint("Code for unlocking secret gallery");
		
		llAlert.addView(tv);
		llAlert.addView(et);
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this).setTitle("Enter Code"); 

        ab.setView(llAlert);
 
        ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            
        	@Override
			public void onClick(DialogInterface dialog, int which) {           	

        		// Input is trimmed and lowercased before the exact comparison, so surrounding
        		// spaces and letter case do not matter. SECRET_CODE must therefore be lowercase to
        		// ever match.
        		String code = et.getText().toString().trim().toLowerCase();
        		
        		if (code != null && code.compareTo(Constants.SECRET_CODE) == 0) {
        			unlockSecret();
        		}
        		else {
            		Toast.makeText(AutolaunchActivity.this , "Invalid code... go to http://slots-publisher.example/newsletter.aspx to obtain correct one.", Toast.LENGTH_LONG).show();            		
        		}
				
			}
        });
 
        ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
             
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });        
        
        ab.show();
	}

	private void unlockSecret() {
		
		// Updates the in-memory flag for this run and the saved setting that onCreate reads on
		// later starts.
		ImagesAdapter.SecretSetUnlocked = 1;
		UtilFunctions.saveSettingsInt(this, ImagesAdapter.SECRET_SET_KEY, 1);
		
		Toast.makeText(this, R.string.unlocked_secret_set, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void rssLink(String link)
	{
		// The button stays hidden until this callback delivers a link, then opens that link in a
		// viewer.
		ImageView imgFollowTheLink = (ImageView) findViewById(R.id.imgFollowTheLink);
		imgFollowTheLink.setVisibility(View.VISIBLE);
		imgFollowTheLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				UtilFunctions.ShowLongToast = false;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				startActivity(intent);
			}
		});
	}
}
