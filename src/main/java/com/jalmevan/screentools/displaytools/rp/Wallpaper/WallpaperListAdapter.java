/*
 * Feeds the wallpaper grid. Each position in the asset-path list becomes an item_wallpaper cell
 * whose ImageView background is decoded from that asset when the cell is bound. Tapping a cell
 * opens WallpaperPreviewActivity with the cell's path in the "WallpaperFile:" extra, the key the
 * preview reads back. The list is held by reference, so its contents must not change unless the
 * adapter is notified or replaced.
 */
package com.jalmevan.screentools.displaytools.rp.Wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.screentools.displaytools.rp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WallpaperListAdapter extends RecyclerView.Adapter<WallpaperListAdapter.ViewHolder> {

    Context mContext;
    Animation viewpush;
    /**
     * Paths are relative to the assets root, for example "Animal/x.jpg".
     */
    ArrayList<String> wallpaperArray;

    public WallpaperListAdapter(Context context, ArrayList<String> wallpaperArray) {
        this.mContext = context;
        this.wallpaperArray = wallpaperArray;
        // Loaded once and shared by the click listeners of all cells.
        viewpush = AnimationUtils.loadAnimation(context, R.anim.view_push);
    }

    @Override
    public WallpaperListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper,parent,false);

        return new  ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WallpaperListAdapter.ViewHolder holder, final int position) {

        // Removes any item-level listener left on a recycled view, so only the image listener set
        // below responds to taps.
        holder.itemView.setOnClickListener(null);

        // The asset is opened and decoded on the calling thread each time a cell is bound,
        // including rebinding after scrolling, because no drawable is cached.
        Drawable wallpaperDrawable = drawableFromAssetFilename(wallpaperArray.get(position));
        holder.img_wallpaper.setBackground(wallpaperDrawable);

        holder.img_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(viewpush);
                Intent preview_intent = new Intent(mContext, WallpaperPreviewActivity.class);
                preview_intent.putExtra("WallpaperFile:",wallpaperArray.get(position));
                // With CLEAR_TOP, if a preview activity already exists in the task, the activities
                // above it are cleared instead of stacking a new one on top.
                preview_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(preview_intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return wallpaperArray.size();
    }

    /**
     * Opens the asset and decodes it with Drawable.createFromStream. If open throws, the stream
     * stays null after the stack trace is logged. The stream is closed after decoding whether or
     * not a drawable was produced.
     */
    private Drawable drawableFromAssetFilename(String fileName)
    {
        AssetManager am = mContext.getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable d = Drawable.createFromStream(is, null);
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img_wallpaper;

        public ViewHolder(View itemView) {
            super(itemView);
            img_wallpaper = itemView.findViewById(R.id.img_wallpaper);
        }
    }
}
