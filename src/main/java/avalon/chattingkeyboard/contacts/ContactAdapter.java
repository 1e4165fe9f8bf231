/*
 * Backs a contact list view with a name-prefix search. The constructor uses the given list as both
 * the source and the shown list. The filter builds a new list of matches from the source, and
 * publishResults swaps that list in as the shown one. getView, getCount and getContact read only
 * the shown list. Tapping a row or its button passes the contact's name and number as text to the
 * activity's shared instance through shareContact.
 */
package avalon.chattingkeyboard.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.KCContactListActivity;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;

    private List<ContactItem> allContacts = null;
    /**
     * The list that is shown. It starts as the same object passed to the constructor and is
     * replaced by each filter result.
     */
    private List<ContactItem> displayedContacts;
    /**
     * The list that filtering always reads from. Filtering never replaces it, so a shorter search
     * can bring back contacts that an earlier, longer search hid.
     */
    private List<ContactItem> originalContacts = null;

    private ContactFilter contactFilter = new ContactFilter();

    View vi;

    Context context;

    public ContactAdapter(Context context, List<ContactItem> contacts) {
        this.context = context;
        this.displayedContacts = contacts;
        originalContacts = contacts;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ContactItem getContact(int position) {
        return this.displayedContacts.get(position);
    }

    public int getCount() {
        return this.displayedContacts.size();
    }

    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    public Object getItem(int position) {
        return getContact(position);
    }

    /**
     * The id is the position in the currently shown list, so it changes after filtering.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Holder pattern: a new row is inflated and its child views are looked up once, then
        // stored in the tag. A recycled convertView reuses that holder instead of calling
        // findViewById again.
        vi = convertView;
        if (vi == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.kccontact_item, null);
            holder.nameView = (TextView) vi.findViewById(R.id.textView1);
            holder.numberView = (TextView) vi.findViewById(R.id.textView2);
            holder.actionButton = (ImageButton) vi
                    .findViewById(R.id.imageButton1);
            vi.setTag(holder);
        } else {

            holder = (ViewHolder) vi.getTag();
        }

        // Final so the click listeners can capture it. Listeners are set again on every bind, so a
        // recycled row always acts on the contact it now shows.
        final ContactItem contact = displayedContacts.get(position);

        holder.nameView.setText(contact.getName());
        holder.numberView.setText(contact.getNumber());
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a contact named Ann with number 123, this sends "Name: Ann\nContact Number:
                // 123".
                KCContactListActivity.instance.shareContact("Name: "
                        + contact.getName() + "\nContact Number: "
                        + contact.getNumber());
                notifyDataSetChanged();
            }
        });
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KCContactListActivity.instance.shareContact("Name:"
                        + contact.getName() + "\nContact Number:"
                        + contact.getNumber());
                notifyDataSetChanged();
            }
        });
        return vi;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView nameView;
        TextView numberView;
        ImageButton actionButton;
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lower-cased, so matching ignores case. An empty constraint matches
            // every contact, because every name starts with "".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            try {
                List<ContactItem> list = originalContacts;

                int count = list.size();
                // Sized to the source count, because at most every contact can match.
                final ArrayList<ContactItem> nlist = new ArrayList<ContactItem>(
                        count);

                String filterableString;

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i).getName();
                    if (filterableString.toLowerCase()
                            .startsWith(filterString)) {
                        // Matches are new ContactItem copies built from name, number and phone
                        // type, not the source objects.
                        nlist.add(new ContactItem(filterableString, list.get(i)
                                .getNumber(), list.get(i).getPhoneType()));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            } catch (Exception e) {
            }
            // If anything inside the try throws, the results object is returned as created, with
            // no values or count set.
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            try {
                // Filter calls this on the UI thread. The result list becomes the shown list and
                // the view is redrawn.
                displayedContacts = (ArrayList<ContactItem>) results.values;
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

    }

}
