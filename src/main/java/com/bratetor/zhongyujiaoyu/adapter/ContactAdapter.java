/*
 * Shows EaseUser contacts as rows with avatar, nickname and an initial-letter header, and supports
 * prefix search and fast-scroll sections. users is the list handed to the superclass, and rows
 * read it through getUser. usersCopy is the unfiltered baseline: notifyDataSetChanged refreshes it
 * from users except while filter results are being published. ContactFilter searches usersCopy off
 * the main thread, then publishResults refills users in place. getSections must run before
 * getPositionForSection or getSectionForPosition, because it builds the two maps they read.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hyphenate.util.EMLog;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.domain.EaseUser;
import com.bratetor.zhongyujiaoyu.until.UserDisplayUtils;
import com.bratetor.zhongyujiaoyu.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * contact list
 *
 */
public class ContactAdapter extends ArrayAdapter implements SectionIndexer {
    @Override
    public Object getItem(int i) {
        return getUser(i);
    }

    private static final String TAG = "ContactAdapter";
    /**
     * True only while publishResults calls notifyDataSetChanged, so that call does not replace the
     * baseline in usersCopy with the filtered rows.
     */
    private boolean filtering;
    /**
     * Row style overrides; 0 (or a null background) keeps the layout's own value.
     */
    protected int textColor;
    protected int textSize;
    protected int headerTextColor;
    protected Drawable background;
    /**
     * Section titles built by getSections, with the search header at index 0.
     */
    List<String> sectionHeaders;
    /**
     * Row-to-section and section-to-first-row maps, both rebuilt by getSections;
     * SparseIntArray.get returns 0 for a missing key.
     */
    private SparseIntArray positionToSection;
    private SparseIntArray sectionToPosition;
    /**
     * Row layout resource; 0 selects ease_row_contact in getView.
     */
    private int layoutResId;
    private ContactFilter filter;
    private LayoutInflater inflater;
    /**
     * Publishing a filter result clears and refills this list in place, which is how the result
     * reaches the rows.
     */
    List<EaseUser> users;
    List<EaseUser> usersCopy;

    /**
     * objects must hold EaseUser items, since getUser casts each one. usersCopy starts as a
     * separate copy, so clearing users during filtering does not lose the full list.
     */
    public ContactAdapter(Context context, int resource, List objects){
        super(context, resource, objects);
        layoutResId = resource;
        users = objects;
        usersCopy = new ArrayList<EaseUser>();
        usersCopy.addAll(objects);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Reuses convertView and its ContactViewHolder tag when given; otherwise inflates a row and
     * caches its three views in a new holder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        View view;
        if(convertView == null){
            holder = new ContactViewHolder();
            if (layoutResId == 0) {
                view = inflater.inflate(R.layout.ease_row_contact, null);
            } else {
                view = inflater.inflate(layoutResId, null);
            }
            holder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.headerView = (TextView) view.findViewById(R.id.header);

            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ContactViewHolder) view.getTag();
        }

        EaseUser user = getUser(position);
        if (user == null) {// 当动态刷新的时候，可能存在user为空的情况
            Log.d(TAG, position + "");
            return view;
        }

        String username = user.getUsername();
        String header = user.getInitialLetter();
        // A header is shown only on the first row of a run of equal initial letters. For letters
        // A, A, B the headers appear on rows 0 and 2. On row 0 a null or empty letter reaches the
        // else branch and is hidden by the isEmpty check. A row after a null user shows its header.
        if( position != 0 && (header == null || getUser(position - 1) != null && header.equals(getUser(position - 1).getInitialLetter()))){
            holder.headerView.setVisibility(View.GONE);
        }else {
            if (TextUtils.isEmpty(header)) {
                holder.headerView.setVisibility(View.GONE);
            } else {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(header);
            }
        }

        // Nick and avatar are looked up by username through UserDisplayUtils rather than read from
        // other EaseUser fields.
        UserDisplayUtils.setUserNick(username,holder.nameView);
        UserDisplayUtils.setUserAvatar(getContext(), username, holder.avatar);
        // Overrides apply only when set, so 0 leaves the layout's color and size; textSize is in
        // pixels.
        if (textColor != 0) {
            holder.nameView.setTextColor(textColor);
        }
        if (textSize != 0) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (background != null) {
            holder.headerView.setBackgroundDrawable(background);
        }
        if(headerTextColor != 0){
            holder.headerView.setTextColor(headerTextColor);
        }
        return view;
    }

    private static class ContactViewHolder {
        CircleImageView avatar;
        TextView nameView;
        TextView headerView;
    }

    /**
     * Casts the superclass item, so every item must be an EaseUser or this throws
     * ClassCastException.
     */
    public EaseUser getUser(int position){
        return (EaseUser)super.getItem(position);
    }

    public int getCount() {
        return super.getCount();
    }
    /**
     * Reads the map that getSections built; an unknown section yields row 0.
     */
    public int getPositionForSection(int section) {
        return sectionToPosition.get(section);
    }

    /**
     * Reads the map that getSections built; an unknown row yields section 0.
     */
    public int getSectionForPosition(int position) {
        return positionToSection.get(position);
    }

    /**
     * This rebuilds both maps on every call. Section 0 is the search header and always starts at
     * row 0. Row 0's letter is never checked. For letters A, A, B, B the headers are [search, A,
     * B], with rows 0→0, 1→1, 2→2 and 3→2. After a null header is added, no further sections are
     * opened. A null user (during a refresh) stays in the current section.
     */
    public Object[] getSections() {
        sectionToPosition = new SparseIntArray();
        positionToSection = new SparseIntArray();
        int count = getCount();
        sectionHeaders = new ArrayList<String>();
        sectionHeaders.add(getContext().getString(R.string.search_header));
        int section = 0;
        sectionToPosition.put(section, 0);
        positionToSection.put(0, section);

        for (int i = 1; i < count; i++) {
            String letter = getUser(i) != null ? getUser(i).getInitialLetter() : sectionHeaders.get(sectionHeaders.size() - 1);
            int curSection = sectionHeaders.size() - 1;
            if (sectionHeaders.get(curSection) != null && !sectionHeaders.get(curSection).equals(letter)) {
                sectionHeaders.add(letter);
                section++;
                sectionToPosition.put(section, i);
            }
            positionToSection.put(i, section);
        }

        // The index of each title in this array equals the section number stored in both maps.
        return sectionHeaders.toArray(new String[sectionHeaders.size()]);
    }

    @Override
    public Filter getFilter() {
        // Created once and kept. It holds the usersCopy list itself, which notifyDataSetChanged
        // refills in place, so later data changes reach the filter.
        if (filter == null) {
            filter = new ContactFilter(usersCopy);
        }
        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Outside filtering, whatever users now holds becomes the new search baseline. During
        // publishResults users holds only the matches, so copying it then would shrink the
        // baseline and later searches would miss contacts.
        if(!filtering){
            usersCopy.clear();
            usersCopy.addAll(users);
        }
    }

    protected class ContactFilter extends Filter {
        List<EaseUser> contacts = null;

        public ContactFilter(List<EaseUser> mOriginalValues) {
            contacts = mOriginalValues;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (contacts == null) {
                contacts = new ArrayList<EaseUser>();
            }

            EMLog.d("ContactAdapter", "contacts original size: " + contacts.size());
            EMLog.d("ContactAdapter", "contacts copy size: " + usersCopy.size());

            // An empty prefix returns the baseline list itself, which restores all contacts.
            if(prefix == null || prefix.length() == 0) {
                results.values = usersCopy;
                results.count = usersCopy.size();
            }else{
                String prefixString = prefix.toString();
                final int count = contacts.size();
                final ArrayList<EaseUser> newValues = new ArrayList<EaseUser>();

                // contacts is usersCopy, so a non-empty prefix searches all contacts, not just
                // the rows currently shown. A null user (during a refresh) matches nothing.
                for (int i=0;i<count;i++) {
                    final EaseUser user = contacts.get(i);
                    if (user == null) continue;
                    String username = user.getUsername();

                    // Matching is case-sensitive: a user matches when the whole username or any
                    // space-separated word starts with the prefix. For "li ming" and prefix "mi",
                    // the whole name fails, the split gives ["li", "ming"], and "ming" matches.
                    if(!username.startsWith(prefixString)) {
                        final String[] words = username.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case username starts with space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(user);
                                break;
                            }
                        }
                    }else{
                        newValues.add(user);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            EMLog.d("ContactAdapter", "contacts filter results size: " + results.count);
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint,FilterResults results) {
            // results.values is either usersCopy or a new list, never users, so clearing users
            // does not empty the source of the addAll.
            users.clear();
            users.addAll((List<EaseUser>) results.values);
            EMLog.d("ContactAdapter", "publish contacts filter results size: " + results.count);

            // With matches, filtering is set around the refresh so the baseline keeps the full
            // list. With none, the list is invalidated, which does not go through the overridden
            // notifyDataSetChanged.
            if (results.count > 0) {
                filtering = true;
                notifyDataSetChanged();
                filtering = false;
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Each setter returns this so calls can be chained; the value is read by rows bound after the
     * call.
     */
    public ContactAdapter setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ContactAdapter setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public ContactAdapter setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public ContactAdapter setHeaderTextColor(int headerTextColor){
        this.headerTextColor = headerTextColor;
        return this;
    }
}
