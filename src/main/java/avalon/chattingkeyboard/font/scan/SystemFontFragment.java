/*
 * Lists fonts found on the device. FontScanner's path-to-name map feeds names into the static
 * fontNames list for a FontListAdapter tagged "system". Paths not yet in
 * KeyboardSettings.fontPaths are appended there and saved with all other fonts under "allfonts".
 * The directory scan reruns every time the view is created.
 */
package avalon.chattingkeyboard.font.scan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import avalon.chattingkeyboard.adapter.FontListAdapter;
import avalon.chattingkeyboard.keyboardforchatting.KCFontSetActivity;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SystemFontFragment extends Fragment {

    View rootView;
    ListView fontList;
    public static ArrayList<String> fontNames = null;
    FontListAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                avalon.chattingkeyboard.keyboardforchatting.R.layout.kcfont_fragment_layout, container,
                false);

        fontList = (ListView) rootView.findViewById(avalon.chattingkeyboard.keyboardforchatting.R.id.fontlist);
        fontNames = new ArrayList<String>();
        fontNames.clear();
        addSystemFonts();
        adapter = new FontListAdapter(getActivity(),
                fontNames, "system");

        fontList.setAdapter(adapter);

        return rootView;
    }


    private void addSystemFonts() {
        HashMap<String, String> fonts = FontScanner.loadFontNames();
        // the scanner returns null when no font name was found
        if (fonts != null) {
            // HashMap order is unspecified, so display order can vary; names and paths go to
            // separate lists that drift out of index step when a path is already present.
            for (Map.Entry<String, String> entry : fonts.entrySet()) {

                fontNames.add(entry.getValue());
                if(!KeyboardSettings.fontPaths.contains(entry.getKey()))
                    KeyboardSettings.fontPaths.add(entry.getKey());
            }
        }

        // Zero when the scan found nothing, since fontNames stays empty.
        KCFontSetActivity.instance.systemFontCount=fontNames.size();

        JSONArray arry=new JSONArray(KeyboardSettings.fontPaths);
        KCFontSetActivity.instance.editor.putString("allfonts", arry.toString());
        if(KeyboardSettings.applyAsync)
            KCFontSetActivity.instance.editor.apply();
        else
            KCFontSetActivity.instance.editor.commit();
    }
}
