/*
 * onProgress takes a percent; each of the other three ends a download.
 */
package listener;

/** Progress and end of a file download. */
public interface DownloadListener {
    void onProgress(int percent);

    void onSuccess();

    void onFail();

    void onCancel();
}
