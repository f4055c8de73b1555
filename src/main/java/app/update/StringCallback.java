/*
 * Receives the fetched text, or a failure with no detail.
 */
package app.update;

public interface StringCallback {
    // 在成功获取字符串内容后调用
    void onSuccess(String content);

    // 在获取字符串失败时调用
    void onFailure();
}
