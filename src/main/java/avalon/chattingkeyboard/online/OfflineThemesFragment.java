package avalon.chattingkeyboard.online;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import avalon.chattingkeyboard.keyboardforchatting.KCSubThemeActivity;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The built-in theme folders: one preview per folder, read from assets/themeFolders/<folder>.png.
 * A tap opens the folder's themes in KCSubThemeActivity with its file name, its position (which
 * picks the folder's block of colour slots) and whether it is the static folder (paired with
 * assets/background). The folder last chosen carries the tick.
 */
public class OfflineThemesFragment extends Fragment implements AdapterView.OnItemClickListener {

	static final String FOLDERS = "themeFolders";
	static final String STATIC_FOLDER = "staticTheme";
	String[] folders = new String[0];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.kconline_frag, container, false);
		try {
			folders = getActivity().getAssets().list(FOLDERS);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ArrayList<ThemeLocation> previews = new ArrayList<ThemeLocation>();
		for (String folder : folders) {
			previews.add(new ThemeLocation("file:///android_asset/" + FOLDERS + "/" + folder, true));
		}
		SharedPreferences prefs = getActivity().getSharedPreferences(KeyboardSettings.prefsName,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		String selected = "file:///android_asset/" + FOLDERS + "/" + prefs.getString("folderName", "1galaxy") + ".png";
		GridView gridView = (GridView) rootView.findViewById(R.id.gridView1);
		gridView.setAdapter(new ThemeListAdapter(getActivity(), previews, selected));
		gridView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), KCSubThemeActivity.class);
		intent.putExtra("folderName", folders[position]);
		intent.putExtra("staticTheme", folders[position].equals(STATIC_FOLDER + ".png"));
		intent.putExtra("folderPosition", position);
		startActivity(intent);
	}
}
