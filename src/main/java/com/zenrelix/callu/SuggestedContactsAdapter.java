package com.zenrelix.callu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The horizontal strip of recent contacts in SelectContactActivity. A tap goes to the click
 * listener with the row's view, and the listener finds the entry by the view's adapter position.
 */
public class SuggestedContactsAdapter extends RecyclerView.Adapter<SuggestedContactsAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<SuggestedContact> contacts;
    private final View.OnClickListener clickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView firstLetter;
        TextView name;

        ViewHolder(View view) {
            super(view);
            firstLetter = (TextView) view.findViewById(R.id.first_letter);
            name = (TextView) view.findViewById(R.id.user_name);
        }
    }

    public SuggestedContactsAdapter(Context context, ArrayList<SuggestedContact> contacts, View.OnClickListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.suggested_contact_item, parent, false);
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    /**
     * A contact without a name shows its number, and "?" stands in for the missing initial.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SuggestedContact contact = contacts.get(position);
        String label = contact.getName();
        if (label == null || label.length() == 0) {
            label = contact.getNumber() != null ? contact.getNumber() : "";
        }
        holder.name.setText(label);
        String name = contact.getName();
        holder.firstLetter.setText(name != null && name.length() > 0 ? name.substring(0, 1) : "?");
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
