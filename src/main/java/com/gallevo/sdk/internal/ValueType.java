package com.gallevo.sdk.internal;

public enum ValueType {

    GENERIC((byte) 0x00, TypeFilters.GENERIC, TypeMarkers.GENERIC, TypeWriters.GENERIC),
    FUNCTION((byte) 0x01),

    OLD((byte) 0x02),

    UUID((byte) 0x03),

    MD5((byte) 0x05),

    USER((byte) 0x80);

    /**
     * Tag number for this type.
     */
    public final byte tag;

    /**
     * Predicate identifying classes of this type.
     */
    public ObjectFilter<Class<?>> predicate;

    public DocumentWriter writer;

    /**
     * Types built with only a tag match no class and have no writer.
     */
    ValueType(byte tag) {
        this.tag = tag;
        predicate = ObjectFilters.ALWAYS_FALSE.asFilter();
        writer = null;
    }

    ValueType(byte tag, ObjectFilter<Class<?>> predicate, GallevoMarker reader,
              DocumentWriter writer) {
        this.tag = tag;
        this.predicate = predicate;
        this.writer = writer;
    }

    /**
     * Returns the predicate of this type; fails if none is set.
     */
    public ObjectFilter<Class<?>> getPredicate() {
        // Fails only when a null predicate came through the full constructor or was assigned
        // later, since the field is public and mutable.
        SdkUtils.checkArgument(predicate != null, "'%s' does not have an associated predicate", this);
        return predicate;
    }

}
