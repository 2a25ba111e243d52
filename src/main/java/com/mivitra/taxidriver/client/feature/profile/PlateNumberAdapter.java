/*
 * Feeds a list of plate numbers into a ListView, one row per plate with vehicle id and plate, car
 * type, and a radio button marking the chosen plate. numbers is the list currently shown;
 * originalList is copied from numbers the first time filtering runs and stays the source for every
 * later search, while each filter result replaces numbers. The checked row comes from a plate's
 * default flag or from searchKey matching a plate id. Clicking a radio button rewrites the default
 * flags and redraws. getView records selectedNumber and selectedPosition while rows are drawn, so
 * the getters report what the last drawn rows set.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class PlateNumberAdapter extends ArrayAdapter<PlateNumber> {

  /**
   * Null until the first filter pass copies numbers into it. addAll only extends numbers, so the
   * next filter pass works from this earlier copy.
   */
  ArrayList<PlateNumber> originalList;  // backup of the original list
  List<PlateNumber> numbers;
  String searchKey;

  private final Object filterLock = new Object();
  private Activity activity;
  private PlateNumber selectedNumber = null;
  /**
   * Stays -1 unless a row matched searchKey while being drawn, and goes back to -1 after any radio
   * click.
   */
  int selectedPosition = -1;

  PlateNumberAdapter(Activity activity) {
    // Resource id 0 is passed because getView inflates its own layout; getCount and getItem read
    // numbers, not ArrayAdapter's internal list.
    super(activity, 0);
    this.activity = activity;
    this.numbers = new ArrayList<>();
  }

  void setSearchKey(String searchKey) {
    this.searchKey = searchKey;
  }

  @Override
  public void addAll(@NonNull Collection<? extends PlateNumber> collection) {
    // Holding the lock keeps the worker thread from copying numbers in the middle of this
    // addition; the redraw is requested outside the lock.
    synchronized (filterLock) {
      numbers.addAll(collection);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return numbers.size();
  }

  PlateNumber getSelectedNumber() {
    return selectedNumber;
  }

  int getSelectedPosition() {
    return  selectedPosition;
  }

  @Override
  public PlateNumber getItem(int position) {
    PlateNumber plate;
    // If numbers has no entry at position, the same index is read from originalList instead.
    try {
      plate = numbers.get(position);
    }catch (Exception ex) {
      plate = originalList.get(position);
    }
    return plate;
  }

  @NonNull
  @Override
  public View getView(final int position, View view, @NonNull ViewGroup parent) {
    ViewHolder viewHolder;
    // A null view means no row to recycle, so a new row is inflated and its child views are cached
    // in a ViewHolder tag. A recycled row reuses the cached lookups.
    if(view == null) {
      viewHolder = new ViewHolder();
      view = activity.getLayoutInflater().inflate(R.layout.item_plate_number, parent, false);

      viewHolder.radioButton = view.findViewById(R.id.rdbPlate);
      viewHolder.typeText = view.findViewById(R.id.tvCType);
      viewHolder.plateNumberText = view.findViewById(R.id.tvPlt);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }

    PlateNumber plate = getItem(position);
    assert plate != null;
    // Text is only written when a plate number exists; otherwise it is cleared so a recycled row
    // does not keep the previous row's texts.
    if (!TextUtils.isEmpty(plate.getPlateNumber())) {
      if(!TextUtils.isEmpty(plate.getVhcId())) {
        viewHolder.plateNumberText.setText(String.format("%s-%s", plate.getVhcId(), plate.getPlateNumber()));
      }else{
        viewHolder.plateNumberText.setText(plate.getPlateNumber());
      }
      viewHolder.typeText.setText(plate.getType().getName());
    } else {
      viewHolder.plateNumberText.setText("");
      viewHolder.typeText.setText("");
    }

    // The button is unchecked first because a recycled row may still be checked from the plate it
    // showed before.
    viewHolder.radioButton.setChecked(false);
    // A plate's default flag takes priority over searchKey; only a searchKey match records
    // selectedPosition.
    if (plate.isDefault()) {
      viewHolder.radioButton.setChecked(true);
      selectedNumber = plate;
    }else if (!TextUtils.isEmpty(searchKey)) {
      if (searchKey.equals(plate.get_id())) {
        viewHolder.radioButton.setChecked(true);
        selectedNumber = plate;
        selectedPosition = position;
      }
    }
    viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Defaults are cleared in the full list too, so a plate hidden by the current filter does
        // not stay default once the filter is removed.
        if (originalList != null) {
          for (int i = 0; i < originalList.size(); i++) {
            originalList.get(i).setDefault(false);
          }
        }

        // position is the index captured when this row was bound, so exactly one plate in numbers
        // ends up default.
        for (int i = 0; i < numbers.size(); i++) {
          if (i == position) {
            numbers.get(position).setDefault(true);
          }else{
            numbers.get(i).setDefault(false);
          }
        }

        // Clearing searchKey stops the initial search match from re-checking its row. The redraw
        // then moves the checked state to the new default.
        searchKey = null;
        selectedPosition = -1;
        notifyDataSetChanged();
      }
    });
    return view;
  }

  @NonNull
  @Override
  public android.widget.Filter getFilter() {
    // Each call returns a new Filter instance; all instances share originalList, numbers and the
    // lock through the outer adapter.
    return new Filter();
  }

  /**
   * Filtering runs on a worker thread and publishResults runs on the UI thread. The lock guards
   * list copies and additions to numbers.
   */
  private class Filter extends android.widget.Filter {
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults results = new FilterResults();

      // The first pass snapshots whatever numbers holds at that moment as the unfiltered list.
      if (originalList == null) {
        synchronized (filterLock) {
          originalList = new ArrayList<>(numbers);
        }
      }

      // Matching is a case-insensitive substring test on getPlateNumberForSearch. For example,
      // constraint "Ab1" becomes "ab1" and keeps a plate whose search text is "xy-AB12".
      if (constraint != null && constraint.length() != 0) {
        String lowerCase = constraint.toString().toLowerCase();

        ArrayList<PlateNumber> filterList;
        synchronized (filterLock) {
          filterList = new ArrayList<>(originalList);
        }

        ArrayList<PlateNumber> newList = new ArrayList<>();
        for (PlateNumber plate : filterList) {
          String allTypes = plate.getPlateNumberForSearch().toLowerCase();

          if (!TextUtils.isEmpty(allTypes) && allTypes.contains(lowerCase)) {
            newList.add(plate);
          }
        }

        results.values = newList;
        results.count = newList.size();
      }else{
        ArrayList<PlateNumber> filterList;
        synchronized (filterLock) {
          filterList = new ArrayList<>(originalList);
        }
        results.values = filterList;
        results.count = filterList.size();
      }

      return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults filterResults) {
      // numbers now refers to the result list, so later addAll calls extend this filtered list. A
      // null result list skips the redraw.
      numbers = (ArrayList<PlateNumber>) filterResults.values;
      if (numbers != null) {
        notifyDataSetChanged();
      }
    }
  }

  private class ViewHolder {
    RadioButton radioButton;
    TextView typeText;
    TextView plateNumberText;
  }
}
