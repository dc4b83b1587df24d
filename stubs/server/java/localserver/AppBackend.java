/*
 * Answers the app's HTTP requests from in-memory state. route sorts each Req by host and path:
 * third-party hosts go to thirdParty, a few paths need no session, and every other path must carry
 * a matching userId and apiKey before feedAction, byId or plain handles it. All handlers read and
 * change the same users, feeds, POIs, location reports and S3 objects, and draw ids from one
 * counter. route and the test-control methods are synchronized on this object, and the private
 * handlers are only called from route, so they run under that lock. Trips are kept as maps with
 * internal keys that tripJson leaves out, and every day, week, month and year boundary is taken in
 * the Los Angeles zone. A null Resp comes back for a path no handler knows.
 */
package localserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import localserver.LocalServer.Req;
import localserver.LocalServer.Resp;

/**
 * Part of the local stand-in for the app's servers (notes/app-jobs.md §6): the base API
 * (www.api.example, and www.feed.example for the feed paths), the other first-party hosts
 * (location, fetch service, app backend, hotspots, heatmap service), the paths of the Retrofit
 * interface network.Endpoints, and plain stand-ins for the third-party services the code calls
 * (Google geocoding, the ad server, the chart image service). In memory: users with their
 * sessions (apiKey), profile, trips, categories, expenses, feed posts, POIs, programs, payments.
 * It never grants premium, and a user's trial ends at signup.
 */
final class AppBackend {
    /**
     * Every day, week, month and year boundary in this class is taken in this zone, whatever the
     * JVM default is, so a trip belongs to the day it started on in Los Angeles.
     */
    static final ZoneId LA = ZoneId.of("America/Los_Angeles");
    /**
     * Written without an offset: trip start and end times are LA local time, while feed, POI and
     * route timestamps use this same pattern in UTC.
     */
    static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Used for referral, survey and sync times, always in LA.
     */
    static final DateTimeFormatter MILLIS_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * The day of month is not padded (the fifth is written 5, not 05); used for the summary
     * screens' day, start_date and end_date, while ISO_DAY pads it.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-d");
    static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * The only pattern the report requests' from and to are parsed with; any other form gets a
     * 400.
     */
    static final DateTimeFormatter REPORT_DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /** Dollars deducted per business mile. */
    static final double RATE_PER_MILE = 0.545;
    /** What a referrer earns, in whole dollars, when a user he referred pays for a membership. */
    static final int REFERRAL_COMMISSION = 5;
    /** Trips a free user may classify per month. */
    static final int DEFAULT_QUOTA = 20;
    /**
     * Trips keep mileage in meters; sums and the daily metrics divide by this to get miles.
     */
    static final double METERS_PER_MILE = 1609.344;
    /**
     * Index i names u.programs[i] in matrix(), and the matrix update path takes that index from
     * its URL, so the order must not change; byId sets index 4 when its activate path succeeds.
     */
    static final String[] PROGRAMS = {"referral_program", "surveyor_program", "survey_panel_program",
            "ads_program", "uber_connection_program"};

    /**
     * One account and everything attached to it; the referral, expense, survey and bank maps in
     * its lists are sent back as they are, so changing one changes later answers.
     */
    static final class User {
        int id;
        String email, password, firstName, lastName, apiKey, chatName, amazonUid, paypal;
        String phone = "";
        /**
         * Defaults that sums() uses for fuel_cost until profile/update/ changes them; fuel_cost
         * divides by mpg.
         */
        int mpg = 25;
        double gasPrice = 3.0;
        /**
         * onWaitingList starts true and only a valid invite code clears it; a user who is still on
         * the list can't have his code used by others.
         */
        boolean premium, gallevo, uber, travis, onWaitingList = true, geicoSection = true;
        /**
         * A yyyy-MM-dd day, stored and echoed by membership() but never compared with today.
         */
        String trialExpiration;
        long signup;
        /**
         * Only these four keys can ever be set: the notification config path updates keys already
         * present and ignores any others.
         */
        final Map<String, Integer> push = new LinkedHashMap<>(Map.of("chat_push", 1, "day_push", 1, "trip_push", 1, "ads_push", 1));
        /**
         * Status per entry of PROGRAMS, all 0 at first.
         */
        final int[] programs = new int[5];
        final List<String> personal = new ArrayList<>(List.of("Commute", "Personal"));
        final List<String> business = new ArrayList<>(List.of("Rideshare", "Delivery"));
        final List<String> expenseCategories = new ArrayList<>(List.of("Gas", "Parking", "Tolls", "Car wash", "Maintenance", "Phone", "Other"));
        /**
         * Trips are never removed, only flagged deleted, so ids found by trip() stay valid and
         * reset/ can bring a trip back.
         */
        final List<Map<String, Object>> trips = new ArrayList<>();
        final List<Map<String, Object>> expenses = new ArrayList<>();
        final List<Map<String, Object>> referrals = new ArrayList<>();
        final List<Map<String, Object>> surveys = new ArrayList<>();
        final List<Map<String, Object>> banks = new ArrayList<>();
        final List<Map<String, Object>> campaignEvents = new ArrayList<>();
        final Map<String, Object> device = new LinkedHashMap<>();
        /**
         * null until route/refresh/ succeeds; route/ answers 404 until then.
         */
        Map<String, Object> route;
        /**
         * [lat, lng], set by the location update and service update paths; while it is null the
         * user is left off the driver heatmap.
         */
        double[] location;
        /**
         * Comma-separated as the app sent it; the driver heatmap reports only the part before the
         * first comma.
         */
        String services = "";
        String pushToken;
        String usedInviteCode;
        /**
         * How many other users joined with this user's code; waitlist/invite/ stops accepting it
         * at 5.
         */
        int inviteCodeUsage;
    }

    /**
     * Keyed by id; LinkedHashMap keeps signup order, which is the order byEmail, referral matching
     * and invite matching scan in.
     */
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Posts and replies together in creation order; a reply has parent_feed set to its post's id,
     * and listings walk the list backwards to show the newest first.
     */
    private final List<Map<String, Object>> feeds = new ArrayList<>();
    private final List<Map<String, Object>> pois = new ArrayList<>();
    /**
     * Every location update in arrival order; hotspots, heatmaps, route refresh and lastDirection
     * read it, and nothing removes from it.
     */
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> points = new ArrayList<>();
    private final List<Map<String, Object>> deals = new ArrayList<>();
    /** S3 objects by "bucket/key". */
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final List<Map<String, Object>> surveyCatalogue = new ArrayList<>();
    /**
     * One counter for users, trips, posts, POIs, expenses, referrals, banks and survey entries, so
     * an id is unique across all kinds and a gap means another kind took that number.
     */
    private int nextId = 1;

    /**
     * Seeds two deals at one point and two surveys, with dates counted from the day the backend is
     * built: the first deal runs five days, and the monthly survey runs from the first to the last
     * day of the current month.
     */
    AppBackend() {
        // the deals of Los Angeles, in the app's filter categories ("Car", "Tax")
        deals.add(obj("id", 1, "company", "Local Fuel", "category", "Car", "short_message", "10 cents off a gallon",
                "expiration_date", LOCAL_TIME.format(ZonedDateTime.now(LA).plusDays(5)), "product_logo", "",
                "promo", "FUEL10", "promo_link", "", "featured", true, "latitude", 34.0522, "longitude", -118.2437, "place", "Los Angeles"));
        deals.add(obj("id", 2, "company", "Local Tax Help", "category", "Tax", "short_message", "A free mileage log review",
                "expiration_date", LOCAL_TIME.format(ZonedDateTime.now(LA).plusDays(30)), "product_logo", "",
                "promo", "TAX", "promo_link", "", "featured", false, "latitude", 34.0522, "longitude", -118.2437, "place", "Los Angeles"));
        // each program its own surveys: the survey panel's (program 2), the surveyor's of this month (program 1)
        surveyCatalogue.add(obj("id", 1, "reward", 1, "survey_open_date", ISO_DAY.format(LocalDate.now(LA).minusDays(1)),
                "survey_close_date", ISO_DAY.format(LocalDate.now(LA).plusDays(30)), "survey_id", 1,
                "survey_title", "Driver survey", "survey_hash", "local-survey-1", "campaign_id", 1, "valid", true, "program", 2));
        surveyCatalogue.add(obj("id", 2, "reward", 1, "survey_open_date", ISO_DAY.format(LocalDate.now(LA).withDayOfMonth(1)),
                "survey_close_date", ISO_DAY.format(LocalDate.now(LA).withDayOfMonth(1).plusMonths(1).minusDays(1)), "survey_id", 2,
                "survey_title", "Monthly survey", "survey_hash", "local-survey-2", "campaign_id", 2, "valid", true, "program", 1));
    }

    // ---- test controls ----

    /** Premium as a paid membership gives it: the first payment earns the user's referrer his commission. */
    synchronized void setPremium(int userId, boolean premium) {
        // The user must exist. Referrals are matched by the user's current email, so one stays
        // unpaid if the email changed after signup; only a referral with an empty pay date is
        // stamped, so turning premium on twice pays once, and turning it off undoes nothing.
        User u = users.get(userId);
        u.premium = premium;
        String now = MILLIS_TIME.format(ZonedDateTime.now(LA));
        for (User ref : users.values()) {
            for (Map<String, Object> referral : ref.referrals) {
                if (premium && u.email.equals(referral.get("new_user_email")) && "".equals(referral.get("referee_pay_date"))) {
                    referral.put("referee_pay_date", now);
                    referral.put("referer_commission", REFERRAL_COMMISSION);
                    referral.put("last_update_time", now);
                }
            }
        }
    }

    synchronized void setTrialExpiration(int userId, String date) {
        users.get(userId).trialExpiration = date;
    }

    synchronized void setGeicoSection(int userId, boolean shown) {
        users.get(userId).geicoSection = shown;
    }

    /**
     * The key is "bucket/key" exactly as s3() builds it; null when nothing was put there.
     */
    synchronized byte[] object(String key) {
        return objects.get(key);
    }

    synchronized String services(int userId) {
        return users.get(userId).services;
    }

    /** A news (3) or story (4) post of the companion app, by the given user; returns its id. */
    synchronized int publish(int userId, int channel, String content) {
        // Posted at 0,0 as a top-level post; the channel set here replaces the 1 that newFeed
        // gives ordinary posts.
        Map<String, Object> f = newFeed(users.get(userId), content, 0, 0, null);
        f.put("channel", channel);
        return (Integer) f.get("id");
    }

    /** The app version the update check answers with (the app built here is 137), and whether it is forced. */
    private int latestAndroid = 137;
    private boolean forceUpgrade;

    /**
     * Both values are answered unchanged by the update-check path.
     */
    synchronized void setLatestAndroid(int version, boolean forced) {
        latestAndroid = version;
        forceUpgrade = forced;
    }

    /**
     * Returns a copy of each trip map, internal keys and deleted trips included, so a test can't
     * change stored trips through them.
     */
    synchronized List<Map<String, Object>> trips(int userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        users.get(userId).trips.forEach(t -> out.add(new LinkedHashMap<>(t)));
        return out;
    }

    // ---- helpers ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Resp ok(Object v) {
        return Resp.json(200, v);
    }

    /**
     * Both error and detail carry the message, so a client that reads either key finds it.
     */
    private static Resp error(int status, String message) {
        return Resp.json(status, obj("error", message, "detail", message));
    }

    private int nextId() {
        return nextId++;
    }

    /**
     * A missing userId reads as 0, which no user has since ids start at 1, so the answer is null;
     * the apiKey must match exactly, and a missing one never does.
     */
    private User auth(Req r) {
        User u = users.get((int) r.l("userId", 0));
        return u != null && u.apiKey.equals(r.s("apiKey")) ? u : null;
    }

    /**
     * Whitespace-only text counts as empty.
     */
    private static boolean empty(String s) {
        return s == null || s.isBlank();
    }

    /**
     * What login, signup and the Amazon login answer: username is the email, and apiKey is what
     * every later request must send along with the id.
     */
    private static Map<String, Object> session(User u) {
        return obj("id", u.id, "username", u.email, "apiKey", u.apiKey, "first_name", u.firstName,
                "last_name", u.lastName, "email", u.email);
    }

    /**
     * Takes the next id and a fresh 32-hex-digit apiKey (a random UUID without its dashes); the
     * caller sets the password or amazonUid afterwards.
     */
    private User newUser(String email, String first, String last) {
        User u = new User();
        u.id = nextId();
        u.email = email;
        u.firstName = first == null ? "" : first;
        u.lastName = last == null ? "" : last;
        u.apiKey = UUID.randomUUID().toString().replace("-", "");
        u.signup = System.currentTimeMillis();
        // the trial ends at signup: its last day was the day before
        u.trialExpiration = ISO_DAY.format(LocalDate.now(LA).minusDays(1));
        users.put(u.id, u);
        return u;
    }

    /**
     * Case-insensitive and linear over all users; the first match in signup order wins.
     */
    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The letter D, the id, then the first name's initial in upper case: id 7 named ann gives D7A,
     * and an empty first name gives D7. Signup and waitlist invite compare codes ignoring case.
     */
    static String referralCode(User u) {
        return "D" + u.id + (u.firstName.isEmpty() ? "" : u.firstName.substring(0, 1).toUpperCase(Locale.US));
    }

    /** Google's encoded polyline to [lat, lng] pairs. */
    static List<double[]> decode(String path) {
        List<double[]> out = new ArrayList<>();
        int i = 0, lat = 0, lng = 0;
        while (path != null && i < path.length()) {
            int[] v = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = path.charAt(i++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && i < path.length());
                v[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += v[0];
            lng += v[1];
            out.add(new double[] {lat / 1e5, lng / 1e5});
        }
        return out;
    }

    /**
     * The inverse of decode: each coordinate is rounded to 1e-5 degrees, its change from the
     * previous point is shifted so a negative d becomes ~(d << 1), an odd number, and that is
     * written in 5-bit groups plus 63, with 0x20 set on all but the last group. The first point is
     * relative to 0,0; encoding (0.00001, -0.00001) gives "A@".
     */
    static String encode(List<double[]> pts) {
        StringBuilder b = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long d : new long[] {lat - plat, lng - plng}) {
                long v = d < 0 ? ~(d << 1) : d << 1;
                while (v >= 0x20) {
                    b.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                b.append((char) (v + 63));
            }
            plat = lat;
            plng = lng;
        }
        return b.toString();
    }

    /** A closed square of side 2*half degrees around a point, encoded. */
    static String square(double lat, double lng, double half) {
        return encode(List.of(new double[] {lat - half, lng - half}, new double[] {lat - half, lng + half},
                new double[] {lat + half, lng + half}, new double[] {lat + half, lng - half},
                new double[] {lat - half, lng - half}));
    }

    /**
     * Haversine distance in km on a sphere of radius 6371 km; for example 0.01 degree of latitude
     * comes to about 1.11 km.
     */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Numbers become doubles and null becomes 0; anything else is parsed from its text, and
     * non-numeric text throws NumberFormatException.
     */
    private static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(o.toString());
    }

    // ---- trips and summaries ----

    private static ZonedDateTime la(Object ms) {
        return Instant.ofEpochMilli((long) num(ms)).atZone(LA);
    }

    /** The trips in the year asked for: "year" 0 = all, a year, or (absent) this year. */
    private static List<Map<String, Object>> inYear(User u, Req r) {
        long year = r.l("year", LocalDate.now(LA).getYear());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : u.trips) {
            if (!Boolean.TRUE.equals(t.get("deleted")) && (year == 0 || la(t.get("startMs")).getYear() == year)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Type 2 is the only type that sums counts; 0 is what saveTrip and reset/ store and what
     * /m/trips/ lists.
     */
    private static boolean business(Map<String, Object> t) {
        return Integer.valueOf(2).equals(t.get("type"));
    }

    /**
     * Copies only the keys the app reads, leaving out startMs, endMs, deleted, classifiedMs,
     * average_speed and platform; a key the trip lacks comes out as null.
     */
    private static Map<String, Object> tripJson(Map<String, Object> t) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : List.of("id", "start_time", "end_time", "start_latitude", "start_longitude", "end_latitude",
                "end_longitude", "path", "mileage", "duration", "tax_deduction", "tag", "memo", "type")) {
            m.put(k, t.get(k));
        }
        return m;
    }

    /** Sums of business trips: tax_deduction, fuel_cost, mileage (miles, as the summary screens read it), duration (min). */
    private static Map<String, Object> sums(User u, List<Map<String, Object>> trips, Predicate<Map<String, Object>> which) {
        double meters = 0, minutes = 0;
        for (Map<String, Object> t : trips) {
            if (business(t) && which.test(t)) {
                meters += num(t.get("mileage"));
                minutes += num(t.get("duration"));
            }
        }
        double miles = meters / METERS_PER_MILE;
        return obj("tax_deduction", round2(miles * RATE_PER_MILE), "fuel_cost", round2(miles / u.mpg * u.gasPrice),
                "mileage", round2(miles), "duration", (long) minutes);
    }

    /**
     * Rounds to two decimals through Math.round of the value times 100: 5.4567 becomes 545.67,
     * then 546, then 5.46.
     */
    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * Both ends are inclusive and compared on the LA date of the trip's start, so a trip that
     * crosses midnight counts on the day it began.
     */
    private static Predicate<Map<String, Object>> between(LocalDate from, LocalDate toIncl) {
        return t -> {
            LocalDate d = la(t.get("startMs")).toLocalDate();
            return !d.isBefore(from) && !d.isAfter(toIncl);
        };
    }

    /**
     * Start and end points are the first and last decoded path points, or 0,0 when the path is
     * empty or absent; mileage is the reported distance rounded to whole meters, not the path
     * length. duration is whole minutes, floored and never negative. A new trip gets type 0 and
     * classifiedMs 0, so it is listed as new and uses no quota. Example: 16093.44 m gives mileage
     * 16093 and tax_deduction 5.45.
     */
    private Map<String, Object> saveTrip(User u, Req r) {
        long start = r.l("startTimeMillis", 0), end = r.l("endTimeMillis", 0);
        double meters = r.d("distanceMeters", 0);
        List<double[]> pts = decode(r.s("path"));
        double[] a = pts.isEmpty() ? new double[2] : pts.get(0), b = pts.isEmpty() ? new double[2] : pts.get(pts.size() - 1);
        Map<String, Object> t = obj("id", nextId(), "startMs", start, "endMs", end,
                "start_time", LOCAL_TIME.format(la(start)), "end_time", LOCAL_TIME.format(la(end)),
                "start_latitude", a[0], "start_longitude", a[1], "end_latitude", b[0], "end_longitude", b[1],
                "path", r.s("path") == null ? "" : r.s("path"), "mileage", Math.round(meters),
                "duration", Math.max(0, (end - start) / 60000), "tax_deduction", round2(meters / METERS_PER_MILE * RATE_PER_MILE),
                "average_speed", r.d("averageSpeed", 0), "platform", r.s("platform"),
                "tag", null, "memo", null, "type", 0, "deleted", false, "classifiedMs", 0L);
        u.trips.add(t);
        return t;
    }

    /**
     * Searches only this user's trips, so another user's trip id gives null and a 404; deleted
     * trips are found too, which reset/ relies on.
     */
    private Map<String, Object> trip(User u, String id) {
        for (Map<String, Object> t : u.trips) {
            if (String.valueOf(t.get("id")).equals(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Counts trips whose classification time falls in the current LA month, whatever the trip's
     * own date; delete/ leaves classifiedMs set, so a classified trip that is later deleted keeps
     * counting until reset/.
     */
    private static int usedQuota(User u) {
        LocalDate month = LocalDate.now(LA).withDayOfMonth(1);
        int n = 0;
        for (Map<String, Object> t : u.trips) {
            long c = (long) num(t.get("classifiedMs"));
            if (c > 0 && !la(c).toLocalDate().isBefore(month)) {
                n++;
            }
        }
        return n;
    }

    /**
     * used_quota against DEFAULT_QUOTA is all the app gets about its monthly limit; update/ never
     * refuses a trip past it.
     */
    private Map<String, Object> membership(User u) {
        return obj("membership", obj("id", u.id, "user_id", u.id, "is_premium", u.premium,
                        "trial_expiration_date", u.trialExpiration),
                "show_premium", !u.premium, "used_quota", usedQuota(u), "default_quota", DEFAULT_QUOTA);
    }

    // ---- feed ----

    private Map<String, Object> feedJson(Map<String, Object> f, User me) {
        Map<String, Object> m = new LinkedHashMap<>(f);
        m.remove("voters");
        m.remove("mentions");
        m.remove("reports");
        m.put("voted", ((List<?>) f.get("voters")).contains(me.id));
        return m;
    }

    /**
     * Ids are compared as text, so an id written with a leading zero never matches.
     */
    private Map<String, Object> feed(String id) {
        for (Map<String, Object> f : feeds) {
            if (String.valueOf(f.get("id")).equals(id)) {
                return f;
            }
        }
        return null;
    }

    /**
     * chatName is copied at posting time, so a later chat-name change leaves old posts as they
     * were; channel is 1 unless the caller overrides it.
     */
    private Map<String, Object> newFeed(User u, String content, double lat, double lng, Object parent) {
        Map<String, Object> f = obj("id", nextId(), "user_id", u.id, "content", content, "parent_feed", parent,
                "score", 0, "reply_count", 0, "create_time", LOCAL_TIME.format(Instant.now().atZone(ZoneOffset.UTC)),
                "chatName", u.chatName == null ? u.firstName : u.chatName, "channel", 1,
                "latitude", lat, "longitude", lng, "voters", new ArrayList<Integer>(), "mentions", new ArrayList<String>(),
                "reports", new ArrayList<Integer>());
        feeds.add(f);
        return f;
    }

    /**
     * Pages hold 20 items and are counted from 1: with 45 items, page 2 holds items 20 to 39 and
     * next points to page 3, while page 3 holds 40 to 44 and next is null. A page past the end
     * gives empty results; count is always the full size. A page below 1 would give a negative
     * start, so callers clamp it to 1 first.
     */
    private Map<String, Object> page(List<Map<String, Object>> all, int page, String url) {
        int size = 20, from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return obj("count", all.size(), "next", to < all.size() ? url + "?page=" + (page + 1) : null,
                "results", new ArrayList<>(all.subList(from, to)));
    }

    // ---- the requests ----

    private static final Pattern ID = Pattern.compile("^/m/(?:user|trip)/(\\d+)/(.*)$");
    /**
     * Only these four actions; any other word after the id matches neither this nor ID, which
     * needs digits right after user/, and ends in plain.
     */
    private static final Pattern FEED = Pattern.compile("^/m/user/feed/(\\d+)/(detail|reply|report|vote)/$");
    /**
     * The number is an index into PROGRAMS.
     */
    private static final Pattern MATRIX = Pattern.compile("^/m/incentive/matrix/(\\d+)/update/$");

    /**
     * The order matters: third-party hosts are served first, whatever the path; then marker images
     * and deal pages, which need no session on any host; then the session-free paths. Only after
     * that must userId and apiKey match. Session paths are tried as feed action, program update,
     * per-id path, then plain, and a null from any of them is passed back unchanged.
     */
    synchronized Resp route(Req r) {
        String host = r.host;
        if (host.equals("maps.googleapis.com") || host.equals("serve.ansmp.net") || host.equals("chart.googleapis.com")
                || host.equals("login.uber.com") || host.endsWith(".amazonaws.com")) {
            return thirdParty(r);
        }
        String path = r.path;
        if (path.startsWith("/u/service/marker/")) {
            // One full-height bar fills the 48x48 image except a one-pixel column at each side, in
            // a colour taken from the path's hash, so the same marker path always gets the same
            // colour.
            return png(48, 48, new double[] {1}, path.hashCode() & 0xffffff);
        }
        if (path.startsWith("/m/special/fetch/preview/")) {
            // a deal's page (SpecialDetailActivity's WebView)
            for (Map<String, Object> d : deals) {
                // Deal ids are matched against the exact path, trailing slash included.
                if (path.equals("/m/special/fetch/preview/" + d.get("id") + "/")) {
                    String page = "<html><body><h1>" + d.get("company") + "</h1><p>" + d.get("short_message")
                            + "</p><p>" + d.get("promo") + "</p></body></html>";
                    return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            }
            return error(404, "no such deal");
        }
        // no session needed
        switch (path) {
            case "/m/login/": {
                // An account made by the Amazon login has no password and can't log in here; a
                // wrong or missing password gets the same 401 as an unknown email.
                User u = byEmail(String.valueOf(r.s("email")));
                if (u == null || u.password == null || !u.password.equals(r.s("password"))) {
                    return error(401, "Unable to log in with provided credentials.");
                }
                return ok(session(u));
            }
            // The first time an email is seen, an account is made from the name split at its first
            // space ("A B C" gives first name A and last name "B C"). A known email with a
            // different Amazon uid is refused, and a password account gets the uid bound on its
            // first Amazon login.
            case "/m/amazon/login/": {
                if (empty(r.s("email")) || empty(r.s("amazon_user_uid"))) {
                    return error(400, "email and amazon_user_uid required");
                }
                User u = byEmail(r.s("email"));
                if (u == null) {
                    String name = r.s("name") == null ? "" : r.s("name");
                    int sp = name.indexOf(' ');
                    u = newUser(r.s("email"), sp < 0 ? name : name.substring(0, sp), sp < 0 ? "" : name.substring(sp + 1));
                    u.amazonUid = r.s("amazon_user_uid");
                } else if (u.amazonUid != null && !u.amazonUid.equals(r.s("amazon_user_uid"))) {
                    return error(401, "Amazon account does not match.");
                }
                u.amazonUid = r.s("amazon_user_uid");
                return ok(session(u));
            }
            // The email check ignores case, so changing the case does not make a second account. A
            // referral code that matches an existing user, ignoring case, adds an unpaid referral
            // record to that user, which setPremium later stamps; a missing code is compared as
            // the text "null", which no code equals since every code starts with D.
            case "/m/signup/": {
                if (empty(r.s("email")) || empty(r.s("password"))) {
                    return error(400, "email and password required");
                }
                if (byEmail(r.s("email")) != null) {
                    return error(400, "A user with that email already exists.");
                }
                User u = newUser(r.s("email"), r.s("first_name"), r.s("last_name"));
                u.password = r.s("password");
                for (User ref : users.values()) {
                    if (ref != u && referralCode(ref).equalsIgnoreCase(String.valueOf(r.s("referral")))) {
                        ref.referrals.add(obj("id", nextId(), "new_user_name", (u.firstName + " " + u.lastName).trim(),
                                "new_user_email", u.email, "referee_pay_date", "", "referer_commission", 0,
                                "referee_signup_date", MILLIS_TIME.format(ZonedDateTime.now(LA)),
                                "referer_withdraw_date", "", "last_update_time", MILLIS_TIME.format(ZonedDateTime.now(LA))));
                    }
                }
                return ok(session(u));
            }
            // force_migration is always false.
            case "/m/app/update/":
                return ok(obj("android_version", latestAndroid, "force_upgrade_android", forceUpgrade,
                        "force_migration", false));
            // Looks the user up by userId alone and gives 400 for an unknown id; the report added
            // here is what hotspots, heatmaps and route refresh count, and its timestamp is stored
            // as sent and later read as epoch seconds by heat().
            case "/u/location/update/": {
                User u = users.get((int) r.l("userId", 0));
                if (u == null) {
                    return error(400, "unknown user");
                }
                u.location = new double[] {r.d("lat", 0), r.d("lon", 0)};
                reports.add(obj("user_id", u.id, "lat", u.location[0], "lon", u.location[1], "speed", r.d("speed", 0),
                        "direction", r.d("direction", 0), "timestamp", r.l("timestamp", 0)));
                return ok(obj());
            }
            case "/u/service/point/dump/":
                // Every parameter is copied and kept as received.
                points.add(new LinkedHashMap<>(r.p));
                return ok(obj("received", true));
            default:
                break;
        }
        User u = auth(r);
        if (u == null) {
            return error(401, "Invalid token.");
        }
        Matcher m;
        if ((m = FEED.matcher(path)).matches()) {
            return feedAction(u, r, m.group(1), m.group(2));
        }
        if ((m = MATRIX.matcher(path)).matches()) {
            int program = Integer.parseInt(m.group(1));
            if (program < 0 || program >= PROGRAMS.length) {
                return error(404, "no such program");
            }
            // status defaults to 1 when absent; the whole matrix comes back.
            u.programs[program] = (int) r.l("status", 1);
            return ok(matrix(u));
        }
        if ((m = ID.matcher(path)).matches()) {
            return byId(u, r, m.group(1), m.group(2));
        }
        return plain(u, r, path);
    }

    /**
     * One key per program name with its status, in PROGRAMS order.
     */
    private Map<String, Object> matrix(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < PROGRAMS.length; i++) {
            m.put(PROGRAMS[i], u.programs[i]);
        }
        return m;
    }

    /**
     * Trip paths act on the caller's own trips by trip id; user paths need the id to be the
     * caller's own, or get 403. An unknown sub-path returns null.
     */
    private Resp byId(User u, Req r, String id, String rest) {
        if (r.path.startsWith("/m/trip/")) {
            Map<String, Object> t = trip(u, id);
            if (t == null) {
                return error(404, "no such trip");
            }
            switch (rest) {
                // Classifying stamps classifiedMs, which counts toward usedQuota in the current
                // month; tag and memo are replaced, with null when not sent.
                case "update/":
                    t.put("type", (int) r.l("type", 0));
                    t.put("tag", r.s("tag"));
                    t.put("memo", r.s("memo"));
                    t.put("classifiedMs", System.currentTimeMillis());
                    return ok(tripJson(t));
                // Undoes both classification and deletion and frees the trip's quota slot; tag and
                // memo stay as they were.
                case "reset/":
                    t.put("type", 0);
                    t.put("deleted", false);
                    t.put("classifiedMs", 0L);
                    return ok(tripJson(t));
                case "delete/":
                    // Only flags the trip; it then drops out of every list and sum built with
                    // live(), inYear() or the deleted check in summary/recent/.
                    t.put("deleted", true);
                    return ok(obj());
                default:
                    return null;
            }
        }
        if (Integer.parseInt(id) != u.id) {
            return error(403, "not your account");
        }
        switch (rest) {
            case "profile/":
                // chatName falls back to the first name, as it does on posts.
                return ok(obj("mpg", u.mpg, "gas_price", u.gasPrice, "chatName", u.chatName == null ? u.firstName : u.chatName, "phone", u.phone,
                        "user", obj("first_name", u.firstName, "last_name", u.lastName, "email", u.email)));
            case "status/":
                return ok(obj("gallevo", obj("activated", u.gallevo, "zendriver_id", u.id)));
            case "gallevo/activate/":
            case "gallevo/deactivate/":
                // Both paths share one case; the flag is set by which of the two was called.
                u.gallevo = rest.startsWith("gallevo/activate");
                return ok(obj("activated", u.gallevo));
            // Each field changes only when its key is sent; a chat_name that is sent but invalid
            // fails the whole request before mpg or gas_price change.
            case "profile/update/": {
                if (r.p.containsKey("chat_name")) {
                    String name = r.s("chat_name");
                    if (name == null || !name.matches("^[_a-zA-Z0-9]{1,15}$")) {
                        return error(400, "chat_name: letters, digits, _; up to 15");
                    }
                    u.chatName = name;
                }
                if (r.p.containsKey("mpg")) {
                    u.mpg = (int) r.l("mpg", u.mpg);
                }
                if (r.p.containsKey("gas_price")) {
                    u.gasPrice = r.d("gas_price", u.gasPrice);
                }
                return ok(obj("mpg", u.mpg, "gas_price", u.gasPrice, "chatName", u.chatName));
            }
            // Blank fields keep the stored value, so none of these can be cleared; a new email is
            // refused when another account holds it in any case, but the caller may change the
            // case of their own.
            case "account/update/":
                if (!empty(r.s("email"))) {
                    User other = byEmail(r.s("email"));
                    if (other != null && other != u) {
                        return error(400, "A user with that email already exists.");
                    }
                    u.email = r.s("email");
                }
                u.firstName = empty(r.s("first_name")) ? u.firstName : r.s("first_name");
                u.lastName = empty(r.s("last_name")) ? u.lastName : r.s("last_name");
                u.phone = empty(r.s("phone")) ? u.phone : r.s("phone");
                return ok(obj("first_name", u.firstName, "last_name", u.lastName, "email", u.email, "phone", u.phone));
            case "summary/recent/": {
                List<Object> days = new ArrayList<>();
                // Seven entries, six days ago first and today last, each summing that day's live
                // business trips; new_trip_count counts every live trip still of type 0, whatever
                // its date.
                for (int i = 6; i >= 0; i--) {
                    LocalDate d = LocalDate.now(LA).minusDays(i);
                    Map<String, Object> s = sums(u, u.trips, between(d, d).and(t -> !Boolean.TRUE.equals(t.get("deleted"))));
                    s.put("day", DAY.format(d));
                    days.add(s);
                }
                long fresh = live(u).stream().filter(t -> Integer.valueOf(0).equals(t.get("type"))).count();
                return ok(obj("new_trip_count", fresh, "day_summary", days));
            }
            case "summary/history/": {
                LocalDate today = LocalDate.now(LA);
                // Goes back to the Sunday before last: getValue is 1 for Monday through 7 for
                // Sunday, so % 7 gives the days since Sunday, and 7 more steps back a week. On a
                // Wednesday that is 3 + 7 = 10 days back; on a Sunday it is 7.
                LocalDate weekStart = today.minusDays(today.getDayOfWeek().getValue() % 7 + 7);
                // The whole previous month, from its first to its last day.
                LocalDate monthStart = today.withDayOfMonth(1).minusMonths(1);
                List<Map<String, Object>> all = live(u);
                Map<String, Object> week = sums(u, all, between(weekStart, weekStart.plusDays(6)));
                week.put("start_date", DAY.format(weekStart));
                week.put("end_date", DAY.format(weekStart.plusDays(6)));
                Map<String, Object> month = sums(u, all, between(monthStart, monthStart.plusMonths(1).minusDays(1)));
                month.put("start_date", DAY.format(monthStart));
                month.put("end_date", DAY.format(monthStart.plusMonths(1).minusDays(1)));
                // Twelve monthly sums ending with the current month.
                return ok(obj("last_week_summary", week, "last_month_summary", month, "month_summaries", months(u, all, 12)));
            }
            case "summary/year/": {
                List<Map<String, Object>> all = live(u);
                // The whole current year; month_summary has one entry per month from January
                // through the current month, since months() counts back that many.
                LocalDate jan = LocalDate.now(LA).withDayOfYear(1);
                return ok(obj("total_summary", sums(u, all, between(jan, jan.plusYears(1).minusDays(1))),
                        "month_summary", months(u, all, LocalDate.now(LA).getMonthValue())));
            }
            case "feeds/": {
                // The caller's own top-level posts, newest first; replies are left out.
                List<Object> mine = new ArrayList<>();
                for (int i = feeds.size() - 1; i >= 0; i--) {
                    if (Integer.valueOf(u.id).equals(feeds.get(i).get("user_id")) && feeds.get(i).get("parent_feed") == null) {
                        mine.add(feedJson(feeds.get(i), u));
                    }
                }
                return ok(mine);
            }
            case "uber/status/":
                return ok(obj("activated", u.uber));
            case "uber/activate/":
                // Only checks that a token was sent; success also sets program 4 in the matrix to
                // 1, which deactivate leaves as it is.
                if (empty(r.s("access_token"))) {
                    return error(400, "access_token required");
                }
                u.uber = true;
                u.programs[4] = 1;
                return ok(obj("activated", true, "valid", true));
            case "uber/deactivate/":
                u.uber = false;
                return ok(obj("activated", false, "valid", true));
            case "waitlist/status/":
                return ok(waitlist(u));
            case "waitlist/invite/": {
                // A code works only when its owner has left the waiting list and has fewer than 5
                // uses; an unknown or used-up code still answers 200 with the caller's unchanged
                // status. A caller who is already off the list and sends a valid code still uses
                // up one of its owner's invites.
                for (User o : users.values()) {
                    if (o != u && !o.onWaitingList && referralCode(o).equalsIgnoreCase(String.valueOf(r.s("code")))
                            && o.inviteCodeUsage < 5) {
                        o.inviteCodeUsage++;
                        u.onWaitingList = false;
                        u.usedInviteCode = r.s("code");
                    }
                }
                return ok(waitlist(u));
            }
            case "compass/request/":
                return ok(obj("requested", true));
            default:
                return null;
        }
    }

    /**
     * All of the user's trips not flagged deleted, of any year and type, in save order.
     */
    private static List<Map<String, Object>> live(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : u.trips) {
            if (!Boolean.TRUE.equals(t.get("deleted"))) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * count months ending with the current one, oldest first: count 3 in May gives March, April
     * and May, each summed from its first to its last day and given its start_date.
     */
    private static List<Object> months(User u, List<Map<String, Object>> all, int count) {
        List<Object> out = new ArrayList<>();
        LocalDate first = LocalDate.now(LA).withDayOfMonth(1);
        for (int i = count - 1; i >= 0; i--) {
            LocalDate s = first.minusMonths(i);
            Map<String, Object> m = sums(u, all, between(s, s.plusMonths(1).minusDays(1)));
            m.put("start_date", DAY.format(s));
            out.add(m);
        }
        return out;
    }

    /**
     * invitation_code is the same text as referralCode; my_code_limit 5 matches the cap in
     * waitlist/invite/, and unlock_time is always null.
     */
    private static Map<String, Object> waitlist(User u) {
        return obj("id", u.id, "user_id", u.id, "on_waiting_list", u.onWaitingList, "invitation_code", referralCode(u),
                "used_invitation_code", u.usedInviteCode, "my_code_limit", 5, "my_code_usage", u.inviteCodeUsage,
                "unlock_time", null);
    }

    @SuppressWarnings("unchecked")
    private Resp feedAction(User u, Req r, String id, String action) {
        Map<String, Object> f = feed(id);
        if (f == null) {
            return error(404, "no such feed");
        }
        switch (action) {
            case "detail": {
                // Direct children only, in creation order; a reply to a reply is listed under its
                // own parent, not here.
                List<Object> replies = new ArrayList<>();
                for (Map<String, Object> x : feeds) {
                    if (f.get("id").equals(x.get("parent_feed"))) {
                        replies.add(feedJson(x, u));
                    }
                }
                return ok(obj("feed", feedJson(f, u), "replies", replies));
            }
            case "reply": {
                if (empty(r.s("reply"))) {
                    return error(400, "reply required");
                }
                // The reply is a feed entry with parent_feed set, so top-level listings skip it;
                // mentions are split on commas and kept as text, which the mentions listing
                // compares with the user id as text.
                Map<String, Object> x = newFeed(u, r.s("reply"), r.d("latitude", 0), r.d("longitude", 0), f.get("id"));
                if (!empty(r.s("mentions"))) {
                    ((List<String>) x.get("mentions")).addAll(List.of(r.s("mentions").split(",")));
                }
                f.put("reply_count", ((Number) f.get("reply_count")).intValue() + 1);
                return ok(feedJson(x, u));
            }
            case "report":
                ((List<Integer>) f.get("reports")).add(u.id);
                return ok(obj());
            default: { // vote: one per user
                List<Integer> voters = (List<Integer>) f.get("voters");
                if (!voters.contains(u.id)) {
                    voters.add(u.id);
                    // The first vote by a user adds the sent score, 1 when absent, so a down-vote
                    // can send -1; later votes by the same user leave the score unchanged but
                    // still return it.
                    f.put("score", ((Number) f.get("score")).intValue() + (int) r.l("score", 1));
                }
                return ok(obj("score", f.get("score")));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Resp plain(User u, Req r, String path) {
        switch (path) {
            case "/m/protool/config/":
                return ok(obj("geico_section", u.geicoSection));
            case "/m/service/pns/register/":
                // A missing token stores null.
                u.pushToken = r.s("token");
                return ok(obj());
            case "/m/settings/referral/summary/":
                // referral_count counts every referral, paid or not.
                return ok(obj("referral_code", referralCode(u), "referral_count", u.referrals.size()));
            case "/m/user/notification/config/":
                // the push settings screen sends the four flags to set; the answer is what is stored
                for (String k : u.push.keySet()) {
                    if (r.p.containsKey(k)) {
                        u.push.put(k, (int) r.l(k, 1));
                    }
                }
                return ok(u.push);
            case "/m/trip/save/":
                // A missing start or end reads as 0, so a real start with no end is refused, while
                // both missing pass and make a trip with both times at 0.
                if (r.l("endTimeMillis", 0) < r.l("startTimeMillis", 0)) {
                    return error(400, "endTimeMillis before startTimeMillis");
                }
                return ok(tripJson(saveTrip(u, r)));
            case "/m/trips/": {
                List<Object> out = new ArrayList<>();
                // Live unclassified (type 0) trips of the year asked for; classified trips appear
                // only in the summaries.
                for (Map<String, Object> t : inYear(u, r)) {
                    if (Integer.valueOf(0).equals(t.get("type"))) {
                        out.add(tripJson(t));
                    }
                }
                return ok(out);
            }
            case "/m/user/trip/summary/": {
                List<Map<String, Object>> trips = inYear(u, r);
                // Sums the year's business trips and turns the mileage back into meters, rounded;
                // start_date is the earliest live trip of any type in that year, or today when
                // there is none.
                Map<String, Object> s = sums(u, trips, t -> true);
                LocalDate first = trips.stream().map(t -> la(t.get("startMs")).toLocalDate())
                        .min(Comparator.naturalOrder()).orElse(LocalDate.now(LA));
                return ok(obj("start_date", DAY.format(first), "total_business_hours", s.get("duration"),
                        "total_business_mileage", Math.round(num(s.get("mileage")) * METERS_PER_MILE), "total_tax_estimation", s.get("tax_deduction")));
            }
            case "/m/user/category/list/":
                return ok(obj("personal", u.personal, "business", u.business));
            case "/m/user/expense/category/list/":
                return ok(obj("expense_categories", u.expenseCategories));
            case "/m/user/category/add/":
            case "/m/user/category/remove/":
            case "/m/user/expense/category/add/":
            case "/m/user/expense/category/remove/": {
                String name = r.s("category_name");
                if (empty(name)) {
                    return error(400, "category_name required");
                }
                // type 1 picks the business list and anything else the personal one; the expense
                // paths ignore type.
                List<String> list = path.contains("expense") ? u.expenseCategories
                        : r.l("type", 0) == 1 ? u.business : u.personal;
                if (path.endsWith("add/")) {
                    // Names are case-sensitive: adding gas next to Gas succeeds.
                    if (list.contains(name)) {
                        return error(400, "category exists");
                    }
                    list.add(name);
                } else if (!list.remove(name)) {
                    return error(404, "no such category");
                }
                return ok(obj("category_name", name));
            }
            case "/m/device/profile/update/":
                // Merges every request parameter over what was stored, then drops apiKey.
                u.device.putAll(r.p);
                u.device.remove("apiKey");
                return ok(obj("updated", true));
            case "/m/user/membership/":
                return ok(membership(u));
            case "/m/user/membership/email/":
                // No mail is sent; the answer only echoes the address.
                return ok(obj("sent", true, "email", u.email));
            case "/m/user/membership/extend/":
                // noted, but nothing extends the trial or grants premium here
                u.campaignEvents.add(obj("membership_key", r.s("key"), "type", r.l("type", 0)));
                return ok(obj("extended", false));
            case "/m/expense/query/": {
                // year 0 lists everything; otherwise the date must start with the year and a dash.
                // total_expense covers every match, not just the page. The list is built
                // newest-added first and then sorted by date text, latest first; yyyy-MM-dd sorts
                // correctly as text, and the stable sort keeps expenses of the same day
                // newest-added first.
                long year = r.l("year", LocalDate.now(LA).getYear());
                List<Map<String, Object>> list = new ArrayList<>();
                double total = 0;
                for (int i = u.expenses.size() - 1; i >= 0; i--) {
                    Map<String, Object> e = u.expenses.get(i);
                    if (year == 0 || String.valueOf(e.get("date")).startsWith(year + "-")) {
                        list.add(e);
                        total += num(e.get("cost"));
                    }
                }
                list.sort(Comparator.comparing(e -> String.valueOf(((Map<String, Object>) e).get("date"))).reversed());
                return ok(obj("total_expense", round2(total),
                        "expenses", page(list, (int) Math.max(1, r.l("page", 1)), "https://www.api.example/m/expense/query/")));
            }
            case "/m/expense/add/":
            case "/m/expense/update/": {
                Map<String, Object> e;
                // add/ takes a new id and appends the entry at once; update/ finds an existing one
                // by expense_id.
                if (path.endsWith("add/")) {
                    e = obj("id", nextId());
                    u.expenses.add(e);
                } else if ((e = expense(u, r.s("expense_id"))) == null) {
                    return error(404, "no such expense");
                }
                try {
                    LocalDate.parse(String.valueOf(r.s("date")), ISO_DAY);
                } catch (RuntimeException ex) {
                    u.expenses.remove(e);
                    return error(400, "date must be yyyy-MM-dd");
                }
                // an update keeps what it doesn't send
                for (String k : List.of("date", "category", "memo", "receipt_image_url")) {
                    // On add the entry has none of these keys, so each is written, null when not
                    // sent; on update only the keys sent change.
                    if (r.p.containsKey(k) || !e.containsKey(k)) {
                        e.put(k, r.s(k));
                    }
                }
                // cost and gas_price fall back to the stored values, and to 0 on add.
                e.put("cost", r.d("cost", num(e.get("cost"))));
                e.put("gas_price", r.d("gas_price", num(e.get("gas_price"))));
                return ok(e);
            }
            case "/m/expense/delete/": {
                Map<String, Object> e = expense(u, r.s("expense_id"));
                if (e == null) {
                    return error(404, "no such expense");
                }
                u.expenses.remove(e);
                return ok(obj());
            }
            case "/m/incentive/matrix/":
                return ok(matrix(u));
            case "/m/incentive/payment/update/": {
                String paypal = r.s("paypal");
                // The address needs one @ with a dot somewhere after it and no spaces; an invalid
                // one answers valid false and leaves and echoes the stored address, null if there
                // is none.
                boolean valid = paypal != null && paypal.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
                if (valid) {
                    u.paypal = paypal;
                }
                return ok(obj("valid", valid, "paypal", valid ? paypal : u.paypal));
            }
            case "/m/incentive/payment/query/":
                return ok(obj("paypal", u.paypal, "valid", u.paypal != null));
            case "/m/incentive/referral/balance/pay/": {
                // Marks every referral that has a commission and no withdraw date as withdrawn
                // now; no money moves, and an account with nothing owed still gets paid true.
                if (u.paypal == null) {
                    return error(400, "no payment account");
                }
                String now = MILLIS_TIME.format(ZonedDateTime.now(LA));
                for (Map<String, Object> ref : u.referrals) {
                    if (num(ref.get("referer_commission")) > 0 && "".equals(ref.get("referer_withdraw_date"))) {
                        ref.put("referer_withdraw_date", now);
                        ref.put("last_update_time", now);
                    }
                }
                return ok(obj("paid", true));
            }
            case "/m/incentive/referral/query/":
                return ok(u.referrals);
            case "/m/incentive/survey/panel/query/":
            case "/m/incentive/surveyor/query/": {
                // the open surveys of the program's catalogue, with the user's own progress where taken
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> s : surveyCatalogue) {
                    // The surveyor path reads program 1 surveys and the panel path program 2.
                    if (num(s.get("program")) != (path.contains("surveyor") ? 1 : 2)) {
                        continue;
                    }
                    Map<String, Object> mine = survey(u, String.valueOf(s.get("survey_id")));
                    // An untaken survey gets a fresh entry with a new id each time it is listed;
                    // it is stored only by start or complete.
                    out.add(mine != null ? mine : surveyEntry(u, s));
                }
                return ok(out);
            }
            case "/m/incentive/survey/start/":
            case "/m/incentive/survey/complete/": {
                String id = r.s("survey_id");
                // The first start or complete stores the user's entry; complete marks it completed
                // and restamps the time on each call, while start leaves an existing entry as it
                // was.
                Map<String, Object> mine = survey(u, id);
                if (mine == null) {
                    for (Map<String, Object> s : surveyCatalogue) {
                        if (String.valueOf(s.get("survey_id")).equals(id)) {
                            mine = surveyEntry(u, s);
                            u.surveys.add(mine);
                        }
                    }
                }
                if (mine == null) {
                    return error(404, "no such survey");
                }
                if (path.endsWith("complete/")) {
                    mine.put("completed", true);
                    mine.put("survey_complete_time", MILLIS_TIME.format(ZonedDateTime.now(LA)));
                }
                return ok(mine);
            }
            case "/m/bank/connect/": {
                // the bank-link page (BankConnectActivity's WebView): a form naming the bank
                String page = "<html><body><form method=\"post\" action=\"/m/bank/connect/add/\">"
                        + "<input type=\"hidden\" name=\"userId\" value=\"" + u.id + "\">"
                        + "<input type=\"hidden\" name=\"apiKey\" value=\"" + u.apiKey + "\">"
                        + "<input name=\"institution\"><input type=\"submit\" value=\"Connect\"></form></body></html>";
                // The form carries userId and apiKey as hidden fields because its post to add/
                // goes through the same session check as any other path here.
                return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            case "/m/bank/connect/add/": {
                if (empty(r.s("institution"))) {
                    return error(400, "institution required");
                }
                // The institution name is trimmed; the bank gets an id from the shared counter,
                // which deactivate matches on.
                u.banks.add(obj("id", nextId(), "institution", r.s("institution").trim()));
                // The answer redirects at once to done/ on the host the form was posted to.
                String done = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=https://"
                        + r.host + "/m/bank/connect/done/\"></head></html>";
                return new Resp(200, "text/html; charset=utf-8", done.getBytes(StandardCharsets.UTF_8));
            }
            case "/m/incentive/bank/list/":
                return ok(u.banks);
            case "/m/incentive/bank/deactivate/":
                // Removes by id text; an unknown id changes nothing, and the list is returned
                // either way.
                u.banks.removeIf(b -> String.valueOf(b.get("id")).equals(r.s("bank_id")));
                return ok(u.banks);
            case "/m/report/mileage/":
            case "/m/report/expense/":
                try {
                    // Both dates must parse as MM/dd/yyyy, and a missing one becomes the text
                    // "null" and fails; to may equal from. No report is built: the answer only
                    // echoes the email.
                    LocalDate from = LocalDate.parse(String.valueOf(r.s("from")), REPORT_DAY);
                    LocalDate to = LocalDate.parse(String.valueOf(r.s("to")), REPORT_DAY);
                    if (to.isBefore(from)) {
                        return error(400, "to before from");
                    }
                } catch (RuntimeException e) {
                    return error(400, "from and to must be MM/dd/yyyy");
                }
                return ok(obj("sent", true, "email", u.email));
            case "/m/campaign/track/":
                u.campaignEvents.add(obj("campaign_id", r.l("campaign_id", 0), "event", r.l("event", 0),
                        "action_id", r.l("action_id", 0)));
                return ok(obj());
            case "/m/user/feeds/fetch/":
                return feeds(u, r);
            case "/m/user/feed/create/": {
                // note must arrive as a nested object with non-blank content; its latitude and
                // longitude default to 0.
                Object note = r.p.get("note");
                if (!(note instanceof Map) || empty((String) ((Map<String, Object>) note).get("content"))) {
                    return error(400, "note.content required");
                }
                Map<String, Object> n = (Map<String, Object>) note;
                return ok(feedJson(newFeed(u, (String) n.get("content"), num(n.get("latitude")), num(n.get("longitude")), null), u));
            }
            case "/m/user/program/enroll/":
                return ok(obj("enrolled", true));
            case "/m/user/earnings/query/":
                // Always empty lists.
                return ok(obj("year_earning", List.of(), "year_distribution", List.of(), "month_earning", List.of(),
                        "month_distribution", List.of()));
            case "/m/user/earnings/config/":
                return ok(obj("activated", u.uber));
            case "/m/special/fetch/": {
                List<Map<String, Object>> here = new ArrayList<>(deals);
                // a request with no coordinates (0, 0) is answered by the place its city or region names
                boolean noFix = r.d("latitude", 0) == 0 && r.d("longitude", 0) == 0;
                // With coordinates, deals within 50 km stay; without them, a deal stays only when
                // its place equals the city or region text exactly.
                here.removeIf(d -> noFix ? !d.get("place").equals(r.s("city")) && !d.get("place").equals(r.s("region"))
                        : !near(r, num(d.get("latitude")), num(d.get("longitude")), 50));
                return ok(here);
            }
            case "/m/travis/status/":
                // last_sync_time is now while activated and null otherwise; no path here turns the
                // flag off again.
                return ok(obj("activated", u.travis, "travis", obj("last_sync_time",
                        u.travis ? MILLIS_TIME.format(ZonedDateTime.now(LA)) : null)));
            case "/m/travis/activate/":
                u.travis = true;
                return ok(obj("activated", true));
            case "/m/travis/state/":
                return ok(obj("travis_enabled", true));
            case "/m/travis/daily/":
                return ok(travisDaily(u));
            case "/u/trending/pois/": {
                // POIs within 50 km of latitude/longitude (or lat/lon) whose days and hours
                // include the day and hour asked; in each copy isVoted replaces the voter list.
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> p : pois) {
                    if (near(r, num(p.get("poi_latitude")), num(p.get("poi_longitude")), 50)
                            && when(p, r.s("day"), r.s("hour"))) {
                        Map<String, Object> m = new LinkedHashMap<>(p);
                        m.put("isVoted", ((List<?>) m.remove("voters")).contains(u.id));
                        out.add(m);
                    }
                }
                return ok(obj("pois", out));
            }
            case "/u/trending/events/":
                return ok(List.of());
            case "/u/trending/hotspots/": {
                // One entry per 0.001-degree cell that any report within 50 km falls in, in the
                // order of each cell's first report; how many reports a cell has is not kept.
                Map<String, double[]> cells = new LinkedHashMap<>();
                for (Map<String, Object> x : reports) {
                    double lat = num(x.get("lat")), lon = num(x.get("lon"));
                    if (near(r, lat, lon, 50)) {
                        cells.putIfAbsent(String.format(Locale.US, "%.3f,%.3f", lat, lon),
                                new double[] {Math.round(lat * 1e3) / 1e3, Math.round(lon * 1e3) / 1e3});
                    }
                }
                List<Object> out = new ArrayList<>();
                cells.values().forEach(c -> out.add(obj("lat", c[0], "lon", c[1])));
                return ok(out);
            }
            case "/u/city/guide/":
                // The id is the absolute hash of the city text, so the same name always gets the
                // same id; city_hotspots lists the names of POIs within 50 km, one per line.
                return ok(obj("id", Math.abs(String.valueOf(r.s("city")).hashCode()), "city_name", r.s("city"),
                        "city_heatmap_link", "", "city_hotspots", String.join("\n", pois.stream().filter(p -> near(r,
                                num(p.get("poi_latitude")), num(p.get("poi_longitude")), 50))
                                .map(p -> (String) p.get("poi_name")).toArray(String[]::new))));
            case "/u/poi/vote/": {
                // A user's vote counts once; repeated votes return the current count unchanged.
                for (Map<String, Object> p : pois) {
                    if (String.valueOf(p.get("id")).equals(r.s("poi"))) {
                        List<Integer> voters = (List<Integer>) p.get("voters");
                        if (!voters.contains(u.id)) {
                            voters.add(u.id);
                            p.put("upvote", ((Number) p.get("upvote")).intValue() + 1);
                        }
                        return ok(obj("upvote", p.get("upvote")));
                    }
                }
                return error(404, "no such poi");
            }
            case "/u/poi/share/": {
                if (empty(r.s("poi"))) {
                    return error(400, "poi required");
                }
                // days and hours are stored as the comma lists sent and read back by when();
                // poi_location is "lat,lng" to six decimals.
                Map<String, Object> p = obj("id", nextId(), "notes", r.s("note"), "weekdays", r.s("days"),
                        "dayhours", r.s("hours"), "create_time", LOCAL_TIME.format(Instant.now().atZone(ZoneOffset.UTC)),
                        "poi_name", r.s("poi"), "poi_desc", r.s("note"), "poi_latitude", r.d("latitude", 0),
                        "poi_longitude", r.d("longitude", 0), "poi_location",
                        String.format(Locale.US, "%.6f,%.6f", r.d("latitude", 0), r.d("longitude", 0)),
                        "poi_address", "", "upvote", 0, "source", 1, "voters", new ArrayList<Integer>());
                pois.add(p);
                Map<String, Object> out = new LinkedHashMap<>(p);
                // The copy sent back leaves out the internal voter list.
                out.remove("voters");
                return ok(out);
            }
            case "/u/service/heatmap/pax/": {
                List<Object> cells = new ArrayList<>();
                // Each 0.01-degree cell with reports becomes a scored square around its centre;
                // the passenger map also applies the hour and weekday filters in heat().
                heat(r, true).forEach((c, n) -> cells.add(obj("score", n, "path", square(c[0], c[1], 0.005))));
                return ok(obj("pax_heatmap", cells));
            }
            case "/u/service/heatmap/driver/": {
                List<Object> cells = new ArrayList<>();
                heat(r, false).forEach((c, n) -> cells.add(obj("heat_score", n, "path", square(c[0], c[1], 0.005))));
                List<Object> drivers = new ArrayList<>();
                for (User o : users.values()) {
                    // Other users with a known location inside bounds, or all of them when bounds
                    // is absent, each with their latest reported direction.
                    if (o != u && o.location != null && inBounds(r, o.location[0], o.location[1])) {
                        // one platform, the first he reported: the map matches it against one platform's name
                        drivers.add(obj("latitude", o.location[0], "longitude", o.location[1],
                                "zipcode", "", "direction", lastDirection(o), "latest_service", o.services.split(",")[0]));
                    }
                }
                return ok(obj("drivers", drivers, "heatmap", cells));
            }
            case "/u/service/update/":
                // Also moves the user, so the driver map shows them at this point; a missing
                // service clears the list.
                u.services = r.s("service") == null ? "" : r.s("service");
                u.location = new double[] {r.d("latitude", 0), r.d("longitude", 0)};
                return ok(obj("service", u.services));
            case "/u/service/info/": {
                List<Object> out = new ArrayList<>();
                // Four fixed services, each with a marker URL whose path route answers with a
                // generated image.
                for (String name : List.of("Uber", "Lyft", "DoorDash", "Postmates")) {
                    out.add(obj("name", name, "map_marker",
                            "https://www.heatmapservice.example/u/service/marker/" + name.toLowerCase(Locale.US) + ".png"));
                }
                return ok(out);
            }
            case "/u/service/route/refresh/": {
                double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN);
                if (Double.isNaN(lat) || Double.isNaN(lng)) {
                    return error(400, "latitude and longitude required");
                }
                // radius is in miles, at least 1 and 5 by default: 5 gives 8.05 km.
                double radiusKm = Math.max(1, r.l("radius", 5)) * 1.609344;
                double[] best = {lat, lng};
                int bestCount = 0;
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Map<String, Object> x : reports) {
                    double a = num(x.get("lat")), b = num(x.get("lon"));
                    if (km(lat, lng, a, b) <= radiusKm) {
                        String k = String.format(Locale.US, "%.3f,%.3f", a, b);
                        // The densest 0.001-degree cell of reports within the radius wins, and on
                        // a tie the cell that reached the count first stays; with no report near,
                        // the route points at the asked location itself.
                        int n = counts.merge(k, 1, Integer::sum);
                        if (n > bestCount) {
                            bestCount = n;
                            best = new double[] {Math.round(a * 1e3) / 1e3, Math.round(b * 1e3) / 1e3};
                        }
                    }
                }
                // the destination as "lat,lng": the app splits the route text on the comma
                u.route = obj("route", String.format(Locale.US, "%.6f,%.6f", best[0], best[1]),
                        "neighborhood", obj("path", square(best[0], best[1], 0.005), "zipcode", ""),
                        "generated_timestamp", LOCAL_TIME.format(Instant.now().atZone(ZoneOffset.UTC)));
                // The route is kept on the user and read back through route/; refresh itself only
                // answers refreshed.
                return ok(obj("refreshed", true));
            }
            case "/u/service/route/":
                return u.route == null ? error(404, "no route requested") : ok(u.route);
            case "/u/service/route/feedback/":
                // Echoes the feedback with a new id; nothing is stored.
                return ok(obj("id", nextId(), "user_id", u.id, "start_latitude", r.d("start_latitude", 0),
                        "start_longitude", r.d("start_longitude", 0), "start_timestamp", r.s("start_timestamp"),
                        "end_latitude", r.d("end_latitude", 0), "end_longitude", r.d("end_longitude", 0),
                        "feedback_latitude", r.d("latitude", 0), "feedback_longitude", r.d("longitude", 0),
                        "feedback_timestamp", r.s("timestamp"), "user_feedback", r.l("feedback", 0)));
            default:
                return null;
        }
    }

    /**
     * Matches the id as text among the caller's own expenses only.
     */
    private Map<String, Object> expense(User u, String id) {
        for (Map<String, Object> e : u.expenses) {
            if (String.valueOf(e.get("id")).equals(id)) {
                return e;
            }
        }
        return null;
    }

    private Map<String, Object> survey(User u, String surveyId) {
        for (Map<String, Object> s : u.surveys) {
            if (String.valueOf(s.get("survey_id")).equals(surveyId)) {
                return s;
            }
        }
        return null;
    }

    /**
     * A user's progress on one catalogue survey; it embeds the catalogue map itself, so every
     * user's entry holds the same object.
     */
    private Map<String, Object> surveyEntry(User u, Map<String, Object> s) {
        return obj("id", nextId(), "user_id", u.id, "survey_complete_time", null, "completed", false,
                "survey_id", s.get("survey_id"), "payout_date", null, "note", "", "survey", s);
    }

    /**
     * type 1 gives top-level posts within 50 km of lat/lon; type 3 gives any entry, post or reply,
     * that mentions the caller's id; any other type gives all top-level posts, and type 2 then
     * re-sorts them by score, highest first. The list is built newest first and the sort is
     * stable, so equal scores stay newest first.
     */
    private Resp feeds(User u, Req r) {
        long type = r.l("type", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            Map<String, Object> f = feeds.get(i);
            boolean top = f.get("parent_feed") == null;
            boolean pick = type == 1 ? top && km(r.d("lat", 0), r.d("lon", 0), num(f.get("latitude")), num(f.get("longitude"))) <= 50
                    : type == 3 ? ((List<?>) f.get("mentions")).contains(String.valueOf(u.id)) : top;
            if (pick) {
                list.add(feedJson(f, u));
            }
        }
        if (type == 2) {
            list.sort(Comparator.comparing(f -> -((Number) ((Map<String, Object>) f).get("score")).intValue()));
        }
        return ok(page(list, (int) Math.max(1, r.l("page", 1)), "https://www.api.example/m/user/feeds/fetch/"));
    }

    /**
     * On any day the current period runs from six days ago through today and the last period from
     * thirteen through seven days ago.
     */
    private Map<String, Object> travisDaily(User u) {
        LocalDate today = LocalDate.now(LA);
        // the current period is the seven days that end today
        LocalDate cur = today.minusDays(6), last = cur.minusDays(7);
        return obj("current_start_date", ISO_DAY.format(cur), "current_end_date", ISO_DAY.format(cur.plusDays(6)),
                "last_start_date", ISO_DAY.format(last), "last_end_date", ISO_DAY.format(last.plusDays(6)),
                "current_set_metrics", metrics(u, cur), "last_set_metrics", metrics(u, last));
    }

    /**
     * One entry per day for seven days from start, over all live trips of any type that began that
     * day; first and last are the start of the first and the end of the last such trip in save
     * order. Earnings fields are fixed at 0, and online_time equals trip_time.
     */
    private List<Object> metrics(User u, LocalDate start) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = start.plusDays(i);
            List<Map<String, Object>> day = new ArrayList<>(live(u));
            day.removeIf(between(d, d).negate());
            double meters = 0, minutes = 0;
            String first = null, last = null;
            for (Map<String, Object> t : day) {
                meters += num(t.get("mileage"));
                minutes += num(t.get("duration"));
                first = first == null ? (String) t.get("start_time") : first;
                last = (String) t.get("end_time");
            }
            out.add(obj("id", i + 1, "user_id", u.id, "day", ISO_DAY.format(d), "trip_count", day.size(),
                    "trip_mileage", Math.round(meters / METERS_PER_MILE), "trip_fare", 0, "trip_time", (long) minutes,
                    "dollar_per_mile", 0, "mileage_efficiency", 0, "hourly_rate", 0, "surging_index", 0,
                    "surging_trip_count", 0, "first_pickup_time", first, "last_dropoff_time", last,
                    "online_time", (long) minutes, "daily_earning", 0));
        }
        return out;
    }

    /**
     * The request's point is latitude/longitude, else lat/lon, else 0 for each coordinate missing;
     * the km limit is inclusive.
     */
    private static boolean near(Req r, double lat, double lng, double km) {
        return km(r.d("latitude", r.d("lat", 0)), r.d("longitude", r.d("lon", 0)), lat, lng) <= km;
    }

    /** A POI shared for days "0,5" and hours "7,8" shows on those days and hours (blank = always). */
    private static boolean when(Map<String, Object> p, String day, String hour) {
        return has((String) p.get("weekdays"), day) && has((String) p.get("dayhours"), hour);
    }

    /**
     * An absent or blank list, or an absent value, matches everything; a trailing .0 is stripped
     * from the value so 7.0 matches 7. Entries are compared exactly, so " 7" with a space does not
     * match 7.
     */
    private static boolean has(String list, String v) {
        return list == null || list.isBlank() || v == null || List.of(list.split(",")).contains(v.replaceAll("\\.0$", ""));
    }

    /** "minLng,minLat,maxLng,maxLat"; no bounds = everywhere. */
    private static boolean inBounds(Req r, double lat, double lng) {
        // Edges are inclusive, and each corner gives longitude before latitude.
        String b = r.s("bounds");
        if (b == null) {
            return true;
        }
        String[] v = b.split(",");
        return lng >= Double.parseDouble(v[0]) && lat >= Double.parseDouble(v[1])
                && lng <= Double.parseDouble(v[2]) && lat <= Double.parseDouble(v[3]);
    }

    /** Location reports in the bounds, counted per 0.01-degree cell (pax: at the hour and weekday asked). */
    private Map<double[], Integer> heat(Req r, boolean pax) {
        Map<String, double[]> keys = new LinkedHashMap<>();
        Map<double[], Integer> out = new LinkedHashMap<>();
        for (Map<String, Object> x : reports) {
            double lat = num(x.get("lat")), lon = num(x.get("lon"));
            ZonedDateTime at = Instant.ofEpochSecond((long) num(x.get("timestamp"))).atZone(LA);
            if (!inBounds(r, lat, lon) || pax && (r.p.containsKey("hour") && at.getHour() != r.l("hour", 0)
                    || r.p.containsKey("weekday") && at.getDayOfWeek().getValue() % 7 != r.l("weekday", 0))) {
                continue;
            }
            double[] c = keys.computeIfAbsent(String.format(Locale.US, "%.2f,%.2f", lat, lon),
                    k -> new double[] {Math.round(lat * 100) / 100.0, Math.round(lon * 100) / 100.0});
            out.merge(c, 1, Integer::sum);
        }
        return out;
    }

    /**
     * Scans reports from the newest, so the user's latest direction wins; 0 when the user never
     * reported.
     */
    private double lastDirection(User o) {
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(o.id).equals(reports.get(i).get("user_id"))) {
                return num(reports.get(i).get("direction"));
            }
        }
        return 0;
    }

    // ---- third-party stand-ins ----

    private Resp thirdParty(Req r) {
        if (r.host.equals("maps.googleapis.com") && r.path.equals("/maps/api/geocode/json")) {
            // latlng is "lat,lng"; a missing or malformed value gives INVALID_REQUEST with no
            // results rather than an HTTP error.
            String[] ll = String.valueOf(r.s("latlng")).split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(ll[0]);
                lng = Double.parseDouble(ll[1]);
            } catch (RuntimeException e) {
                return ok(obj("status", "INVALID_REQUEST", "results", List.of()));
            }
            // no map data here: the names are those of the grid cells the point lies in
            String city = String.format(Locale.US, "Cell %.1f,%.1f", lat, lng);
            String area = String.format(Locale.US, "Cell %.2f,%.2f", lat, lng);
            // One result whose sublocality and locality are named after the 0.01- and 0.1-degree
            // cells the point lies in: 34.0522,-118.2437 gives the area Cell 34.05,-118.24 and the
            // city Cell 34.1,-118.2.
            return ok(obj("status", "OK", "results", List.of(obj(
                    "formatted_address", String.format(Locale.US, "%.5f, %.5f", lat, lng),
                    "address_components", List.of(
                            obj("long_name", area, "short_name", area, "types", List.of("sublocality", "political")),
                            obj("long_name", city, "short_name", city, "types", List.of("locality", "political"))),
                    "geometry", obj("location", obj("lat", lat, "lng", lng))))));
        }
        if (r.host.equals("serve.ansmp.net")) {
            // Group 2 names the placement; the image and click links are built from it, and the
            // image path is answered just below.
            Matcher m = Pattern.compile("^/w/([^/]+)/p/([^/]+)$").matcher(r.path);
            if (m.matches()) {
                // a click ad, whose action is the link the app opens
                return ok(obj("type", "click", "image", "https://serve.ansmp.net/i/" + m.group(2) + ".png",
                        "action", "https://serve.ansmp.net/c/" + m.group(2), "width", 320, "height", 50));
            }
            if (r.path.startsWith("/i/")) {
                // One bar fills the 320x50 image except a one-pixel column at each side, coloured
                // by the path's hash.
                return png(320, 50, new double[] {1}, r.path.hashCode() & 0xffffff);
            }
            return null;
        }
        if (r.host.equals("login.uber.com") && r.path.equals("/oauth/v2/token")) {
            // Uber's sign-in (a plain stand-in): the code its redirect carried buys a driver's tokens
            if (!"authorization_code".equals(r.s("grant_type")) || empty(r.s("code"))) {
                return error(400, "invalid_grant");
            }
            // Fresh random tokens every time, since the code is only checked for being present;
            // expires_in is 30 days in seconds.
            return ok(obj("access_token", "uber-" + UUID.randomUUID(), "token_type", "Bearer", "expires_in", 2592000,
                    "refresh_token", "uber-refresh-" + UUID.randomUUID(), "scope", "profile history"));
        }
        if (r.host.startsWith("cognito-identity.")) {
            // Amazon Cognito (a plain stand-in): an identity in the pool, and short-lived keys for it
            String target = String.valueOf(r.headers.get("x-amz-target"));
            if (target.endsWith(".GetId")) {
                return ok(obj("IdentityId", "local:" + UUID.randomUUID()));
            }
            if (target.endsWith(".GetCredentialsForIdentity")) {
                // The keys last an hour: Expiration is the current epoch second plus 3600.
                return ok(obj("IdentityId", r.s("IdentityId"), "Credentials", obj("AccessKeyId", "LOCAL" + nextId(),
                        "SecretKey", UUID.randomUUID().toString(), "SessionToken", UUID.randomUUID().toString(),
                        "Expiration", System.currentTimeMillis() / 1000 + 3600)));
            }
            return error(400, "unknown target " + target);
        }
        // A host starting with s3. carries the bucket in the path; a host containing .s3. carries
        // it in the host.
        if (r.host.startsWith("s3.") || r.host.contains(".s3.")) {
            return s3(r);
        }
        if (r.host.equals("chart.googleapis.com") && r.path.equals("/chart")) {
            // chs "WxH" sets the size, each side capped at 1000, default 300x150; chd values after
            // an optional t: prefix are split on commas and bars, with blanks as 0; the first
            // colour of chco, up to six hex digits, colours the bars, default 4D89F9.
            int w = 300, h = 150;
            if (r.s("chs") != null) {
                String[] wh = r.s("chs").split("x");
                w = Math.min(1000, Integer.parseInt(wh[0]));
                h = Math.min(1000, Integer.parseInt(wh[1]));
            }
            String data = String.valueOf(r.s("chd")).replaceFirst("^t:", "");
            String[] parts = data.isEmpty() || data.equals("null") ? new String[0] : data.split("[,|]");
            double[] v = new double[parts.length];
            for (int i = 0; i < v.length; i++) {
                v[i] = parts[i].isBlank() ? 0 : Double.parseDouble(parts[i]);
            }
            String color = r.s("chco") == null ? "4D89F9" : r.s("chco").split("[,|]")[0];
            return png(w, h, v, Integer.parseInt(color.substring(0, Math.min(6, color.length())), 16));
        }
        return null;
    }

    /** Amazon S3 (bucket in the host or the path): objects are put and got as they are kept here. */
    private Resp s3(Req r) {
        // The key always includes the bucket: host b.s3.x with path /k and path-style /b/k both
        // give b/k, which is then percent-decoded.
        String key = r.host.contains(".s3.") ? r.host.substring(0, r.host.indexOf(".s3.")) + r.path : r.path.substring(1);
        key = URLDecoder.decode(key, StandardCharsets.UTF_8);
        Resp resp;
        if (r.method.equals("PUT")) {
            byte[] data = r.body;
            // With a STREAMING- payload hash the body is chunk-framed and is unwrapped before
            // storing; otherwise it is stored as sent. A PUT replaces any object already at the
            // key.
            if (String.valueOf(r.headers.get("x-amz-content-sha256")).startsWith("STREAMING-")) {
                // aws-chunked: "<hex size>;chunk-signature=...\r\n<bytes>\r\n", ending with a 0-size chunk
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int at = 0; ; ) {
                    int eol = indexOf(r.body, at);
                    // Example: a body of 5;chunk-signature=..., CRLF, hello, CRLF, then 0;...
                    // reads size 5, copies hello, skips its CRLF and stops at the 0-size chunk.
                    int size = Integer.parseInt(new String(r.body, at, eol - at, StandardCharsets.US_ASCII).split(";")[0], 16);
                    if (size == 0) {
                        break;
                    }
                    out.write(r.body, eol + 2, size);
                    at = eol + 2 + size + 2;
                }
                data = out.toByteArray();
            }
            objects.put(key, data);
            // An empty 200 on PUT; the ETag below is added to it as to a GET.
            resp = new Resp(200, "application/xml", new byte[0]);
        } else if (objects.containsKey(key)) {
            resp = new Resp(200, "application/octet-stream", objects.get(key));
        } else {
            return new Resp(404, "application/xml", ("<Error><Code>NoSuchKey</Code><Message>" + key
                    + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
        }
        // The ETag is the MD5 of the stored bytes as 32 lowercase hex digits in quotes; on both
        // GET and PUT it is computed from objects, so it matches what is kept.
        try {
            resp.headers.put("ETag", "\"" + String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(objects.get(key)))) + "\"");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return resp;
    }

    /**
     * Position of the next CRLF at or after from; throws when there is none, which fails the whole
     * PUT.
     */
    private static int indexOf(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') {
                return i;
            }
        }
        throw new IllegalArgumentException("no line end");
    }

    /** A PNG bar chart of the values (largest = full height) in the given colour. */
    static Resp png(int w, int h, double[] values, int rgb) {
        // At least 1x1 so a zero size still makes a valid image; the bars use the w and h asked
        // for.
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        double max = 0;
        for (double v : values) {
            max = Math.max(max, v);
        }
        g.setColor(new Color(rgb));
        for (int i = 0; i < values.length && max > 0; i++) {
            int bw = w / values.length, bh = (int) Math.round(values[i] / max * h);
            g.fillRect(i * bw + 1, h - bh, Math.max(1, bw - 2), bh);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Resp(200, "image/png", out.toByteArray());
    }
}
