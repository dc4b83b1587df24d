package com.gallevo.sdk;

/**
 * Result of an SDK operation, telling whether it succeeded or failed with an error.
 */
public class GallevoOperationResult {

    /**
     * Private, so code outside this class builds results through createSuccess or createError.
     */
    private enum Status {
        SUCCESS,
        ERROR
    }

    public Status status;
    public GallevoErrorCode errorCode;
    public String errorMessage;

    public GallevoOperationResult(
            Status status, GallevoErrorCode errorCode, String errorMessage) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Both error fields are kept as given. isSuccess depends only on status, never on whether
     * errorCode is null.
     */
    public static GallevoOperationResult createError(GallevoErrorCode errorCode, String errorMessage) {
        return new GallevoOperationResult(Status.ERROR, errorCode, errorMessage);
    }

    public static GallevoOperationResult createSuccess() {
        // A success leaves errorCode and errorMessage null, so the getters return null on success.
        return new GallevoOperationResult(Status.SUCCESS, null, null);
    }

    /**
     * Return the error code if the {@link GallevoOperationResult#isSuccess()} returned false.
     * {@link GallevoErrorCode} lists all the possible error codes.
     * @return the error code of the failed operation. Calling this on successful operation will return null.
     * @see GallevoOperationResult
     */
    public GallevoErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the error message if the {@link GallevoOperationResult#isSuccess()} returned false.
     * @return the error message of the failed operation. Calling this on successful operation will return null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the success or failure flag of the operation.
     * @return the success of the operation. True if the operation succeeded.
     */
    public boolean isSuccess() {
        return (status == Status.SUCCESS);
    }
}
