/*
 * Callback for a request's outcome: JSON response or error text.
 */
package com.calleto.workers.helpers;

import org.json.JSONObject;

public interface OnResponseListener {
    void onSuccess(JSONObject response);

    void onFailure(String error);
}
