/*
 * Connects a ProfileFragment to its inflated views. The constructor looks up each required view
 * under source, stores it in the fragment's fields, and attaches debounced click listeners that
 * call the fragment's handlers; unbind undoes all of this. The five clickable views are kept in
 * fields here only so that unbind can detach their listeners later. The constructor must run
 * before unbind, and unbind works only once per binding: a second call throws.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.control.RoundedImageView;

/**
 * Binds the profile layout to the fragment fields and wires the shift, password, plate and avatar
 * rows to their click handlers. The clicked views are kept here so unbind can clear their listeners.
 */
public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound marker: it is non-null from construction until the first unbind, which is
   * what lets a repeated unbind be detected.
   */
  private ProfileFragment target;

  /**
   * References to the views that received click listeners; each one is read again only in unbind.
   */
  private View viewImvAvatarEditProfile;
  private View viewLlShiftProfile;
  private View viewLlChangePass;
  private View viewLlCarTypeProfile;
  private View viewImvEditAvatar;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.btnChangePass = Utils.findRequiredViewAsType(source, R.id.btnChangePass, "field 'btnChangePass'", Button.class);
    // The avatar image is both a field and a click target, so a single lookup serves both, and the
    // description names both in case the view is missing.
    view = Utils.findRequiredView(source, R.id.imvAvatarEditProfile, "field 'imgAvatar' and method 'onEditAvatarClick'");
    target.imgAvatar = Utils.castView(view, R.id.imvAvatarEditProfile, "field 'imgAvatar'", RoundedImageView.class);
    viewImvAvatarEditProfile = view;
    // The debouncing listener drops a second tap that arrives before the next frame, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAvatarClick();
      }
    });
    // The progress view is stored as a plain View with no cast, so any view type under this id is
    // accepted.
    target.prgAvatar = Utils.findRequiredView(source, R.id.prgAvatar, "field 'prgAvatar'");
    target.tvFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstNameProfile, "field 'tvFirstName'", TextView.class);
    target.tvLastName = Utils.findRequiredViewAsType(source, R.id.tvLastNameProfile, "field 'tvLastName'", TextView.class);
    target.tvEmailProfile = Utils.findRequiredViewAsType(source, R.id.tvEmailProfile, "field 'tvEmailProfile'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneProfile, "field 'tvPhone'", TextView.class);
    target.tvShift = Utils.findRequiredViewAsType(source, R.id.tvShiftProfile, "field 'tvShift'", TextView.class);
    target.tvCarType = Utils.findRequiredViewAsType(source, R.id.tvCarType, "field 'tvCarType'", TextView.class);
    // The id and the field have different names; the field takes whatever view carries this id.
    target.tvPlateNumber = Utils.findRequiredViewAsType(source, R.id.tvTaxiIDProfile, "field 'tvPlateNumber'", TextView.class);
    target.llButtonChangePass = Utils.findRequiredViewAsType(source, R.id.llButtonChangePass, "field 'llButtonChangePass'", LinearLayout.class);
    target.llThumbLike = Utils.findRequiredViewAsType(source, R.id.llThumbLike, "field 'llThumbLike'", LinearLayout.class);
    target.tvLikePF = Utils.findRequiredViewAsType(source, R.id.tvLikePF, "field 'tvLikePF'", TextView.class);
    target.tvDislike = Utils.findRequiredViewAsType(source, R.id.tvDisLikePF, "field 'tvDislike'", TextView.class);
    target.tvStars = Utils.findRequiredViewAsType(source, R.id.tvStars, "field 'tvStars'", TextView.class);
    target.imvMedal = Utils.findRequiredViewAsType(source, R.id.imvMedal, "field 'imvMedal'", ImageView.class);
    target.tvCarNumber = Utils.findRequiredViewAsType(source, R.id.tvCarNumber, "field 'tvCarNumber'", TextView.class);
    // The shift row is only a click target, so it gets no fragment field, only the local reference
    // used by unbind.
    view = Utils.findRequiredView(source, R.id.llShiftProfile, "method 'onShiftClick'");
    viewLlShiftProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShiftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llChangePass, "method 'onChangePassClick'");
    viewLlChangePass = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePassClick();
      }
    });
    // The row with this id calls the plate handler.
    view = Utils.findRequiredView(source, R.id.llCarTypeProfile, "method 'onPlateClick'");
    viewLlCarTypeProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlateClick();
      }
    });
    // A second view also calls onEditAvatarClick, so tapping either the avatar image or this view
    // runs the same handler.
    view = Utils.findRequiredView(source, R.id.imvEditAvatar, "method 'onEditAvatarClick'");
    viewImvEditAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAvatarClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local and clears the field before any other work, so a second call
    // reaches the null check and throws instead of clearing again.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field so the fragment holds no views after unbind.
    target.btnChangePass = null;
    target.imgAvatar = null;
    target.prgAvatar = null;
    target.tvFirstName = null;
    target.tvLastName = null;
    target.tvEmailProfile = null;
    target.tvPhone = null;
    target.tvShift = null;
    target.tvCarType = null;
    target.tvPlateNumber = null;
    target.llButtonChangePass = null;
    target.llThumbLike = null;
    target.tvLikePF = null;
    target.tvDislike = null;
    target.tvStars = null;
    target.imvMedal = null;
    target.tvCarNumber = null;

    // Listeners are removed before the references are dropped because each listener captures
    // target, and a listener left in place would keep the fragment reachable from the views.
    viewImvAvatarEditProfile.setOnClickListener(null);
    viewImvAvatarEditProfile = null;
    viewLlShiftProfile.setOnClickListener(null);
    viewLlShiftProfile = null;
    viewLlChangePass.setOnClickListener(null);
    viewLlChangePass = null;
    viewLlCarTypeProfile.setOnClickListener(null);
    viewLlCarTypeProfile = null;
    viewImvEditAvatar.setOnClickListener(null);
    viewImvEditAvatar = null;
  }
}
