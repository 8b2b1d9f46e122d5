package com.alrirex.security.hmac;

/**
 * The header values of a signed request.
 */
public final class ResultHeaders {
    /** "HMAC apiKey:signature", sent as Authorization */
    public String auth;
    /** the signed date in RFC 1123 form, sent as Date */
    public String date;
    /** Base64 SHA-256 of the body, sent as Content-SHA256 */
    public String content;
}
