// Stand-in for Realm (io.realm; its native core does not load on a JVM): sort order of results.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
