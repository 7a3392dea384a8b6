/*
 * Adapts a list of Category models to a RecyclerView. onCreateViewHolder inflates one row and
 * caches its name and image views in a CategoryViewHolder, and onBindViewHolder copies the
 * category at the bound position into those views. getItemCount reads the list size on every call,
 * so the row count follows the list as it stands.
 */
package com.peldevia.eva.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.peldevia.eva.R;
import com.peldevia.eva.models.Category;

import java.util.ArrayList;

/**
 * Shows each Category's name and picture in a category_item view, in the list's order. The list is
 * held by reference, so the caller notifies the adapter after changing it.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    /**
     * Shared with the caller and read on every count and bind; a null list throws on the first
     * getItemCount.
     */
    public ArrayList<Category> categories;

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The child views are looked up once per holder here, not again on each bind.
            name = itemView.findViewById(R.id.category_name);
            image = itemView.findViewById(R.id.category_image);
        }
    }

    public CategoriesAdapter(ArrayList<Category> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.name.setText(category.getCategoryName());
        Picasso.get().load(category.getCategoryImage()).into(holder.image);
    }
}
