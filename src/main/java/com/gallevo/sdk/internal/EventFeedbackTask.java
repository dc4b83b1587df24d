package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.data.feedback.EventFeedback;

/**
 * Builds an EventFeedback and submits it through GallevoImpl. Errors are returned as results, not
 * thrown.
 */
public class EventFeedbackTask extends GallevoImpl.OperationTask {

  public final String driveId;
  public final long   eventTimestamp;
  public final Context context;
  public final boolean isFalseEvent;
  public final GallevoEventType eventType;

  /**
   * Creates the task that submits event feedback.
   *
   * @param callback The object passed in by the integrator which is
   *                 used to relay the result of this operation.
   * @param driveId The id of the drive in which this feedback occured.
   * @param eventTimestamp The timestamp of the event.
   * @param isFalseEvent Whether the event did not actually occur.
   */
  public EventFeedbackTask(GallevoOperationCallback callback, final String driveId,
                           final long eventTimestamp, final boolean isFalseEvent,
                           final GallevoEventType eventType, final Context context) {
    super(callback, null);
    this.driveId = driveId;
    this.eventTimestamp = eventTimestamp;
    this.isFalseEvent = isFalseEvent;
    this.eventType = eventType;
    this.context = context;
  }

  @Override
  public GallevoOperationResult execute() {
    EventFeedback feedback = new EventFeedback();
    // Records when the feedback was created, not when the event happened.
    feedback.timestamp = TimeProvider.getTimestamp();
    try {
      // driveId must parse as a decimal long, such as "1500000000000"; any other string yields
      // GALLEVO_SDK_ERROR.
      feedback.tripTimestamp = Long.parseLong(driveId);
    } catch (NumberFormatException e) {
      return GallevoOperationResult.createError(GallevoErrorCode.GALLEVO_SDK_ERROR,
        "Invalid driveId: " + driveId + ". Feedback ignored.");
    }
    feedback.eventTimestamp = eventTimestamp;
    feedback.falseEvent = isFalseEvent;
    feedback.eventType = EventTypeMapper.toInternalEventType(eventType);

    // The setup check runs after parsing, so a malformed driveId reports an invalid id even before
    // setup.
    GallevoImpl gallevo = GallevoImpl.getInstance(context);
    if (gallevo == null) {
      return GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
        "Cannot call addEventFeedback before setup.");
    }
    return gallevo.submitEventFeedback(feedback);
  }
}
