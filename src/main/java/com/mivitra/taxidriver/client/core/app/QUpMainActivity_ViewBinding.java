/*
 * Butter Knife binding for QUpMainActivity: the constructor finds the drawer layout, drawer list
 * and left pane, stores them in the activity's fields and forwards list item clicks to
 * onItemMenuClick by position. unbind clears the fields and the listener and may run only once.
 */
package com.mivitra.taxidriver.client.core.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class QUpMainActivity_ViewBinding implements Unbinder {
  private QUpMainActivity target;

  private View drawerListView;

  @UiThread
  public QUpMainActivity_ViewBinding(QUpMainActivity target) {
    // Searches from the window's decor view, so the whole activity layout is in scope.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QUpMainActivity_ViewBinding(final QUpMainActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or of another type; the quoted text names the field in that
    // error.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'onItemMenuClick'");
    target.mDrawerList = Utils.castView(view, R.id.left_drawer, "field 'mDrawerList'", ListView.class);
    // Kept so unbind can remove the click listener after the target's fields are nulled.
    drawerListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemMenuClick(position);
      }
    });
    target.mDrawerLeft = Utils.findRequiredViewAsType(source, R.id.drawer_left, "field 'mDrawerLeft'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QUpMainActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mDrawerLeft = null;

    ((AdapterView<?>) drawerListView).setOnItemClickListener(null);
    drawerListView = null;
  }
}
