package com.gallevo.sdk.internal;

import org.cryptonode.jncryptor.CryptorException;
import org.json.JSONException;

public interface EncryptedDataCallback<T> {
    /**
     * Implementations may throw CryptorException or JSONException; callers must handle both.
     */
    public void accept(T data) throws CryptorException, JSONException;
}
