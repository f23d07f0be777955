/*
 * Holds one row of a routes list: a stop number, a descriptive text and a drawable resource id,
 * each with a getter and a setter. RoutesListCustomAdpater reads all three to fill a list row.
 */
package general;

public class RoutesList {

    private String StopNumber;
    private String FriendlyStopInfo;
    /**
     * Passed unchanged to ImageView.setImageResource by the adapter.
     */
    private int mImageResourceId;

    public RoutesList(String stopNumber, String friendlyStopInfo, int ImageResourceId) {
        this.StopNumber = stopNumber;
        this.FriendlyStopInfo = friendlyStopInfo;
        this.mImageResourceId = ImageResourceId;
    }

    public String getStopNumber() {
        return StopNumber;
    }

    public void setStopNumber(String stopNumber) {
        StopNumber = stopNumber;
    }

    public String getFriendlyStopInfo() {
        return FriendlyStopInfo;
    }

    public void setFriendlyStopInfo(String friendlyStopInfo) {
        FriendlyStopInfo = friendlyStopInfo;
    }

    public int getmImageResourceId() {
        return mImageResourceId;
    }

    public void setmImageResourceId(int mImageResourceId) {
        this.mImageResourceId = mImageResourceId;
    }
}
