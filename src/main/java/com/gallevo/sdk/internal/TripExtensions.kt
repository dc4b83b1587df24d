package com.gallevo.sdk.internal

import com.gallevo.sdk.GallevoInsurancePeriod

/**
 * Empty ids are reported to the app as null.
 */
internal fun String?.nullIfEmpty(): String? = TripHelper2.emptyToNull(this)

internal fun SamplingPeriod?.toInsurancePeriod(): GallevoInsurancePeriod? = TripHelper2.toInsurancePeriod(this)
