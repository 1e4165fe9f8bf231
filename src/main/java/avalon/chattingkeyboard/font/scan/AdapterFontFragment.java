/*
 * Shows a list of fonts by inflating the shared font-list layout and attaching the adapter that
 * KCFontSetActivity holds in a static field, so this fragment keeps no list data of its own.
 */
package avalon.chattingkeyboard.font.scan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import avalon.chattingkeyboard.keyboardforchatting.KCFontSetActivity;

public class AdapterFontFragment extends Fragment {

    View rootView;
    ListView fontList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                avalon.chattingkeyboard.keyboardforchatting.R.layout.kcfont_fragment_layout, container,
                false);

        fontList = (ListView) rootView.findViewById(avalon.chattingkeyboard.keyboardforchatting.R.id.fontlist);
        // The adapter is read at view creation, so KCFontSetActivity must assign it before this
        // fragment's view is built.
        fontList.setAdapter(KCFontSetActivity.fontAdapter);

        return rootView;
    }

}
