/*
 * Receives a text fetch's body, or a failure without details.
 */
package app.update;

public interface TextCallback {

    void onError();

    void onSuccess(String text);
}
