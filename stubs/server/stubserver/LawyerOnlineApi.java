package stubserver;

/** Endpoints of lawyer online (issue 12). */
class LawyerOnlineApi {

    static void register(StubServer s) {
    }
}
