/*
 * Binds VipFeature pages into the qnet_item_vip_feature layout. Drawable pages are bound at once.
 * For URL pages, each bind starts a new thread that downloads and decodes the image and posts it
 * back to the view. Holders are reused as the banner moves, so the URL is kept as the view's tag,
 * and a late bitmap is shown only if the tag still matches.
 */
package com.pridelor.libbase.paylibrary.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridelor.libbase.paylibrary.R;
import com.pridelor.libbase.paylibrary.net.data.VipFeature;
import com.youth.banner.adapter.BannerAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The success screen's banner pages: a drawable with its text, or an image fetched from its URL.
 */
public class VipFeatureBannerAdapter extends BannerAdapter<VipFeature, VipFeatureBannerAdapter.Holder> {

    public VipFeatureBannerAdapter(List<VipFeature> features) {
        super(features);
    }

    @Override
    public Holder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.qnet_item_vip_feature, parent, false));
    }

    @Override
    public void onBindView(Holder holder, VipFeature data, int position, int size) {
        holder.text.setText(data.getText());
        // Pages built from a URL have no text, so the label is hidden for them rather than left
        // empty.
        holder.text.setVisibility(data.getText() == null ? View.GONE : View.VISIBLE);
        if (data.getImageUrl() == null) {
            holder.image.setImageResource(data.getDrawableRes());
            return;
        }
        // Clears the picture a recycled view may still show from its last page while the new one
        // loads.
        holder.image.setImageDrawable(null);
        ImageView image = holder.image;
        // Marks which URL this view is waiting for. A later bind with another URL overwrites the
        // mark.
        image.setTag(data.getImageUrl());
        // Nothing is cached, so each rebind of a URL page downloads the image again.
        new Thread(() -> {
            try (InputStream in = new URL(data.getImageUrl()).openStream()) {
                // decodeStream returns null for data it cannot decode, and the page then stays
                // blank.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // The bitmap is set through post because views may only be changed on the main
                // thread.
                image.post(() -> {
                    // If a view first bound to page A is then bound to page B, A's download
                    // finishing later finds B's URL in the tag and is dropped, so the view does
                    // not show A's picture.
                    if (data.getImageUrl().equals(image.getTag())) {
                        image.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // The page stays without an image.
            }
        }).start();
    }

    /**
     * Looks up the two views once per holder, so binding does not search the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView text;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.qnet_vip_feature_image);
            text = view.findViewById(R.id.qnet_vip_feature_text);
        }
    }
}
