package de.valvorio.nk.app;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import de.valvorio.nk.app.data.GigContract;
import de.valvorio.nk.app.data.GigRetrievalTask;

import java.util.Date;

/**
 * The {@link GigListFragment} presents a list of gigs in form of a ListView with a SwipeRefreshLayout
 * so the contained data can be refreshed. The user can scroll through the list and is able to
 * initiate a refresh of the data. In either way the data is retrieved via the GigRetrievalTask.
 * <p/>
 * Features:
 * <list>
 * <li>Displays all gigs which contain a search term or all gigs which are scheduled to start after
 * a given date.</li>
 * <li>Scroll through data</li>
 * <li>Refresh data with scroll gesture</li>
 * <li>Refresh data via options menu</li>
 * <li>Open and close searchView inside options menu.</li>
 * <li>Search all gigs for a given search term.</li>
 * </list>
 * <p/>
 * Fragments containing this fragment MUST implement the {@link Callbacks}
 * interface to receive item clicks.
 */

public class GigListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        SwipeRefreshLayout.OnRefreshListener {
    public static final String SEARCH_TERM = "search";
    private static final int GIGS_LOADER = 0;
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    public static final int COL_ID = 0;
    public static final int COL_GIG_ID = 1;
    public static final int COL_EVENT = 2;
    public static final int COL_CITY = 3;
    public static final int COL_DATE = 4;
    public static final String[] GIG_COLUMNS = {
            "_id",
            "gig_id",
            "event",
            "city",
            "date"
    };
    private GigListAdapter mAdapter;
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private SwipeRefreshLayout swipeContainer;
    private boolean mLoaded = false;
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * A callback interface that the parent fragment of this fragment must
     * implement. This mechanism allows it to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback after data loaded by Loader Manager has finished.
         */
        void onLoadFinished();

        /**
         * Callback before data loaded by Loader Manager will be published.
         */
        void onLoadStarted();

        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(Long gigid);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onLoadFinished() {
        }


        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onItemSelected(Long id) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mAdapter = new GigListAdapter(getActivity(), null, 0);
        setListAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        // Add onScrollListener for SwipeRefreshLayout. refresh only allowed if the first item in
        // the list is in the top position.
        final ListView listView = getListView();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                // Enable/Disable SwipeRefreshLayout based on scroller position
                int scrollerTop = 0;
                if (listView != null && listView.getChildCount() != 0) {
                    scrollerTop = listView.getChildAt(0).getTop();
                }
                if (swipeContainer == null) {
                    swipeContainer = (SwipeRefreshLayout) getActivity().
                            findViewById(R.id.swipe_container);
                }
                if (swipeContainer != null) {
                    // Disable the swipe to refresh functionality when the user is scrolling up.
                    boolean enableSwipe = (firstVisibleItem == 0 && scrollerTop >= 0);
                    swipeContainer.setEnabled(enableSwipe);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fragment containing this fragment must implement its callbacks.
        if (!(getParentFragment() instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Parent Fragment must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Notify the active callbacks interface (the parent fragment, if
        // attached) that an item has been selected.
        mCallbacks.onItemSelected(mAdapter.getGigId(position));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialize CursorLoader
        getLoaderManager().initLoader(GIGS_LOADER, null, this);
        if (mAdapter.getCount() == 0) {
            // Start download.
            refreshGigList();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only load gigs that start later than current date
        String today = GigContract.getDbDateString(new Date());
        String orderBy = "date ASC";

        final Uri gigsUri = GigContract.GigEntry.buildStartDateUri(today);

        Log.d("nk", "Loader created: " + gigsUri.toString());

        CursorLoader loader;
        mCallbacks.onLoadStarted();

        if (args != null && args.containsKey(SEARCH_TERM)) {
            // Return search results
            String search = args.getString(SEARCH_TERM);
            loader = new CursorLoader(getActivity(), GigContract.GigEntry.buildSearchUri(search),
                    GIG_COLUMNS, null, null, orderBy);
        } else {
            // Return gigs which start later than TODAY
            loader = new CursorLoader(getActivity(), gigsUri,
                    GIG_COLUMNS, null, null, orderBy);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        Log.d("nk", "data updated");
        // Set the activated item. This is harmless in one pane layouts where the choice mode
        // is left at its default.
        if (!mLoaded) {
            mLoaded = true;
            // select the first item in the list.
            if (mAdapter.getCount() > 0) {
                setActivatedPosition(0);
            } else {
                mLoaded = false;
            }
        }
        // Stop swipeRefresher spinner
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id
                .swipe_container);
        swipeLayout.setRefreshing(false);
        mCallbacks.onLoadFinished();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }


    // OPTIONS MENU

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context
                .SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_item_action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity()
                .getComponentName()));
        // Show the search field expanded instead of iconified.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.menu_item_refresh:
                refreshGigList();
                break;
            case R.id.menu_item_clear:
                // Delete all stored gigs.
                getActivity().getContentResolver().delete(GigContract.GigEntry.CONTENT_URI, null, null);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    // Update gig list via a background thread.
    private void refreshGigList() {
        Date today = new Date();
        GigRetrievalTask retrievalTask = new GigRetrievalTask(today, 0, -1, getActivity());
        retrievalTask.execute();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        final Bundle args = new Bundle();
        if (!query.trim().equals("")) {
            args.putString(SEARCH_TERM, query);
        }
        getLoaderManager().restartLoader(GIGS_LOADER, args, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onClose() {
        getLoaderManager().restartLoader(GIGS_LOADER, null, this);
        return false;
    }

    // ON REFRESH for SwipeRefreshLayout is TRIGGERED
    @Override
    public void onRefresh() {
        refreshGigList();
    }
}
