/*
 * Supplies a callback's type value as the secondary sort key.
 */
package com.gallevo.sdk.internal

object CallbackTypeSelector : (SdkCallback) -> Comparable<*>? {
    override fun invoke(record: SdkCallback) = record.type.value
}
