/*
 * Shows the sticker packs available for download, one numbered row per `StickerItem`. Each row
 * loads a thumbnail from a server URL built from the item's name and size. A tap on its download
 * button passes the row position to `KCStickerDownloadActivity.instance.startDownload`. The
 * constructor derives square thumbnail params from the screen width and row params from the
 * keyboard height. Even rows get a striped background and odd rows are transparent.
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

import avalon.chattingkeyboard.keyboardforchatting.AppConfig;
import avalon.chattingkeyboard.keyboardforchatting.AppConstants;
import avalon.chattingkeyboard.keyboardforchatting.FontPathConfig;
import avalon.chattingkeyboard.keyboardforchatting.KCStickerDownloadActivity;
import avalon.chattingkeyboard.keyboardforchatting.R;
import avalon.chattingkeyboard.keyboardforchatting.ServerPaths;

import java.util.ArrayList;

public class StickerPackAdapter extends BaseAdapter {
    ArrayList<StickerItem> categories = null;
    int columns = 0;
    Context context = null;
    String downloadBase = AppConfig.downloadBase;
    private LayoutInflater inflater;
    Display display;
    ImageView thumbnail;
    /**
     * Width is half the `keyboard_height` dimension and height is a quarter of the display width.
     */
    LinearLayout.LayoutParams rowParams;

    LinearLayout.LayoutParams thumbParams;


    class CategoryViewHolder {
        TextView count;
        TextView name;
        ImageButton download;
        CategoryViewHolder() {
        }
    }

    public StickerPackAdapter(Context c, ArrayList<StickerItem> list, int col) {
        this.context = c;
        this.categories = list;
        this.columns = col;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.display.getMetrics(displaymetrics);
        // Square side is width/3 minus a margin that grows with the screen. Over 1080 px the
        // margin is 25, over 720 px it is 20, over 320 px it is 15, and otherwise it is 5. For
        // example, 1080 px gives 360 − 20 = 340 and 1440 px gives 480 − 25 = 455.
        if (displaymetrics.widthPixels > 720) {
            if (displaymetrics.widthPixels > 1080) {
                this.thumbParams = new LinearLayout.LayoutParams((displaymetrics.widthPixels / 3) - 25, (displaymetrics.widthPixels / 3) - 25);
            } else {
                this.thumbParams = new LinearLayout.LayoutParams((displaymetrics.widthPixels / 3) - 20, (displaymetrics.widthPixels / 3) - 20);
            }
        } else if (displaymetrics.widthPixels > 320) {
            this.thumbParams = new LinearLayout.LayoutParams((displaymetrics.widthPixels / 3) - 15, (displaymetrics.widthPixels / 3) - 15);
        } else {
            this.thumbParams = new LinearLayout.LayoutParams((displaymetrics.widthPixels / 3) - 5, (displaymetrics.widthPixels / 3) - 5);
        }
        // The float dimension is halved and then truncated to int; for example, 250.5 px becomes
        // 125.
        this.rowParams = new LinearLayout.LayoutParams((int) (this.context.getResources().getDimension(R.dimen.keyboard_height) / 2.0f), this.display.getWidth() / 4);

    }

    public int getCount() {
        return this.categories.size();
    }

    public Object getItem(int position) {
        return getCategoryName(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public String getCategoryName(int index) {
        return this.categories.get(index).name;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
    	CategoryViewHolder catViewHolder;

        if (convertView == null) {
            catViewHolder = new CategoryViewHolder();
            convertView = this.inflater.inflate(R.layout.kcsticker_item_online, null);
            catViewHolder.name = (TextView) convertView.findViewById(R.id.categoryName);
            catViewHolder.count = (TextView) convertView.findViewById(R.id.totalSticker);
            catViewHolder.download = (ImageButton) convertView.findViewById(R.id.download);
            convertView.setTag(catViewHolder);
        } else {

            catViewHolder = (CategoryViewHolder) convertView.getTag();

        }

        // Stored in a shared field that each bind overwrites, so it always refers to the last row
        // bound.
        thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);

        StickerItem item = this.categories.get(position);

        // The URL is the server base from `AppConstants.onServer` applied to the `downloadPath1`
        // string, followed by the package name, the default path, "/StickerThumb/" and
        // name_width_height.png. For example, a name of "love" with a size of 100 by 120 ends in
        // "love_100_120.png".
        com.koushikdutta.ion.Ion.with(this.context).load(AppConstants.onServer(this.context.getResources().getString(R.string.downloadPath1)) + ServerPaths.appPackageName + "/" + FontPathConfig.defaultPath + "/StickerThumb/" + item.name + "_" + item.width + "_" + item.height + ".png").intoImageView(thumbnail);
        // Capitalizes only the first character, so "love" becomes "Love". An empty name makes
        // `substring(0, 1)` throw.
        String name = item.name.substring(0, 1).toUpperCase() + item.name.substring(1, item.name.length());
        // Numbering is one-based, so position 2 shows as "3. Love".
        catViewHolder.name.setText((position + 1) + ". " + name);

        catViewHolder.count.setText("Click to Download");
        catViewHolder.download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Relies on the static `instance` being set to a live activity when the tap
                // happens; the row position is the index into that activity's list.
                KCStickerDownloadActivity.instance.startDownload(position);
            }
        });

        // Both branches set a background, so a recycled row never keeps the stripe from its
        // previous position.
        if (position % 2 == 0) { 
        	convertView.setBackgroundResource(R.drawable.sticker_thumb_line);
        } else { convertView.setBackgroundColor(Color.TRANSPARENT); } 



        return convertView;
    }
}
