/*
 * Adapts a list of StickersPreview items to a RecyclerView of image tiles. Each holder finds its
 * thumbnail view once, and each bind starts a Picasso load of the item's image into it. The row
 * count is read from the list on every call.
 */
package com.peldevia.eva.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.peldevia.eva.R;
import com.peldevia.eva.models.StickersPreview;

import java.util.ArrayList;

/**
 * One sticker_preview_item tile per item, its image loaded from getImage() into R.id.thumbnail.
 * No placeholder is set: SliderPreview reads a loaded thumbnail's drawable as a BitmapDrawable.
 */
public class StickersPreviewAdapter extends RecyclerView.Adapter<StickersPreviewAdapter.TileViewHolder> {

    /**
     * Held by reference, so a change made by the caller shows only after the adapter is notified.
     */
    public ArrayList<StickersPreview> items;

    public static class TileViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public TileViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }

    public StickersPreviewAdapter(ArrayList<StickersPreview> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // adds the tile itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_preview_item, parent, false);
        return new TileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TileViewHolder holder, int position) {
        // The load is started on every bind, so a tile scrolled back into view asks Picasso for
        // its image again.
        Picasso.get().load(items.get(position).getImage()).into(holder.thumbnail);
    }
}
