package stubserver;

/** Endpoints of votes and information disclosure (issue 10). */
class VoteInfoApi {

    static void register(StubServer s) {
    }
}
