package server_request;

/**
 * FetchURLRoutesTrackerCore's download for coreRoutes, and FragmentRoutesTracker for its URLs.
 */
public class FetchURLRoutesCore extends FetchURLRoutesTrackerCore {
    public FetchURLRoutesCore(TaskLoadedCallback taskCallback) {
        super(taskCallback);
    }
}
