/*
 * Lets the dependency graph create and fill a ReceiptDetailActivity. attach looks up the bindings
 * it needs through the Linker, getDependencies reports them to the graph, and injectMembers uses
 * them to set the action bar field and then the fields declared by DriverActivity. attach has to
 * run before get or injectMembers, because both read the binding fields it sets.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ReceiptDetailActivity$$InjectAdapter extends Binding<ReceiptDetailActivity> {
    private Binding<ActionBar> actionBarBinding;
    private Binding<DriverActivity> driverActivityBinding;

    public ReceiptDetailActivity$$InjectAdapter() {
        // The plain key is the provide key and the "members/" key is the members-injection key.
        // Passing false marks the binding as not a singleton.
        super("com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", false, ReceiptDetailActivity.class);
    }

    /**
    * Used internally link bindings/provides together at runtime.
    */
    @Override
    public void attach(Linker linker) {
        actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ReceiptDetailActivity.class, getClass().getClassLoader());
        // The "members/" key asks for the superclass's field-injection binding rather than a way
        // to build a DriverActivity.
        driverActivityBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", ReceiptDetailActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
    * Used internally collect dependencies needed by the graph.
    */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(actionBarBinding);
        injectMembersBindings.add(driverActivityBinding);
    }

    /**
    * Returns a provided instance for the graph.
    */
    @Override
    public ReceiptDetailActivity get() {
        // The activity is built with its no-argument constructor and gets its fields only through
        // injectMembers.
        ReceiptDetailActivity result = new ReceiptDetailActivity();
        injectMembers(result);
        return result;
    }

    /**
    * Injects any {@code @Inject} annotated fields in the graph.
    */
    @Override
    public void injectMembers(ReceiptDetailActivity object) {
        object.actionBar = actionBarBinding.get();
        // Delegates to the superclass's members binding so the fields injected on DriverActivity
        // are set on this same object.
        driverActivityBinding.injectMembers(object);
    }

}
