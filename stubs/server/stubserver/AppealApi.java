package stubserver;

/** Endpoints of appeals and work items (issue 9). */
class AppealApi {

    static void register(StubServer s) {
    }
}
