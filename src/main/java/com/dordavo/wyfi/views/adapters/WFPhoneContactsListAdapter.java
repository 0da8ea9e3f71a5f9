/*
 * Backs a sticky-header list of phone contacts with check marks. setContactsList or setDummyData
 * replaces the backing list and notifies the view. getView binds each row through a ViewHolder
 * stored in the row's tag, and getHeaderId groups rows by the first character of the name, so
 * contacts should arrive ordered by name to keep each letter's rows together. Tapping a row or its
 * check icon flips that contact's isChecked flag in place, redraws the list and reports the
 * contact to the selection listener.
 */
package com.dordavo.wyfi.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.models.WFPhoneContactInfo;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WFPhoneContactsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    /**
     * setContactsList copies the element references into this list, so later changes to the
     * caller's list don't reach the adapter, but the contact objects are shared and toggled in
     * place.
     */
    private ArrayList<WFPhoneContactInfo> arrContacts = new ArrayList<>();
    /**
     * Must be set before any row is tapped, because both click handlers call it without checking
     * for null.
     */
    private ALPhoneContactsListSelectionChangeListener selectionChangeListener;

    public WFPhoneContactsListAdapter(Context c) {
        inflater = LayoutInflater.from(c);
    }

    public ALPhoneContactsListSelectionChangeListener getSelectionChangeListener() {
        return selectionChangeListener;
    }

    public void setSelectionChangeListener(ALPhoneContactsListSelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    @Override
    public int getCount() {
        return arrContacts.size();
    }

    /**
     * Replaces any contacts with twelve fixed names, all unchecked.
     */
    public void setDummyData() {
        String[] contactNames = new String[]{"Bram Alden", "Bess Orwin", "Cal Tuvey",
                "Cora Medlin", "Cyd Fenwar", "Cleo Dranby", "Dax Wolvey", "Dora Quill",
                "Eli Ransome", "Ena Varrow", "Emil Torkey", "Esme Calvane"};

        arrContacts.clear();
        for (int index = 0; index < contactNames.length; index++) {
            WFPhoneContactInfo contact = new WFPhoneContactInfo();
            contact.name = contactNames[index];
            contact.isChecked = false;
            arrContacts.add(contact);
        }
        notifyDataSetChanged();
    }

    public void setContactsList(ArrayList<WFPhoneContactInfo> dataDisplay) {
        arrContacts.clear();

        // Null or empty input leaves the adapter empty; both branches notify so that the list on
        // screen clears as well.
        if (dataDisplay != null && dataDisplay.size() >= 1) {
            for (int index = 0; index < dataDisplay.size(); index++) {
                arrContacts.add(dataDisplay.get(index));
            }
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public WFPhoneContactInfo getItem(int position) {
        return arrContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_phone_contact_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WFPhoneContactInfo contact = getItem(position);
        holder.setData(contact);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_phone_contact_header, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Names must be non-empty: substring(0, 1) here and charAt(0) in getHeaderId both throw on
        // an empty name.
        holder.firstLetterTextView.setText(getItem(position).name.substring(0, 1));

        return convertView;
    }

    // Contacts are grouped under a header by the first letter of their name
    @Override
    public long getHeaderId(int position) {
        // The char widens to long, so a name starting with 'B' gives header id 66 and shares a
        // header with every other 'B' name; case matters, because 'b' gives 98.
        return getItem(position).name.charAt(0);
    }

    class ViewHolder {
        LinearLayout contentRow;
        WFTextView contactNameTextView;
        ImageView contactImageView;
        ImageView checkImageView;

        ViewHolder(View view) {
            contentRow = view.findViewById(R.id.contentRow);
            contactNameTextView = view.findViewById(R.id.tvContactName);
            contactImageView = view.findViewById(R.id.ivContactImage);
            checkImageView = view.findViewById(R.id.ivCheck);
        }

        public void setData(final WFPhoneContactInfo data) {
            if (data.photo != null) {
                contactImageView.setImageBitmap(data.photo);
            } else {
                contactImageView.setImageResource(R.mipmap.buddy);
            }
            contactNameTextView.setText(data.name);
            checkImageView.setImageResource(data.isChecked ? R.mipmap.ic_check_full : R.mipmap.ic_check_empty);
            // The listeners are set again on every bind because a recycled row now shows a
            // different contact; each closure captures the contact it was bound with.
            checkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This flips the shared model object, then notifyDataSetChanged rebinds the
                    // visible rows so the check icon shows the new state.
                    data.isChecked = !data.isChecked;
                    notifyDataSetChanged();
                    selectionChangeListener.onSelectionChanged(data);
                }
            });
            contentRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.isChecked = !data.isChecked;
                    notifyDataSetChanged();
                    selectionChangeListener.onSelectionChanged(data);
                }
            });
        }
    }

    class HeaderViewHolder {
        WFTextView firstLetterTextView;

        public HeaderViewHolder(View view) {
            firstLetterTextView = view.findViewById(R.id.tvFirstLetter);
        }
    }

    /**
     * Receives the toggled contact after its isChecked flag has already changed.
     */
    public interface ALPhoneContactsListSelectionChangeListener {
        void onSelectionChanged(WFPhoneContactInfo contact);
    }
}
