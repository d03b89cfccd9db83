package stubserver;

/** Endpoints of work plans and records (issue 14). */
class PlanRecordApi {

    static void register(StubServer s) {
    }
}
