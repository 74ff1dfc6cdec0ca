package callback;

/**
 * Reply of one HttpClient request, on the main thread: the reply text, or null and the exception
 * when the request failed.
 */
public interface HttpCallback {

    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
