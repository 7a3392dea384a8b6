/*
 * Shows a list of ModelMain entries as rows, each with a text label and a drawable image.
 * RecyclerView asks getItemCount for the size. onCreateViewHolder inflates item_row and keeps its
 * two views in an ItemViewHolder, and onBindViewHolder fills them from the entry at the requested
 * position.
 */
package com.peldevia.eva.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.eva.R;
import com.peldevia.eva.models.ModelMain;

import java.util.ArrayList;

public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {

    /**
     * Read directly on every count and bind, so changes to this list appear only after the caller
     * notifies the adapter.
     */
    public ArrayList<ModelMain> arrayList;

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView itemLabel;
        public ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemLabel = itemView.findViewById(R.id.item_label);
            imageView = itemView.findViewById(R.id.thumbnail);
        }
    }

    public ItemRecyclerViewAdapter(ArrayList<ModelMain> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.itemLabel.setText(arrayList.get(position).getName());
        holder.imageView.setImageDrawable(arrayList.get(position).getImage());
    }

    @NonNull
    @Override
    public ItemRecyclerViewAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself while the parent's layout params
        // still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row, parent, false);
        return new ItemViewHolder(view);
    }
}
