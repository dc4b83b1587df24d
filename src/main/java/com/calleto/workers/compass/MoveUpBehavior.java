/*
 * Coordinator layout behaviour that lifts a view above a snackbar as the snackbar slides in and
 * out.
 */
package com.calleto.workers.compass;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class MoveUpBehavior extends CoordinatorLayout.Behavior<View> {

  public MoveUpBehavior() {
  }

  public MoveUpBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent,
      View child,
      View dependency) {
    return dependency instanceof Snackbar.SnackbarLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent,
      View child,
      View dependency) {
    // The offset is the snackbar's translation minus its height, capped at zero: a 48px bar fully
    // shown (translation 0) lifts the child 48px, and a hidden one (translation 48) leaves it at
    // 0.
    float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
    child.setTranslationY(translationY);
    return true;
  }
}
