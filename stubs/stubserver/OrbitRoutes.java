/*
 * Stand-in for the Orbit download servers: the project config, the CDN files (with byte ranges, so
 * split downloads work) and the report endpoint. install() points the downloader at them by fetching
 * the app's project config from here (the downloadinit params: projectid, configurl).
 */
package stubserver;

import com.dev.downloader.model.ConfigModel2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrbitRoutes {
    /** The project id PluginOrbit downloads with. */
    public static final String PROJECT_ID = "g123";
    /** Files above this size are split by the downloader (config FileSplit.threshold). */
    public static final int SPLIT_THRESHOLD = 64 * 1024;

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static final List<String> orbitRequests = new ArrayList<>();
    private static final List<JSONObject> reports = new ArrayList<>();
    private static final Pattern SIZED = Pattern.compile("^(\\d+)_.*");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public static void install(StubServer server) throws Exception {
        final String base = server.url();
        server.route("/orbit/config/", request -> {
            String projectid = request.path.substring("/orbit/config/".length());
            JSONObject config = new JSONObject();
            config.put("FileSplit", new JSONObject().put("threshold", SPLIT_THRESHOLD));
            JSONObject mirror = new JSONObject();
            for (String unit : new String[]{"gph", "gdl", "update", "gsf"}) mirror.put(unit, new JSONArray());
            config.put("Mirror", mirror);
            config.put("Removable", new JSONObject().put("enable", false));
            config.put("Resolve", new JSONObject().put("update", new JSONArray()).put("httpdns", new JSONArray()));
            config.put("Report", new JSONObject().put("enable", true).put("url", base + "/orbit/report/" + projectid));
            config.put("MultiRange", new JSONObject().put("enable", false));
            return StubServer.Reply.json(config);
        });
        server.route("/orbit/report/", request -> {
            synchronized (reports) {
                reports.add(new JSONObject(request.bodyText()));
            }
            return StubServer.Reply.json(new JSONObject().put("code", 0));
        });
        server.route("/orbit/files/", OrbitRoutes::file);
        ConfigModel2.createAndFetch(new JSONObject().put("projectid", PROJECT_ID).put("configurl", configUrl(server, PROJECT_ID)));
    }

    public static String configUrl(StubServer server, String projectid) {
        return server.url() + "/orbit/config/" + projectid;
    }

    /** URL of a file under the server's file root. */
    public static String fileUrl(StubServer server, String name) {
        return server.url() + "/orbit/files/" + name;
    }

    /** Stores a file the server then serves under fileUrl(name). */
    public static void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /**
     * The bytes served for a name: a stored file, else for "<size>_..." names size bytes made from
     * the name, else null (404).
     */
    public static byte[] content(String name) {
        byte[] bytes = files.get(name);
        if (bytes != null) return bytes;
        Matcher m = SIZED.matcher(name);
        if (!m.matches()) return null;
        bytes = new byte[Integer.parseInt(m.group(1))];
        int seed = name.hashCode();
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (seed + i * 31 + (i >> 8));
        return bytes;
    }

    /** File requests seen, as "name range" ("name -" without a Range header). */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Names of the files requested by the downloader (requests carrying an X-Ntes-Orbit-ID). */
    public static List<String> orbitRequests() {
        synchronized (requests) {
            return new ArrayList<>(orbitRequests);
        }
    }

    /** Reports posted by the downloader. */
    public static List<JSONObject> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private static StubServer.Reply file(StubServer.Request request) {
        String name = request.path.substring("/orbit/files/".length());
        String range = request.headers.get("range");
        synchronized (requests) {
            requests.add(name + " " + (range == null ? "-" : range));
            if (request.headers.containsKey("x-ntes-orbit-id")) orbitRequests.add(name);
        }
        byte[] bytes = content(name);
        if (bytes == null) return StubServer.Reply.status(404, "no file " + name);
        if (range != null) {
            // Only a range written as first-last or first- is served here. A suffix range such as
            // bytes=-500 gets 416 in this stub, while HTTP reads it as the last 500 bytes of the
            // file.
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches()) return StubServer.Reply.status(416, "bad range " + range);
            int first = Integer.parseInt(m.group(1));
            int last = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
            if (first >= bytes.length || first > last) return StubServer.Reply.status(416, "range " + range);
            return new StubServer.Reply(206, "application/octet-stream", Arrays.copyOfRange(bytes, first, last + 1));
        }
        return new StubServer.Reply(200, "application/octet-stream", bytes);
    }

}
