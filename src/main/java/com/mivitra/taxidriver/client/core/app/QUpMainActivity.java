/*
 * Runs the driver's main screen: a navigation drawer whose entries carry numeric ids, and a single
 * content frame that shows one fragment at a time. Drawer taps reach onItemMenuClick, and bus or
 * intent FragmentEvents reach updateFragment. Both turn an id or action into a fragment, record
 * the drawer position in currentPosition, re-check that entry and replace the content frame.
 * Logout is sent as a "logout" socket request; onSocketResponse then opens sign-in, or restores
 * the drawer check on failure. ToolBarNavigationEvent switches the toolbar icon between the drawer
 * indicator and the up arrow.
 */
package com.mivitra.taxidriver.client.core.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.app.event.ToolBarNavigationEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.menu.MenuItem;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.DropOffResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class QUpMainActivity extends DriverActivity {

    /**
     * Bundle key under which onSaveInstanceState stores currentPosition, so that onCreate can
     * restore it after the activity is recreated.
     */
    final static String currentMenuKey = "currentMenu";

    /**
     * Filled by member injection. updateStatusViews checks it for null before configuring home and
     * up display.
     */
    @Inject
    ActionBar actionBar;

    /**
     * Adapter position of the selected drawer entry, not its menu id. The two differ because
     * entries 9 and 6 are optional. The start value of -1 matches no position, so the first
     * onItemMenuClick always builds a fragment.
     */
    int currentPosition = -1;

    /**
     * After this is set, a drawer tap on the same position only closes the drawers, because
     * onItemMenuClick skips equal positions.
     */
    public void setCurrentPosition(int pointer) {
        this.currentPosition = pointer;
    }

    /**
     * onCreate uses these right after super.onCreate, so they must already be bound by then.
     */
    @BindView (R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @BindView (R.id.left_drawer) ListView mDrawerList;
    @BindView (R.id.drawer_left) RelativeLayout mDrawerLeft;

    /**
     * Created in updateStatusViews during onCreate. onPostCreate, onConfigurationChanged,
     * updateActionBar and the click handlers all dereference it, so none of them may run before
     * onCreate.
     */
    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the menu adapter and drawerToggle must exist before any fragment is
        // chosen, because onItemMenuClick and updateFragment read the adapter.
        super.onCreate(savedInstanceState);
        startServiceIfNeeded();
        updateStatusViews();

        // On a fresh start, a FragmentEvent passed in the intent extra "event" decides the first
        // screen and returns early. Without one, the entry with menu id 1 is opened. On recreation
        // the framework restores the fragments, so only the position is read back.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                FragmentEvent event = (FragmentEvent) getIntent().getSerializableExtra("event");
                if (event != null) {
                    updateFragment(event);
                    return;
                }
            }

            //insert the current job fragment by default
            onItemMenuClick(((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1));
        } else {
            // Falls back to 0, the first adapter position, if the key is absent.
            currentPosition = savedInstanceState.getInt(currentMenuKey, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before calling super so that the saved value goes into the same bundle the
        // framework keeps.
        outState.putInt(currentMenuKey, currentPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the drawer menu in a fixed order, with ids 1, 0, 2, (9), 4, 5, (6), 7, 8. With both
     * optional entries, id 4 sits at position 4. Without credit, id 4 drops to position 3. Code
     * therefore looks up positions through getPositionById and never hard-codes them.
     */
    private void updateStatusViews() {
        MenuAdapter menuAdapter = new MenuAdapter(this);
        //add menu item here
        menuAdapter.add(new MenuItem(1, R.string.menuMyJob, R.drawable.menu_current_job));
        menuAdapter.add(new MenuItem(0, R.string.menuProfile, R.drawable.menu_profile));
        menuAdapter.add(new MenuItem(2, R.string.menu_my_trip, R.drawable.menu_my_trips));
        // Both flags are read from the store once, when the menu is built. A change to them shows
        // only when the activity is created again.
        if (SqlPersistentStore.getInstance(this).isShowDriverDeduc()) {
            menuAdapter.add(new MenuItem(9, R.string.menu_credit, R.drawable.ic_menu_credit));
        }
        menuAdapter.add(new MenuItem(4, R.string.menuReport, R.drawable.menu_report));
        menuAdapter.add(new MenuItem(5, R.string.menu_inbox, R.drawable.menu_inbox));
        if (SqlPersistentStore.getInstance(this).isRequireHardwareMeter()) {
            menuAdapter.add(new MenuItem(6, R.string.hardware_meter, R.drawable.menu_meter));
        }
        menuAdapter.add(new MenuItem(7, R.string.about, R.drawable.menu_about));
        menuAdapter.add(new MenuItem(8, R.string.exit, R.drawable.menu_exit));

        mDrawerList.setAdapter(menuAdapter);

        // Opening the drawer hides the soft keyboard using the drawer's window token, so the
        // keyboard does not cover the menu.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }
        };
        // ActionBarDrawerToggle calls this listener only while its drawer indicator is disabled,
        // meaning the up arrow is showing. Action 1 makes updateActionBar bring the drawer
        // indicator back.
        drawerToggle.setToolbarNavigationClickListener(view -> bus.post(new ToolBarNavigationEvent(1)));
        mDrawerLayout.addDrawerListener(drawerToggle);
        // The activity starts with the left drawer closed.
        mDrawerLayout.closeDrawer(mDrawerLeft);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }


    /**
     * The drawers close on every tap. A tap on the entry already selected does nothing more. Exit
     * (id 8) never sets a fragment, so currentPosition and the checked item stay as they were.
     */
    @OnItemClick (R.id.left_drawer) public void onItemMenuClick(final int position) {
        //close drawer
        runAction(() -> mDrawerLayout.closeDrawers());
        if (position != currentPosition) {
            Fragment fragment = null;
            switch (((MenuItem) mDrawerList.getAdapter().getItem(position)).getId()) {
                case 1:
                    // Id 1 opens the first stored job at index 0 if any job exists, otherwise the
                    // home screen.
                    List<Book> books = SqlPersistentStore.getInstance(this).getBook();
                    if (books.size() > 0) {
                        fragment = CurrentJobFragment.newInstance(0);
                    } else {
                        fragment = new HomeFragment();
                    }
                    break;
                case 0:
                    fragment = new ProfileFragment();
                    break;
                case 2:
                    fragment = new MyTripsFragment();
                    break;
                case 9:
                    fragment = new CreditFragment();
                    break;
                case 4:
                    fragment = new ReportFragment();
                    break;
                case 5:
                    fragment = new InboxFragment();
                    // The inbox is given an empty arguments bundle; the "NewInbox" entry is added
                    // only on the event path in updateFragment.
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);
                    break;
                case 6:
                    fragment = new HardwareMeterFragment();
                    break;
                case 7:
                    fragment = new AboutFragment();
                    break;
                case 8:
                    List<Book> booksOut = SqlPersistentStore.getInstance(this).getBook();
                    if (!booksOut.isEmpty()) {
                        // Logging out with a stored job needs confirmation. The first callback
                        // sends the logout; the second re-selects and re-checks the previous entry
                        // and restores the drawer indicator.
                        Messages.showMessageConfirm(this, R.string.warning_has_job, () -> getStatusLayout(), () -> {
                            mDrawerList.setSelection(currentPosition);
                            mDrawerList.setItemChecked(currentPosition, true);
                            drawerToggle.setDrawerIndicatorEnabled(true);
                        });
                    } else {
                        // With no job, logout still needs confirmation while the driver has joined
                        // a queue. Otherwise the logout is sent straight away.
                        if (SqlPersistentStore.getInstance(this).isJoinedQueue()) {
                            Messages.showMessageConfirm(this, R.string.warning_has_queue, () -> getStatusLayout(), () -> {
                                mDrawerList.setSelection(currentPosition);
                                mDrawerList.setItemChecked(currentPosition, true);
                                drawerToggle.setDrawerIndicatorEnabled(true);
                            });
                        } else {
                            getStatusLayout();
                        }
                    }
                    break;
            }
            // currentPosition and the checked item are updated before the transaction runs, so the
            // list already marks the new entry when the fragment replaces content_frame.
            if (fragment != null) {
                currentPosition = position;
                //update and replace the current fragment in container
                mDrawerList.setSelection(position);
                mDrawerList.setItemChecked(position, true);
                drawerToggle.setDrawerIndicatorEnabled(true);

                final Fragment finalFragment = fragment;
                runAction(() -> {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, finalFragment).commit();
                });
            }
        }
    }

    /**
     * user tap to exit
     */
    final void getStatusLayout() {
        // Sends the request with action name "logout" and mode 7. The reply comes back through
        // onSocketResponse under the same action name.
        RequestEvent requestEvent = new RequestEvent("logout", this);
        requestEvent.setMode(7);
        callSocket(requestEvent);
    }

    @Subscribe
    public void updateActionBar(ToolBarNavigationEvent event) {
        // Action 0 swaps the drawer indicator for the up arrow, and action 1 brings the drawer
        // indicator back. Any other value changes nothing, and only the sync below runs.
        switch (event.getAction()) {
            case 0:
                drawerToggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                break;
            case 1:
                drawerToggle.setDrawerIndicatorEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                break;
            default:
                break;
        }
        // syncState redraws the toolbar icon so that it matches the indicator setting just
        // applied.
        drawerToggle.syncState();
    }

    @Override
    protected void onNewIntent(Intent event) {
        super.onNewIntent(event);
        // Handles an intent delivered to the running activity the same way as the intent branch in
        // onCreate. An intent without an "event" extra is ignored.
        FragmentEvent fragmentEvent = (FragmentEvent) event.getSerializableExtra("event");
        if (fragmentEvent != null) {
            updateFragment(fragmentEvent);
        }
    }

    @Subscribe
    public synchronized void updateFragment(final FragmentEvent fragmentEvent) {
        //close drawer
        runAction(() -> mDrawerLayout.closeDrawers());

        //find target fragment
        Fragment fragment = null;
        switch (fragmentEvent.getAction()) {
            case 1:
                currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
                //check have job and go to current job
                List<Book> books = SqlPersistentStore.getInstance(this).getBook();
                if (books.size() > 0) {
                    if (fragmentEvent.getModel() != null) {
                        // indexOf finds the event's book in the stored list, so the current-job
                        // screen opens on that job instead of the first one.
                        fragment = CurrentJobFragment.newInstance(books.indexOf((Book) fragmentEvent.getModel()));
                    } else {
                        fragment = CurrentJobFragment.newInstance(0);
                    }
                } else {
                    fragment = new HomeFragment();
                }
                break;
            case 3:
                // A book whose trip has started goes to the current-job screen. Otherwise the
                // pickup screen for its bookId opens under the My Trips entry (id 2), with the up
                // arrow shown. With one stored book the index is 0 either way.
                Book book = (Book) fragmentEvent.getModel();
                //check start job
                if (book.isStartTrip()) {
                    currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
                    books = SqlPersistentStore.getInstance(this).getBook();
                    if (books.size() > 1) {
                        fragment = CurrentJobFragment.newInstance(books.indexOf(book));
                    } else {
                        fragment = CurrentJobFragment.newInstance(0);
                    }
                } else {
                    // Called directly rather than posted on the bus, so the toolbar changes before
                    // the fragment is chosen.
                    updateActionBar(new ToolBarNavigationEvent(0));
                    currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(2);

                    PickUpFragment pickUpFragment = new PickUpFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("bookId", book.getBookId());
                    pickUpFragment.setArguments(bundle);

                    fragment = pickUpFragment;
                }

                break;
            case 4:
                currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(2);
                fragment = new MyTripsFragment();

                break;
            case 5:
                currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
                FragmentManager fm = getSupportFragmentManager();
                HomeFragment isHailingFragment = new HomeFragment();
                // executePendingTransactions runs the replace at once, so the new HomeFragment is
                // attached before processHailingCab(false) is called on it.
                fm.beginTransaction().replace(R.id.content_frame, isHailingFragment).commit();
                fm.executePendingTransactions();
                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);
                isHailingFragment.processHailingCab(false);
                break;
            case 6:
                currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
                PickUpFragment pickUpFragment = new PickUpFragment();
                fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.content_frame, pickUpFragment).commit();
                // The same immediate execution attaches the pickup fragment before
                // callSocketPickUpWithMeter runs.
                fm.executePendingTransactions();
                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);
                pickUpFragment.callSocketPickUpWithMeter();
                break;
            case 7:
                currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
                fm = getSupportFragmentManager();
                DropOffFragment dropOffFragment = new DropOffFragment();
                // The meter's drop-off is for the trip under way, which the screen loads by its id.
                Bundle dropOffArguments = new Bundle();
                // Requires at least one stored book. get(0) throws IndexOutOfBoundsException on an
                // empty list.
                dropOffArguments.putString("bookId", SqlPersistentStore.getInstance(this).getBook().get(0).getBookId());
                dropOffFragment.setArguments(dropOffArguments);
                // commitAllowingStateLoss lets the replace go ahead even after the activity's
                // state has been saved. Such a change can be lost if the activity is later
                // restored.
                fm.beginTransaction().replace(R.id.content_frame, dropOffFragment).commitAllowingStateLoss();
                fm.executePendingTransactions();
                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);

                // The model must be a CarInfo or a RideInfo. Any other type fails the cast in the
                // else branch.
                if (fragmentEvent.getModel() instanceof CarInfo) {
                    dropOffFragment.processDropOffHardwareMeter((CarInfo) fragmentEvent.getModel(), true);
                } else {
                    dropOffFragment.processDropOffHardwareMeter(((RideInfo) fragmentEvent.getModel()), true);
                }
                break;
            case 8:
                currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(6);
                HardwareMeterFragment hardwareMeterFragment = new HardwareMeterFragment();
                Bundle bundle = new Bundle();
                // The model must be a non-null Boolean, because unboxing null throws
                // NullPointerException.
                bundle.putBoolean("is_pulsar", (Boolean) fragmentEvent.getModel());
                hardwareMeterFragment.setArguments(bundle);

                fragment = hardwareMeterFragment;
                break;
            case 9:
                currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(4);
                ReportFragment reportFragment = new ReportFragment();
                // A trip message carried by the event is shown before the report screen replaces
                // the content.
                if (fragmentEvent.getModel() != null && fragmentEvent.getModel() instanceof TripEvent) {
                    handleTripEvent((TripEvent) fragmentEvent.getModel());
                }
                fragment = reportFragment;
                break;
            case 2:
                currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(5);
                Inbox newInbox = (Inbox) fragmentEvent.getModel();
                InboxFragment inboxFragment = new InboxFragment();
                bundle = new Bundle();
                bundle.putSerializable("NewInbox", newInbox);
                inboxFragment.setArguments(bundle);
                fragment = inboxFragment;
                break;
            case 10:
                currentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(9);
                CreditFragment creditFragment = new CreditFragment();
                fragment = creditFragment;
                break;
        }
        // The shared tail for actions that produced a fragment: it re-checks the entry at
        // currentPosition, restores the drawer indicator and replaces content_frame.
        if (fragment != null) {
            mDrawerList.setSelection(currentPosition);
            mDrawerList.setItemChecked(currentPosition, true);
            drawerToggle.setDrawerIndicatorEnabled(true);
            final Fragment finalFragment = fragment;
            runAction(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, finalFragment).commit();
            });
        }
    }

    /**
     * A trip message pushed while the app is in front (a job canceled by others): shown at once.
     */
    @Subscribe
    public void onTripEvent(TripEvent event) {
        handleTripEvent(event);
    }

    private void handleTripEvent(TripEvent event) {
        // Only action 1 is handled. The object's string form is parsed as JSON and its "message"
        // field is shown. A parse error or a missing field is printed and then ignored, and no
        // message appears.
        switch (event.getAction()) {
            case 1:
                try {
                    Messages.showMessage(this, new JSONObject(String.valueOf(event.getObject())).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // While the drawer indicator is showing, the toggle gets the first chance to handle the
        // item. When the toggle is disabled, the short-circuit skips it and the superclass handles
        // the item.
        return (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        // Syncs the toggle once the view state has been restored, so the icon matches whether the
        // drawer is open.
        drawerToggle.syncState();
        super.onPostCreate(bundle);
    }

    /**
     * Passes the receipt to PendingReceiptFragment as a Serializable argument under "receipt".
     */
    private Fragment createReceiptFragment(Receipt receipt) {
        PendingReceiptFragment receiptFragment = new PendingReceiptFragment ();

        Bundle args = new Bundle();
        args.putSerializable("receipt", receipt);
        receiptFragment.setArguments(args);

        return receiptFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // A successful logout clears notifications, opens sign-in and finishes this activity. A
        // successful "ticketDetail" response shows the receipt. Other actions are ignored.
        if (response.isSuccess()) {
            switch (action) {
                case "logout":
                    cancelNotifications();
                    openActivity(SignInActivity.class);
                    finish();
                    break;
                case "ticketDetail":
                    handleTicketDetail((JSONObject) response.getModel());
                    break;
                default:
                    break;
            }
        } else {
            // On failure, for example a refused logout, the previously selected entry is
            // re-checked. runOnUiThread keeps the list changes on the main thread whichever thread
            // delivers the response.
            runOnUiThread(() -> {
                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);
            });
        }
    }

    @Subscribe
    public void updateNumberInBox(InboxEvent inboxEvent) {
        // Redraws the menu rows so that the inbox entry reflects the new event. The null check
        // covers the time before updateStatusViews has set the adapter.
        MenuAdapter menuAdapter = (MenuAdapter) mDrawerList.getAdapter();
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Lets the toggle update its state for the new configuration before the superclass handles
        // the change.
        drawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    private void handleTicketDetail(JSONObject object) {
        DropOffResponse returnCode = DropOffResponse.get(object);
        // Only return code 200 is acted on. The receipt is stored first and then shown in place of
        // the current screen. currentPosition is left unchanged, so the drawer keeps its
        // selection.
        switch (returnCode.getReturnCode()) {
            case 200:
                // inflate pending screen
                Receipt pendingReceipt = returnCode.getResponse();
                SqlPersistentStore.getInstance(this).addReceipt(pendingReceipt);  // save to sqlite

                Fragment nextFragment = createReceiptFragment(pendingReceipt);
                if (nextFragment != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).commit();
                    mDrawerList.setSelection(currentPosition);
                    mDrawerList.setItemChecked(currentPosition, true);
                    drawerToggle.setDrawerIndicatorEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back closes it and posts action 1 to restore the drawer indicator.
        // Otherwise Back first returns to the id 1 entry; for example, from Report (id 4) one Back
        // opens My Job and a second Back leaves through the superclass.
        if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
            mDrawerLayout.closeDrawers();
            bus.post(new ToolBarNavigationEvent(1));
        } else {
            //check is it home, not => goto Home/working else exit
            if (((MenuItem) mDrawerList.getAdapter().getItem(currentPosition)).getId() != 1) {
                int position = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
                onItemMenuClick(position);
            } else {
                super.onBackPressed();
            }
        }
    }
}
