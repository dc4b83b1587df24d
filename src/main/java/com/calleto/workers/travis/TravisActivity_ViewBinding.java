/*
 * ButterKnife binding for TravisActivity. The constructor finds imageLogo and travisLinearlayout
 * in the given view, by default the window's decor view, and assigns them to the activity's
 * fields; it fails if either view is missing or has the wrong type. unbind nulls those fields and
 * may run only once, because it clears its target and throws on a second call.
 */
package com.calleto.workers.travis;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calleto.workers.R;

public class TravisActivity_ViewBinding implements Unbinder {
  private TravisActivity target;

  @UiThread
  public TravisActivity_ViewBinding(TravisActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TravisActivity_ViewBinding(TravisActivity target, View source) {
    this.target = target;

    target.imageLogo = Utils.findRequiredViewAsType(source, R.id.imageLogo, "field 'imageLogo'", ImageView.class);
    target.travisLinearlayout = Utils.findRequiredViewAsType(source, R.id.travis_linearlayout, "field 'travisLinearlayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TravisActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageLogo = null;
    target.travisLinearlayout = null;
  }
}
