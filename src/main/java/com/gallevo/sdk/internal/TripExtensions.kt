/*
 * Kotlin extension wrappers that forward to TripUtil, so null and empty handling match it exactly.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.GallevoInsurancePeriod

/**
 * Empty ids are reported to the app as null.
 */
internal fun String?.nullIfEmpty(): String? = TripUtil.emptyToNull(this)

internal fun SamplingPeriod?.toInsurancePeriod(): GallevoInsurancePeriod? = TripUtil.toInsurancePeriod(this)
