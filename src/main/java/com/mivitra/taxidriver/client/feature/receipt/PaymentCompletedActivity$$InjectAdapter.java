/*
 * Lets the Dagger object graph create and fill in PaymentCompletedActivity. attach must run first:
 * it resolves the ActionBar binding and the members binding of DriverActivity, which
 * getDependencies then reports. injectMembers sets the actionBar field and then lets the
 * DriverActivity binding inject the inherited fields; get builds a new instance and injects it the
 * same way.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PaymentCompletedActivity$$InjectAdapter extends Binding<PaymentCompletedActivity> {

  private Binding<ActionBar> actionBarBinding;

  private Binding<DriverActivity> driverActivityBinding;

  public PaymentCompletedActivity$$InjectAdapter() {
    // Registered under both the plain key and the members/ key, and not as a singleton.
    super("com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", false, PaymentCompletedActivity.class);
    }

  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", PaymentCompletedActivity.class, getClass().getClassLoader());
    driverActivityBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", PaymentCompletedActivity.class, getClass().getClassLoader(), false, true);
    }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(driverActivityBinding);
    }

  @Override
  public PaymentCompletedActivity get() {
    PaymentCompletedActivity result = new PaymentCompletedActivity();
    injectMembers(result);
    return result;
    }

  @Override
  public void injectMembers(PaymentCompletedActivity object) {
    object.actionBar = actionBarBinding.get();
    // Inherited fields are filled by the parent class's own binding, not here.
    driverActivityBinding.injectMembers(object);
    }

}
