/*
 * Part of the server stand-in (see StubServer): the event-report (collect) endpoint; every report is
 * kept by StubServer for the tests to read.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportRoutes {
    /** Path of the collect URL (ApiConfig.COLLECT_PATH) under the collect base URL. */
    public static final String COLLECT = "/log/collect";

    private final StubServer server;

    ReportRoutes(StubServer server) {
        this.server = server;
    }

    void install() {
        server.route(COLLECT, p -> "{\"code\":0}");
    }

    /** The reports received with this actionname, oldest first. */
    public List<Map<String, String>> of(String actionname) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : server.received(COLLECT)) {
            if (actionname.equals(p.get("actionname"))) out.add(p);
        }
        return out;
    }
}
