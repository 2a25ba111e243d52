/*
 * Dagger module adapter that describes FragmentModule to the object graph: INJECTS lists the
 * members keys of the fifteen classes the module may inject, it has no static injections or
 * included modules, and newModule builds the module instance.
 */
package com.mivitra.taxidriver.client.core.app;

import dagger.internal.ModuleAdapter;

/**
 * Module adapter for {@link FragmentModule}.
 */
public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
  /**
   * Each key is members/ plus the class name, matching the key each class's inject adapter
   * registers, as DriverFragment's adapter does.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.home.HomeFragment", "members/com.mivitra.taxidriver.client.feature.profile.ProfileFragment", "members/com.mivitra.taxidriver.client.feature.location.SearchLocationFragment", "members/com.mivitra.taxidriver.client.feature.drop.DropOffFragment", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment", "members/com.mivitra.taxidriver.client.feature.inbox.InboxFragment", "members/com.mivitra.taxidriver.client.feature.about.AboutFragment", "members/com.mivitra.taxidriver.client.feature.pickup.PickUpFragment", "members/com.mivitra.taxidriver.client.feature.report.ReportFragment", "members/com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment", "members/com.mivitra.taxidriver.client.feature.trips.MyTripsFragment", "members/com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment", "members/com.mivitra.taxidriver.client.feature.receipt.QRCodeDialog", "members/com.mivitra.taxidriver.client.feature.credit.CreditFragment", "members/com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public FragmentModule$$ModuleAdapter() {
    // overrides false keeps these bindings from replacing others; complete true requires every
    // dependency to resolve in the graph; library true stops unused bindings from being reported.
    super(com.mivitra.taxidriver.client.core.app.FragmentModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        true /*library*/);
  }

  @Override
  public com.mivitra.taxidriver.client.core.app.FragmentModule newModule() {
    // A plain no-argument instance suffices, since FragmentModule declares no fields or provider
    // methods.
    return new com.mivitra.taxidriver.client.core.app.FragmentModule();
  }
}
