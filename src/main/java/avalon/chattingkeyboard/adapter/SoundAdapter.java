/*
 * Backs a selectable list of sounds with one cell per entry in `ids`. Each cell inflates a layout
 * holding an image, a selection marker and a frame. The marker is shown only on the cell whose
 * position equals the shared `AppConfig.selectedSoundId`, so a change to that value appears once
 * the list rebinds its cells.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import avalon.chattingkeyboard.keyboardforchatting.AppConfig;
import avalon.chattingkeyboard.keyboardforchatting.R;

public class SoundAdapter extends BaseAdapter {
    Context context = null;
    int[] ids;
    private LayoutInflater inflater;

    public SoundAdapter(Context context, int[] ids) {
        this.context = context;
        this.ids = ids;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The number of cells comes only from the length of `ids`; a null array would throw here.
        return this.ids.length;
    }

    public Object getItem(int position) {
        return getLabel(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the same constant for every position, so `getItem` never tells two cells apart.
     */
    public String getLabel(int position) {
        return "none";
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and the `findViewById` lookups happen only for a new view. The holder is
        // stored as the view's tag so that recycled views skip those lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.kcsound_item, null);
            SoundViewHolder holder = new SoundViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.selected = (ImageView) convertView.findViewById(R.id.ivSelected);
            holder.layout = (FrameLayout) convertView.findViewById(R.id.layouts);
            convertView.setTag(holder);
        }
        SoundViewHolder holder = (SoundViewHolder) convertView.getTag();
        // Reused cells must be reset both ways, or a recycled view keeps a stale marker.
        if (AppConfig.selectedSoundId == position) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the three child views of one cell; only `selected` is read during binding.
     */
    static class SoundViewHolder {
        FrameLayout layout;
        protected ImageView selected;
        protected ImageView image;

        SoundViewHolder() {
        }
    }
}
