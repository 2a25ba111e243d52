package com.mivitra.taxidriver.client.core.app;

import android.support.v7.app.ActionBar;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding for QUpMainActivity. It sets the ActionBar field, then injects the DriverActivity
 * members.
 */
public final class QUpMainActivity$$InjectAdapter extends Binding<QUpMainActivity> {

    private Binding<ActionBar> actionBarBinding;
    private Binding<DriverActivity> driverActivityBinding;

    public QUpMainActivity$$InjectAdapter() {
        super("com.mivitra.taxidriver.client.core.app.QUpMainActivity", "members/com.mivitra.taxidriver.client.core.app.QUpMainActivity", false, QUpMainActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", QUpMainActivity.class, getClass().getClassLoader());
        // The last two flags mark this as a members-only binding for the superclass. It injects
        // fields into an existing object and does not construct one.
        driverActivityBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", QUpMainActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to gather the dependencies of a class.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings are declared as member dependencies, so the graph checks them before
        // injection.
        injectMembersBindings.add(actionBarBinding);
        injectMembersBindings.add(driverActivityBinding);
    }

    /**
     * Constructs a new instance of {@link QUpMainActivity}.
     */
    @Override
    public QUpMainActivity get() {
        QUpMainActivity result = new QUpMainActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into the fields and methods of {@code result}.
     */
    @Override
    public void injectMembers(QUpMainActivity object) {
        object.actionBar = actionBarBinding.get();
        // The subclass field is set first, then the superclass members through its own binding.
        driverActivityBinding.injectMembers(object);
    }
}
