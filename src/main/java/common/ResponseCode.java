package common;

/** Status codes of the server's replies. */
public class ResponseCode {

    public static final Integer SUCCESS = 200;
}
