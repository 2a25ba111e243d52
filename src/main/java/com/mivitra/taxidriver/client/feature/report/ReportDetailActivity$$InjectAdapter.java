/*
 * Dagger binding that creates ReportDetailActivity and fills its injected fields. attach asks the
 * Linker for the ActionBar binding and for DriverActivity's members binding, getDependencies
 * reports both, and injectMembers sets actionBar and then lets the superclass binding inject the
 * inherited fields. attach must run before get or injectMembers, because both binding fields are
 * null until it does.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binder of members Dependence Injection
 *
 */
public final class ReportDetailActivity$$InjectAdapter extends Binding<ReportDetailActivity> {
  private Binding<ActionBar> actionBarBinding;
  private Binding<DriverActivity> driverActivityBinding;

  public ReportDetailActivity$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get call builds a new
    // instance.
    super("com.mivitra.taxidriver.client.feature.report.ReportDetailActivity", "members/com.mivitra.taxidriver.client.feature.report.ReportDetailActivity", false, ReportDetailActivity.class);
  }
  @Override public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ReportDetailActivity.class, getClass().getClassLoader());
    driverActivityBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", ReportDetailActivity.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(driverActivityBinding);
  }

  @Override public ReportDetailActivity get() {
    ReportDetailActivity result = new ReportDetailActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ReportDetailActivity object) {
    object.actionBar = actionBarBinding.get();
    driverActivityBinding.injectMembers(object);
  }
}
