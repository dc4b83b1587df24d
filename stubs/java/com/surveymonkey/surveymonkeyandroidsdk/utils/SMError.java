// Stand-in for the SurveyMonkey SDK (an .aar from the vendor, no Maven artifact): why a survey
// was not completed, sent back in the result intent.
package com.surveymonkey.surveymonkeyandroidsdk.utils;

import java.io.Serializable;

public class SMError implements Serializable {

    private final String description;

    public SMError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
