package com.gallevo.sdk.internal;

public enum DrivingEventType {

    Unknown,
    AggressiveAcceleration,
    DeviceInMount,
    HardBrake,
    OverSpeeding,
    PhoneUse,
    Collision,
    NearCollision,
    HardTurn,
    PhoneTap,
    StopSignViolation;

    // Fail-fast method to find enum by value.
    public static DrivingEventType findByValue(int value) {
        DrivingEventType[] values = DrivingEventType.class.getEnumConstants();
        if (value < values.length && value >= 0) {
            // Always matches here, because values equal positions.
            if (values[value].value == value) {
                return values[value];
            }
        }
        for (DrivingEventType type : values) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("No enum " + DrivingEventType.class +
                " with value " + value);
    }

    // Constant generated per value to ensure they are unique.
    public final int value;

    /**
     * Values follow declaration order starting at 0, e.g. HardBrake is 3. Inserting or reordering
     * constants changes every later value.
     */
    DrivingEventType() {
        this.value = ValueCounter.next++;
    }

    // Holds the counter outside the enum, since enum constructors cannot use the enum's static fields.
    private static class ValueCounter {
        public static int next = 0;
    }
}
