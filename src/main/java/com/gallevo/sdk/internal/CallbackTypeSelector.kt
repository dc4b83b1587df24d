package com.gallevo.sdk.internal

/**
 * Secondary sort key for pending callbacks that share one trip timestamp.
 */
object CallbackTypeSelector : (DataRecord) -> Comparable<*>? {
    override fun invoke(record: DataRecord) = record.type.value
}
