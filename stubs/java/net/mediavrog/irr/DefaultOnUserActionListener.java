// Stand-in for mediavrog integrated-rating-request (net.mediavrog:integrated-rating-request, not
// served): the request codes the store page and the feedback mail are opened with.
package net.mediavrog.irr;

public final class DefaultOnUserActionListener {
    public static final int RATE_REQUEST = 7301;
    public static final int FEEDBACK_REQUEST = 7302;

    private DefaultOnUserActionListener() {
    }
}
