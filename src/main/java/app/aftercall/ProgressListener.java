/*
 * Callbacks for a task's start, its int progress updates and its end.
 */
package app.aftercall;

public interface ProgressListener {

    void onBegin();

    void onProgress(int progress);

    void onEnd();

}
