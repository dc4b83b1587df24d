/*
 * Base for Parcelable types that serialize themselves by reflection. writeToParcel writes the
 * class name, then every public, non-static, non-final field of a supported type, and hydrate
 * reads the same fields back into an existing instance. Both sides sort fields by name with
 * compareMemberByName, so their order matches for the same class. Supported types are String, int,
 * long, boolean, double, float and enums; fields of any other type, boxed numbers included, are
 * skipped on both sides.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

public abstract class ReflectiveParcelable implements Parcelable {
    public static final String LOG_TAG = "GallevoParcelable";
    public static final Creator<ReflectiveParcelable> CREATOR = new GallevoParcelableCreator();
    public static Comparator<Field> compareMemberByName = new FieldNameComparator();

    /**
     * Reads no class name, so the name that writeToParcel puts first must already be consumed from
     * the parcel before this runs.
     */
    public static void hydrate(ReflectiveParcelable reflectiveParcelable, Parcel parcel) {
        try {
            Field[] fields = reflectiveParcelable.getClass().getFields();
            // getFields returns no defined order, so sorting by name lines reading up with
            // writing; fields id and speed are handled id first.
            Arrays.sort(fields, compareMemberByName);
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    Class cls = field.getType();
                    if (String.class.isAssignableFrom(cls)) {
                        field.set(reflectiveParcelable, parcel.readString());
                    } else if (cls == Integer.TYPE) {
                        field.set(reflectiveParcelable, Integer.valueOf(parcel.readInt()));
                    } else if (cls == Long.TYPE) {
                        field.set(reflectiveParcelable, Long.valueOf(parcel.readLong()));
                    } else if (cls == Boolean.TYPE) {
                        // Booleans travel as one byte, 1 for true and 0 for false.
                        field.set(reflectiveParcelable, Boolean.valueOf(parcel.readByte() == 1));
                    } else if (cls == Double.TYPE) {
                        field.set(reflectiveParcelable, Double.valueOf(parcel.readDouble()));
                    } else if (cls == Float.TYPE) {
                        field.set(reflectiveParcelable, Float.valueOf(parcel.readFloat()));
                    } else if (cls.isEnum()) {
                        String name = parcel.readString();
                        // A null name restores null; a name not in the enum makes Enum.valueOf
                        // throw IllegalArgumentException, which is not caught here.
                        field.set(reflectiveParcelable, name == null ? null : Enum.valueOf(cls, name));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure stops the loop, leaving the later fields unset and recorded only
            // in a debug log.
            SdkLogger.logDebug(LOG_TAG, "hydrate", e.toString());
        }
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getClass().getName());
        Field[] fields = getClass().getFields();
        Arrays.sort(fields, compareMemberByName);
        try {
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    Class cls = field.getType();
                    if (String.class.isAssignableFrom(cls)) {
                        parcel.writeString((String) field.get(this));
                    } else if (cls == Integer.TYPE) {
                        parcel.writeInt(field.getInt(this));
                    } else if (cls == Long.TYPE) {
                        parcel.writeLong(field.getLong(this));
                    } else if (cls == Boolean.TYPE) {
                        parcel.writeByte((byte) (field.getBoolean(this) ? 1 : 0));
                    } else if (cls == Double.TYPE) {
                        parcel.writeDouble(field.getDouble(this));
                    } else if (cls == Float.TYPE) {
                        parcel.writeFloat(field.getFloat(this));
                    } else if (cls.isEnum()) {
                        // Enums are written by name, or as a null string when the field is null.
                        Enum enumR = (Enum) field.get(this);
                        parcel.writeString(enumR == null ? null : enumR.name());
                    }
                }
            }
        } catch (IllegalAccessException e) {
            SdkLogger.logDebug(LOG_TAG, "writeToParcel", e.toString());
        }
    }

    private static class FieldNameComparator implements Comparator<Field> {
        private FieldNameComparator() {
        }

        public int compare(Field field, Field field2) {
            return field.getName().compareTo(field2.getName());
        }
    }
}
