/*
 * Shows the driver's profile from the local persistent store: names, phone, email, rating, medal,
 * avatar, shift and vehicle. It also opens the shift, password and plate screens and lets the
 * driver replace the avatar. The avatar path runs as follows: a dialog picks camera or gallery,
 * and openImageSource asks for camera and storage permission if either is missing. The camera or
 * pick result goes to cropCapturedImage, and the crop result is PNG-encoded in Base64 and sent as
 * an "editProfile" request. A successful reply shows the cropped bitmap and stores the returned
 * avatar URL. A newly chosen plate arrives as a PlateNumber event. photoUri, avatarBitmap,
 * pendingPermissions and pendingRequestCode carry state between these callbacks.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.control.RoundedImageView;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.EditProfileResponse;
import com.mivitra.taxidriver.client.core.utils.Base64;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.library.app.LocationUtils;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileFragment extends DriverFragment {

    @BindView(R.id.btnChangePass)
    Button btnChangePass;
    @BindView(R.id.imvAvatarEditProfile)
    RoundedImageView imgAvatar;
    @BindView(R.id.prgAvatar)
    View prgAvatar;
    @BindView(R.id.tvFirstNameProfile)
    TextView tvFirstName;
    @BindView(R.id.tvLastNameProfile)
    TextView tvLastName;
    @BindView(R.id.tvEmailProfile)
    TextView tvEmailProfile;
        @BindView(R.id.tvPhoneProfile)
    TextView tvPhone;
        @BindView(R.id.tvShiftProfile)
    TextView tvShift;
    @BindView(R.id.tvCarType)
    TextView tvCarType;
    @BindView(R.id.tvTaxiIDProfile)
    TextView tvPlateNumber;
    @BindView(R.id.llButtonChangePass)
    LinearLayout llButtonChangePass;
    @BindView(R.id.llThumbLike)
    LinearLayout llThumbLike;
    @BindView(R.id.tvLikePF)
    TextView tvLikePF;
    @BindView(R.id.tvDisLikePF)
    TextView tvDislike;
    @BindView(R.id.tvStars)
    TextView tvStars;

    @BindView(R.id.imvMedal)
    ImageView imvMedal;
    @BindView(R.id.tvCarNumber)
    TextView tvCarNumber;

    /**
     * Holds the cropped image from its upload until the server reply, when
     * handleEditProfileResponse puts it into the avatar view.
     */
    private Bitmap avatarBitmap;
    /**
     * The file the camera writes into, created just before launch and read back when the camera
     * result arrives.
     */
    private Uri photoUri;
    /**
     * These request codes route results in onActivityResult. Being final with constant
     * initializers makes them compile-time constants, which the switch statements need for their
     * case labels.
     */
    private final int cameraRequestCode = 0;
    private final int cropRequestCode = 1;
    private final int pickRequestCode = 2;
    private final int permissionRequestCode = 102;

    /**
     * The permissions asked for in the last request, checked again in onRequestPermissionsResult
     * to confirm all were granted.
     */
    private ArrayList<String> pendingPermissions;
    /**
     * -1 means no image source is waiting on a permission answer.
     */
    private int pendingRequestCode = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populateProfile();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void populateProfile() {
        setTitleRes(R.string.menuProfile);

        // Any exception stops filling at that point and is only printed, so the fields not yet
        // reached keep their layout values.
        try {
            FragmentActivity mActivity = getActivity();
            UserInfo userInfo = SqlPersistentStore.getInstance(mActivity).getUserInfo();
            Operation operation = SqlPersistentStore.getInstance(mActivity).getOperation();

            tvFirstName.setText(userInfo.getFirstName());
            tvLastName.setText(userInfo.getLastName());
            tvPhone.setText(userInfo.getPhoneFormat().getFull());
            tvEmailProfile.setText(userInfo.getEmail());

            // The store's rating mode picks one display: an average star value, or like and
            // dislike counts.
            if (SqlPersistentStore.getInstance(mActivity).isStarRating()) {
                llThumbLike.setVisibility(View.GONE);
                tvStars.setVisibility(View.VISIBLE);

                // The average is total stars divided by the number of ratings; the double cast
                // makes the division floating point. For example, 47 stars over 10 ratings gives
                // 4.7 before NumberUtils.round is applied with 1.
                if (operation.getRating() != null && operation.getRating().getStars() > 0) {
                    double stars = (double) operation.getRating().getStars()/operation.getRating().getTimes();
                    tvStars.setText(String.valueOf(NumberUtils.round(stars, 1)));
                }else{
                    tvStars.setText("");
                }
            }else{
                llThumbLike.setVisibility(View.VISIBLE);
                tvStars.setVisibility(View.GONE);
                tvLikePF.setText(String.valueOf(operation.getLiked()));
                tvDislike.setText(String.valueOf(operation.getDisLiked()));
            }

            // Medal tiers by like count: under 300 hides the medal, 300–799 bronze, 800–1599
            // silver, 1600–3199 gold, 3200 or more platinum. For example, 1000 likes shows silver.
            // The other branches only set the background and leave visibility as it is.
            if (operation.getLiked() < 300) {
                imvMedal.setVisibility(View.GONE);
            } else if (operation.getLiked() < 800) {
                imvMedal.setBackgroundResource(R.drawable.medal_bronze);
            } else if (operation.getLiked() < 1600) {
                imvMedal.setBackgroundResource(R.drawable.medal_silver);
            } else if (operation.getLiked() < 3200) {
                imvMedal.setBackgroundResource(R.drawable.medal_gold);
            } else {
                imvMedal.setBackgroundResource(R.drawable.medal_platinum);
            }

            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                prgAvatar.setVisibility(View.VISIBLE);
                // The full avatar URL is the device store's image base URL followed by the user's
                // avatar path.
                String url = DeviceDB.getInstance(mActivity).getImageUrl() + userInfo.getAvatar();
                Glide.with(this).load(url)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        // Both outcomes hide the spinner. Returning false lets Glide carry on with
                        // its default handling, so the target still gets the image or the error
                        // state.
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target,
                            boolean isFirstResource) {
                            prgAvatar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model,
                            Target<Bitmap> target, boolean isFromMemoryCache,
                            boolean isFirstResource) {
                            prgAvatar.setVisibility(View.GONE);

                            return false;
                        }
                    })
                    .into(imgAvatar);
            } else {
                prgAvatar.setVisibility(View.GONE);
            }

            tvShift.setText(SqlPersistentStore.getInstance(mActivity).getShift().getName());

            Vehicle vehicle = SqlPersistentStore.getInstance(mActivity).getVehicle();

            tvCarType.setText(vehicle.getType());
            tvPlateNumber.setText(vehicle.getPlateNumber());
            // The change-password row is only ever made visible here, never hidden.
            if (DeviceDB.getInstance(mActivity).isPasswordRequire()) {
              llButtonChangePass.setVisibility(View.VISIBLE);
            }
            tvCarNumber.setText(vehicle.getVhcId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.llShiftProfile)
    void onShiftClick() {
        startActivityClearTop(ShiftActivity.class);
    }

    @OnClick(R.id.llChangePass)
    void onChangePassClick() {
        // The device's SMS verification setting decides between the change-password screen and a
        // message.
        if (DeviceDB.getInstance(getActivity()).isSMSVerifyPass()) {
            startActivityClearTop(ChangePasswordActivity.class);
        }else{
            Messages.showMessage(getActivity(), getString(R.string.forgot_pass_fleet));
        }
    }

  @OnClick(R.id.llCarTypeProfile)
  void onPlateClick() {
    final FragmentActivity mActivity = getActivity();
    boolean plateClickable = SqlPersistentStore.getInstance(mActivity).getPlateNumberClickable();
    // Nothing happens on tap unless the store marks the plate as changeable.
    if (plateClickable) {
      // plate can only be changed while no booking is in progress
      if (SqlPersistentStore.getInstance(mActivity).getBook().isEmpty()) {
        startActivity(PlateNumberActivity.getIntent(mActivity, 2));
      } else {
        Messages.showToast(mActivity, R.string.have_job, false);
      }
    }
  }

    /**
     * Delivered through the Otto event bus when a plate is chosen. It updates the three vehicle
     * views only and stores nothing.
     */
    @Subscribe
    public void onPlateNumberResult(PlateNumber selectedNumber) {
        tvPlateNumber.setText(selectedNumber.getPlateNumber());
        tvCarType.setText(selectedNumber.getType().getName());
        tvCarNumber.setText(selectedNumber.getVhcId());
    }
    @OnClick({R.id.imvAvatarEditProfile, R.id.imvEditAvatar})
    void onEditAvatarClick() {
        final FragmentActivity mActivity = getActivity();
        // The dialog only opens while the fragment is attached and the store allows avatar
        // editing.
        if (mActivity != null && SqlPersistentStore.getInstance(mActivity).getAvatarEditable()) {
            AlertDialog.Builder builder = Messages.getBuilder(mActivity);

            builder.setItems(R.array.edit_avatar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The first list entry opens the camera; any other entry opens the gallery
                    // picker.
                    openImageSource(which == 0 ? cameraRequestCode : pickRequestCode);
                }
            }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void openImageSource(int requestCode) {
        // The list is rebuilt on each call, so it holds only the permissions still missing right
        // now. Both permissions are required even for a gallery pick.
        pendingPermissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.CAMERA);
        }

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // When anything is missing, all missing permissions are requested together and the chosen
        // source is remembered. The answer comes back asynchronously through
        // onRequestPermissionsResult.
        if (!pendingPermissions.isEmpty()) {
            requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), permissionRequestCode);
            pendingRequestCode = requestCode;
        }else {
            Intent openIntent = new Intent();
            switch (requestCode) {
                case cameraRequestCode:
                    try {
                        // If file creation fails, photoUri is cleared and the camera does not
                        // open.
                        photoUri = CropActivity.createNewEmptyFile(getActivity());
                    } catch (Throwable e2) {
                        photoUri = null;
                    }
                    if (photoUri == null) {
                        return;
                    }
                    openIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    openIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    break;
                case pickRequestCode:
                    openIntent.setType("image/*");
                    openIntent.setAction(Intent.ACTION_PICK);
                    // The chooser wraps the pick intent; its result still arrives under
                    // pickRequestCode because that code is passed to startActivityForResult.
                    openIntent = Intent.createChooser(openIntent, "Select Picture");
                    break;
            }
            startActivityForResult(openIntent, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // The stored code is cleared before the retry, because openImageSource checks
            // permissions again and may store a code again.
            if (LocationUtils.isPermissionGranted(permissions, grantResults, pendingPermissions.toArray(new String[pendingPermissions.size()]))) {
                int _pendingRequestCode = pendingRequestCode;
                pendingRequestCode = -1;
                openImageSource(_pendingRequestCode);
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera wrote its image into photoUri, so the returned Intent is not read
                // here.
                case cameraRequestCode:
                    if (photoUri != null) {
                        cropCapturedImage(photoUri);
                    }
                    break;
                case cropRequestCode:
                    // The crop screen returns a Uri under the "data" extra. It is loaded into a
                    // bitmap, and a failed load leaves avatarBitmap null so nothing is uploaded.
                    if (data != null && data.hasExtra("data")) {
                        try {
                            avatarBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.
                                    <Uri>getParcelableExtra("data"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            avatarBitmap = null;
                        }
                        if (avatarBitmap != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value of 100 does not change the
                            // output.
                            avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] image = stream.toByteArray();
                            String img_str = Base64.encodeBytes(image);
                            // The progress dialog stays open until onSocketResponse closes it for
                            // the "editProfile" event, whether the request succeeds or fails.
                            Messages.showProgress(getActivity());
                            JSONObject params = ServiceUtils.getJSONUpdatePassengerInfo(img_str);
                            sendRequest(new RequestEvent(params, "editProfile", this));
                        }
                    }
                    break;
                case pickRequestCode:
                    if (data != null && data.getData() != null) {
                        // Both branches pass the same picked URI on to cropping; for this content
                        // authority it is rebuilt from its string form.
                        if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                            cropCapturedImage(Uri.parse(data.getData().toString()));
                        }else {
                            cropCapturedImage(data.getData());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        // Failed responses other than the avatar upload are ignored. A failed upload closes its
        // progress dialog and shows a failure message.
        if (response.isSuccess()) {
            switch (event) {
                case "editProfile":
                    Messages.closeMessage();
                    handleEditProfileResponse(response.getModel());
                    break;
            }
        } else if ("editProfile".equals(event)) {
            Messages.closeMessage();
            Messages.showToast(getActivity(), R.string.update_profile_fail, false);
        }
    }

    private void handleEditProfileResponse(Object object) {
        EditProfileResponse response = EditProfileResponse.get(object);
        // Only return code 200 counts as success. The view then shows the locally cropped bitmap,
        // while the store saves the avatar URL sent back by the server.
        switch (response.getReturnCode()) {
            case 200:
                imgAvatar.setImageBitmap(avatarBitmap);
                String url = response.getAvatar();
                SqlPersistentStore.getInstance(getActivity()).updateAvatar(url);
                break;
            default:
                Messages.showToast(getActivity(), R.string.update_profile_fail, false);
                break;
        }
    }

    /**
     * Nothing happens if the fragment is detached. The crop screen's result comes back under
     * cropRequestCode, and a failure to build or start it is only printed.
     */
    public void cropCapturedImage(Uri uri) {
        final FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            try {
                Intent intent = CropActivity.callingIntent(mActivity, uri);
                startActivityForResult(intent, cropRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
