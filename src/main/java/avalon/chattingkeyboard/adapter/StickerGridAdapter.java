/*
 * Lays out a grid of stickers from one pack folder, sizing each cell from the screen width and
 * orientation and each image from `maxheight`. Both sizes are computed once in the constructor and
 * shared by every cell. `getView` loads each sticker's PNG from local storage asynchronously and
 * pops it in with a scale animation when loading completes. A tap hands the cell's position and
 * the pack's folder path to the running `KCSimpleIME` instance.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import avalon.chattingkeyboard.keyboardforchatting.AppConfig;
import avalon.chattingkeyboard.keyboardforchatting.KCSimpleIME;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

public class StickerGridAdapter extends BaseAdapter {
    int columns = 0;
    Context context = null;
    String downloadBase = AppConfig.downloadBase;
    /**
     * A single params object shared by all cells; changing it after construction affects every
     * cell bound afterwards.
     */
    RelativeLayout.LayoutParams imageParams;
    LinearLayout.LayoutParams itemParams;
    String packFolder;
    ArrayList<StickerItem> stickers = null;
    private LayoutInflater inflater;
    Display display;

    /**
     * Only `image` is cached when the view is created; `background` is looked up again on each
     * bind.
     */
    class StickerViewHolder {
        RelativeLayout background;
        ImageView image;

        StickerViewHolder() {
        }
    }

    public StickerGridAdapter(Context c, ArrayList<StickerItem> list, int col, int maxheight, String folder) {
        this.context = c;
        this.packFolder = folder;
        this.stickers = list;
        this.columns = col;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The image height is half of maxheight, e.g. 400 gives 200 px.
        this.imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, maxheight / 2);
        // Portrait: three cells per row, otherwise four, each narrowed by 4 dp. A
        // 1080 px wide portrait screen gives 360 px minus 4 dp.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.itemParams = new LinearLayout.LayoutParams((this.display.getWidth() / 3) - AppConfig.dpToPx(c, 4.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            this.itemParams = new LinearLayout.LayoutParams((this.display.getWidth() / 4) - AppConfig.dpToPx(c, 4.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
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

    public String getStickerName(int position) {
        return this.stickers.get(position).name;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        StickerViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new StickerViewHolder();
            convertView = this.inflater.inflate(R.layout.kcgif_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StickerViewHolder) convertView.getTag();
        }
        // Looked up on every bind, because the holder does not store it when the view is created.
        viewHolder.background = (RelativeLayout) convertView.findViewById(R.id.lybg);
        // Both params are applied on every bind, so a recycled view always gets the current sizes.
        viewHolder.background.setLayoutParams(this.itemParams);
        viewHolder.image.setLayoutParams(this.imageParams);
        StickerItem item = this.stickers.get(position);
        final StickerViewHolder stickerViewHolder = viewHolder;
        // The path is `storagePath` + "/sticker/" + folder + "/" + name + ".png"; for example,
        // folder "cats" and name "a1" give ".../sticker/cats/a1.png". The callback ignores `error`
        // and starts the animation on every completion.
        com.koushikdutta.ion.Ion.with(this.context).load(AppConfig.storagePath + "/sticker/" + this.packFolder + "/" + item.name + ".png").intoImageView(viewHolder.image).setCallback(new com.koushikdutta.async.future.FutureCallback<ImageView>() {
            public void onCompleted(Exception error, ImageView imageView) {
                // Pops the image in from zero scale around its centre over 200 ms.
                ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                // Animates through the captured holder rather than the callback's `imageView`
                // argument; both refer to the view passed to `intoImageView`.
                stickerViewHolder.image.startAnimation(scale);
            }
        });
        // The listener is replaced on every bind, so the captured `position` always matches the
        // item currently shown. `KCSimpleIME.instance` must be a live `KCSimpleIME` when the tap
        // happens, or the cast or call fails.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((KCSimpleIME) KCSimpleIME.instance).sendSticker(position, AppConfig.storagePath + "/sticker/" + StickerGridAdapter.this.packFolder + "/");
            }
        });
        return convertView;
    }
}
