/*
 * Single callback through which finished tasks hand back a result plus a tag.
 */
package server_request;

 public interface TaskLoadedCallback {
    void onTaskDone(Object... values);
}
