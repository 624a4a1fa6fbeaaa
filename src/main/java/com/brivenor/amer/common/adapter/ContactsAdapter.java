/*
 * Backs a ListView of contact names and draws a first-letter title above the first contact of each
 * letter. getView asks getPositionForSection for the first index whose pinyin starts with the
 * row's letter, and shows the title only when that index is the row itself. With a list sorted by
 * pinyin, each letter therefore gets one title.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.ContactsModle;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private Context context;
    private List<ContactsModle> contacts;

    public ContactsAdapter(Context context, List<ContactsModle> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * Swaps in the new list reference and redraws; the old list is no longer read.
     */
    public void setContacts(List<ContactsModle> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // Only new rows inflate the layout and cache their two text views in the tag; recycled
        // rows take them from there.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        ContactsModle contactsModle = contacts.get(position);

        int section = getPositionForSection(contactsModle.getFirstPinYin().charAt(0));
        if (position == section) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(contactsModle.getFirstPinYin());
        } else {
            // Hiding the title is needed because a recycled row may still show one from its
            // previous position.
            holder.titleView.setVisibility(View.GONE);

        }
        holder.nameView.setText(contactsModle.getUserName());

        return convertView;
    }

    class ContactViewHolder {
        TextView nameView;
        TextView titleView;
    }

    /**
     * Linear scan over all contacts, so each row costs up to n comparisons. Returns -1 when no
     * contact's upper-cased first letter matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < contacts.size(); i++) {
            String sortStr = contacts.get(i).getFirstPinYin().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }
}
