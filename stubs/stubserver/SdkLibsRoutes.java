/*
 * Stand-in server paths of the SDK libraries: analytics (mcount config and event upload),
 * pay confirmation (pending events, query, confirm, cancel, scanned confirmation codes) and the
 * voice server (upload, download, translate). State lives in memory; answers are computed from
 * the requests. Pending confirmations and confirmation codes exist only when a test creates them.
 */
package stubserver;

import com.netease.mcount.ClientLogAgent;
import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.payconfirm.Config;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkLibsRoutes {
    /** Status of a pay-confirmation event: waiting, confirmed, cancelled. */
    public static final int WAITING = 0, CONFIRMED = 1, CANCELLED = 2;

    public static class Event {
        public final String id;
        public final String uid;
        public final String fromKey;
        public volatile int status = WAITING;
        public volatile String eventFrom;

        Event(String id, String uid, String fromKey) {
            this.id = id;
            this.uid = uid;
            this.fromKey = fromKey;
        }
    }

    public static class QrCode {
        public final String id;
        public final String confirmId;
        public final String orderId;
        public volatile int status = WAITING;

        QrCode(String id, String confirmId, String orderId) {
            this.id = id;
            this.confirmId = confirmId;
            this.orderId = orderId;
        }
    }

    private static final AtomicInteger seq = new AtomicInteger();
    private static final Map<String, Event> events = new LinkedHashMap<>();
    private static final Map<String, QrCode> qrCodes = new LinkedHashMap<>();
    private static final List<JSONObject> uploads = new ArrayList<>();
    private static final Map<String, byte[]> voices = new LinkedHashMap<>();
    private static volatile boolean refuseUploads;
    private static final AtomicInteger uploadAttempts = new AtomicInteger();

    public static void install(StubServer server) {
        server.route("/mcount/config", SdkLibsRoutes::mcountConfig);
        server.route("/mcount/upload", SdkLibsRoutes::mcountUpload);
        server.route("/mpay/api/pay_confirm/", SdkLibsRoutes::payConfirm);
        server.route("/ngvoice/", SdkLibsRoutes::voice);
        ClientLogAgent.getInst().setClientLogUrl(server.url());
        // the main channel sets the client log URL from this config key when it starts
        SdkMgr.setConfigValue(ConstProp.JF_CLIENT_LOG_URL, server.url());
        Config.changeServerUrl(server.url() + "/mpay");
        NgVoiceSettings.url = server.url() + "/ngvoice";
    }

    // ---- for tests ----

    /** A payment of uid, asked for from fromKey, that waits for the player's confirmation. */
    public static synchronized Event addPendingEvent(String uid, String fromKey) {
        Event event = new Event("ev" + seq.incrementAndGet(), uid, fromKey);
        events.put(event.id, event);
        return event;
    }

    public static synchronized Event event(String id) {
        return events.get(id);
    }

    /** A confirmation code shown for orderId; scanning it gives the returned code's id. */
    public static synchronized QrCode addQrCode(String orderId) {
        int n = seq.incrementAndGet();
        QrCode code = new QrCode("qr" + n, "cf" + n, orderId);
        qrCodes.put(code.id, code);
        return code;
    }

    public static synchronized QrCode qrCodeByConfirmId(String confirmId) {
        for (QrCode code : qrCodes.values()) if (code.confirmId.equals(confirmId)) return code;
        return null;
    }

    /** Every event body the analytics upload took, in order. */
    public static synchronized List<JSONObject> uploadedEvents() {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject body : uploads) {
            JSONArray array = body.optJSONArray("events");
            for (int i = 0; i < array.length(); i++) all.add(array.optJSONObject(i));
        }
        return all;
    }

    public static synchronized int uploadRequests() {
        return uploads.size();
    }

    /** Upload requests seen, taken or refused. */
    public static int uploadAttempts() {
        return uploadAttempts.get();
    }

    /** Makes the analytics upload answer "refused" (as a server under load does). */
    public static void refuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    public static synchronized void reset() {
        events.clear();
        qrCodes.clear();
        uploads.clear();
        voices.clear();
        refuseUploads = false;
        uploadAttempts.set(0);
    }

    // ---- analytics ----

    private static StubServer.Reply mcountConfig(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        String appKey = body.optString("app_key");
        if (appKey.isEmpty()) return StubServer.Reply.json(new JSONObject().put("code", 1).put("message", "app_key missing"));
        JSONObject data = new JSONObject()
                .put("log_level", "INFO")
                .put("ignored_event_keys", new JSONArray())
                .put("excluded_step_pattern", "")
                .put("transaction_id_prefix", hex(appKey + "|" + body.optString("device_id")).substring(0, 8) + "_")
                .put("drpf", new JSONObject().put("enabled", true))
                .put("enabled", true)
                .put("server_time", System.currentTimeMillis() / 1000);
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("data", data));
    }

    private static StubServer.Reply mcountUpload(StubServer.Request request) throws Exception {
        uploadAttempts.incrementAndGet();
        JSONObject body = new JSONObject(request.bodyText());
        JSONArray list = body.optJSONArray("events");
        if (body.optString("app_key").isEmpty() || list == null || list.length() == 0) {
            return StubServer.Reply.json(new JSONObject().put("code", 1).put("message", "no events"));
        }
        if (refuseUploads) return StubServer.Reply.json(new JSONObject().put("code", 2).put("message", "busy"));
        synchronized (SdkLibsRoutes.class) {
            uploads.add(body);
        }
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("received", list.length()));
    }

    // ---- pay confirmation ----

    private static JSONObject answer(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static synchronized StubServer.Reply payConfirm(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        String action = request.path.substring("/mpay/api/pay_confirm/".length());
        List<String> uids = Arrays.asList(p.getOrDefault("uids", "").split(","));
        if (p.getOrDefault("device_id", "").isEmpty()) return StubServer.Reply.json(answer(1400, "device_id missing"));
        switch (action) {
            case "pending": {
                JSONArray ids = new JSONArray();
                for (Event e : events.values()) if (e.status == WAITING && uids.contains(e.uid)) ids.put(e.id);
                return StubServer.Reply.json(answer(0, "").put("data", new JSONObject().put("events", ids)));
            }
            case "query":
            case "confirm":
            case "cancel": {
                Event e = events.get(p.get("event_id"));
                if (e == null) return StubServer.Reply.json(answer(1404, "no such event"));
                if (!uids.contains(e.uid)) return StubServer.Reply.json(answer(1501, "account not signed in on this device"));
                if (action.equals("query")) {
                    return StubServer.Reply.json(answer(0, "").put("data",
                            new JSONObject().put("status", e.status).put("from_key", e.fromKey)));
                }
                if (e.status != WAITING) return StubServer.Reply.json(answer(1500, "event already handled"));
                e.status = action.equals("confirm") ? CONFIRMED : CANCELLED;
                e.eventFrom = p.get("event_from");
                return StubServer.Reply.json(answer(0, "").put("data", new JSONObject()));
            }
            case "qrcode/info": {
                QrCode code = qrCodes.get(p.get("id"));
                if (code == null || code.status != WAITING) return StubServer.Reply.json(answer(1404, "code expired"));
                return StubServer.Reply.json(answer(0, "").put("data",
                        new JSONObject().put("confirm_id", code.confirmId).put("order_id", code.orderId)));
            }
            case "qrcode/confirm":
            case "qrcode/cancel": {
                QrCode code = qrCodeByConfirmId(p.getOrDefault("confirm_id", ""));
                if (code == null || !code.orderId.equals(p.get("order_id"))) return StubServer.Reply.json(answer(1404, "no such code"));
                // a code confirmed as its checkstand opened is cancelled when the player leaves it with the order unpaid
                MpayPayRoutes.Order order = MpayPayRoutes.order(code.orderId);
                boolean cancelUnpaid = action.equals("qrcode/cancel") && code.status == CONFIRMED && (order == null || order.status != MpayPayRoutes.STATUS_PAID);
                if (code.status != WAITING && !cancelUnpaid) return StubServer.Reply.json(answer(1500, "code already handled"));
                code.status = action.equals("qrcode/confirm") ? CONFIRMED : CANCELLED;
                return StubServer.Reply.json(answer(0, "").put("data", new JSONObject()));
            }
            default:
                return StubServer.Reply.status(404, "no route " + request.path);
        }
    }

    // ---- voice ----

    private static StubServer.Reply voice(StubServer.Request request) throws Exception {
        String action = request.path.substring("/ngvoice/".length());
        String key = request.query.getOrDefault("key", "");
        switch (action) {
            case "upload": {
                if (request.body.length == 0) return StubServer.Reply.json(answer(1, "empty voice"));
                String newKey = request.query.getOrDefault("host", "") + "_" + hex(new String(request.body, StandardCharsets.ISO_8859_1)).substring(0, 12)
                        + "_" + seq.incrementAndGet();
                synchronized (SdkLibsRoutes.class) {
                    voices.put(newKey, request.body);
                }
                return StubServer.Reply.json(answer(0, "").put("key", newKey));
            }
            case "download": {
                if (key.isEmpty()) return StubServer.Reply.status(400, "key missing");
                byte[] data;
                synchronized (SdkLibsRoutes.class) {
                    data = voices.get(key);
                }
                if (data == null) return StubServer.Reply.status(404, "no voice " + key);
                return new StubServer.Reply(200, "audio/amr", data);
            }
            case "translate": {
                byte[] data;
                synchronized (SdkLibsRoutes.class) {
                    data = voices.get(key);
                }
                if (data == null) return StubServer.Reply.json(answer(1, "no voice " + key));
                // AMR-NB 12.2 kbit/s: a 6-byte header, then 32 bytes per 20 ms frame
                double seconds = Math.max(0, data.length - 6) / 32 * 0.02;
                // Unlike a real voice translation service, which returns the words spoken, this
                // stub answers with only a fixed phrase that carries the clip's length. The length
                // is computed on the line above with integer division, so a partial last frame is
                // dropped: 1606 bytes gives (1606 - 6) / 32 = 50 frames, which is 1.0 seconds, and
                // 1637 bytes gives the same.
                return StubServer.Reply.json(answer(0, "").put("text", String.format("语音消息 %.1f 秒", seconds)));
            }
            default:
                return StubServer.Reply.status(404, "no route " + request.path);
        }
    }

    private static String hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
