/*
 * Callback that reports either a failure or a successful result made of an id and a URL.
 */
package app.push;

public interface ErrorListener {

  void onError(Exception e);

  void onResult(String id, String url);
}
