// Stand-in for the Intercom SDK (5.x not served; 9.x is AndroidX with another API): who the user
// registered with Intercom is.
package io.intercom.android.sdk.identity;

public class Registration {

    private String userId;
    private String email;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
