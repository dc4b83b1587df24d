/*
 * Maps between the public GallevoEventType, the internal EventType, DataType and the DataPoint
 * classes, using static lists and switch lookups. The two event-type methods are inverses for the
 * eight types the public API exposes, and toGallevoEventType returns null for the rest. The data
 * mappings are not inverses of each other: dataClassFor picks by DataType ordinal, dataKindFor
 * picks by class identity, and some classes share a kind or have none. Both static lists are
 * filled once by static initializers when the class loads.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.AccidentRawGravity;
import com.gallevo.sdk.data.AccidentSummary;
import com.gallevo.sdk.data.Barometer;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DetectorInfo;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.GPSDerivedFeature;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.PhoneScreenTap;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.data.SpeedLimitDataPoint;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripAdditionalInfo;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;

import java.util.ArrayList;

/**
 * Converts between public GallevoEventType, internal EventType, DataType and DataPoint classes.
 */
public class EventTypeMapper {
    /**
     * The {@link DataPoint} classes.
     */
    public static ArrayList<Class<? extends DataPoint>> dataClasses =
            new ArrayList<Class<? extends DataPoint>>();

    static {
        // The list includes classes such as PartialTrip, TripTrail, TripInsight and DetectorInfo
        // for which dataKindFor returns null, so a listed class does not always have a kind.
        dataClasses.add(ClientSnapshot.class);
        dataClasses.add(Driver.class);
        dataClasses.add(Event.class);
        dataClasses.add(GPS.class);
        dataClasses.add(HighFreqGps.class);
        dataClasses.add(Motion.class);
        dataClasses.add(AccidentMotion.class);
        dataClasses.add(Trip.class);
        dataClasses.add(PartialTrip.class);
        dataClasses.add(RecognizedActivity.class);
        dataClasses.add(RawAccelerometer.class);
        dataClasses.add(AccidentRawAccelerometer.class);
        dataClasses.add(RawGravity.class);
        dataClasses.add(AccidentRawGravity.class);
        dataClasses.add(SdkLog.class);
        dataClasses.add(TripTrail.class);
        dataClasses.add(GPSDerivedFeature.class);
        dataClasses.add(TripFeedback.class);
        dataClasses.add(EventFeedback.class);
        dataClasses.add(TripInsight.class);
        dataClasses.add(InsurancePeriodEvent.class);
        dataClasses.add(SpeedLimitDataPoint.class);
        dataClasses.add(PhoneScreenTap.class);
        dataClasses.add(Barometer.class);
        dataClasses.add(TripAdditionalInfo.class);
        dataClasses.add(DetectorInfo.class);
    }

    /**
     * The {@link DataType} kinds.
     */
    public static ArrayList<DataType> dataKinds = new ArrayList<DataType>();
    static {
        // Only a subset of DataType; for example Event, RawAccelerometer, RawGravity and
        // AccidentSummary are not listed here, though dataKindFor can return them.
        dataKinds.add(DataType.Driver);
        dataKinds.add(DataType.GPS);
        dataKinds.add(DataType.Motion);
        dataKinds.add(DataType.RecognizedActivity);
        dataKinds.add(DataType.TripSummary);
        dataKinds.add(DataType.AccidentRawAccelerometer);
        dataKinds.add(DataType.AccidentRawGravity);
        dataKinds.add(DataType.SdkLog);
        dataKinds.add(DataType.ClientSnapshot);
        dataKinds.add(DataType.TripFeedback);
        dataKinds.add(DataType.EventFeedback);
        dataKinds.add(DataType.InsurancePeriodEvent);
        dataKinds.add(DataType.PhoneScreenTap);
        dataKinds.add(DataType.AccidentMotion);
        dataKinds.add(DataType.Barometer);
    }

    /**
     * Takes a public event type and maps to internal event type.
     * @param eventType
     * @return internal event type
     */
    public static EventType toInternalEventType(GallevoEventType eventType) {
        // A null argument throws NullPointerException from the switch. Constants not listed throw
        // UnsupportedOperationException. Each of the eight listed maps back to itself through
        // toGallevoEventType.
        switch(eventType) {
            case HARD_BRAKE:
                return EventType.HardBrake;
            case AGGRESSIVE_ACCELERATION:
                return EventType.AggressiveAcceleration;
            case PHONE_HANDLING:
                return EventType.PhoneUse;
            case SPEEDING:
                return EventType.OverSpeeding;
            case COLLISION:
                return EventType.Accident;
            case HARD_TURN:
                return EventType.HardTurn;
            case PHONE_SCREEN_INTERACTION:
                return EventType.PhoneTap;
            case STOP_SIGN_VIOLATION:
                return EventType.StopSignViolation;
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Takes an internal event type and maps to a public event type.
     * NULL is returned if internal event type is not supported in public API.
     * @param eventType internal event type
     * @return public event type
     */
    public static GallevoEventType toGallevoEventType(EventType eventType) {
        // A null argument throws NullPointerException from the switch; the default case covers
        // internal types with no public counterpart.
        switch(eventType) {
            case Accident:
                return GallevoEventType.COLLISION;
            case HardBrake:
                return GallevoEventType.HARD_BRAKE;
            case AggressiveAcceleration:
                return GallevoEventType.AGGRESSIVE_ACCELERATION;
            case PhoneUse:
                return GallevoEventType.PHONE_HANDLING;
            case OverSpeeding:
                return GallevoEventType.SPEEDING;
            case HardTurn:
                return GallevoEventType.HARD_TURN;
            case PhoneTap:
                return GallevoEventType.PHONE_SCREEN_INTERACTION;
            case StopSignViolation:
                return GallevoEventType.STOP_SIGN_VIOLATION;
            default:
                return null;
        }
    }

    /**
     * Takes a data type and returns the corresponding data class.
     * @param dataType
     * @return corresponding data class
     */
    public static Class<? extends DataPoint> dataClassFor(DataType dataType) {
        // matched by the position of the data type
        switch (dataType.ordinal()) {
            // Depends on the declaration order of DataType, so inserting or reordering its
            // constants changes the class each case returns. Ordinals 0 and 16 both give
            // TripSummary.class. Gaps such as 2, 5, 9, 18, 19, 22 to 24 and 27, and anything above
            // 28, give null. A null dataType throws NullPointerException at ordinal().
            case 0:
                return TripSummary.class;
            case 1:
                return Event.class;
            case 3:
                return Motion.class;
            case 4:
                return GPS.class;
            case 6:
                return Driver.class;
            case 7:
                return ClientSnapshot.class;
            case 8:
                return RecognizedActivity.class;
            case 10:
                return AccidentMotion.class;
            case 11:
                return RawAccelerometer.class;
            case 12:
                return RawGravity.class;
            case 13:
                return AccidentRawAccelerometer.class;
            case 14:
                return AccidentRawGravity.class;
            case 15:
                return SdkLog.class;
            case 16:
                return TripSummary.class;
            case 17:
                return AccidentSummary.class;
            case 20:
                return TripFeedback.class;
            case 21:
                return EventFeedback.class;
            case 25:
                return InsurancePeriodEvent.class;
            case 26:
                return PhoneScreenTap.class;
            case 28:
                return Barometer.class;
            default:
                return null;
        }
    }

    /**
     * Given a data point class, returns the corresponding data kind.
     * @param dataClass
     * @return corresponding data kind
     */
    public static DataType dataKindFor(Class<? extends DataPoint> dataClass) {
        // Compares Class objects by identity, so a subclass of a listed class gets null.
        // HighFreqGps shares GPS, and Trip and TripSummary share TripSummary, so going back from
        // kind to class cannot return both classes of a pair.
        if (dataClass == ClientSnapshot.class) {
            return DataType.ClientSnapshot;
        } else if (dataClass == Driver.class) {
            return DataType.Driver;
        } else if (dataClass == Event.class) {
            return DataType.Event;
        } else if (dataClass == GPS.class) {
            return DataType.GPS;
        } else if (dataClass == HighFreqGps.class) {
            return DataType.GPS;
        } else if (dataClass == Motion.class) {
            return DataType.Motion;
        } else if (dataClass == AccidentMotion.class) {
            return DataType.AccidentMotion;
        } else if (dataClass == Trip.class) {
            return DataType.TripSummary;
        } else if (dataClass == RecognizedActivity.class) {
            return DataType.RecognizedActivity;
        } else if (dataClass == RawAccelerometer.class) {
            return DataType.RawAccelerometer;
        } else if (dataClass == AccidentRawAccelerometer.class) {
            return DataType.AccidentRawAccelerometer;
        } else if (dataClass == RawGravity.class) {
            return DataType.RawGravity;
        } else if (dataClass == AccidentRawGravity.class) {
            return DataType.AccidentRawGravity;
        } else if (dataClass == SdkLog.class) {
            return DataType.SdkLog;
        } else if (dataClass == TripSummary.class) {
            return DataType.TripSummary;
        } else if (dataClass == AccidentSummary.class) {
            return DataType.AccidentSummary;
        } else if (dataClass == TripFeedback.class) {
            return DataType.TripFeedback;
        } else if (dataClass == EventFeedback.class) {
            return DataType.EventFeedback;
        } else if (dataClass == InsurancePeriodEvent.class) {
            return DataType.InsurancePeriodEvent;
        } else if (dataClass == PhoneScreenTap.class) {
            return DataType.PhoneScreenTap;
        } else if (dataClass == Barometer.class) {
            return DataType.Barometer;
        }
        // Reached for null and for any class not matched above.
        return null;
    }
}
