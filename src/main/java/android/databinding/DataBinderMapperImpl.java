/*
 * Maps layout resource ids and view tag strings to generated binding classes for thirteen layouts.
 * getLayoutId turns a root view's tag string into a layout id. The single-view getDataBinder takes
 * such an id plus the tagged view, checks the tag again, and constructs the matching binding. The
 * tag strings in both switches must stay identical, or a view accepted by one method will be
 * rejected by the other. convertBrIdToString resolves a small integer id into a name through a
 * fixed array held in a nested class.
 */
package android.databinding;

import android.view.View;

import com.calleto.workers.databinding.ActivityAboutCalletoBinding;
import com.calleto.workers.databinding.ActivityAccessCodeBinding;
import com.calleto.workers.databinding.ActivityCompassBinding;
import com.calleto.workers.databinding.ActivityGetStartedBinding;
import com.calleto.workers.databinding.ActivityGetStartedTravisBinding;
import com.calleto.workers.databinding.ActivityInvitationCodeBinding;
import com.calleto.workers.databinding.ActivityOverviewBinding;
import com.calleto.workers.databinding.ActivityOverviewTravisBinding;
import com.calleto.workers.databinding.ActivityUberConnectBinding;
import com.calleto.workers.databinding.ActivityUberLoginBinding;
import com.calleto.workers.databinding.ActivityUberLoginTravisBinding;
import com.calleto.workers.databinding.ActivityWaitingListBinding;
import com.calleto.workers.databinding.ActivityWaitingListTravisBinding;

/**
 * Holds no state, since every lookup is a switch or an array index, so one instance can serve any
 * number of calls in any order.
 */
class DataBinderMapperImpl extends DataBinderMapper {

  public DataBinderMapperImpl() {
  }

  /**
   * Each case reads the root view's tag and refuses a null tag with RuntimeException. It builds
   * the binding only when the tag equals that layout's expected string; any other tag throws
   * IllegalArgumentException naming the layout and the tag received. For example,
   * R.layout.activity_compass with a view tagged "layout/activity_compass_0" yields an
   * ActivityCompassBinding, while the same id with a view tagged for another layout throws.
   */
  @Override
  public ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, View view, int layoutId) {
    switch(layoutId) {
        case com.calleto.workers.R.layout.activity_about_calleto:
          {
            final Object tag = view.getTag();
            // The null check comes before the comparison so that a missing tag is reported with
            // its own message, separate from a tag that is present but wrong.
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            // equals is called on the literal, so a tag object of any type other than an equal
            // String never matches and falls through to the exception below.
            if ("layout/activity_about_calleto_0".equals(tag)) {
              return new ActivityAboutCalletoBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_about_calleto is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_access_code:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_access_code_0".equals(tag)) {
              return new ActivityAccessCodeBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_access_code is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_compass:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_compass_0".equals(tag)) {
              return new ActivityCompassBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_compass is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_get_started:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_get_started_0".equals(tag)) {
              return new ActivityGetStartedBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_get_started is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_get_started_travis:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_get_started_travis_0".equals(tag)) {
              return new ActivityGetStartedTravisBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_get_started_travis is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_invitation_code:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_invitation_code_0".equals(tag)) {
              return new ActivityInvitationCodeBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_invitation_code is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_overview:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_overview_0".equals(tag)) {
              return new ActivityOverviewBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_overview is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_overview_travis:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_overview_travis_0".equals(tag)) {
              return new ActivityOverviewTravisBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_overview_travis is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_uber_connect:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_uber_connect_0".equals(tag)) {
              return new ActivityUberConnectBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_uber_connect is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_uber_login:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_uber_login_0".equals(tag)) {
              return new ActivityUberLoginBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_uber_login is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_uber_login_travis:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_uber_login_travis_0".equals(tag)) {
              return new ActivityUberLoginTravisBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_uber_login_travis is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_waiting_list:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_waiting_list_0".equals(tag)) {
              return new ActivityWaitingListBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_waiting_list is invalid. Received: " + tag);
          }
        case com.calleto.workers.R.layout.activity_waiting_list_travis:
          {
            final Object tag = view.getTag();
            if(tag == null) {
              throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_waiting_list_travis_0".equals(tag)) {
              return new ActivityWaitingListTravisBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_waiting_list_travis is invalid. Received: " + tag);
          }
    }
    // Reached only when layoutId matches none of the thirteen cases. An unknown id therefore gives
    // the caller null, whereas a known id with a bad tag throws.
    return null;
  }

  /**
   * This overload returns null for every argument, so none of these layouts can be bound from an
   * array of root views through this mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }

  /**
   * Acts as the inverse of the tag checks in getDataBinder: a nonzero result selects the case
   * there whose expected tag is this same string. The order of the cases here differs from the
   * order there, which has no effect because a String switch matches by equality.
   */
  @Override
  public int getLayoutId(String tag) {
    // Guards the switch below, which would throw NullPointerException on a null String. Null and
    // unlisted tags both end in the same result, 0.
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/activity_overview_0": {
        return com.calleto.workers.R.layout.activity_overview;
      }
      case "layout/activity_about_calleto_0": {
        return com.calleto.workers.R.layout.activity_about_calleto;
      }
      case "layout/activity_get_started_0": {
        return com.calleto.workers.R.layout.activity_get_started;
      }
      case "layout/activity_uber_connect_0": {
        return com.calleto.workers.R.layout.activity_uber_connect;
      }
      case "layout/activity_overview_travis_0": {
        return com.calleto.workers.R.layout.activity_overview_travis;
      }
      case "layout/activity_compass_0": {
        return com.calleto.workers.R.layout.activity_compass;
      }
      case "layout/activity_access_code_0": {
        return com.calleto.workers.R.layout.activity_access_code;
      }
      case "layout/activity_invitation_code_0": {
        return com.calleto.workers.R.layout.activity_invitation_code;
      }
      case "layout/activity_get_started_travis_0": {
        return com.calleto.workers.R.layout.activity_get_started_travis;
      }
      case "layout/activity_waiting_list_travis_0": {
        return com.calleto.workers.R.layout.activity_waiting_list_travis;
      }
      case "layout/activity_uber_login_0": {
        return com.calleto.workers.R.layout.activity_uber_login;
      }
      case "layout/activity_waiting_list_0": {
        return com.calleto.workers.R.layout.activity_waiting_list;
      }
      case "layout/activity_uber_login_travis_0": {
        return com.calleto.workers.R.layout.activity_uber_login_travis;
      }
    }
    // Every tag not listed above, such as a tag with a different suffix, ends here. A caller has
    // to distinguish 0 from a real layout id before using the result.
    return 0;
  }

  /**
   * The id is compared against the array length before indexing, so out-of-range ids give null
   * instead of throwing ArrayIndexOutOfBoundsException. With three entries, id 1 gives "activity",
   * id 2 gives "fragment", and id 3 or -1 gives null.
   */
  @Override
  public String convertBrIdToString(int id) {
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
      return null;
    }
    return InnerBrLookup.sKeys[id];
  }

  /**
   * Nested holder for the id-to-name table. Each string's position is the id that
   * convertBrIdToString accepts, so inserting or reordering entries changes the name that every
   * later id maps to.
   */
  private static class InnerBrLookup {
    /**
     * Only convertBrIdToString reads this array in the code shown. Its length sets the upper bound
     * of the range check there.
     */
    static String[] sKeys = new String[]{
      "_all"
      ,"activity"
      ,"fragment"};
  }
}
