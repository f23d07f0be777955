/*
 * Shows a fixed list of route names in a ListFragment. Tapping a name sets the matching company id
 * in AppEnv, switches the bottom navigation back to the main item, reloads the routes and replaces
 * the container with MainFragment. Names and ids are kept in two parallel lists, where index i of
 * one matches index i of the other. The lists are built in onCreateView and the adapter is
 * attached in onActivityCreated, which runs after view creation.
 */
package general;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dataaccess.AppEnv;

import java.util.ArrayList;

import tracking.solutions.ptlib.R;

public class FragmentAllRoutesList extends ListFragment implements AdapterView.OnItemClickListener {
    View mView;
    /**
     * Parallel to arrayListAllRoutesID: a new route needs an entry in both lists at the same
     * index, or taps will pick the wrong id.
     */
    private ArrayList<String> arrayListAllRoutes;
    private ArrayList<String> arrayListAllRoutesID;

    private ArrayAdapter adapter;

    BottomNavigationView bottomNavigationView;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView= inflater.inflate(R.layout.fragment_allroutes, container, false);


        // Both lists are rebuilt each time the view is created, so they hold exactly the entries
        // below.
        arrayListAllRoutes = new ArrayList<String>();
        arrayListAllRoutesID = new ArrayList<String>();

        // add(index, value) with an index equal to the current size appends. An index above the
        // size throws IndexOutOfBoundsException, so the indices must stay consecutive from 0. For
        // example, add(8, ...) on a list of size 8 appends.
        arrayListAllRoutes.add(0, "Aventura");
        arrayListAllRoutes.add(1, "Bal Harbour");
        arrayListAllRoutes.add(2, "Boca Shuttles");
        arrayListAllRoutes.add(3, "Celebration");
        arrayListAllRoutes.add(4, "Coconut Creek");
        arrayListAllRoutes.add(5, "Cripple Creek");
        arrayListAllRoutes.add(6, "Doral");
        arrayListAllRoutes.add(7, "French Lick");

        arrayListAllRoutesID.add(0, "26082");
        arrayListAllRoutesID.add(1, "34323");
        arrayListAllRoutesID.add(2, "24385");
        arrayListAllRoutesID.add(3, "46723");
        arrayListAllRoutesID.add(4, "49665");
        arrayListAllRoutesID.add(5, "30302");
        arrayListAllRoutesID.add(6, "2500");
        arrayListAllRoutesID.add(7, "27612");

        // From here on, names and ids are added alternately; the pairing still depends only on
        // using the same index in both lists.
        arrayListAllRoutes.add(8, "Ft. Pierce Tram");
        arrayListAllRoutesID.add(8, "50977");
        arrayListAllRoutes.add(9, "Greenwich");
        arrayListAllRoutesID.add(9, "50188");
        arrayListAllRoutes.add(10, "Grosse");
        arrayListAllRoutesID.add(10, "50190");
        arrayListAllRoutes.add(11, "Hallandale");
        arrayListAllRoutesID.add(11, "28809");



        arrayListAllRoutes.add(12, "Hollywood");
        arrayListAllRoutesID.add(12, "22208");
        arrayListAllRoutes.add(13, "Kingman Kart");
        arrayListAllRoutesID.add(13, "34330");
        arrayListAllRoutes.add(14, "Marriot");
        arrayListAllRoutesID.add(14, "24260");
        arrayListAllRoutes.add(15,"MCAT");
        arrayListAllRoutesID.add(15, "26099");
        arrayListAllRoutes.add(16, "Miami Dade Transit");
        arrayListAllRoutesID.add(16, "30109");
        arrayListAllRoutes.add(17, "City of Miami");
        arrayListAllRoutesID.add(17, "21241");
        arrayListAllRoutes.add(18, "Miami Beach");
        arrayListAllRoutesID.add(18, "22844");
        arrayListAllRoutes.add(19, "Miami Lakes");
        arrayListAllRoutesID.add(19, "21324");
        arrayListAllRoutes.add(20, "North Miami");
        arrayListAllRoutesID.add(20, "24600");

        arrayListAllRoutes.add(21, "North Miami Beach");
        arrayListAllRoutesID.add(21, "31934");
        arrayListAllRoutes.add(22, "Palmetto Bay");
        arrayListAllRoutesID.add(22, "49454");
        arrayListAllRoutes.add(23, "Parkway");
        arrayListAllRoutesID.add(23, "40328");
        arrayListAllRoutes.add(24, "Pelican Hopper LBTS");
        arrayListAllRoutesID.add(24, "50398");

        arrayListAllRoutes.add(25, "Peoria");
        arrayListAllRoutesID.add(25, "50398");

        arrayListAllRoutes.add(26, "Pinecrest");
        arrayListAllRoutesID.add(26, "50398");
        arrayListAllRoutes.add(27, "Pirate Water Taxi");
        arrayListAllRoutesID.add(27, "35086");
        arrayListAllRoutes.add(28, "Pompano Beach");
        arrayListAllRoutesID.add(28, "26125");
        arrayListAllRoutes.add(29, "Pueblo of Zuni");
        arrayListAllRoutesID.add(29, "26125");

        arrayListAllRoutes.add(30, "Roswell Trolley");
        arrayListAllRoutesID.add(30,"48566");
        arrayListAllRoutes.add(31, "SCATS");
        arrayListAllRoutesID.add(31, "30735");
        arrayListAllRoutes.add(32, "Skyway");
        arrayListAllRoutesID.add(32, "27434");
        arrayListAllRoutes.add(33, "South Miami");
        arrayListAllRoutesID.add(33, "34423");
        arrayListAllRoutes.add(34, "Stuart");
        arrayListAllRoutesID.add(34, "30005");
        arrayListAllRoutes.add(35, "Sunny Isles");
        arrayListAllRoutesID.add(35, "31344");
        arrayListAllRoutes.add(36, "The Cart");
        arrayListAllRoutesID.add(36, "16349");
        arrayListAllRoutes.add(37, "Torrance");
        arrayListAllRoutesID.add(37, "22533");
        arrayListAllRoutes.add(38, "Tower 155");
        arrayListAllRoutesID.add(38, "27743");
        arrayListAllRoutes.add(39, "Trinidad & Tobago");
        arrayListAllRoutesID.add(39, "27743");
        arrayListAllRoutes.add(40, "Demo Transit");
        arrayListAllRoutesID.add(40, "27682");
        arrayListAllRoutes.add(41, "Water Taxi");
        arrayListAllRoutesID.add(41, "28967");



        return mView;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks for the index equal to the tapped position. Position indexes the adapter, which is
        // backed by arrayListAllRoutes, so the id at that same index is chosen.
        for (int i=0; i<=arrayListAllRoutes.size(); i++ )
        {
            if (i == position){
                AppEnv.setCompanyId(arrayListAllRoutesID.get(i));
                Log.e("DATA COMPANY ID", arrayListAllRoutesID.get(i));
                // The cast requires the host activity to be a MainActivityNative; any other host
                // throws ClassCastException, which is not caught here.
                bottomNavigationView = ((MainActivityNative) getActivity()).bottomNavigationView;
                bottomNavigationView.setSelectedItemId(MainActivityNative.mainIdIconMenu);
                AppEnv.setRouteSelected(false);

            }

        }

        // Runs after the company id has been updated. A failure is only printed, and the fragment
        // swap below still happens.
        try {
            MainActivityNative.cr.readRoutes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is replaced by a new MainFragment without addToBackStack, so pressing Back does
        // not return to this list.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.container_fragment, new MainFragment());
        fragmentTransaction.commit();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Backed by the list built in onCreateView, with each name shown as a single text row.
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, arrayListAllRoutes);
        setListAdapter(adapter);

        // Set directly on the ListView, so taps are handled by onItemClick above.
        getListView().setOnItemClickListener(this);
        adapter.notifyDataSetChanged();


    }
}
