// Stand-in for Crashlytics Answers (not served): a login event, with its method and outcome.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }

    @Override
    String eventName() {
        return "login";
    }
}
