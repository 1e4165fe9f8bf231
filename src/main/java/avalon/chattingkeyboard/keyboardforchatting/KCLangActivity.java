/*
 * Shows a fixed list of keyboard languages through CheckableLanguageAdapter and applies the
 * current choice when the confirm button is pressed. onCreate seeds AppConfig.selectedLanguages
 * with three English layouts when it is empty, refills the shared static languages list, and wires
 * the menu, back and confirm buttons. The confirm handler derives a dictionary name from the
 * selected entry, clears the word caches, starts DictionaryInstallTask and DictionaryCopyTask for
 * whichever dictionary files exist, and then leaves through onBackPressed, which first shows the
 * interstitial ad if it has loaded. showPopupMenu builds a dropdown with settings, sharing,
 * rating, Facebook and privacy entries, and each entry dismisses the popup after acting.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import avalon.chattingkeyboard.adapter.CheckableLanguageAdapter;
import avalon.chattingkeyboard.a.DictionaryCopyTask;
import avalon.chattingkeyboard.a.DictionaryInstallTask;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

/**
 * Use Countrywise languages
 */
@SuppressLint("InlinedApi")
public class KCLangActivity extends Activity {

    ListView langList;
    /**
     * Static, so every instance shares it. populateLanguages refills it.
     */
    public static ArrayList<String> languages = new ArrayList<String>();
    SharedPreferences prefs;
    ImageButton settingButton;
    private InterstitialAd adsInterstitial;
    /**
     * Recreated on every showPopupMenu call. The click handlers dismiss whichever popup this field
     * holds at the time they run.
     */
    PopupWindow popupWindow;
    String[] menuItems = {
            "Setting", "Tell Your Friend", "Rate Us", "Follow On Facebook"
    };

    /**
     * The order here is the display order. The defaults seeded in onCreate, "English.0" to
     * "English(QWERTZ).2", use the same three names at positions 0 to 2, so inserting or
     * reordering entries can stop stored selections from lining up with this list.
     */
    public void populateLanguages() {
        // Cleared first because the list is static: each onCreate calls this again, and without
        // the clear every name would be appended a second time.
        languages.clear();
        languages.add("English");
        languages.add("English(AZERTY)");
        languages.add("English(QWERTZ)");
        languages.add("Arabic");
        languages.add("Bulgarian");
        languages.add("Catalan");
        languages.add("Croatian");
        languages.add("Czech");
        languages.add("Danish");
        languages.add("Dutch");
        languages.add("Dutch(België)");
        languages.add("French");
        languages.add("Finnish");
        languages.add("Georgian");
        languages.add("German");
        languages.add("Greek");
        languages.add("Hebrew");
        languages.add("Hindi");
        languages.add("Hungarian");
        languages.add("Indonesian");
        languages.add("Italian");
        languages.add("Japanese");
        languages.add("Korean");
        languages.add("Korean(한국어)");
        languages.add("Lithuanian");
        languages.add("Malay");
        languages.add("Norwegian");
        languages.add("Persian");
        languages.add("Polish");
        languages.add("Portuguese");
        languages.add("Romanian");
        languages.add("Russian");
        languages.add("Serbian");
        languages.add("Spanish");
        languages.add("Slovak");
        languages.add("Swedish");
        languages.add("Tagalog");
        languages.add("Thai");
        languages.add("Turkish");
        languages.add("Turkish(F key)");
        languages.add("Ukrainian");
        languages.add("Urdu");
        languages.add("Vietnamese");
        languages.add("倉頡");
        languages.add("注音");
        languages.add("速頡");
        languages.add("Belarusian");
        languages.add("Estonian");
        languages.add("Icelandic");
        languages.add("Kirghiz");
        languages.add("Latvian");
        languages.add("Macedonain");
    }
    @SuppressLint("NewApi")
    public void showPopupMenu(Context context, ImageButton imgbtnmenu) {
        // A new popup is built on each tap. PopupWindow needs a non-null background for
        // setOutsideTouchable below to dismiss it when the user taps outside, and the empty
        // BitmapDrawable provides one.
        popupWindow = new PopupWindow(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final LayoutInflater li = getLayoutInflater();
        View menuView = li.inflate(R.layout.kcpop_window, null);
        popupWindow.setContentView(menuView);
        LinearLayout llsetting =
                (LinearLayout)menuView.findViewById(R.id.llSetting);
        LinearLayout lltellurfrd =
                (LinearLayout)menuView.findViewById(R.id.lltellurfrd);
        LinearLayout llrateus =
                (LinearLayout)menuView.findViewById(R.id.llrateus);
        LinearLayout llfollow =
                (LinearLayout)menuView.findViewById(R.id.ll_followonfb);
        LinearLayout llpri =
                (LinearLayout)menuView.findViewById(R.id.ll_privacy);
        // Each handler starts its target and then dismisses the popup, so the menu never stays
        // open behind the new screen.
        llpri.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KCLangActivity.this,KCPrivacyPolicyActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        llsetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KCLangActivity.this,KCKeypadSettingActivity.class);
                intent.putExtra("backflg",false);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        lltellurfrd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the share chooser cannot start, the failure is swallowed; the popup is
                // dismissed either way.
                try {
                    Intent sharingIntent = new Intent(
                            Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_SUBJECT,
                                    getResources().getString(
                                            R.string.app_name));
                    // The share text is the share_message string followed directly by the package
                    // name, with no separator added here.
                    String shareBody = getResources().getString(
                            R.string.share_message)
                            + getPackageName();
                    sharingIntent.putExtra(
                            android.content.Intent.EXTRA_TEXT,
                            shareBody);
                    startActivity(Intent.createChooser(
                            sharingIntent, "Choose one"));
                } catch (Exception eo) {

                }
                popupWindow.dismiss();
            }
        });
        llrateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this package's store page over http. If no activity handles it, the same
                // URL is tried once more and a second failure is ignored.
                Uri uri = Uri
                        .parse("http://play.google.com/store/apps/details?id="
                                + context.getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException exc) {
                    try {
                        startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + context.getPackageName()))
                        );
                    } catch (Exception ex) {
                    }
                }
                popupWindow.dismiss();
            }
        });
        llfollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The link comes from AppConfig.facebookUrl and is opened with a plain VIEW
                // intent.
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.facebookUrl));
                startActivity(facebookIntent);
                popupWindow.dismiss();
            }
        });
        // Focusable plus outside-touchable lets a tap outside the popup, or the back key, close
        // it. It drops down 20 pixels below the menu button.
        popupWindow.setFocusable(true);
        popupWindow.setWindowLayoutMode(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Drop down to a anchor view
        popupWindow.showAsDropDown(imgbtnmenu, 0, 20);


    }
    @Override
    public void onBackPressed() {
        try {
            // The ad is shown only once it has loaded. Any exception, including adsInterstitial
            // being null after a failed setup, is ignored, and super.onBackPressed always runs.
            if (adsInterstitial.isLoaded()) {
                adsInterstitial.show();
            }
        } catch (Exception eo) {

        }
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kcactivity_lang);
        try {
            // Setup errors are swallowed, and the ad starts loading in the background.
            // onBackPressed shows it only if isLoaded() is true by then.
            adsInterstitial = new InterstitialAd(this);
            adsInterstitial.setAdUnitId(
                    getString(R.string.myphoto_full));
            AdRequest adReq = new AdRequest.Builder().build();
            adsInterstitial.loadAd(adReq);

        } catch (Exception eo) {

        }
        // The same shared preferences file as the other screens, opened with the multi-process bit
        // added to MODE_PRIVATE.
        prefs = getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE
                + Context.MODE_MULTI_PROCESS);
        settingButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
        // The menu button anchors the popup under itself.
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(getApplicationContext(), settingButton);
            }
        });
        findViewById(R.id.BackButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // When doRate is set, rateCount is forced to 2 before the language is applied.
                // commit() writes synchronously on the UI thread.
                if (prefs.getBoolean("doRate", false)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("rateCount", 2);
                    edit.commit();

                }

                try {

                    // selectedLang indexes into selectedLanguages, whose entries look like
                    // "English.0" or "English(AZERTY).1". An index outside the list throws
                    // IndexOutOfBoundsException.
                    String language = AppConfig.selectedLanguages
                            .get(AppConfig.selectedLang);
                    String dictionaryName;
                    // The dictionary name is the entry up to its first "(" or, if there is none,
                    // up to its first ".". For example, "English(AZERTY).1" gives "English" and
                    // "Arabic.3" gives "Arabic". An entry with neither character makes indexOf
                    // return -1, and substring throws StringIndexOutOfBoundsException.
                    if (language.contains("("))
                        dictionaryName = language.substring(0, language.indexOf("(", 0));
                    else
                        dictionaryName = language.substring(0, language.indexOf(".", 0));

                    // The dictionary is installed only if "<dataFolder>/dictionaries/<name>.txt"
                    // exists; the previous language's words go in any case.
                    AppConfig.wordList.clear();
                    File dictionaryFile = new File(AppConfig.storagePath + "/dictionaries/" + dictionaryName + ".txt");

                    if (dictionaryFile.exists()) {
                        // Both tasks receive the File as their single argument and run on the
                        // thread pool when the parallel flag is set.
                        if (AppConfig.useParallelExecutor)
                            new DictionaryInstallTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dictionaryFile);
                        else
                            new DictionaryInstallTask(getApplicationContext()).execute(dictionaryFile);
                    }

                    // The user word file uses the same name under userDictionaryDir. No separator
                    // is added here, so userDictionaryDir is expected to end with one.
                    File wordsFile = new File(AppConfig.userDictionaryDir + dictionaryName + ".txt");
                    if (wordsFile.exists()) {
                        if (AppConfig.useParallelExecutor)
                            new DictionaryCopyTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wordsFile);
                        else
                            new DictionaryCopyTask(getApplicationContext()).execute(wordsFile);
                    }

                    //clear the word cache
                    AppConfig.pendingWords.clear();

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // This runs as soon as the tasks are started, not after they finish, so the screen
                // closes while dictionaries may still be loading in the background.
                onBackPressed();
            }
        });
        // On a first run with nothing selected, three English layouts are selected and persisted
        // through saveLanguages before the list is built.
        if (AppConfig.selectedLanguages.size() <=0) {

            AppConfig.selectedLanguages.add("English.0");
            AppConfig.selectedLanguages.add("English(AZERTY).1");
            AppConfig.selectedLanguages.add("English(QWERTZ).2");
            AppConfig.saveLanguages(this);
        }
        langList = (ListView) findViewById(R.id.listlang);
        populateLanguages();
        // The adapter receives the static list that was refilled just above.
        CheckableLanguageAdapter adapter = new CheckableLanguageAdapter(
                this, languages);
        langList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Removes the flag that onCreate added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
