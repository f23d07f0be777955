package server_request;

/**
 * FetchURLRoutesTrackerCore's download for FragmentEasyTracker's unit positions.
 */
public class FetchURLEasyTrackerCore extends FetchURLRoutesTrackerCore {
    public FetchURLEasyTrackerCore(TaskLoadedCallback taskCallback) {
        super(taskCallback);
    }
}
