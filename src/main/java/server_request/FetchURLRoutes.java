package server_request;

/**
 * FetchURLRoutesTrackerCore's download for FragmentEasyTracker's routes and stops.
 */
public class FetchURLRoutes extends FetchURLRoutesTrackerCore {
    public FetchURLRoutes(TaskLoadedCallback taskCallback) {
        super(taskCallback);
    }
}
