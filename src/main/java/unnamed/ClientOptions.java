package unnamed;

/**
 * The api key and secret key that sign every request.
 */
public final class ClientOptions {
    public final String apiKey;
    public final String secretKey;

    public ClientOptions(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }
}
