package com.mivitra.taxidriver.client.feature.agreement;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@link AgreementActivity} and delegates injection up the class hierarchy.
 */
public final class AgreementActivity$$InjectAdapter extends Binding<AgreementActivity> {
    private Binding<ActionBar> actionBarBinding;
    private Binding<DriverActivity> superBinding;

    public AgreementActivity$$InjectAdapter() {
        super("com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", false, AgreementActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", AgreementActivity.class, getClass().getClassLoader());
        superBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", AgreementActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(actionBarBinding);
        injectMembersBindings.add(superBinding);
    }

    @Override
    public AgreementActivity get() {
        AgreementActivity result = new AgreementActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AgreementActivity object) {
        object.actionBar = actionBarBinding.get();
        superBinding.injectMembers(object);
    }
}
