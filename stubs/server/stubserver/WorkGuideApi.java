package stubserver;

/** Endpoints of work guides (issue 13). */
class WorkGuideApi {

    static void register(StubServer s) {
    }
}
