package com.mivitra.taxidriver.client.feature.inbox;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger adapter for
 * {@link com.mivitra.taxidriver.client.feature.inbox.InboxFragment}.
 */
public final class InboxFragment$$InjectAdapter extends Binding<InboxFragment> {
  /**
   * Bindings for the injected ActionBar field and for the members of the DriverFragment
   * superclass.
   */
  private Binding<ActionBar> actionBar;
  private Binding<DriverFragment> supertype;

  public InboxFragment$$InjectAdapter() {
    // The key without the members/ prefix provides instances. The members/ key injects fields into
    // an existing instance. false marks the binding as not a singleton.
    super("com.mivitra.taxidriver.client.feature.inbox.InboxFragment", "members/com.mivitra.taxidriver.client.feature.inbox.InboxFragment", false, InboxFragment.class);
  }

  /**
   * Used internally by Dagger to fetch and link the binding
   * graph corresponding to this adapter.
   */
  @Override
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", InboxFragment.class, getClass().getClassLoader());
    // Requests the superclass members binding so that fields declared in DriverFragment are
    // injected as well.
    supertype = (Binding<DriverFragment>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverFragment", InboxFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by Dagger to inject the dependencies of this adapter
   *
   * @param getBindings Set of all existing bindings in the object graph.  This will be used to
   * fetch bindings for all dependencies.
   * @param injectMembersBindings Set to be populated with all injectMembers this binding injects
   * their dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @javax.inject.Inject} annotated fields in the given instance.
   *
   * @param object An object of type com.mivitra.taxidriver.client.feature.inbox.InboxFragment
   */
  @Override
  public void injectMembers(InboxFragment object) {
    // Sets this class's field first, then lets the superclass binding fill the inherited fields.
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

  /**
   * Injects any {@code @javax.inject.Inject} annotated fields in the given instance
   * and return the fully injected instance.
   * <p>
   * You can use this method when you need to create new instance of {@link com.mivitra.taxidriver.client.feature.inbox.InboxFragment}, but still
   * want it to be injected by Dagger.
   */
  @Override
  public InboxFragment get() {
    // Builds a new fragment with its no-argument constructor and injects all its fields before
    // returning it.
    InboxFragment result = new InboxFragment();
    injectMembers(result);
    return result;
  }

}
