/*
 * Shows the shift held in SqlPersistentStore as a title plus one inflated row per weekday, Monday
 * first and Sunday last. onCreate sets up the action bar and calls showShift once with the stored
 * shift. showShift clears the row container before rebuilding it, so calling it again replaces the
 * rows rather than adding to them. getHoursText chooses each row's text, and getHours maps a
 * Calendar day constant to the matching per-day getter on the shift.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.setting.Shift;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Shows the driver's shift as stored with the operation: its name and, for each weekday, the
 * hours it covers. A full shift covers every day all day; a day with no hours is a day off.
 */
public class ShiftActivity extends DriverActivity {

    /**
     * Sets the row order. The same Calendar constants also index the DateFormatSymbols weekday
     * array, whose entries sit at indexes 1 to 7; for example, Calendar.MONDAY is 2 and
     * weekdays[2] is the locale's name for Monday.
     */
    private static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is null when the theme provides none, so the title and up arrow are
        // skipped in that case.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.shift_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        showShift(SqlPersistentStore.getInstance(this).getShift());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shift_activity;
    }

    final void showShift(Shift shift) {
        TextView tvName = (TextView) findViewById(R.id.tvShiftName);
        LinearLayout llDays = (LinearLayout) findViewById(R.id.llShiftDays);
        TextView tvEmpty = (TextView) findViewById(R.id.tvShiftEmpty);
        // Clears the rows first so that both the empty state and a refill start from no rows.
        llDays.removeAllViews();
        // A shift counts as absent when it is null or when both its name and its id are empty. A
        // shift that has an id but no name still shows its day rows under an empty title.
        if (shift == null || (TextUtils.isEmpty(shift.getName()) && TextUtils.isEmpty(shift.getShiftId()))) {
            tvName.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        tvEmpty.setVisibility(View.GONE);
        tvName.setVisibility(View.VISIBLE);
        tvName.setText(shift.getName());

        // Weekday names follow the default locale.
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        LayoutInflater inflater = getLayoutInflater();
        for (int day : DAYS) {
            // Inflating with the parent but without attaching gives the row the container's layout
            // params; addView then attaches it exactly once.
            View row = inflater.inflate(R.layout.item_shift_day, llDays, false);
            ((TextView) row.findViewById(R.id.tvShiftDay)).setText(weekdays[day]);
            ((TextView) row.findViewById(R.id.tvShiftHours)).setText(getHoursText(shift, day));
            llDays.addView(row);
        }
    }

    private String getHoursText(Shift shift, int day) {
        // A full shift overrides the per-day hours: every row shows the full-day text even when
        // day strings are set.
        if (shift.isFull()) {
            return getString(R.string.shift_full_day);
        }
        String hours = getHours(shift, day);
        // A null or empty hours string counts as a day off.
        return TextUtils.isEmpty(hours) ? getString(R.string.shift_day_off) : hours;
    }

    /**
     * The default branch covers Sunday and also any value not matched above, so getHours(shift, 0)
     * returns the Sunday hours.
     */
    static String getHours(Shift shift, int day) {
        switch (day) {
            case Calendar.MONDAY:
                return shift.getMon();
            case Calendar.TUESDAY:
                return shift.getTue();
            case Calendar.WEDNESDAY:
                return shift.getWed();
            case Calendar.THURSDAY:
                return shift.getThu();
            case Calendar.FRIDAY:
                return shift.getFri();
            case Calendar.SATURDAY:
                return shift.getSat();
            default:
                return shift.getSun();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The shift is read from the local store only; this screen sends no requests.
     */
    @Override
    public void onSocketResponse(String action, AppResponse response) {
    }
}
