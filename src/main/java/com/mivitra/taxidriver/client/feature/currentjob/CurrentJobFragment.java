/*
 * Lists the driver's stored books in a ViewPager, choosing a pick-up, drop-off, receipt or home
 * fragment for each book by its status. onViewCreated loads the books from SqlPersistentStore
 * before building the pager, because the adapter's count, pages and tab titles all read that list.
 * The inner adapter records the fragment tag for each position as pages are created, and
 * getCurrentFragment uses those tags. The title, the options menu and the no-show action are then
 * handed to whichever child fragment is showing. Selecting a tab or creating a page invalidates
 * the options menu so it is rebuilt for the new current child.
 */
package com.mivitra.taxidriver.client.feature.currentjob;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Shows the driver's current jobs, one tab per book.
 * Current Job Fragments : PickUpFragment, DropOffFragment, PendingReceiptFragment
 */
public class CurrentJobFragment extends DriverFragment {
    /**
     * Argument key under which pick-up and drop-off fragments receive the book id; the receipt
     * fragment gets its id under "receipt" instead.
     */
    public static final String BOOK_ID = "bookId";

    /**
     * Filled once in onViewCreated and shared with the inner adapter, whose position i maps to
     * books.get(i).
     */
    private List<Book> books;

    /**
     * Create new fragment with position
     * @param pos the index of book item that display UI
     * @return new CurrentJobFragment fragment
     */
    public static CurrentJobFragment newInstance(int pos) {
        // The position is stored as an argument and read back in setupViewPager to choose the page
        // shown first.
        CurrentJobFragment fragment = new CurrentJobFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.pager)
    ViewPager mViewPager;

    @BindView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;

    @Override
    protected int getLayoutId() {
        return R.layout.currentjob_frag;
    }

    @Override
    protected void onSocketResponse(String event, AppResponse response) {
        // do nothing
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(WordUtils.capitalize(getString(R.string.psg_on_board)));

        // Must run before setupViewPager, because the adapter's getCount, getItem and getPageTitle
        // read this list.
        books = SqlPersistentStore.getInstance(getActivity()).getBook();

        // The tab strip appears only with two or more books; with one or zero it is gone.
        mPagerTabStrip.setVisibility(books.size() > 1 ? View.VISIBLE : View.GONE);

        setupViewPager();

        // Enables onCreateOptionsMenu, whose items depend on the current child fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Otto subscriber, also called directly on tab selection, that asks the visible child for its
     * title. If the child is of another type, is not created yet, or returns null, the current
     * title is left unchanged.
     */
    @Subscribe
    public void setTitle(EventSetTitle event){
        Fragment currentFragment=getCurrentFragment();
        String title=null;
        if (currentFragment instanceof PickUpFragment){
            PickUpFragment pickUpFragment=(PickUpFragment)currentFragment;
            title=pickUpFragment.getTitle();
        }else if (currentFragment instanceof PendingReceiptFragment){
            PendingReceiptFragment pendingReceiptFragment=(PendingReceiptFragment)currentFragment;
            title=pendingReceiptFragment.getTitle();
        }else if (currentFragment instanceof DropOffFragment){
            DropOffFragment dropOffFragment=(DropOffFragment)currentFragment;
            title=dropOffFragment.getTitle();
        }
        if (title!=null){
            setTitle(title);
        }
    }

    private void setupViewPager() {
        PagerAdapter adapter=new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        mPagerTabStrip.setupWithViewPager(mViewPager);
        // On selection the menu is invalidated first so it is rebuilt for the new child, then the
        // pager moves to the same index and the title is refreshed.
        mPagerTabStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getActivity().invalidateOptionsMenu();
                int currentItem = tab.getPosition();
                mViewPager.setCurrentItem(currentItem);
                setTitle(new EventSetTitle());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.setAdapter(adapter);
        // Keeps the tab selection in step when the user swipes the pager instead of tapping a tab.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));

        Bundle bundle = getArguments();
        // Without a "position" argument the pager stays on its first page; ViewPager clamps an
        // out-of-range index, so a position past the last book shows the last one.
        if (bundle != null && bundle.containsKey("position")) {
            int pos = bundle.getInt("position", 0);
            mViewPager.setCurrentItem(pos);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A pick-up child always gets the no-show/cancel menu, and a receipt child gets it only
        // when its receipt exists and is a tracking log. A null current fragment, before any page
        // exists, adds nothing.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof PickUpFragment){
            inflater.inflate(R.menu.noshow_cancel, menu);
        } else if (currentFragment instanceof PendingReceiptFragment){
            PendingReceiptFragment pendingReceiptFragment = (PendingReceiptFragment) currentFragment;
            Receipt receipt=pendingReceiptFragment.getReceipt();
            if (receipt != null && receipt.isTrackingLog()){
                inflater.inflate(R.menu.noshow_cancel, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed ;
        switch (item.getItemId()) {
            // The no-show item is reported as consumed whatever the current child is, even when
            // neither branch below runs.
            case R.id.actionNoShow:
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof PickUpFragment){
                    PickUpFragment pickUpFragment = (PickUpFragment) currentFragment;
                    pickUpFragment.onNoShowMenuClick();
                } else if (currentFragment instanceof PendingReceiptFragment){
                    PendingReceiptFragment pendingReceiptFragment = (PendingReceiptFragment) currentFragment;
                    pendingReceiptFragment.onNoShowMenuClick();
                }
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Returns null when there is no adapter or the current position has not been instantiated yet,
     * so each caller tests the type with instanceof.
     */
    private Fragment getCurrentFragment() {
        PagerAdapter adapter=(PagerAdapter)mViewPager.getAdapter();
        Fragment result=null;
        if (adapter != null) {
            result=adapter.getFragmentAt(mViewPager.getCurrentItem());
        }
        return result;
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the child FragmentManager, so getItem runs
     * only when no fragment exists yet for a position.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        /**
         * Maps position to fragment tag, filled in instantiateItem; positions never instantiated
         * map to null.
         */
        private SparseArray<String> tags;

        PagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            tags = new SparseArray<>();
        }

        @Override
        public Fragment getItem(int i) {
            Book book = books.get(i);
            return createFragmentForBook(book);
        }

        private Fragment createFragmentForBook(Book book) {
            Fragment fragment;
            // Status 2 or 5 gives a pick-up page, 4 or 6 a receipt page and 3 a drop-off page,
            // each given the book id as an argument.
            switch (book.getStatus()){
                case 2:
                case 5:
                    PickUpFragment pickUpFragment = new PickUpFragment();
                    fragment = pickUpFragment;
                    Bundle bundle = new Bundle();
                    bundle.putString(BOOK_ID, book.getBookId());
                    pickUpFragment.setArguments(bundle);
                    break;
                case 4:
                case 6:
                    fragment = createReceiptFragment(book.getBookId());
                    break;
                case 3:
                    DropOffFragment dropOffFragment = new DropOffFragment();
                    fragment = dropOffFragment;
                    bundle = new Bundle();
                    bundle.putString(BOOK_ID, book.getBookId());
                    dropOffFragment.setArguments(bundle);
                    break;
                default:
                    // Any other status gives a PickUpFragment when canceled equals 1 and
                    // isStartTrip is true, and otherwise a HomeFragment.
                    fragment = book.getCanceled() == 1 && book.isStartTrip() ? new PickUpFragment() : new HomeFragment();
                    break;
            }
            return fragment;
        }

        private Fragment createReceiptFragment(String bookId) {
            Fragment fragment = new PendingReceiptFragment();
            Bundle bundle = new Bundle();
            bundle.putString("receipt", bookId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return (books != null) ? books.size() : 0;
        }

        /**
         * Tag each object that is instantiated so the fragment shown
         * at a position can be looked up later.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reuses the fragment already held by the manager or calls
            // getItem; in both cases its tag is recorded.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                String tag = ((Fragment) obj).getTag();
                tags.put(position, tag);
            }
            // The menu depends on getCurrentFragment, so it is rebuilt once a page's fragment
            // exists.
            getActivity().invalidateOptionsMenu();
            return obj;
        }

        Fragment getFragmentAt(int i) {
            String tag = tags.get(i);
            // An empty or missing tag yields null without a lookup.
            return TextUtils.isEmpty(tag) ? null : fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Book book=books.get(position);
            // Two-line tab text: the passenger name, a space, a newline, then the book id. For
            // example, name X and id 7 give "X \n7".
            return String.format("%s \n%s", book.getPsgName(), book.getBookId());
        }
    }
}
