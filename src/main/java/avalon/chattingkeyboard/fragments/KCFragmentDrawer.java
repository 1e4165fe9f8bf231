/*
 * Builds the navigation drawer menu. Seven rows all send clicks to this fragment, which closes the
 * drawer held statically by KCStartActivity and then opens the tapped row's screen or a share
 * chooser. Intents use KCStartActivity's static context, so both statics must be set before any
 * row is tapped.
 */
package avalon.chattingkeyboard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import avalon.chattingkeyboard.keyboardforchatting.KCChoosePhotoActivity;
import avalon.chattingkeyboard.keyboardforchatting.KCDictionaryActivity;
import avalon.chattingkeyboard.keyboardforchatting.KCFontSetActivity;
import avalon.chattingkeyboard.keyboardforchatting.KCKeypadSettingActivity;
import avalon.chattingkeyboard.keyboardforchatting.KCLangActivity;
import avalon.chattingkeyboard.keyboardforchatting.KCStartActivity;
import avalon.chattingkeyboard.online.KCListOnlineThemeActivity;

public class KCFragmentDrawer extends Fragment implements
        View.OnClickListener {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(
                avalon.chattingkeyboard.keyboardforchatting.R.layout.kcfragment_navigation_drawer,
                container, false);



        // With one shared listener, onClick tells the rows apart by view id.
        v.findViewById(avalon.chattingkeyboard.keyboardforchatting.R.id.llFonts).setOnClickListener(this);
        v.findViewById(avalon.chattingkeyboard.keyboardforchatting.R.id.llImages).setOnClickListener(this);
        v.findViewById(avalon.chattingkeyboard.keyboardforchatting.R.id.llLang).setOnClickListener(this);
        v.findViewById(avalon.chattingkeyboard.keyboardforchatting.R.id.llSetting).setOnClickListener(this);
        v.findViewById(avalon.chattingkeyboard.keyboardforchatting.R.id.llTellFrnds).setOnClickListener(this);
        v.findViewById(avalon.chattingkeyboard.keyboardforchatting.R.id.llThemes).setOnClickListener(this);
        v.findViewById(avalon.chattingkeyboard.keyboardforchatting.R.id.llDict).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        Intent intent=null;

        // Closing comes before the switch, so the drawer closes even for an id no case matches,
        // where nothing is started.
        KCStartActivity.drawerLayout.closeDrawer(Gravity.LEFT);

        switch (v.getId()) {
            case avalon.chattingkeyboard.keyboardforchatting.R.id.llThemes:
                intent=new Intent(KCStartActivity.context, KCListOnlineThemeActivity.class);
                // The fragment's own startActivityForResult sends the reply back to this fragment
                // with request code 6 here or 7 for images.
                startActivityForResult(intent,6);
                break;
            case avalon.chattingkeyboard.keyboardforchatting.R.id.llImages:
                intent = new Intent(KCStartActivity.context, KCChoosePhotoActivity.class);
                intent.putExtra("NotificationFlg", false);
                startActivityForResult(intent,7);
                break;
            case avalon.chattingkeyboard.keyboardforchatting.R.id.llFonts:
                intent = new Intent(KCStartActivity.context, KCFontSetActivity.class);
                intent.putExtra("fontflg", false);
                startActivity(intent);
                break;
            case avalon.chattingkeyboard.keyboardforchatting.R.id.llLang:
                intent = new Intent(KCStartActivity.context,KCLangActivity.class);
                startActivity(intent);
                break;
            case avalon.chattingkeyboard.keyboardforchatting.R.id.llDict:
                intent = new Intent(KCStartActivity.context,KCDictionaryActivity.class);
                startActivity(intent);
                break;
            case avalon.chattingkeyboard.keyboardforchatting.R.id.llSetting:
                intent = new Intent(KCStartActivity.context,KCKeypadSettingActivity.class);
                intent.putExtra("backflg",false);
                startActivity(intent);
                break;

            case avalon.chattingkeyboard.keyboardforchatting.R.id.llTellFrnds:
                try {
                    // Shares the share_message text followed by this app's package name, with the
                    // app name as subject; any exception while building or starting it is dropped
                    // silently.
                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(avalon.chattingkeyboard.keyboardforchatting.R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(avalon.chattingkeyboard.keyboardforchatting.R.string.share_message)+getActivity().getPackageName());
                    startActivity(Intent.createChooser(intent, "Choose one"));
                } catch (Exception e) {

                }
                break;
        }
    }
}
