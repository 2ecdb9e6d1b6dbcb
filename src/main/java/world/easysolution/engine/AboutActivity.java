/*
 * Shows the app version, rate and support buttons, and a promo-code dialog. An entered code that
 * matches a fixed keyword on a test device changes KeyStore flags at once: full version, debug
 * menu, bonuses 1 to 6 or test mode. Any other text is sent as a license key by SLMTask, which
 * runs httpPost on a background thread. On success, onPostExecute marks the full version in
 * KeyStore on the UI thread.
 */
package world.easysolution.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelin.flurryapi.FlurryUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.codechimp.apprater.AppRater;

import world.easysolution.pddcrossing.R;

public class AboutActivity extends Activity {

	private TextView tvAppVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);
		// If the package lookup fails, the stack trace is printed and the version label keeps its
		// text from the layout.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
	    	tvAppVersion.setText(getString(R.string.version)+": "+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		((Button)findViewById(R.id.btnPromoCode)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showPromoDialog();	
			}
		});
		
		((Button)findViewById(R.id.btnRateUs)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryUtils.logEvent("RateUs");
				AppRater.rateNow(AboutActivity.this);	
			}
		});
		
		((Button)findViewById(R.id.btnSupport)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryUtils.logEvent("optionSupport2");
				String language = getResources().getConfiguration().locale
						.getLanguage();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://support.example")));		
			}
		});
	}
	
	/**
	 * Builds a cancelable dialog from promo_dialog. Only the OK button reads the EditText; cancel
	 * just dismisses the dialog.
	 */
	public void showPromoDialog(){
		AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(this);
		alerDialogBuilder.setTitle(R.string.promo_code);
		LayoutInflater inflater = getLayoutInflater();
		View vv= inflater.inflate(R.layout.promo_dialog, null);
		final EditText edPromo = (EditText) vv.findViewById(R.id.edPromo);
		
		alerDialogBuilder.setView(vv);
		
		alerDialogBuilder.setCancelable(true);
		alerDialogBuilder.setNegativeButton(android.R.string.cancel, null);
		
		alerDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

         	@Override
             public void onClick(DialogInterface dialog, int paramInt) {
         		// Each keyword must match exactly, including case and the space in "testmode on",
         		// and isTestDevice must also be true. If either check fails, the chain falls
         		// through, so a keyword typed on a normal device reaches checkLicense like any
         		// other key. For example, "bonus3" on a test device sets bonus 3 and shows "bonus3
         		// activated".
         		String s = edPromo.getText().toString();
         		 
         		if (s.equals("full") && FlurryUtils.isTestDevice(getApplicationContext())){
         			 KeyStore.setKeyStatus(AboutActivity.this, true);
         			 Toast.makeText(getApplicationContext(), "set full version", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("debug") && FlurryUtils.isTestDevice(getApplicationContext())){
         			 KeyStore.setDebugStatus(AboutActivity.this, true);
         			 Toast.makeText(getApplicationContext(), "open debug menu", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("free") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setKeyStatus(AboutActivity.this, false);
          			Toast.makeText(getApplicationContext(), "set free version", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("release") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setDebugStatus(AboutActivity.this, false);
         			Toast.makeText(getApplicationContext(), "close debug menu", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("bonus1") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setBonusStatus(AboutActivity.this, 1, true);
          			Toast.makeText(getApplicationContext(), s+" activated", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("bonus2") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setBonusStatus(AboutActivity.this, 2, true);
          			Toast.makeText(getApplicationContext(), s+" activated", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("bonus3") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setBonusStatus(AboutActivity.this, 3, true);
          			Toast.makeText(getApplicationContext(), s+" activated", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("bonus4") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setBonusStatus(AboutActivity.this, 4, true);
          			Toast.makeText(getApplicationContext(), s+" activated", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("bonus5") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setBonusStatus(AboutActivity.this, 5, true);
          			Toast.makeText(getApplicationContext(), s+" activated", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("bonus6") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setBonusStatus(AboutActivity.this, 6, true);
          			Toast.makeText(getApplicationContext(), s+" activated", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("bonusall") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 // Sets bonuses 1 through 6 in turn, the same as entering bonus1 to bonus6 one
        			 // by one.
        			 KeyStore.setBonusStatus(AboutActivity.this, 1, true); KeyStore.setBonusStatus(AboutActivity.this, 2, true); KeyStore.setBonusStatus(AboutActivity.this, 3, true); KeyStore.setBonusStatus(AboutActivity.this, 4, true); KeyStore.setBonusStatus(AboutActivity.this, 5, true); KeyStore.setBonusStatus(AboutActivity.this, 6, true);
          			Toast.makeText(getApplicationContext(), "bonus 1-6 activated", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("testmode on") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setTestMode(AboutActivity.this, true);
          			Toast.makeText(getApplicationContext(), s+" activated", Toast.LENGTH_LONG).show();
         		}
         		else if (s.equals("testmode off") && FlurryUtils.isTestDevice(getApplicationContext())){
        			 KeyStore.setTestMode(AboutActivity.this, false);
          			Toast.makeText(getApplicationContext(), s+" deactivated", Toast.LENGTH_LONG).show();
         		}
         		else checkLicense(s);
         		
             }
			
         });
		
		AlertDialog ad = alerDialogBuilder.create();
		ad.show();
	}
	
	/**
	 * A new task is created for every key because an AsyncTask instance can be executed only once.
	 */
	private void checkLicense(String key){		
		new SLMTask(key).execute();		
	}
	
	/**
	 * This is an inner, non-static class, so it can call getString, getPackageName and httpPost of
	 * the enclosing activity. checkResult is written in doInBackground and read in onPostExecute,
	 * which AsyncTask runs after the background work finishes.
	 */
	public class SLMTask extends AsyncTask<Void, Void, Void> {

		private static final String baseURL = "https://license.example/";

		private String license;
		private String slmKey;
		private String transactionKey;
		
		private boolean checkResult = false;

		/**
		 * The secret comes from resources and the package name serves as the transaction id, both
		 * read on the thread that creates the task.
		 */
		public SLMTask(String key) {
			this.license = key;
			
			slmKey = getString(R.string.slm_key);
			transactionKey = getPackageName();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Tries up to 10 activation posts, and the attempts differ only in the
			// registered_domain suffix, chance1 to chance10. A false reply increments count and
			// retries. A true reply breaks out at once. An exception is printed and also reaches
			// the break, so it ends the retries.
			int cycles = 10;
			int count = 1;
			String slmBody;
			while (count <= cycles) {
				try {
					slmBody = "slm_action=slm_activate&secret_key=%s&license_key=%s&registered_domain=chance"+count+"&txn_id=%s";
			        // The three %s slots are filled in order with slmKey, license and
			        // transactionKey.
			        String slmPermlink = String.format(slmBody, slmKey, license, transactionKey);
					String url = baseURL;

					checkResult = httpPost(url, slmPermlink);
					
					if (!checkResult) {
						count +=1;
						continue;
					}
				} catch (Exception e) {
					System.err.println("postData exception:  "
							+ e);
				}
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the UI thread, which is why KeyStore and the Toasts are used here and not in
			// doInBackground.
			if (checkResult) {
				KeyStore.setKeyStatus(AboutActivity.this, true);
				Toast.makeText(getApplicationContext(), "License key activated", Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(getApplicationContext(), "License key NOT activated", Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Posts the form body and joins all response lines into one string. It then strips braces and
	 * double quotes, and returns true only when the result contains both "License key activated"
	 * and "success". For example, a reply {"result":"success","message":"License key activated"}
	 * becomes result:success,message:License key activated, which gives true. Any exception or
	 * other reply gives false.
	 */
	private boolean httpPost(String url, String slmPermlink) {
        try {
        	
            // create connection object
            URL urlToService = new URL(url);
            URLConnection servieConnection = urlToService.openConnection();
            // setDoOutput lets the connection send a request body; for an HTTP URL this makes the
            // request a POST.
            servieConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(servieConnection.getOutputStream());

            // send POST.
            writer.write(slmPermlink);
            writer.flush();
            String line, retXml = "";

            // Read Server Response
            BufferedReader reader = new BufferedReader(new InputStreamReader(servieConnection.getInputStream()));
            while((line = reader.readLine()) != null) {
                System.out.println(line);
                // Append server response in string
                retXml = retXml + line;
                
                Log.d("SLM", line);
            }
            
            // Removing the JSON braces and quotes lets the plain contains checks below match
            // whatever the quoting.
            retXml = retXml.replace("{", "");
            retXml = retXml.replace("}", "");
            retXml = retXml.replace("\"", "");
            if(retXml.contains("License key activated") && retXml.contains("success"))
            	return true;
            
            writer.close();
            reader.close();
        }

        catch (Exception e) {
            System.err.println(e);
        }

		return false;
    }
	
}
