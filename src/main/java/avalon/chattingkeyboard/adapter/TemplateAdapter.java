/*
 * Lists text templates and narrows them as the user types, keeping only those that start with the
 * typed prefix regardless of case. `TemplateFilter` scans the full `items` list and publishes its
 * matches into `filtered`, which backs `getCount`, `getEntry` and `getView`. When no template
 * matches, the IME's template list is hidden. A tap commits the tapped entry through
 * `KCSimpleIME.commitTemplate`.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.AppConfig;
import avalon.chattingkeyboard.keyboardforchatting.KCSimpleIME;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;
import java.util.Locale;

public class TemplateAdapter extends BaseAdapter implements Filterable {
    Context context = null;
    /**
     * Starts as the same list object as `items`, set in the constructor. After the first filter
     * pass it is replaced by a new list, leaving `items` untouched.
     */
    private ArrayList<String> filtered = new ArrayList<>();
    public TemplateFilter filter;
    ArrayList<String> items = new ArrayList<>();
    private LayoutInflater inflater;

    class TemplateViewHolder {
        LinearLayout item;
        TextView text;

        TemplateViewHolder() {
        }
    }

    private class TemplateFilter extends Filter {
        private TemplateFilter() {
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must not be null. Both sides are lowercased with `Locale.US` and one
            // leading space is stripped, so " He" becomes "he" and matches "Hello there". An empty
            // prefix matches every template.
            String strPrefix = constraint.toString().toLowerCase(Locale.US);
            if (strPrefix.startsWith(" ")) {
                strPrefix = strPrefix.substring(1, strPrefix.length());
            }
            // Stores the cleaned prefix in shared config as a side effect of every filter pass,
            // before any matching is done.
            AppConfig.templatePrefix = strPrefix;
            FilterResults results = new FilterResults();
            // Always filters from the full list, not from the previous result, so deleting
            // characters widens the matches again.
            ArrayList<String> templates = TemplateAdapter.this.items;
            int listSize = templates.size();
            ArrayList<String> filteredList = new ArrayList<>(listSize);
            for (int a = 0; a < listSize; a++) {
                String template = templates.get(a);
                if (template.toLowerCase(Locale.US).startsWith(strPrefix)) {
                    filteredList.add(template);
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }


        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's `Filter` runs this on the UI thread after `performFiltering` finishes, so
            // swapping the list here is safe for `getView`.
            TemplateAdapter.this.filtered = (ArrayList) results.values;
            // An empty result hides the list in the IME, and the adapter is still notified
            // afterwards.
            if (TemplateAdapter.this.filtered.size() == 0) {
                ((KCSimpleIME) KCSimpleIME.instance).hideTemplateList();
            }
            TemplateAdapter.this.notifyDataSetChanged();
        }
    }

    public TemplateAdapter(Context c, ArrayList<String> list) {
        this.context = c;
        this.items = list;
        this.filtered = this.items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filter = new TemplateFilter();
    }

    public int getCount() {
        return this.filtered.size();
    }

    public Object getItem(int position) {
        return getEntry(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public String getEntry(int index) {
        return this.filtered.get(index);
    }

    public Filter getFilter() {
        return this.filter;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TemplateViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TemplateViewHolder();
            convertView = this.inflater.inflate(R.layout.kctemplate_item, null);
            viewHolder.text = (TextView) convertView.findViewById(R.id.textView1);
            viewHolder.item = (LinearLayout) convertView.findViewById(R.id.llItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TemplateViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(this.filtered.get(position));
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads `filtered` at tap time, so the committed text is the entry at `position`
                // in the current result.
                KCSimpleIME.commitTemplate(TemplateAdapter.this.getEntry(position));
            }
        });
        return convertView;
    }
}
