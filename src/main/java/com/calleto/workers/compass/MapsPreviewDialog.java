/*
 * Shows a full-screen map dialog that greys out everything outside a given area and marks a
 * destination. The area arrives as an encoded polyline string and is decoded into points. Both the
 * area and the destination also go into the arguments, so they can be restored when the dialog is
 * recreated without newInstance. When the child map fragment reports ready, the camera centres on
 * the destination and a grey polygon is drawn over the visible region with the area cut out as a
 * hole. The polygon is cleared and redrawn to fit the view each time the camera comes to rest.
 */
package com.calleto.workers.compass;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.calleto.workers.R;

import java.util.ArrayList;
import java.util.List;

public class MapsPreviewDialog extends DialogFragment implements OnMapReadyCallback {

  LatLng destination;
  List<LatLng> polygon;
  GoogleMap map;
  SupportMapFragment mapFragment;

  /**
   * Fields are set directly for immediate use and also copied into arguments, which survive
   * recreation while the fields do not.
   */
  public static MapsPreviewDialog newInstance(String encodeestPoly, LatLng destination) {
    MapsPreviewDialog f = new MapsPreviewDialog();
    f.polygon = PolyUtil.decode(encodeestPoly);
    f.destination = destination;
    Bundle args = new Bundle();
    args.putString("encodedPoly", encodeestPoly);
    args.putParcelable("destination", destination);
    f.setArguments(args);
    return f;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      String encodedPoly = args.getString("encodedPoly");
      // Decodes only when the field is empty, so a dialog built by newInstance does not decode
      // twice.
      if (polygon == null && encodedPoly != null) {
        polygon = PolyUtil.decode(encodedPoly);
      }
      if (destination == null) {
        destination = args.getParcelable("destination");
      }
    }
    // A frameless, translucent, full-screen theme, so the map fills the window.
    setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    mapFragment = new SupportMapFragment();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The dialog's window is read here, after onCreate has run, to set the enter and exit
    // animation style.
    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    params.windowAnimations = R.style.DialogAnimation;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_maps_preview, container, false);
    view.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismiss();
      }
    });
    // The map fragment made in onCreate is placed in the layout's map container before the map is
    // requested asynchronously.
    getChildFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
    mapFragment.getMapAsync(this);
    return view;
  }

  @Override public void onMapReady(GoogleMap googleMap) {
    this.map = googleMap;
    googleMap.setMyLocationEnabled(true);
    googleMap.moveCamera(CameraUpdateFactory.newLatLng(destination));
    // Zoom level 11 is applied after the move to the destination.
    googleMap.moveCamera(CameraUpdateFactory.zoomTo(11.0f));
    LatLngBounds visibleBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
    // The outer ring is the visible rectangle and the decoded area is its hole, so grey covers
    // everything except the area.
    map.addPolygon(new PolygonOptions()
        .addAll(getBounds(visibleBounds))
        .addHole(polygon)
        .fillColor(ContextCompat.getColor(getContext(), R.color.partially_transparent_grey)));
    map.addMarker(new MarkerOptions().position(destination));
    googleMap.setOnCameraIdleListener(new CameraIdleListener());
  }

  /**
   * Corners go north-west, north-east, south-east, south-west to form a ring; north-east (2, 3)
   * and south-west (0, 1) give (2, 1), (2, 3), (0, 3), (0, 1).
   */
  private List<LatLng> getBounds(LatLngBounds bounds) {
    List<LatLng> b = new ArrayList<>(4);
    b.add(new LatLng(bounds.northeast.latitude, bounds.southwest.longitude));
    b.add(bounds.northeast);
    b.add(new LatLng(bounds.southwest.latitude, bounds.northeast.longitude));
    b.add(bounds.southwest);
    return b;
  }

  private class CameraIdleListener implements GoogleMap.OnCameraIdleListener {

    LatLngBounds bounds;

    @Override public void onCameraIdle() {
      // clear removes every overlay, the marker included, so both are added again for the new
      // bounds; without it, polygons would pile up.
      map.clear();
      bounds = map.getProjection().getVisibleRegion().latLngBounds;
      map.addPolygon(new PolygonOptions()
          .addAll(getBounds(bounds))
          .addHole(polygon)
          .fillColor(ContextCompat.getColor(getContext(), R.color.partially_transparent_grey)));
      map.addMarker(new MarkerOptions().position(destination));
    }
  }
}
