/*
 * Shows the built-in fonts. Each time the view is created it rebuilds the static fontNames list,
 * adds matching entries to the shared KeyboardSettings.fontPaths list, stores the count on
 * KCFontSetActivity.instance and saves every path as a JSON array. The list is then bound through
 * a FontListAdapter tagged "free". KCFontSetActivity.instance and its editor must exist before
 * this view is built.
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

import org.json.JSONArray;

public class FreeFontFragment extends Fragment {

    View rootView;
    ListView fontList;
    /**
     * Static, so other code sees the list from the latest onCreateView; each call replaces it with
     * a new list.
     */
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
        addBuiltInFonts();
        adapter = new FontListAdapter(getActivity().getApplicationContext(),
                fontNames, "free");

        fontList.setAdapter(adapter);

        return rootView;
    }



    private void addBuiltInFonts(){
        fontNames.add("Default");
        // The contains checks keep fontPaths free of duplicates when the view is rebuilt.
        if(!KeyboardSettings.fontPaths.contains("Default"))
            KeyboardSettings.fontPaths.add("Default");

        fontNames.add("Closeup Font");
        fontNames.add("Panefresco Font");
        fontNames.add("Aardvark Cafe Font");
        fontNames.add("Ultra Font");
        fontNames.add("Typewritter Font");
        fontNames.add("AYearWithoutRain Font");
        fontNames.add("AA-TypeWritter Font");
        fontNames.add("Abricos Font");
        fontNames.add("Texgy-Recursor Font");
        fontNames.add("King-Richard Font");
        fontNames.add("Alienoid-Flux Font");
        fontNames.add("Leander Font");
        fontNames.add("Maiden-Orange Font");
        fontNames.add("Marketing-Script Font");
        fontNames.add("Becker Font");
        fontNames.add("Podkova Font");
        fontNames.add("Renault Font");
        fontNames.add("X-Files Font");
        fontNames.add("Monitorica-Rg Font");
        fontNames.add("Johanna-Italic Font");
        fontNames.add("London Font");
        fontNames.add("Sofia Font");
        fontNames.add("Slot Font");
        fontNames.add("ShortStack Font");
        fontNames.add("Rousseau Font");
        fontNames.add("Twilight Font");


        // Adds fontNameArray[1] through [26], one per name after Default; index 0 is not read
        // here.
        for(int i=1;i<=26;i++){
            if(!KeyboardSettings.fontPaths.contains(KeyboardSettings.fontNameArray[i]))
                KeyboardSettings.fontPaths.add(KeyboardSettings.fontNameArray[i]);
        }

        // Default plus 26 names gives 27, the count stored here.
        KCFontSetActivity.instance.builtInFontCount=fontNames.size();

        // Saves the whole fontPaths list under "allfonts", including paths that SystemFontFragment
        // added.
        JSONArray arry=new JSONArray(KeyboardSettings.fontPaths);
        KCFontSetActivity.instance.editor.putString("allfonts", arry.toString());
        if(KeyboardSettings.applyAsync)
            KCFontSetActivity.instance.editor.apply();
        else
            KCFontSetActivity.instance.editor.commit();
    }

}
