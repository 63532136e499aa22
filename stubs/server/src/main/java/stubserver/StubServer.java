package stubserver;

/** Stand-in for the app's API server (placeholder until it is written). */
public class StubServer {
    public static void main(String[] args) {
    }
}
