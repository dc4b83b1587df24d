/*
 * Looks up the five views a TravisAdapter row holder needs, by their ids, in the given row view
 * and stores them in the holder's fields. Utils fails if a view is missing or has the wrong type.
 * unbind then clears those fields and drops the held target.
 */
package com.calleto.workers.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calleto.workers.R;
import com.calleto.workers.travis.MyColumnView;
import com.calleto.workers.travis.MyLineView;

public class TravisAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TravisAdapter.ViewHolder target;

  @UiThread
  public TravisAdapter$ViewHolder_ViewBinding(TravisAdapter.ViewHolder target, View source) {
    this.target = target;

    target.travisText1 = Utils.findRequiredViewAsType(source, R.id.travis_text1, "field 'travisText1'", TextView.class);
    target.travisText2 = Utils.findRequiredViewAsType(source, R.id.travis_text2, "field 'travisText2'", TextView.class);
    target.travisText3 = Utils.findRequiredViewAsType(source, R.id.travis_text3, "field 'travisText3'", TextView.class);
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", MyLineView.class);
    target.column = Utils.findRequiredViewAsType(source, R.id.column, "field 'column'", MyColumnView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TravisAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.travisText1 = null;
    target.travisText2 = null;
    target.travisText3 = null;
    target.line = null;
    target.column = null;
  }
}
