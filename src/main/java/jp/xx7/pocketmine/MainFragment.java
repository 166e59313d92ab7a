/*
 * Builds the main screen. When the is_tablet_600 resource is true and the device is in landscape
 * it inflates the tablet layout; otherwise it inflates the smartphone layout. It places a child
 * ListFragment in the list slot and adds a banner ad when the layout has an ad container. The ad
 * view is paused, resumed and destroyed along with the fragment. A configuration change between
 * the 600 and 720 flags relaunches MainActivity.
 */
package jp.xx7.pocketmine;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainFragment extends android.support.v4.app.Fragment {

    /**
     * Created in onActivityCreated even when the layout has no ad slot, so the lifecycle methods
     * below can call it without a null check.
     */
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Configuration config = getResources().getConfiguration();

        // Both tests must hold; a landscape phone or a portrait tablet gets the smartphone layout.
        if (isTabletMode600() && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //タブレットかつ、横向き
            return inflater.inflate(R.layout.tablet, container, false);
        } else {
            //スマートフォンサイズ
            return inflater.inflate(R.layout.smartphone, container, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        android.support.v4.app.FragmentManager manager = getChildFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        // Replace rather than add, so a recreated activity does not stack a second ListFragment in
        // the same container.
        transaction.replace(R.id.fragment_listView, new ListFragment());
        transaction.commit();

        //広告
        adView = new AdView(getActivity());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);
        FrameLayout layout = (FrameLayout) getView().findViewById(R.id.ad);
        // A layout without R.id.ad leaves the ad view unattached, and no ad request is sent.
        if(layout != null) {
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the band where is_tablet_600 is true and is_tablet_720 is false is handled.
        // CLEAR_TOP clears activities above an existing MainActivity, and nothing here re-inflates
        // this fragment's own views.
        if(!isTabletMode720() && isTabletMode600()) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private boolean isTabletMode600(){
        return getResources().getBoolean(R.bool.is_tablet_600);
    }

    private boolean isTabletMode720(){
        return getResources().getBoolean(R.bool.is_tablet_720);
    }
}
