package com.gallevo.sdk;

/**
 * This enum indicates the insurance period.
 */
public enum GallevoInsurancePeriod {
    /**
     * The constants carry no explicit value; only their names and declaration order tell them
     * apart.
     */
    Period1,

    Period2,

    Period3
}
