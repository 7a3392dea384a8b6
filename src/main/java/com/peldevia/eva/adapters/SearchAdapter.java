/*
 * Lists UniversalModel items with a name, a description and a remotely loaded thumbnail, and
 * narrows them through a text filter. itemsList keeps the full set and itemsListFiltered holds
 * what is shown. Counting, binding and clicks all read the filtered list, which the filter
 * replaces in publishResults. A tap sends the tapped item and the type string given at
 * construction to the listener.
 */
package com.peldevia.eva.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.peldevia.eva.R;
import com.peldevia.eva.models.UniversalModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> implements Filterable {

    /**
     * Every query is matched against this full list, so successive filters do not stack.
     */
    public List<UniversalModel> itemsList;
    /**
     * Starts as the same list object as itemsList, so both fields refer to one list until a filter
     * publishes results.
     */
    public List<UniversalModel> itemsListFiltered;
    public String typeValue;
    public SharedPreferences preferences;
    public Context context;
    public ItemsAdapterListener listener;

    public interface ItemsAdapterListener {
        void onItemSelected(UniversalModel model, String type);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView descriptionText;
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.item_label);
            thumbnail = view.findViewById(R.id.thumbnail);
            descriptionText = view.findViewById(R.id.description);

            // The adapter position indexes the filtered list, so the listener receives the item on
            // screen, not the item at that index in the full list.
            view.setOnClickListener(v -> listener.onItemSelected(itemsListFiltered.get(getAdapterPosition()), typeValue));
        }
    }

    public SearchAdapter(List<UniversalModel> itemsList, SearchAdapter.ItemsAdapterListener listener, String type, SharedPreferences preferences, Context context) {
        this.listener = listener;
        this.itemsList = itemsList;
        this.itemsListFiltered = itemsList;
        this.typeValue = type;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on the filter's worker thread, so the shown list is only replaced in
                // publishResults. An empty query brings back the full list instead of filtering.
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    filterResults.values = itemsList;
                } else {
                    List<UniversalModel> filteredList = new ArrayList<>();
                    for (UniversalModel row : itemsList) {
                        // The name is matched ignoring case, but the description must contain the
                        // query exactly as typed. For example, the query "Cat" matches the name
                        // "wildcat" but not the description "wildcat". A null name, or a null
                        // description on a row whose name did not match, throws
                        // NullPointerException.
                        if (Objects.requireNonNull(row.getName()).toLowerCase().contains(charString.toLowerCase())
                                || Objects.requireNonNull(row.getDescription()).contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }

                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                 // Runs on the main thread, so swapping the list and notifying here keep the count
                 // and the bound rows in step.
                 itemsListFiltered = (ArrayList<UniversalModel>) filterResults.values;
                 notifyDataSetChanged();
                 if (itemsListFiltered.isEmpty())
                     Log.e("ISEMPTY", "Yeah, empty");
            }
        };
    }

    public List<UniversalModel> getFilteredList() {
        return itemsListFiltered;
    }

    @Override
    public int getItemCount() {
        return itemsListFiltered.size();
    }

    @Override
    public SearchAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_layout, parent, false);

        return new SearchAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SearchAdapter.MyViewHolder holder, int position) {
        UniversalModel item = itemsListFiltered.get(position);
        holder.nameText.setText(item.getName());
        holder.descriptionText.setText(item.getDescription());
        String url = item.getImage();

        // For the "sticker" type, "/1.png" is appended to the stored image value, so "pack"
        // becomes "pack/1.png". Other types load the value as is.
        if (typeValue.equals("sticker")) {
            url = url + "/1.png";
        }

        // NO_CACHE and NO_STORE make Picasso neither read nor write its disk cache, so the image
        // is fetched again from the network.
        Picasso.get()
                .load(url)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(holder.thumbnail);

        // Defaults to false when the key was never saved. Only the name text is recolored, and the
        // description keeps its layout color.
        if (preferences.getBoolean("night_theme", false)) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        }
    }
}
