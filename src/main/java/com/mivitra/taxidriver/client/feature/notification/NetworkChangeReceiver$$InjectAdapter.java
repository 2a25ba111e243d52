package com.mivitra.taxidriver.client.feature.notification;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<NetworkChangeReceiver>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Linking to dependencies ({@link #attach attach}).
 * <li>Gathering and caching this binding's injectable dependencies
 *     ({@link #getDependencies getDependencies}).
 * <li>Injecting the dependencies of instances of {@code NetworkChangeReceiver}
 *     ({@link #injectMembers injectMembers}).
 * </ul>
 */
public final class NetworkChangeReceiver$$InjectAdapter extends Binding<NetworkChangeReceiver> {
  /**
   * Resolved by the linker in attach and null before that.
   */
  private  Binding<Bus> bus;

  public NetworkChangeReceiver$$InjectAdapter() {
    // Registers both the provision key and the members key. NOT_SINGLETON makes each get call
    // build a new receiver.
    super("com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver", "members/com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver", NOT_SINGLETON, NetworkChangeReceiver.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", NetworkChangeReceiver.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Bus is needed only for member injection. The constructor takes no arguments.
    injectMembersBindings.add(bus);
  }

  @Override
  public NetworkChangeReceiver get() {
    NetworkChangeReceiver result = new NetworkChangeReceiver();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NetworkChangeReceiver object) {
    // Looks up the bus binding again on every injection. Sharing depends on how Bus itself is
    // bound.
    object.bus = bus.get();
  }

}
