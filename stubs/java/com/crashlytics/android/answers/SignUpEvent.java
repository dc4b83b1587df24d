// Stand-in for Crashlytics Answers (not served): a signup event, with its method and outcome.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }

    @Override
    String eventName() {
        return "signup";
    }
}
