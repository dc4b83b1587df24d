/*
 * Mutable string-keyed map of untyped values; readers cast on lookup.
 */
package com.gallevo.sdk.internal;

import java.util.HashMap;

public class StateData {
    public HashMap<String, Object> values = new HashMap<>();
}
