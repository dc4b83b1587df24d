// Stand-in for Crashlytics Answers (not served): an event the app names.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    String eventName() {
        return eventName;
    }
}
