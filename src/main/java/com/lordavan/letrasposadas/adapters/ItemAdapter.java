/*
 * A RecyclerView adapter that shows each Item as a row with its title and an image loaded by
 * Glide. The title strip is coloured from a Palette of that image. The list is held in a single
 * field that setList replaces, and both getItemCount and the click handler read that same field. A
 * tap on a row is passed to the ClickListener along with the item at that row's adapter position.
 * The Context given to the constructor is used for Glide and for resolving the fallback title
 * colour.
 */
package com.lordavan.letrasposadas.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.lordavan.letrasposadas.R;
import com.lordavan.letrasposadas.data.Item;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    // region 1. Variables
    private ArrayList<Item> list = new ArrayList<>();
    /**
     * Used by Glide in onBindViewHolder and to resolve the fallback title colour.
     */
    Context context;
    ClickListener clickListener;
    private Gson gson;
    // endregion

    // region 2. Constructor and getter/setters
    public ItemAdapter(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.gson = new Gson();
    }
    /**
     * Returns the live field itself; changes made through it show only after a notify call.
     */
    public ArrayList<Item> getList() {
        return list;
    }
    /**
     * The old list is cleared before the field is replaced, so a list handed out by getList()
     * earlier ends up empty. Passing the list already held keeps it as it is.
     */
    public void setList(ArrayList<Item> list) {
        if (this.list != null && this.list != list)
            this.list.clear();

        this.list = list;
        notifyDataSetChanged();
    }

    // endregion

    public interface ClickListener {
        /**
         * Receives the tapped item and that row's title view.
         */
        void clickListener(Item item, TextView lblItemTitle);
    }

    // region 3. View Holder class
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView lblTitle;
        public LinearLayout linearItemTitle;
        public ImageView imageView;
        public LinearLayout holder;

        /**
         * Looks up the row's views once per holder and wires the click on the layout with id
         * holderItem.
         */
        public ViewHolder(View v) {
            super(v);

            lblTitle = itemView.findViewById(R.id.lblItemTitle);
            linearItemTitle = itemView.findViewById(R.id.linearItemTitle);
            imageView = itemView.findViewById(R.id.imgItem);
            holder = itemView.findViewById(R.id.holderItem);

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener, or a row whose position is not yet known, turns clicks into
                    // no-ops.
                    int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION)
                        clickListener.clickListener(list.get(position), lblTitle );
                }
            });
        }
    }
    // endregion

    // region 4. Methods
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the row layout's params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false );
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // The title is set at once; the image and colours arrive later from asynchronous
            // loads.
            Item item = list.get(position);
            String title = item.getTitle();
            holder.lblTitle.setText(title);

            // The item's image id is decoded as a Bitmap so Palette can read its pixels. The
            // listener only observes: both callbacks return false, so Glide still places the
            // result into imageView itself.
            Glide.with(context).asBitmap()
                    .load(item.getIdImage())
                    .addListener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Palette runs asynchronously, so by the time it finishes, this holder
                            // may have been recycled for another position; the colours are then
                            // dropped.
                            if (resource != null) {
                                Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                    public void onGenerated(Palette palette) {
                                        // A detached holder reports NO_POSITION, which also fails
                                        // this test and drops the colours.
                                        if (holder.getAdapterPosition() != position)
                                            return;
                                        // When the image has no light muted swatch, the primary
                                        // colour with white text is used instead.
                                        Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
                                        if (lightMutedSwatch != null) {
                                            // Set the title colors from the swatch
                                            int titleColor = lightMutedSwatch.getTitleTextColor();
                                            // getRgb is the swatch colour, and getTitleTextColor
                                            // is a text colour Palette picks to be readable on it.
                                            int backgroundColor = lightMutedSwatch.getRgb();
                                            holder.linearItemTitle.setBackgroundColor(backgroundColor);
                                            holder.lblTitle.setTextColor(titleColor);
                                        } else {
                                            holder.linearItemTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                            holder.lblTitle.setTextColor(Color.WHITE);
                                        }
                                    }
                                });
                            }
                            return false;
                        }
                    })
                    .into(holder.imageView);
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // Counts whatever list setList last installed.
        return list.size();
    }
    // endregion
}
