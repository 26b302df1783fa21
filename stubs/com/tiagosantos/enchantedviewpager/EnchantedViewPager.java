package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the EnchantedViewPager library, which no registry serves: a ViewPager whose side
 * pages are shrunk and faded. useScale() turns the shrinking on, removeAlpha() the fading off.
 */
public class EnchantedViewPager extends ViewPager {
    private boolean scale = true;
    private boolean alpha = true;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                float size = scale ? 1f - 0.15f * offset : 1f;
                page.setScaleX(size);
                page.setScaleY(size);
                page.setAlpha(alpha ? 1f - 0.5f * offset : 1f);
            }
        });
    }

    public void useScale() {
        scale = true;
    }

    public void removeAlpha() {
        alpha = false;
    }
}
