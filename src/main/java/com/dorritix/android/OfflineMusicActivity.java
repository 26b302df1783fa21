package com.dorritix.android;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.library.AlbumsFragment2;
import app.ui.library.ArtistCategoryFragment;
import app.ui.library.PlaylistFragment;

/**
 * The music on the device: albums, artists and offline playlists, a page each. The pages load
 * when they are first shown.
 */
public class OfflineMusicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_music);
        final Fragment[] pages = {AlbumsFragment2.newInstance(0), ArtistCategoryFragment.newInstance(1),
                PlaylistFragment.newInstance(2)};
        final int[] titles = {R.string.albums, R.string.artist, R.string.playlist};
        // The pager tells the shown page before its view exists; it is told again once the view is there.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f.getUserVisibleHint()) {
                    f.setUserVisibleHint(true);
                }
            }
        }, false);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
    }
}
