/*
 * Unlike DownloadListener, onFail here receives an int code.
 */
package listener;

/** Progress and end of a file upload. */
public interface SendListener {
    void onProgress(int percent);

    void onSuccess();

    void onFail(int code);

    void onCancel();
}
