/*
 * Builds one TextView page per banner for a ViewPager, showing the banner's name. The page view
 * itself is the key the pager tracks, so instantiateItem adds it to the container and destroyItem
 * removes that same view.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dorritix.android.R;
import com.dorritix.utils.ApiHelper;

import java.util.ArrayList;

import app.ui.model.BannerItem;

/**
 * The pages of the home banner. A tap opens the banner through the screen's ApiHelper, as the
 * banner screen.
 */
public class HomePagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<BannerItem> banners;
    private final ApiHelper helper;

    public HomePagerAdapter(Context context, ArrayList<BannerItem> banners, ApiHelper helper) {
        this.context = context;
        // The list is kept by reference, so getCount follows it, but the pager must still be told
        // of changes through notifyDataSetChanged.
        this.banners = banners;
        this.helper = helper;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a view belongs to a key exactly
        // when they are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        page.setText(banners.get(position).getName());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when the page was made is passed on as the banner's index.
                helper.openItem(position, context.getString(R.string.banner));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
