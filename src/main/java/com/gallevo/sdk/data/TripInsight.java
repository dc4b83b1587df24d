/*
 * Holds a trip's scores and ratings for each category. The full constructor takes public
 * GallevoStarRating values and converts each one to the internal Level through toStarRating,
 * pairing every score with its rating. The no-argument constructor leaves everything at the
 * not-scored defaults. toString prints each category as score/rating for logs. The upload size
 * stays fixed because the class holds no strings.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.GallevoStarRating;
import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.Level;

/**
 * The score of the trip starting at timestamp. Scores are fractions from 0 to 1, -1 when not
 * scored; ratings are NA when not rated.
 */
public class TripInsight extends DataPoint {

    public double gallevoScore = -1;
    public double hardBrakeScore = -1;
    public double rapidAccelerationScore = -1;
    public double overSpeedingScore = -1;
    public double phoneUseScore = -1;
    public double hardTurnScore = -1;
    public Level hardBrakeRating = Level.NA;
    public Level rapidAccelerationRating = Level.NA;
    public Level overSpeedingRating = Level.NA;
    public Level phoneUseRating = Level.NA;
    public Level hardTurnRating = Level.NA;

    public TripInsight() {
    }

    /**
     * The overall rating has no field: the public score comes from gallevoScore alone. The
     * additional score is the hard turn score, which comes without a rating.
     */
    public TripInsight(double overallScore, GallevoStarRating overallRating,
                       double hardBrakeScore, GallevoStarRating hardBrakeRating,
                       double accelerationScore, GallevoStarRating accelerationRating,
                       double speedingScore, GallevoStarRating speedingRating,
                       double phoneUseScore, GallevoStarRating phoneUseRating,
                       double additionalScore, long timestamp) {
        this.gallevoScore = overallScore;
        this.hardBrakeScore = hardBrakeScore;
        this.hardBrakeRating = toStarRating(hardBrakeRating);
        this.rapidAccelerationScore = accelerationScore;
        this.rapidAccelerationRating = toStarRating(accelerationRating);
        this.overSpeedingScore = speedingScore;
        this.overSpeedingRating = toStarRating(speedingRating);
        this.phoneUseScore = phoneUseScore;
        this.phoneUseRating = toStarRating(phoneUseRating);
        // hardTurnRating is never set here, so it keeps its NA default whatever is passed in.
        this.hardTurnScore = additionalScore;
        this.timestamp = timestamp;
    }

    /**
     * NOT_AVAILABLE and null give NA; the other ratings map by name.
     */
    private static Level toStarRating(GallevoStarRating rating) {
        // Any other rating must have a Level constant with the same name, because Level.valueOf
        // throws IllegalArgumentException on a name it lacks. The null check comes first, so
        // rating.name() is never called on null.
        return rating == null || rating == GallevoStarRating.NOT_AVAILABLE
                ? Level.NA : Level.valueOf(rating.name());
    }

    @Override
    public String toString() {
        // Each category prints as score/rating, and an unscored value prints as -1.0 because the
        // scores are doubles.
        return "TripInsight " + timestamp + ": score=" + gallevoScore
                + " hardBrake=" + hardBrakeScore + "/" + hardBrakeRating
                + " rapidAcceleration=" + rapidAccelerationScore + "/" + rapidAccelerationRating
                + " overSpeeding=" + overSpeedingScore + "/" + overSpeedingRating
                + " phoneUse=" + phoneUseScore + "/" + phoneUseRating
                + " hardTurn=" + hardTurnScore + "/" + hardTurnRating;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 76 bytes.
        return 76;
    }
}
