/*
 * A dialog-style activity that receives a theme package name, looks up that app's label and asks
 * whether to apply the newly installed theme. If the user answers yes, it opens
 * KCOnlineSubThemeActivity with the package name and a fromDialog flag, then closes. If the intent
 * has no extras, or the package is not installed, the activity finishes before any buttons are
 * wired.
 */
package avalon.chattingkeyboard.receivers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.R;
import avalon.chattingkeyboard.online.KCOnlineSubThemeActivity;

public class KCAddAppDialogActivity extends Activity implements android.view.View.OnClickListener{

	String packName;
	String appLabel;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pos:
			Intent dialogIntent = new Intent(getApplicationContext(), KCOnlineSubThemeActivity.class);
			// NO_HISTORY drops the sub-theme screen from the back stack once the user leaves it,
			// and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			dialogIntent.putExtra("packName", packName);
			dialogIntent.putExtra("fromDialog", true);
			startActivity(dialogIntent);
			finish();	
			break;
		case R.id.btn_neg:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero enter and exit animations make the dialog appear without a transition.
		overridePendingTransition(0, 0);
		setContentView(R.layout.kcactivity_add_app_dialog);

		Intent showDialogIntent = getIntent();
		if(showDialogIntent.getExtras() == null) {
			finish();
			return;
		}
		packName = showDialogIntent.getStringExtra("packName");
		ApplicationInfo info = null;
		try {
			info = getPackageManager().getApplicationInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("main", "Exceptin : "+e);
			// the package is gone: nothing to apply
			finish();
			return;
		}
		// Concatenating with an empty string turns the CharSequence label into a String.
		appLabel = ""+getPackageManager().getApplicationLabel(info);
		findViewById(R.id.btn_pos).setOnClickListener(this);
		findViewById(R.id.btn_neg).setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(appLabel+" Theme Successfully Installed.\nDo you want to apply these theme?");
	}

}
