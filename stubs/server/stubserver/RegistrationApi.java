package stubserver;

/** Endpoints of registered app users (issue 8). */
class RegistrationApi {

    static void register(StubServer s) {
    }
}
