package com.mivitra.taxidriver.client.feature.notification;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<IncomingSmsReceiver>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Linking to dependencies ({@link #attach attach}).
 * <li>Gathering and caching this binding's injectable dependencies
 *     ({@link #getDependencies getDependencies}).
 * <li>Injecting the dependencies of instances of {@code IncomingSmsReceiver}
 *     ({@link #injectMembers injectMembers}).
 * </ul>
 */
public final class IncomingSmsReceiver$$InjectAdapter extends Binding<IncomingSmsReceiver> {
  /**
   * Set in attach and null until the linker calls it.
   */
  private  Binding<Bus> bus;

  public IncomingSmsReceiver$$InjectAdapter() {
    // Registers both the provision key and the members key. NOT_SINGLETON means get returns a new
    // receiver on each call.
    super("com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver", "members/com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver", NOT_SINGLETON, IncomingSmsReceiver.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", IncomingSmsReceiver.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Bus is only a member dependency. The no-argument constructor needs nothing.
    injectMembersBindings.add(bus);
  }

  @Override
  public IncomingSmsReceiver get() {
    IncomingSmsReceiver result = new IncomingSmsReceiver();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(IncomingSmsReceiver object) {
    // Asks the bus binding on every injection. Whether all receivers share one Bus depends on how
    // Bus is bound.
    object.bus = bus.get();
  }

}
