/*
 * Dagger binding that builds InputCCActivity with its no-argument constructor, injects the
 * ActionBar field and then passes the same object to DriverActivity's members binding. attach must
 * run before getDependencies, get or injectMembers, because the two bindings stay null until then.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InputCCActivity$$InjectAdapter extends Binding<InputCCActivity> {
    private Binding<ActionBar> actionBarBinding;
    private Binding<DriverActivity> driverActivityBinding;

    public InputCCActivity$$InjectAdapter() {
        // Registers the provider key and the members key for the activity; the false marks the
        // binding as not a singleton.
        super("com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", "members/com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", false, InputCCActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", InputCCActivity.class, getClass().getClassLoader());
        driverActivityBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", InputCCActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings are listed as member-injection dependencies, since this class only fills
        // fields and has no constructor arguments.
        injectMembersBindings.add(actionBarBinding);
        injectMembersBindings.add(driverActivityBinding);
    }

    @Override
    public InputCCActivity get() {
        InputCCActivity result = new InputCCActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(InputCCActivity object) {
        object.actionBar = actionBarBinding.get();
        // Superclass fields are injected after the activity's own ActionBar field.
        driverActivityBinding.injectMembers(object);
    }
}
