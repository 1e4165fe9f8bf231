/*
 * Lists fonts for one of three tabs, chosen by mode: "free" for asset fonts, "system" for font
 * files on the device, and "online" for downloadable fonts stored under storagePath/fontFiles. All
 * tabs share one global font index. Free positions map to it directly, system positions are
 * shifted by builtInFontCount, and online positions by builtInFontCount plus systemFontCount, both
 * read from KCFontSetActivity.instance. getView loads each row's typeface and ticks its checkbox
 * when the row's global index equals KeyboardSettings.fontIndex. Both the checkbox and the row
 * save that index as CurrFontStyle, or start a download for entries not yet fetched.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.KCFontSetActivity;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter {
    Typeface typeface;
    /**
     * One editor, made in the constructor, is reused by every click, and each change is committed
     * at once.
     */
    SharedPreferences.Editor prefsEditor;
    Context context = null;
    SharedPreferences prefs;
    ArrayList<String> items;
    private LayoutInflater inflater;
    /**
     * Expected to be "free", "system" or "online"; any other value leaves the typeface, text,
     * checkbox and click actions of every row unset.
     */
    String mode;

    public FontListAdapter(Context context, ArrayList<String> items, String mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        // MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed
        // it.
        prefs = this.context.getSharedPreferences(KeyboardSettings.prefsName,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        prefsEditor = prefs.edit();

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getItemText(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        protected TextView label;
        protected CheckBox checkBox;
        RelativeLayout row;
        ImageView icon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kcfont_item, null);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.label = (TextView) convertView
                    .findViewById(R.id.textlang);
            viewHolder.row = (RelativeLayout) convertView.findViewById(R.id.rlLang);
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.langselection);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // This first pass picks the typeface; the second pass below sets the text, icon and
        // checkbox.
        if (mode.equals("free")) {
            // Position 0 is the platform default font; every other free entry loads the asset
            // whose path is in fontPaths at the same position.
            if (position == 0) {
                holder.label.setTypeface(Typeface.DEFAULT);
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), KeyboardSettings.fontPaths.get(position));
                holder.label.setTypeface(typeface);
            }
        } else if (mode.equals("system")) {

            // System fonts are read from fontPaths with builtInFontCount as an offset, so fontPaths
            // must hold at least builtInFontCount plus the item count.
            typeface = Typeface.createFromFile(KeyboardSettings.fontPaths.get(KCFontSetActivity.instance.builtInFontCount + position));
            holder.label.setTypeface(typeface);
        } else if (mode.equals("online")) {

            // Entries marked ":online" are not downloaded yet
            if (items.get(position).contains(":online")) {
                holder.label.setTypeface(Typeface.DEFAULT);
            } else {
                if (items.get(position).contains("http")) {
                    // For a URL entry, the file on disk is named by the part after the last '/',
                    // e.g. an entry ending in /Sans.ttf is read from
                    // storagePath/fontFiles/Sans.ttf.
                    typeface = Typeface.createFromFile((KeyboardSettings.storagePath + "/fontFiles/" + items.get(position).substring(items.get(position).lastIndexOf("/") + 1, items.get(position).length())));
                } else {
                    // Entries without "http" are taken as file names already stored in fontFiles.
                    typeface = Typeface.createFromFile((KeyboardSettings.storagePath + "/fontFiles/" + items.get(position)));
                }
                holder.label.setTypeface(typeface);
            }
        }

        if (mode.equals("free")) {
            holder.icon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.label.setText(items.get(position));

            // Free positions are the global index itself, so position 3 is ticked when fontIndex
            // is 3.
            if (KeyboardSettings.fontIndex == position) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

        } else if (mode.equals("system")) {
            holder.icon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.label.setText(items.get(position));

            // The global font index for the system tab is builtInFontCount plus position, the same
            // offset used when saving.
            if (KeyboardSettings.fontIndex == KCFontSetActivity.instance.builtInFontCount + position) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else if (mode.equals("online")) {
            if (items.get(position).contains(":online")) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                // Pending online entries show the download icon, with a title cut between the last
                // '/' and the last '.', e.g. an entry ending in /Sans.ttf:online shows Sans.
                holder.label.setText(items.get(position).substring(items.get(position).lastIndexOf("/") + 1, items.get(position).lastIndexOf(".")));

            } else {
                holder.icon.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                if (items.get(position).contains("http")) {
                    holder.label.setText(items.get(position).substring(items.get(position).lastIndexOf("/") + 1, items.get(position).lastIndexOf(".")));
                } else {
                    // A bare file name loses its extension, e.g. Sans.ttf shows Sans; a name
                    // without a '.' makes substring throw.
                    holder.label.setText(items.get(position).substring(0, items.get(position).lastIndexOf(".")));
                }

                // The global font index for the online tab adds systemFontCount as well, and this must
                // match the value written on click.
                if (KeyboardSettings.fontIndex == (KCFontSetActivity.instance.builtInFontCount + position + KCFontSetActivity.instance.systemFontCount)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        }

        // Striping is set on every bind, so a recycled row takes the color for its new position.
        if (position % 2 == 0) {
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.setting_colors));
        } else {
            holder.row.setBackgroundColor(Color.TRANSPARENT);
        }
        // The checkbox and row listeners do the same work and are both replaced on each bind, so
        // the captured position always matches the current row.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mode.equals("free")) {
                        KeyboardSettings.fontMode = 0;
                        prefsEditor.putInt("CurrFontStyle", position);
                        prefsEditor.commit();
                        KeyboardSettings.fontIndex = position;
                    // notifyDataSetChanged rebinds every row, so the old tick clears and the new
                    // one shows.
                    notifyDataSetChanged();
                } else if (mode.equals("system")) {
                        KeyboardSettings.fontMode = 0;
                        prefsEditor.putInt("CurrFontStyle", (position + KCFontSetActivity.instance.builtInFontCount));
                        prefsEditor.commit();
                        KeyboardSettings.fontIndex = position + KCFontSetActivity.instance.builtInFontCount;
                    notifyDataSetChanged();
                } else if (mode.equals("online")) {
                    if (!items.get(position).contains(":online")) {
                            KeyboardSettings.fontMode = 0;
                            // Worked example: with 5 built-in and 3 system fonts, online position
                            // 2 is saved as 10, the value getView compares against.
                            prefsEditor.putInt("CurrFontStyle", (position + KCFontSetActivity.instance.builtInFontCount + KCFontSetActivity.instance.systemFontCount));
                            prefsEditor.commit();
                            KeyboardSettings.fontIndex = position + KCFontSetActivity.instance.builtInFontCount + KCFontSetActivity.instance.systemFontCount;
                        notifyDataSetChanged();
                    } else {
                        // Entries not yet downloaded start a download through KCFontSetActivity
                        // instead of being selected.
                        KCFontSetActivity.instance.downloadFont(position);
                    }
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When doRate is true, a row tap also writes rateCount 2 to the same preferences;
                // only the row click does this, not the checkbox click.
                if (prefs.getBoolean("doRate", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("rateCount", 2);
                    editor.commit();


                }
                // From here on the row click repeats the checkbox logic, so any change to how
                // indexes are stored must be made in both listeners and in the checks above.
                if (mode.equals("free")) {
                        KeyboardSettings.fontMode = 0;
                        prefsEditor.putInt("CurrFontStyle", position);
                        prefsEditor.commit();
                        KeyboardSettings.fontIndex = position;

                    notifyDataSetChanged();
                } else if (mode.equals("system")) {

                        KeyboardSettings.fontMode = 0;
                        prefsEditor.putInt("CurrFontStyle", (position + KCFontSetActivity.instance.builtInFontCount));
                        prefsEditor.commit();
                        KeyboardSettings.fontIndex = position + KCFontSetActivity.instance.builtInFontCount;
                    notifyDataSetChanged();


                } else if (mode.equals("online")) {

                    if (!items.get(position).contains(":online")) {
                            KeyboardSettings.fontMode = 0;
                            prefsEditor.putInt("CurrFontStyle", (position + KCFontSetActivity.instance.builtInFontCount + KCFontSetActivity.instance.systemFontCount));
                            prefsEditor.commit();
                            KeyboardSettings.fontIndex = position + KCFontSetActivity.instance.builtInFontCount + KCFontSetActivity.instance.systemFontCount;
                        notifyDataSetChanged();
                    } else {
                        KCFontSetActivity.instance.downloadFont(position);
                    }
                }
            }
        });
        return convertView;
    }
}
