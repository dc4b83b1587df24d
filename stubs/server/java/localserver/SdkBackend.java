/*
 * Routes each request by path, or by its Action parameter, to fixed or request-built JSON and XML
 * answers. Upload and SQS bodies are kept in arrival order under one lock and read back through
 * uploads by key prefix.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import localserver.LocalServer.Req;
import localserver.LocalServer.Resp;

/**
 * Part of the local stand-in for the Gallevo SDK's servers (notes/sdk.md §5-§6): the licence
 * server (authenticate_sdk and the kill switch's poll: always refused, 401), the uploads (debug
 * data, log lines, files, AWS SQS SendMessage: accepted and kept), and plain GIS/model services that answer
 * from the request (stop signs, transit, posted speed limits, driver-vs-passenger).
 */
final class SdkBackend {
    /** The stand-in's driver-vs-passenger answer (the SDK maps it with TripType.findByValue). */
    static final int DVP_DRIVER = 1;

    private final List<Map.Entry<String, byte[]>> kept = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    synchronized List<byte[]> uploads(String pathPrefix) {
        List<byte[]> out = new ArrayList<>();
        for (Map.Entry<String, byte[]> e : kept) {
            if (e.getKey().startsWith(pathPrefix)) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    private synchronized void keep(String key, byte[] body) {
        kept.add(Map.entry(key, body));
    }

    Resp route(Req r) throws RuntimeException {
        String path = r.path;
        if (path.startsWith("/v6/authenticate_sdk") || path.startsWith("/v6/key_management/")) {
            // a licence server: no key passes, for setup, the kill switch and a re-fetch alike
            return Resp.json(401, Map.of("error", "sdk key refused"));
        }
        // Any request whose Action is SendMessage is handled as SQS, and no request signature is
        // checked, whereas real SQS refuses a request without a valid AWS signature.
        if ("SendMessage".equals(r.s("Action"))) {
            return sqsSend(r);
        }
        if (path.equals("/v1/debug_data") || path.equals("/v1/sdk_log") || path.startsWith("/v1/upload_file/")) {
            keep(path, r.body);
            return Resp.json(200, Map.of("received", r.body.length));
        }
        if (path.equals("/v1/stop_signs")) {
            String token = r.headers.get("x-request-token");
            if (token == null || r.s("pt") == null) {
                return Resp.json(400, Map.of("error", "pt and X-Request-Token required"));
            }
            // no stop signs known to the stand-in: an empty list, sealed with the driver's token
            return Resp.json(200, Map.of("data", Base64.getEncoder().encodeToString(
                    encrypt("[]".getBytes(StandardCharsets.UTF_8), token.toCharArray(), 1000))));
        }
        if (path.equals("/v4/transit_detection")) {
            List<Object> box = new ArrayList<>();
            for (String v : String.valueOf(r.s("bbox")).split(",")) {
                box.add(Double.valueOf(v));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("node_type", r.s("node_type"));
            m.put("bbox", box);
            m.put("nodes", List.of());
            return Resp.json(200, m);
        }
        if (path.equals("/v2/posted_speed_limit")) {
            Object points = r.p.get("speed_limit_query_points");
            if (!(points instanceof List) || ((List<?>) points).isEmpty()) {
                return new Resp(204, "application/json", new byte[0]);
            }
            List<Object> limits = new ArrayList<>();
            for (Object o : (List<?>) points) {
                Map<String, Object> q = new LinkedHashMap<>(castMap(o));
                q.put("speed_limit", null); // no road data here: no posted limit known
                limits.add(q);
            }
            return Resp.json(200, Map.of("speed_limits", limits));
        }
        if (path.equals("/sdk/v1/dvp_classify")) {
            if (r.p.get("start_location") == null || r.p.get("end_location") == null) {
                return Resp.json(400, Map.of("error", "start_location and end_location required"));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("dvp_classification", DVP_DRIVER);
            m.put("model_id", "local-dvp-" + r.s("dvp_version"));
            m.put("driver_id", r.s("driver_id"));
            return Resp.json(200, m);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** AWS SQS SendMessage (query protocol): keeps the message body, answers its MD5 and an id. */
    private Resp sqsSend(Req r) {
        String body = r.s("MessageBody");
        if (body == null) {
            // This error carries only a Code, whereas a real SQS error also gives a Type, a
            // Message and a RequestId.
            return new Resp(400, "text/xml", "<ErrorResponse><Error><Code>MissingParameter</Code></Error></ErrorResponse>"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Any QueueUrl is accepted, even a missing one (kept as sqs:null), unlike real SQS, which
        // rejects a queue that does not exist.
        keep("sqs:" + r.s("QueueUrl"), body.getBytes(StandardCharsets.UTF_8));
        String md5;
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            md5 = b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String xml = "<SendMessageResponse><SendMessageResult><MD5OfMessageBody>" + md5
                + "</MD5OfMessageBody><MessageId>" + UUID.randomUUID() + "</MessageId></SendMessageResult>"
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>"
                + "</SendMessageResponse>";
        return new Resp(200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Password-based AES-256 in the version-3 layout the SDK's decryptor reads: version, options,
     * encryption salt, HMAC salt, IV, AES-CBC ciphertext, HMAC-SHA256 of all before it; both keys
     * PBKDF2-HMAC-SHA1 of the password with the given iterations.
     */
    byte[] encrypt(byte[] plain, char[] password, int iterations) {
        try {
            byte[] encSalt = new byte[8];
            byte[] hmacSalt = new byte[8];
            byte[] iv = new byte[16];
            random.nextBytes(encSalt);
            random.nextBytes(hmacSalt);
            random.nextBytes(iv);
            SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] encKey = f.generateSecret(new PBEKeySpec(password, encSalt, iterations, 256)).getEncoded();
            byte[] hmacKey = f.generateSecret(new PBEKeySpec(password, hmacSalt, iterations, 256)).getEncoded();
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encKey, "AES"), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(plain);
            byte[] out = new byte[34 + ct.length + 32];
            out[0] = 3;
            out[1] = 1;
            System.arraycopy(encSalt, 0, out, 2, 8);
            System.arraycopy(hmacSalt, 0, out, 10, 8);
            System.arraycopy(iv, 0, out, 18, 16);
            System.arraycopy(ct, 0, out, 34, ct.length);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacKey, "HmacSHA256"));
            mac.update(out, 0, 34 + ct.length);
            System.arraycopy(mac.doFinal(), 0, out, 34 + ct.length, 32);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
