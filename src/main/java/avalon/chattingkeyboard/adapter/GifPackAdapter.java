/*
 * Lists GIF packs that can be downloaded, one StickerItem per row. Each row shows a thumbnail
 * fetched from the server with the Ion library, a numbered capitalised name and a download button.
 * Pressing the button passes the row position to KCGifDownloadActivity.instance.selectSticker, so
 * positions here are what that activity receives.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.AppConstants;
import avalon.chattingkeyboard.keyboardforchatting.KCGifDownloadActivity;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;
import avalon.chattingkeyboard.keyboardforchatting.UnzipTask;

import java.util.ArrayList;

public class GifPackAdapter extends BaseAdapter {

	ArrayList<StickerItem> items = null;
	Context context = null;
	private LayoutInflater inflater;
	int layoutType = 0;
	ImageView thumbnail;
	Display display;
	String basePath = KeyboardSettings.storagePath;
	LinearLayout.LayoutParams gridParams;
	LinearLayout.LayoutParams thumbParams;

	public GifPackAdapter(Context context, ArrayList<StickerItem> items,
			int type) {
		this.context = context;
		this.items = items;
		this.layoutType = type;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = ((WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Thumbnail side is a third of the screen width less a margin that grows with width: 25
		// above 1080 px, 20 above 720, 15 above 320, else 5; a 1080 px screen takes the second
		// branch, giving 360 - 20 = 340.
		if (metrics.widthPixels > 720) {
			if (metrics.widthPixels > 1080) {
				thumbParams = new LinearLayout.LayoutParams(
						(metrics.widthPixels / 3) - 25,
						(metrics.widthPixels / 3) - 25);
			} else {
				thumbParams = new LinearLayout.LayoutParams(
						(metrics.widthPixels / 3) - 20,
						(metrics.widthPixels / 3) - 20);
			}
		} else if (metrics.widthPixels > 320) {
			thumbParams = new LinearLayout.LayoutParams(
					(metrics.widthPixels / 3) - 15,
					(metrics.widthPixels / 3) - 15);
		} else {
			thumbParams = new LinearLayout.LayoutParams(
					(metrics.widthPixels / 3) - 5,
					(metrics.widthPixels / 3) - 5);
		}
		// Width is half the keyboard_height dimension and height a quarter of the display width,
		// e.g. 270 and 180 on a 720 px wide display with a 540 px keyboard height.
		gridParams = new LinearLayout.LayoutParams(
				(int) (context.getResources().getDimension(
						R.dimen.keyboard_height) / 2), display.getWidth() / 4);
	}

	public String getItemName(int pos) {
		return this.items.get(pos).name;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getItemName(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		final ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by the parent is null.
		if (v == null) {
			v = inflater.inflate(R.layout.kcsticker_item_online, null);

			holder = new ViewHolder();
			holder.nameView = (TextView) v.findViewById(R.id.categoryName);
			holder.countView = (TextView) v.findViewById(R.id.totalSticker);
			holder.downloadButton = (ImageButton) v
					.findViewById(R.id.download);

			v.setTag(holder);
		}
		else {
			holder = (ViewHolder) v.getTag();
		}

		// The thumbnail view is looked up on each bind rather than kept in the ViewHolder, and the
		// shared field is overwritten by every row.
		thumbnail = (ImageView) v.findViewById(R.id.imageView1);
		StickerItem item = this.items.get(position);

		// The URL joins the server path, package name, default path and "/GifThumb/" with
		// name_width_height.gif, e.g. a pack "cats" of 200 by 150 loads
		// .../GifThumb/cats_200_150.gif.
		com.koushikdutta.ion.Ion.with(context)
				.load(AppConstants.onServer(context.getResources().getString(R.string.downloadPath1))
						+ AppConstants.appPackageName + "/"+UnzipTask.defaultPath+"/GifThumb/"
						+ item.name + "_" + item.width + "_" + item.height
						+ ".gif").intoImageView(thumbnail);

		// Upper-cases only the first letter, so row 2 for "cats" reads "3. Cats"; an empty name
		// would make substring(0, 1) throw.
		String cName = item.name.substring(0, 1).toUpperCase()
				+ item.name.substring(1, item.name.length());
		holder.nameView.setText((position + 1) + ". " + cName);
		holder.countView.setText("Click to Download");
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KCGifDownloadActivity.instance.selectSticker(position);
			}
		});
		// Even rows get the line drawable and odd ones are cleared, striping the list.
		if (position % 2 == 0) {
			v.setBackgroundResource(R.drawable.sticker_thumb_line);
		} else {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		return v;
	}

	class ViewHolder {
		TextView nameView;
		TextView countView;
		ImageButton downloadButton;
	}
}
