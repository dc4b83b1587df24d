/*
 * Holds two periods of trip statistics side by side, a current one and a last one. Each period has
 * start and end dates kept as strings and a list of SetMetricsBean rows. SetMetricsBean stores one
 * row of counts, distances, fares, times and rates. Nothing here computes or checks those values,
 * so each is exactly what a setter last stored, or the Java default of 0, 0.0 or null. The getters
 * hand back the stored list object itself, so changes a caller makes to it are seen by every later
 * reader.
 */
package com.calleto.workers.bean;

import java.util.List;

public class TravisBean {

    private String current_end_date;
    private String last_start_date;
    private String last_end_date;
    private String current_start_date;
    /**
     * Both lists start null until a setter runs, so callers must handle null as well as an empty
     * list.
     */
    private List<SetMetricsBean> current_set_metrics;
    private List<SetMetricsBean> last_set_metrics;

    public String getCurrent_end_date() {
        return current_end_date;
    }

    public void setCurrent_end_date(String current_end_date) {
        this.current_end_date = current_end_date;
    }

    public String getLast_start_date() {
        return last_start_date;
    }

    public void setLast_start_date(String last_start_date) {
        this.last_start_date = last_start_date;
    }

    public String getCurrent_start_date() {
        return current_start_date;
    }

    public void setCurrent_start_date(String current_start_date) {
        this.current_start_date = current_start_date;
    }

    public String getLast_end_date() {
        return last_end_date;
    }

    public void setLast_end_date(String last_end_date) {
        this.last_end_date = last_end_date;
    }


    public List<SetMetricsBean> getCurrent_set_metrics() {
        return current_set_metrics;
    }

    public void setCurrent_set_metrics(List<SetMetricsBean> current_set_metrics) {
        this.current_set_metrics = current_set_metrics;
    }

    public List<SetMetricsBean> getLast_set_metrics() {
        return last_set_metrics;
    }

    public void setLast_set_metrics(List<SetMetricsBean> last_set_metrics) {
        this.last_set_metrics = last_set_metrics;
    }

    /**
     * Adds nothing to SetMetricsBean.
     */
    public static class CurrentSetMetricsBean extends SetMetricsBean{

    }

    /**
     * Like CurrentSetMetricsBean it declares nothing. Because both period lists are typed
     * SetMetricsBean, either subclass or the base class can be placed in either list.
     */
    public static class LastSetMetricsBean extends SetMetricsBean{

    }

    /**
     * One row of metrics. The day field is a free string, and first_pickup_time and
     * last_dropoff_time are likewise strings with no format enforced.
     */
    public static class SetMetricsBean{

        private int trip_count;
        /**
         * Stored as an int, so a mileage such as 12.7 cannot be held exactly; trip_fare and the
         * rates are doubles.
         */
        private int trip_mileage;
        private double trip_fare;
        private int trip_time;
        private int id;
        private int user_id;
        private String day;
        /**
         * These four rates are stored values, not derived ones. dollar_per_mile is not recomputed
         * from trip_fare and trip_mileage, so setting a fare of 30.0 and 10 miles leaves it at
         * whatever was set, or 0.0 if it was never set.
         */
        private double dollar_per_mile;
        private double mileage_efficiency;
        private double hourly_rate;
        private double surging_index;
        private int surging_trip_count;
        private String first_pickup_time;
        private String last_dropoff_time;
        /**
         * online_time and trip_time are ints with no unit stated here. daily_earning is kept apart
         * from trip_fare and is not summed from it.
         */
        private int online_time;
        private double daily_earning;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getDollar_per_mile() {
            return dollar_per_mile;
        }

        public void setDollar_per_mile(double dollar_per_mile) {
            this.dollar_per_mile = dollar_per_mile;
        }

        public double getMileage_efficiency() {
            return mileage_efficiency;
        }

        public void setMileage_efficiency(double mileage_efficiency) {
            this.mileage_efficiency = mileage_efficiency;
        }

        public double getHourly_rate() {
            return hourly_rate;
        }

        public void setHourly_rate(double hourly_rate) {
            this.hourly_rate = hourly_rate;
        }

        public double getSurging_index() {
            return surging_index;
        }

        public void setSurging_index(double surging_index) {
            this.surging_index = surging_index;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        /**
         * Returned as stored; callers that sort or group by day must parse it themselves.
         */
        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public int getTrip_count() {
            return trip_count;
        }

        public void setTrip_count(int trip_count) {
            this.trip_count = trip_count;
        }

        public int getTrip_mileage() {
            return trip_mileage;
        }

        public void setTrip_mileage(int trip_mileage) {
            this.trip_mileage = trip_mileage;
        }

        public double getTrip_fare() {
            return trip_fare;
        }

        public void setTrip_fare(double trip_fare) {
            this.trip_fare = trip_fare;
        }

        public int getTrip_time() {
            return trip_time;
        }

        public void setTrip_time(int trip_time) {
            this.trip_time = trip_time;
        }

        public int getOnline_time() {
            return online_time;
        }

        public void setOnline_time(int online_time) {
            this.online_time = online_time;
        }

        public double getDaily_earning() {
            return daily_earning;
        }

        public void setDaily_earning(double daily_earning) {
            this.daily_earning = daily_earning;
        }

        public int getSurging_trip_count() {
            return surging_trip_count;
        }

        public void setSurging_trip_count(int surging_trip_count) {
            this.surging_trip_count = surging_trip_count;
        }

        public String getFirst_pickup_time() {
            return first_pickup_time;
        }

        public void setFirst_pickup_time(String first_pickup_time) {
            this.first_pickup_time = first_pickup_time;
        }

        public String getLast_dropoff_time() {
            return last_dropoff_time;
        }

        public void setLast_dropoff_time(String last_dropoff_time) {
            this.last_dropoff_time = last_dropoff_time;
        }

    }

}
