/*
 * Connects ProtoolFragment to its inflated layout. The constructor looks up seven required views,
 * stores four of them in the fragment's RelativeLayout fields and gives each a debouncing click
 * listener that forwards to target.onClick. unbind reverses this, clearing the fields and
 * listeners, and works only once.
 */
package com.calleto.workers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calleto.workers.R;

public class ProtoolFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the binding as cleared.
   */
  private ProtoolFragment target;

  /**
   * Views are kept so unbind can remove their click listeners.
   */
  private View view2131297029;

  private View view2131297031;

  private View view2131297037;

  private View view2131297028;

  private View view2131297038;

  private View view2131297036;

  private View view2131297032;

  @UiThread
  public ProtoolFragment_ViewBinding(final ProtoolFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the view; the message names the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.layout_heatmap, "field 'fragMapHeatmap' and method 'onClick'");
    // Throws if the view is not a RelativeLayout.
    target.fragMapHeatmap = Utils.castView(view, R.id.layout_heatmap, "field 'fragMapHeatmap'", RelativeLayout.class);
    view2131297029 = view;
    // Debouncing drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_compass, "field 'fragMapCompass' and method 'onClick'");
    target.fragMapCompass = Utils.castView(view, R.id.layout_compass, "field 'fragMapCompass'", RelativeLayout.class);
    view2131297028 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_travis, "field 'fragMapTravis' and method 'onClick'");
    target.fragMapTravis = Utils.castView(view, R.id.layout_travis, "field 'fragMapTravis'", RelativeLayout.class);
    view2131297038 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_hotspot, "field 'fragMapHotspot' and method 'onClick'");
    target.fragMapHotspot = Utils.castView(view, R.id.layout_hotspot, "field 'fragMapHotspot'", RelativeLayout.class);
    view2131297031 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Support, special and insurance have no field and receive only the click listener.
    view = Utils.findRequiredView(source, R.id.layout_support, "method 'onClick'");
    view2131297037 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_special, "method 'onClick'");
    view2131297036 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_insurance, "method 'onClick'");
    view2131297032 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProtoolFragment target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind call hits the check above.
    this.target = null;

    target.fragMapHeatmap = null;
    target.fragMapCompass = null;
    target.fragMapTravis = null;
    target.fragMapHotspot = null;

    // Removing each listener stops the views from keeping the fragment reachable through the
    // listener.
    view2131297029.setOnClickListener(null);
    view2131297029 = null;
    view2131297028.setOnClickListener(null);
    view2131297028 = null;
    view2131297038.setOnClickListener(null);
    view2131297038 = null;
    view2131297031.setOnClickListener(null);
    view2131297031 = null;
    view2131297037.setOnClickListener(null);
    view2131297037 = null;
    view2131297036.setOnClickListener(null);
    view2131297036 = null;
    view2131297032.setOnClickListener(null);
    view2131297032 = null;
  }
}
