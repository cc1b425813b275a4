package de.valvorio.nk.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This fragment acts as a base fragment for the GigView. It contains two child fragment:
 * <list>
 * <li>{@link GigListFragment} A SwipeRefreshLayout ListView fragment that masters the navigation
 * <li>{@link GigDetailFragment} A view which displays information about one gig. It is
 * shown here in two-pane mode when the user clicks on an item in the GigList.
 * </p>
 * {@link GigListViewFragment} is the Root fragment, which doesn't have a parent.
 * {@link GigListFragment} and {@link GigDetailFragment} have {@link GigListViewFragment} as parent.
 * </list>
 */

public class GigListViewFragment extends Fragment implements
        GigListFragment.Callbacks {

    private boolean mTwoPane;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_gig_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view.findViewById(R.id.gig_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // fragment should be in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((GigListFragment) getChildFragmentManager()
                    .findFragmentById(R.id.gig_list))
                    .setActivateOnItemClick(true);
        }

        SwipeRefreshLayout swipeLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Re-Triggers data refresh when used
        swipeLayout.
                setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getChildFragmentManager().
                        findFragmentById(R.id.gig_list));
        // Set the refresh progress bar colors
        swipeLayout.setColorSchemeResources(R.color.refresh_progress_3,
                R.color.refresh_progress_2, R.color.refresh_progress_1);
    }

    /**
     * Callback method from {@link GigListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */

    @Override
    public void onItemSelected(Long id) {
        Bundle arguments = new Bundle();
        arguments.putLong(GigDetailFragment.GIG_ID, id);
        GigDetailFragment fragment = new GigDetailFragment();
        fragment.setArguments(arguments);
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this fragment by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            getChildFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.gig_detail_container, fragment)
                    .commitAllowingStateLoss();
        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(getActivity(),
                    GigDetailActivity.class);
            detailIntent.putExtra(GigDetailFragment.GIG_ID, id);
            startActivity(detailIntent);
        }
    }

    @Override
    public void onLoadFinished() {
        // Nothing to do.
    }

    @Override
    public void onLoadStarted() {
        // Nothing to do.
    }

}
