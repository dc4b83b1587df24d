package com.calleto.workers.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calleto.workers.R;

/**
 * Binds the layer status text and layer button, and routes the layer, filter and my-location
 * clicks to HeatMapsActivity. unbind undoes exactly these bindings.
 */
public class HeatMapsActivity_ViewBinding implements Unbinder {
  private HeatMapsActivity target;

  private View viewLayerChoose;

  private View viewLayerFilter;

  private View viewMyLocation;

  @UiThread
  public HeatMapsActivity_ViewBinding(HeatMapsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HeatMapsActivity_ViewBinding(final HeatMapsActivity target, View source) {
    this.target = target;

    View view;
    target.mapModelStatusView = Utils.findRequiredViewAsType(source, R.id.frag_main_map_layer_status, "field 'mapModelStatusView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.frag_main_map_layer_choose, "field 'driverPaxView' and method 'layerClick'");
    target.driverPaxView = Utils.castView(view, R.id.frag_main_map_layer_choose, "field 'driverPaxView'", ImageView.class);
    viewLayerChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layerClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_main_map_layer_filter, "method 'filterClick'");
    viewLayerFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mylocation, "method 'selfLocationClick'");
    viewMyLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selfLocationClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HeatMapsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapModelStatusView = null;
    target.driverPaxView = null;

    viewLayerChoose.setOnClickListener(null);
    viewLayerChoose = null;
    viewLayerFilter.setOnClickListener(null);
    viewLayerFilter = null;
    viewMyLocation.setOnClickListener(null);
    viewMyLocation = null;
  }
}
