/*
 * Declares two survey-item callbacks, one taking a name string and one a position.
 */
package com.calleto.workers.earn;

public interface OnClickSurveyItem {
    void onClickInfo(String mixPanelName);
    void onClickTaken(int position);
}
