/*
 * Shows a menu of three shortcut rows, for notifications, profile and punch. Each tap opens
 * NextActivity and passes a "class" extra that names the chosen screen. The screen change then
 * fades in and out instead of using the default transition. The intent field is rebuilt on each
 * tap, so no earlier extra carries over.
 */
package co.belririx.tick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class More extends Fragment{

    View rootView;
    Intent intent;
    Context context;
    LinearLayout profile_layout, punch_layout, notify_layout;

    public More(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.more, container, false);

        context = getActivity();

        punch_layout = (LinearLayout) rootView.findViewById(R.id.punch_layout);
        notify_layout = (LinearLayout) rootView.findViewById(R.id.notify_layout);
        profile_layout = (LinearLayout) rootView.findViewById(R.id.profile_layout);


        /**
         * OnClickListeners in shortcut layouts open NextActivity with the chosen screen
         */
        notify_layout.setOnClickListener(new View.OnClickListener() {
            // Passes "notify" as the class extra, which NextActivity reads to pick the screen it
            // shows.
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), NextActivity.class);
                intent.putExtra("class", "notify");
                startActivity(intent);
                // overridePendingTransition takes effect only when called right after
                // startActivity, so it follows each launch here.
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        profile_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), NextActivity.class);
                // Passes "profile", so NextActivity opens on the profile screen.
                intent.putExtra("class", "profile");
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        punch_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), NextActivity.class);
                // Passes "punch"; each row differs only in this extra value.
                intent.putExtra("class", "punch");
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });


        return rootView;
    }

}
