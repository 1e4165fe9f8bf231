/*
 * Fills a grid of GIF stickers for one group: each cell loads
 * storagePath/gifData/<groupName>/<name>.gif and sends that GIF through KCSimpleIME when tapped.
 * The constructor fixes the cell width from the display width and orientation, and the image
 * height from the key height. The same LayoutParams objects are applied to every cell on each
 * bind. Rows are inflated once and reused through a ViewHolder, while the image is loaded
 * asynchronously with Ion on every bind.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import avalon.chattingkeyboard.keyboardforchatting.KCSimpleIME;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

public class GifAdapter extends BaseAdapter {

    ArrayList<StickerItem> gifs = null;
    Context context = null;
    int columns = 0;
    String rootDir = KeyboardSettings.storagePath;
    private LayoutInflater inflater;
    String groupName;
    RelativeLayout.LayoutParams imageParams;
    LinearLayout.LayoutParams rowParams;

    Display display;

    public GifAdapter(Context context, ArrayList<StickerItem> items,
                      int columns, int keyOriginalHeight, String groupName) {
        this.context = context;
        this.groupName = groupName;
        gifs = items;
        this.columns = columns;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // Images fill the cell width and are half the key height tall, e.g. a key height of 160 px
        // gives 80 px.
        imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyOriginalHeight / 2);

        // Three cells per row in portrait, four in landscape
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Each portrait cell is a third of the screen width minus 4 dp, e.g. 1080 px wide
            // gives 360 minus the margin, or 348 if dpToPx turns 4 dp into 12 px.
            rowParams = new LinearLayout.LayoutParams(
                    (display.getWidth() / 3) - (KeyboardSettings.dpToPx(context, 4.0F)),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            // Landscape cells are a quarter of the width minus the same margin, e.g. 1920 px gives
            // 480 before the margin.
            rowParams = new LinearLayout.LayoutParams(
                    (display.getWidth() / 4) - (KeyboardSettings.dpToPx(context, 4.0F)),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * Returns the sticker's bare name, which the load path extends with ".gif"; getItem returns
     * this name, not the StickerItem.
     */
    public String getGifName(int position) {
        return gifs.get(position).name;
    }

    @Override
    public int getCount() {
        return gifs.size();
    }

    @Override
    public Object getItem(int position) {
        return getGifName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView image;
        RelativeLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.kcgif_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The container is looked up on every bind rather than cached, and both LayoutParams are
        // shared instances, so all cells stay the same size.
        holder.container = (RelativeLayout) convertView.findViewById(R.id.lybg);
        holder.container.setLayoutParams(rowParams);
        holder.image.setLayoutParams(imageParams);
        StickerItem stickerInfo = gifs.get(position);

        // Load errors are ignored
        com.koushikdutta.ion.Ion.with(context).load(KeyboardSettings.storagePath + "/gifData/" + groupName + "/" + stickerInfo.name + ".gif").intoImageView(holder.image)
                .setCallback(new com.koushikdutta.async.future.FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView imageView) {

                    }
                }
        );
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same folder as the load path, ending in '/', and hands it to sendGif
                // with the adapter position.
                String dir = KeyboardSettings.storagePath + "/gifData/" + groupName + "/";
                // KCSimpleIME.instance must be non-null and a KCSimpleIME when a cell is tapped.
                KCSimpleIME keyboard = (KCSimpleIME) KCSimpleIME.instance;
                keyboard.sendGif(position, dir);
            }
        });
        return convertView;
    }

}
