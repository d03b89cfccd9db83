package stubserver;

/** Endpoints of the lawyer's legal consulting and profile (issue 11). */
class LegalApi {

    static void register(StubServer s) {
    }
}
