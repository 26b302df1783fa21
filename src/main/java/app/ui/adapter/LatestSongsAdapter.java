/*
 * Extends the song rows with ad rows. ads keeps each UnifiedNativeAd and NativeAdsManager in the
 * order they arrive, and every position past the song rows maps to one of them. Adding either kind
 * refreshes the whole list.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.R;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

import app.ui.listener.ItemClickListener;
import app.ui.model.Song;

/**
 * Song rows followed by a row for each native ad that has come in.
 */
public class LatestSongsAdapter extends DownloadSongAdapter {
    private final ArrayList<Object> ads = new ArrayList<>();

    public LatestSongsAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String mode) {
        super(context, songs, listener, mode);
    }

    public void addNativeAd(UnifiedNativeAd ad) {
        ads.add(ad);
        notifyDataSetChanged();
    }

    public void setNativeAdsManager(NativeAdsManager manager) {
        ads.add(manager);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + ads.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ad positions are forced to ITEM, because the base class would take the first of them, at
        // the songs' count, for the loading row and give it the loading layout, which has no title
        // or subtitle.
        return position < super.getItemCount() ? super.getItemViewType(position) : ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // songs counts the rows the base class shows, filter included: with 5 songs and 2 ads,
        // positions 5 and 6 bind ads 0 and 1.
        int songs = super.getItemCount();
        if (position < songs) {
            super.onBindViewHolder(holder, position);
            return;
        }
        // A manager entry gives no headline here, so its row shows the ad label over an empty
        // line.
        Object ad = ads.get(position - songs);
        ((TextView) holder.itemView.findViewById(R.id.tv_item_title)).setText(R.string.ad);
        ((TextView) holder.itemView.findViewById(R.id.tv_item_subtitle))
                .setText(ad instanceof UnifiedNativeAd ? ((UnifiedNativeAd) ad).getHeadline() : "");
    }
}
