/*
 * Shows a list of stickers or categories from one storage folder. The row whose name equals the
 * shared `AppConfig.selectedStickerName` is highlighted with a drawable; every other row is
 * transparent. Items of type 0 or 1 load `storagePath/folder/name.png` asynchronously, while type
 * 2 shows a bundled drawable.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import avalon.chattingkeyboard.keyboardforchatting.AppConfig;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

public class StickerListAdapter extends BaseAdapter {
    Context context = null;
    Display display;
    String downloadBase = AppConfig.downloadBase;
    String folder;
    private LayoutInflater inflater;
    ArrayList<StickerItem> stickers = null;

    class StickerViewHolder {
        RelativeLayout background;
        ImageView image;

        StickerViewHolder() {
        }
    }

    public StickerListAdapter(Context c, ArrayList<StickerItem> list, String folder) {
        this.context = c;
        this.folder = folder;
        this.stickers = list;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public int getCount() {
        return this.stickers.size();
    }

    public Object getItem(int position) {
        return getStickerName(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public String getStickerName(int index) {
        return this.stickers.get(index).name;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StickerViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new StickerViewHolder();
            convertView = this.inflater.inflate(R.layout.kcsticker_list_item, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StickerViewHolder) convertView.getTag();
        }
        // Both child views are looked up again on every bind, because they are not cached when the
        // holder is created.
        viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView1);
        viewHolder.background = (RelativeLayout) convertView.findViewById(R.id.lybg);
        StickerItem item = this.stickers.get(position);
        // `selectedStickerName` must not be null, or `equals` throws here. Setting the background
        // in both branches clears the highlight that a recycled row may carry.
        if (AppConfig.selectedStickerName.equals(item.name)) {
            viewHolder.background.setBackgroundResource(R.drawable.select_patti);
        } else {
            viewHolder.background.setBackgroundColor(Color.TRANSPARENT);
        }
        // Types 0 and 1 build the same path, for example folder "pack" and name "x" give
        // ".../pack/x.png".
        if (item.type == 0) {
            com.koushikdutta.ion.Ion.with(this.context).load(AppConfig.storagePath + "/" + this.folder + "/" + item.name + ".png").intoImageView(viewHolder.image);
        } else if (item.type == 1) {
            com.koushikdutta.ion.Ion.with(this.context).load(AppConfig.storagePath + "/" + this.folder + "/" + item.name + ".png").intoImageView(viewHolder.image);
        } else if (item.type == 2) {
            // Type 2 does not touch storage; it always uses the same bundled image.
            viewHolder.image.setImageResource(R.drawable.more_gif_unpresed);
        }
        return convertView;
    }
}
