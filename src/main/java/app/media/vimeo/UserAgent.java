package app.media.vimeo;

/**
 * The browser user-agent string sent with resolver requests.
 */
public class UserAgent {

    private static final UserAgent INSTANCE = new UserAgent();

    private static final String VALUE = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    private UserAgent() {
    }

    public static UserAgent getInstance() {
        return INSTANCE;
    }

    /**
     * @return a desktop Chrome user-agent string
     */
    public String get() {
        return VALUE;
    }
}
