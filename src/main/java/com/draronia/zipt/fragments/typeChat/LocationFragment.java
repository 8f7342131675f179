/*
 * The fine-location permission is asked for when the view is built; once granted, findLocation
 * runs from onResume or from the forwarded permission result. Every fix, whether last known or
 * live, passes through onLocationChanged, which fills the coordinates, enables sending and starts
 * a background reverse geocode whose answer is kept only while that fix is still current. Updates
 * are removed in onPause. sendLocation draws the preview view into a bitmap, saves it as a file
 * and gives the host its path with the coordinates and the address.
 */
package com.draronia.zipt.fragments.typeChat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.files.LocalFilesManagement;
import com.draronia.zipt.models.Photo;
import com.draronia.zipt.utils.Tools;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Location panel. It finds the device's current place and its address; "send" hands the host a
 * snapshot image of the shown place together with the coordinates and the address.
 */
public class LocationFragment extends BaseFragment implements LocationListener {

    /**
     * ChatActivity forwards the permission result of this request code here.
     */
    private static final int REQUEST_LOCATION = 562;

    private View llPreview;
    private TextView tvAddress;
    private TextView tvCoordinates;
    private ProgressBar pbLocation;
    private Button btnSend;

    private LocationManager locationManager;
    /**
     * Null until the first fix, so the send button does nothing before then.
     */
    private Location location;
    /**
     * Null until geocoding of the current fix succeeds; it is passed to the host as null in that
     * case.
     */
    private String address;

    private OnSendLocation mListener;

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnSendLocation) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSendLocation");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location, container, false);
        llPreview = rootView.findViewById(R.id.ll_location_preview);
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
        tvCoordinates = (TextView) rootView.findViewById(R.id.tv_coordinates);
        pbLocation = (ProgressBar) rootView.findViewById(R.id.pb_location);
        btnSend = (Button) rootView.findViewById(R.id.btn_send_location);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Asked once each time the panel is shown, not on every resume: the permission dialog
        // itself pauses and resumes the activity.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the freshest fix and asks for a new one, as long as permission is
        // held.
        if (hasLocationPermission()) {
            findLocation();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationManager != null) {
            try {
                // Also cancels a pending single update; SecurityException is caught because the
                // permission may have been withdrawn meanwhile.
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded by the activity and may arrive after this fragment is gone, when
        // its views must not be touched.
        if (requestCode == REQUEST_LOCATION && isAdded()) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findLocation();
            } else {
                // On denial only the spinner is hidden; the panel stays without a location.
                pbLocation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The freshest last known fix is shown at once; a single update from the best enabled
     * provider replaces it when it comes.
     */
    private void findLocation() {
        try {
            Location best = null;
            // getProviders(true) lists enabled providers only, and each gives its own last fix.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // The newest fix wins: a GPS fix with time 100 loses to a network fix with time
                // 250.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                onLocationChanged(best);
            }
            // GPS is preferred; otherwise the network provider is asked, and if neither is enabled
            // only the last known fix, if any, is shown.
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (locationManager.isProviderEnabled(provider)) {
                // The main looper makes onLocationChanged run on the UI thread, where it updates
                // the views.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(final Location newLocation) {
        // Fixes that arrive after detach are ignored, since the views and activity may be gone.
        if (!isAdded()) {
            return;
        }
        location = newLocation;
        // Cleared so the previous fix's address is never sent with the new coordinates.
        address = null;
        // Locale.ENGLISH keeps a dot as the decimal mark; a latitude of 45.123456 shows as
        // 45.12346.
        tvCoordinates.setText(String.format(Locale.ENGLISH, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
        tvAddress.setText("");
        pbLocation.setVisibility(View.GONE);
        btnSend.setEnabled(true);

        // The background lookup uses the application context so it holds no reference to the
        // activity.
        final Context appContext = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    List<Address> addresses = new Geocoder(appContext).getFromLocation(newLocation.getLatitude(), newLocation.getLongitude(), 1);
                    // A max line index below zero means the address has no lines, which counts as
                    // no address.
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                        return addresses.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // A late answer for an older fix is dropped.
                if (result != null && newLocation == location && isAdded()) {
                    address = result;
                    tvAddress.setText(result);
                }
            }
        }.execute();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void sendLocation() {
        if (location == null || mListener == null) {
            return;
        }
        // The snapshot has the preview's current laid-out size, so the view must already be
        // measured.
        Bitmap snapshot = Bitmap.createBitmap(llPreview.getWidth(), llPreview.getHeight(), Bitmap.Config.ARGB_8888);
        llPreview.draw(new Canvas(snapshot));
        File snapshotFile = new File(LocalFilesManagement.getImageFolder(), System.currentTimeMillis() + "_location.jpg");
        Tools.saveBitmapToFile(snapshot, snapshotFile.getAbsolutePath());

        // The address may still be null here when geocoding hasn't answered or failed.
        mListener.sendLocationClicked(new Photo(snapshotFile.getAbsolutePath()), location.getLatitude(), location.getLongitude(), address);
    }

    /**
     * Implemented by the host activity, which sends the snapshot and place as a message.
     */
    public interface OnSendLocation {
        void sendLocationClicked(Photo mapSnapshot, double lat, double lon, String address);
    }
}
