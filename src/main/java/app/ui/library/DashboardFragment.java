/*
 * Hosts the main tabs: a bottom navigation bar with four items and a centre button, above a
 * fragment_dash container whose content showFragment swaps while setting the toolbar title.
 * onCreateView gets the fragment manager, builds the bar, shows the home tab and maps item indexes
 * 0 to 3 onto the home, recent, categories and latest screens. The centre button opens the
 * downloads activity. A search screen is pushed onto the back stack with the current tab detached,
 * while tab switches replace the content without a back-stack entry.
 */
package app.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.dorritix.android.DownloadActivity;
import com.dorritix.android.MainActivity;
import com.dorritix.android.R;
import com.dorritix.utils.ApiHelper;

public class DashboardFragment extends Fragment {

    /**
     * Static, so the bar from the most recently created view is shared by every instance of this
     * class.
     */
    static SpaceNavigationView navigationView;
    ApiHelper musicHelper;
    private FragmentManager fragmentManager;

    /**
     * fragmentManager is set in onCreateView, so this works only after that has run; the toolbar
     * cast at the end also requires a MainActivity host.
     */
    public void showFragment(Fragment fragment, String title) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Handle Backstack while navigating to search view
        if (title.equals(getString(R.string.search))) {
            // The tab shown in fragment_dash is the one detached.
            fragmentTransaction.detach(fragmentManager.findFragmentById(R.id.fragment_dash));
            // Adding with a back-stack entry means Back removes the search screen and reattaches
            // the detached tab.
            fragmentTransaction.add(R.id.fragment_dash, fragment, title);
            fragmentTransaction.addToBackStack(title);

        } else {
            // Tab switches replace the content without a back-stack entry, so Back does not step
            // through earlier tabs.
            fragmentTransaction.replace(R.id.fragment_dash, fragment, title);
        }

        fragmentTransaction.commit();

        // Set title in toolbar
        ((MainActivity) getContext()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);

        // Initialize class
        this.fragmentManager = getFragmentManager();
        // Within this class, the helper is used only for the tablet check below.
        musicHelper = new ApiHelper(getContext());
        // Each newly created view overwrites the static field.
        navigationView = (SpaceNavigationView) v.findViewById(R.id.space);
        navigationView.initWithSaveState(savedInstanceState);
        // Items are added in order, so itemIndex 0 to 3 in the click handler maps to home, recent,
        // categories and latest.
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));

        // Hiding one view for tablet
        if (musicHelper.isTablet()) {
            v.findViewById(R.id.view1).setVisibility(View.GONE);
        }

        // Show Home Fragment by Default
        showFragment(new HomeFragment(), getString(R.string.home));

        navigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent intent = new Intent(getContext(), DownloadActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment fragment = null;
                String title = "";
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        title = getString(R.string.home);
                        break;
                    case 1:
                        fragment = new RecentFragment();
                        // The toolbar title uses recently_played, not the recent label shown on
                        // the bar item.
                        title = getString(R.string.recently_played);
                        break;
                    case 2:
                        fragment = new CategoryFragment();
                        title = getString(R.string.categories);
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        title = getString(R.string.latest);
                        break;
                    default:
                        // Any other index is ignored, and the current screen stays.
                        return;
                }
                showFragment(fragment, title);
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });

        return v;
    }
}
