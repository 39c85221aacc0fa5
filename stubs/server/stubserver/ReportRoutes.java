/*
 * Part of the server stand-in (see StubServer): the event-report (collect) endpoint; every report is
 * kept by StubServer for the tests to read.
 */
package stubserver;

public class ReportRoutes {
    private final StubServer server;

    ReportRoutes(StubServer server) {
        this.server = server;
    }

    void install() {
    }
}
