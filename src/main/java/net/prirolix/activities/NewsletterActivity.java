/*
 * Collects a newsletter signup: first name, last name, email and US zip code, with the email
 * prefilled from the device accounts. Submitting validates every field, then sends a five-line
 * payload, encrypted by TimeEncrypter and appended to SUBSCRIBE_URL, through UtilFunctions.fetch.
 * The reply callback either shows an alert or opens the Pontiflex multi-offer screen, which sets
 * _registered. When the user comes back, onResume shows a confirmation toast and closes the
 * activity. okToSave is state shared by checkAndSave and requiredField during one validation pass.
 */
package net.prirolix.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdManager;
import com.util.RunnableWithParam;
import com.util.UtilFunctions;
import com.util.crypto.TimeEncrypter;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.prirolix.Constants;
import net.prirolix.slotmachine.R;

public class NewsletterActivity extends BaseActivity {

    EditText txtFirstName;
    EditText txtLastName;
    EditText txtEmail;
    EditText txtZipCode;
    
    Button btnSubscribeOK;
    Button btnSubscribeCancel;
	Button btnViewUnsubscribe;

	/**
	 * Set once the offer screen is launched; onResume reads it to close the form when the user
	 * returns.
	 */
	private boolean _registered;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newsletter);
		
		// Must run before prepopulateFields, which writes into txtEmail.
		initControls();
		
		prepopulateFields();
	}

    private void initControls() {

		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
    	txtLastName = (EditText) findViewById(R.id.txtLastName);
    	txtEmail = (EditText) findViewById(R.id.txtEmail);
    	txtZipCode = (EditText) findViewById(R.id.txtZipCode);
    	
    	// Any editor action on the zip field, the last field, submits the form; returning true
    	// consumes the action.
    	txtZipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				checkAndSave();
				return true;
			}
		});

    	
    	btnSubscribeOK = (Button) findViewById(R.id.btnSubscribeOK);
    	btnSubscribeOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndSave();
			}
		});

    	btnSubscribeCancel = (Button) findViewById(R.id.btnSubscribeCancel);
    	btnSubscribeCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

    	btnViewUnsubscribe = (Button) findViewById(R.id.btnViewUnsubscribe);
    	btnViewUnsubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unsubscribing happens on the web page, opened in whichever app handles the URL.
				String url = Constants.other_dealers_url + "/newsletter.aspx#unsubscribe";
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});
	}

	public void prepopulateFields(){
	    try {
	    	AccountManager accounts = AccountManager.get(this);
	    	Account[] acc = accounts.getAccounts(); 
	    	String address = null;
	    
		    for(Account a : acc){
		    	if (a.type.compareTo("com.google")==0) 
		    	{ 			
		    		txtEmail.setText(a.name);
		    		return;
		    	}
		    	if(address == null && a.name.contains("@"))
		    	{
		    		address = a.name;
		    	}
		    }
		    if(address != null)
		    	txtEmail.setText(address);
	    } catch (Exception ex) {
	    	Log.d("prepopulateFields",ex.toString());
	    }
	}

	/**
	 * Reset to true at the start of each check and cleared by requiredField, so a single empty
	 * field blocks saving.
	 */
	Boolean okToSave=false;
    protected void checkAndSave() {
		okToSave = true;

		// hide soft keyboard
	    InputMethodManager imm = 
	    		(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hides the keyboard first so that alerts and field errors are not covered.
	    imm.hideSoftInputFromWindow(txtZipCode.getWindowToken(), 0);

		// All four calls run without short-circuiting, so every empty field gets its own error
		// marker, not just the first one.
		requiredField(txtFirstName);
		requiredField(txtLastName);
		requiredField(txtEmail);
		requiredField(txtZipCode);

		if (!okToSave)
		{
			UtilFunctions.ShowAlert(NewsletterActivity.this
					, "Missing information"
					, "Please be sure to populate all required fields."
					, "OK"
					, null);
			return;
		}

		// if we're this far, then lets just convert test fields to native type strings:
		StringBuilder sbErrors = new StringBuilder();
		String firstname;
		String lastname;
		String email;
		String zipcode;

		// first and last name: just test for length
		firstname = txtFirstName.getText().toString();
		// Names need at least two characters. The length counts surrounding spaces, since only
		// requiredField trims.
		if (firstname.length()<2)
		{
			sbErrors.append("-Invalid First Name\n");
		}

		lastname = txtLastName.getText().toString();
		if (lastname.length()<2)
		{
			sbErrors.append("-Invalid Last Name\n");
		}

		// test for email
		email = txtEmail.getText().toString().toLowerCase();
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		if (!m.matches()) {
			sbErrors.append("-Invalid Email syntax\n");
		}
		else
		{
			// exploded at the '@' symbol, no dissposable e-mails please!
			String[] emailParts = email.split("@");
			// The bars anchor the domain at both ends of an entry, so neither "mymailinator.com"
			// nor "mailinator.co" is rejected while "mailinator.com" is.
			if((disposableEmails + "|").indexOf("|" + emailParts[1] + "|") > -1)
			{
				sbErrors.append("-No disposable Emails, please\n");
			}
		}

		zipcode = txtZipCode.getText().toString();
		// Five digits with an optional four-digit extension: "12345" and "12345-6789" pass, "1234"
		// fails.
		p = Pattern.compile("\\d{5}(-\\d{4})?");
		m = p.matcher(zipcode);
		if (!m.matches()) {
			sbErrors.append("-Enter a valid 5 digit US Zip Code\n");
		}

		// Errors are gathered so the user sees them all in one alert; trim drops the final
		// newline.
		String s = sbErrors.toString().trim();
		if(s.length() > 0) {
			UtilFunctions.ShowAlert(this, "Data Validation failed", s, "OK", null);
		}
		else
		{
			// success!
			RunnableWithParam<String> onReply = new RunnableWithParam<String>(null) {
				@Override
				public void run() {
					super.run();
					String r = runnableParam;
					String title = "";
					String text = "";
					DialogInterface.OnClickListener action = null;
		
					// An empty reply means the service was unreachable, the literal "error" means
					// the data was rejected, and anything else counts as a completed subscription.
					if(r == "") {
						title = "Subscriber service unavailable";
						text = "Please verify that your Internet connection is working and try again.";
					} else if(r.compareTo("error") == 0) {
						title = "Error occurred";
						text = "Please verify that data you have provided is in correct format and retry. Use Contact option if error persists.";
					} else {
						//subscribe has completed, now get the Pontiflex offers screen
						pontiflexOffers(firstname, lastname, email, zipcode);
					}						
					// Only the failure branches set a title, so the success branch shows no alert
					// here.
					if(title != "")
						UtilFunctions.ShowAlert(NewsletterActivity.this, title, text, "OK", action); 
				}
			};

            TimeEncrypter encrypter = new TimeEncrypter();
            // The payload's fifth line names the package and its version name, joined by a space.
            String source = getPackageName() +" "+ UtilFunctions.getVersionName(this);
            String subData = encrypter.Encrypt(String.format("%s\n%s\n%s\n%s\n%s", firstname, lastname, email, zipcode, source), 1752000); 
            // The encrypted text is appended unchanged to SUBSCRIBE_URL.
            UtilFunctions.fetch(this, Constants.SUBSCRIBE_URL + subData, onReply); 
		}
    }

	private void pontiflexOffers(String firstname, String lastname,
			String email, String zipcode) {
		// Set before the offers are launched, so returning to this activity triggers the close in
		// onResume.
		_registered = true;
		IAdManager adManager = AdManagerFactory.createInstance(getApplication());
		
		Map<String, String> user = new HashMap<String, String>();

		user.put("first_name", firstname);
		user.put("last_name", lastname);
		user.put("email", email);
		user.put("postal_code", zipcode);
		// Country is fixed to US, matching the US-only zip validation.
		user.put("country", "US");

		adManager.setRegistrationData(user);
		adManager.startMultiOfferActivity();
		
		UtilFunctions.FireLongToast(Toast.makeText(this, 
                "Please consider supporting us by checking offers from our partners - " +
                "this is what allows us to publish exclusive editions more often", 
                Toast.LENGTH_LONG), 8);
	}

    @Override
    protected void onResume() {
        // False on the first resume after onCreate; true only after the offer screen was launched,
        // so the form closes once the submission is done.
        if(_registered) {
        	UtilFunctions.FireLongToast(Toast.makeText(this, 
        			"Your subscription request has been submitted. If email is correct, expect to receive newsletter from us.", 
        			Toast.LENGTH_LONG), 5);
            finish();
        }
        super.onResume();
    }
    
	private void requiredField(EditText field)
	{
		// Clearing the old error first removes the marker from fields the user has since filled;
		// input of only whitespace counts as empty.
		field.setError(null);
		if(field.getText().toString().trim().compareTo("") == 0) {
			field.setError("Required field");
			okToSave = false;
		}
	}

	/**
	 * Each domain sits between bars, and the lookup adds a trailing bar, so only exact domains
	 * match: "x.mailinator.com" is not blocked. Repeated entries do no harm.
	 */
	private String disposableEmails = "|10minutemail.com|2prong.com|4warding.com|6url.com|afrobacon.com|bugmenot.com|"+
	"bumpymail.com|centermail.com|centermail.net|choicemail1.com|deadspam.com|despam.it|despammed.com|"+
	"discardmail.com|discardmail.de|disposeamail.com|dodgeit.com|dontreg.com|dontsendmespam.de|"+
	"dumpandjunk.com|dumpmail.de|e4ward.com|emaildienst.de|emailias.com|emailto.de|emailxfer.com|"+
	"emz.net|enterto.com|front14.org|getonemail.com|ghosttexter.de|gishpuppy.com|greensloth.com|"+
	"guerrillamail.com|guerrillamail.net|h8s.org|haltospam.com|hatespam.org|hidemail.de|iheartspam.org|"+
	"ipoo.org|jetable.com|jetable.net|jetable.org|kasmail.com|killmail.com|killmail.net|klassmaster.net|"+
	"link2mail.net|lortemail.dk|mail2rss.org|mail333.com|mailblocks.com|maileater.com|mailexpire.com|"+
	"mailfreeonline.com|mailmoat.com|mailnull.com|mailshell.com|mailsiphon.com|mailzilla.com|meinspamschutz.de|"+
	"messagebeamer.de|mintemail.com|myspamless.com|mytrashmail.com|neomailbox.com|nervmich.net|nervtmich.net|"+
	"netmails.com|netmails.net|netzidiot.de|nobulk.com|noclickemail.com|nospamfor.us|nurfuerspam.de|oneoffemail.com|"+
	"oopi.org|outlawspam.com|pancakemail.com|poofy.org|pookmail.com|privacy.net|punkass.com|rejectmail.com|"+
	"safersignup.de|shortmail.net|sibmail.com|slaskpost.se|sneakemail.com|sofort-mail.de|spam.la|spamavert.com|"+
	"spambob.com|spambob.net|spambob.org|spambox.us|spamcon.org|spamday.com|spamex.com|spamfree24.com|spamfree24.net|"+
	"spamfree24.org|spamgourmet.com|spamhole.com|spamify.com|spaminator.de|spamslicer.com|spaml.com|spammotel.com|"+
	"spamoff.de|spamtrail.com|tempemail.net|tempinbox.com|temporarily.de|temporaryforwarding.com|temporaryinbox.com|"+
	"trashmail.com|trashmail.net|trashmail.org|trashmail.de|trash-mail.de|twinmail.de|venompen.com|wegwerfadresse.de|"+
	"wh4f.org|willselfdestruct.com|wuzup.net|wwwnew.eu|xemaps.com|xents.com|xmaily.com|yep.it|yopmail.com|zoemail.org|"+
	"mailinator.co|fakeinformation.com|fastacura.com|fastchevy.com|fastchrysler.com|"+
	"fastkawasaki.com|fastmazda.com|fastmitsubishi.com|fastnissan.com|fastsubaru.com|"+
	"fastsuzuki.com|fasttoyota.com|fastyamaha.com|fuckingduh.com|fux0ringduh.com|"+
	"klassmaster.com|mailin8r.com|mailinator.com|mailinater.com|mailinator2.com|"+
	"sogetthis.com|emailmiser.com|675hosting.com|675hosting.net|675hosting.org|"+
	"75hosting.com|75hosting.net|75hosting.org|ajaxapp.net|amiri.net|amiriindustries.com|"+
	"emailmiser.com|etranquil.com|etranquil.net|etranquil.org|gowikibooks.com|"+
	"gowikicampus.com|gowikicars.com|gowikifilms.com|gowikigames.com|gowikimusic.com|"+
	"gowikinetwork.com|gowikitravel.com|gowikitv.com|iwi.net|myspaceinc.com|myspaceinc.net|"+
	"myspaceinc.org|myspacepimpedup.com|ourklips.com|pimpedupmyspace.com|rklips.com|"+
	"turual.com|upliftnow.com|uplipht.com|viditag.com|viewcastmedia.com|viewcastmedia.net|"+
	"viewcastmedia.org|wetrainbayarea.com|wetrainbayarea.org|xagloo.co|anonymail.dk|"+
	"blogmyway.org|buyusedlibrarybooks.org|dotmsg.com|fakemailz.com|footard.com|"+
	"forgetmail.com|lovemeleaveme.com|mailquack.com|mailslapping.com|oneoffmail.com|"+
	"recyclemail.dk|shiftmail.com|spambog.com|spambog.de|spammotel.com|trashdevil.com|"+
	"trashdevil.de|whopy.com|wilemail.co|1chuan.com|1zhuan.com|4warding.com|4warding.net|"+
	"4warding.org|imstations.com|walala.org|spamherelots.com|putthisinyourspamdatabase.com|"+
	"thisisnotmyrealemail.com|binkmail.com|spamhereplease.com|spamherelots.com|sendspamhere.com|"+
	"chogmail.com|spamthisplease.com|frapmail.com|obobbo.com|devnullmail.com|mailinator2.com|"+
	"fuckingduh.com|sogetthis.com|mailin8r.com|mailinator.net|klassmaster.com|zippymail.info|" + 
	"safetymail.info";
}
