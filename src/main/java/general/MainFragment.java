/*
 * Inflates the main layout and shows a logo chosen by the company id from AppEnv. The drawable
 * name "logo_" plus that id is looked up by reflection on R.drawable, and the id found becomes the
 * background of imageView2, centred at wrap-content size. If no drawable has that name, the
 * NoSuchFieldException is printed and the view is returned with the layout's own image setup.
 */
package general;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import dataaccess.AppEnv;

import tracking.solutions.ptlib.R;

public class MainFragment extends Fragment {

    ImageView imageViewLogo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // For example, a company id of 7 gives the name "logo_7".
        String logoName = "logo_" + AppEnv.getCompanyId();
        // asign an image id dynamically using getResId function


            try {

                getResId(logoName);
                Log.d("logo","logo "+getResId(logoName));
                imageViewLogo = view.findViewById(R.id.imageView2);
                imageViewLogo.setBackgroundResource(getResId(logoName));
                // These are LinearLayout params, so the centre gravity only takes effect while
                // imageView2's parent is a LinearLayout.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );
                layoutParams.gravity = Gravity.CENTER;
                imageViewLogo.setLayoutParams(layoutParams);
                imageViewLogo.setScaleType(ImageView.ScaleType.CENTER);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();



        }
        return view;
    }

    /**
     * Reads the static int field with the given name from the generated R.drawable class. A
     * missing name throws NoSuchFieldException to the caller, while IllegalAccessException yields
     * -1.
     */
    private int getResId(String logoName) throws NoSuchFieldException
    {
        try {
            Field idField = R.drawable.class.getDeclaredField(logoName);
            return idField.getInt(null);
        } catch (IllegalAccessException e) {
            return -1;

        }
    }
}
