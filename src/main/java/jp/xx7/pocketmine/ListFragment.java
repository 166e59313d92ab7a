/*
 * Lists servers fetched by JsonTask, opens a DetailsFragment when a row is tapped, and offers a
 * refresh item plus a search view that filters by query text. onActivityCreated fetches only while
 * servers is empty and otherwise reuses it, so recreating the view does not refetch. Each
 * successful fetch replaces servers and serverInfos, rebuilds serverFillter, and stores the
 * returned userID, which getSendInfo later sends instead of device ids. Every adapter is built
 * from the list just assigned to serverInfos, so a tapped position indexes the list actually
 * shown. On 600 tablets in landscape, details go to a side pane; otherwise they replace the list
 * and join the back stack.
 */
package jp.xx7.pocketmine;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import jp.xx7.pocketmine.util.AsyncTask;
import jp.xx7.pocketmine.util.Core;
import jp.xx7.pocketmine.util.GCM;
import jp.xx7.pocketmine.util.JsonTask;
import jp.xx7.pocketmine.util.ServerFillter;
import jp.xx7.pocketmine.util.ServerInfo;
import jp.xx7.pocketmine.widget.ServerAdapter;

public class ListFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Preference key for the registration id, matching the constant in DetailsFragment.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    private Tracker tracker;

    public ListView listView;
    /**
     * Set in onAttach; task callbacks use it for adapters and resource lookups.
     */
    private Activity activity;
    /**
     * Shared by both fetch paths; created in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;

    private SharedPreferences sharedPreferences;

    /**
     * Full list from the last successful fetch. It starts empty, which makes the first
     * onActivityCreated fetch, and it lives as long as the fragment instance.
     */
    private ArrayList<ServerInfo> servers = new ArrayList<>();
    /**
     * The list the adapter currently shows: either servers or a filtered result. It stays null
     * until the first adapter is set.
     */
    private ArrayList<ServerInfo> serverInfos;
    /**
     * Filter over servers; rebuilt after each fetch and each time search opens.
     */
    private ServerFillter serverFillter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview, container, false);

        setHasOptionsMenu(true);

        // ListView
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DetailsFragment fragment = new DetailsFragment();
                Bundle bundle = new Bundle();
                // The position indexes serverInfos rather than servers, so a tap on a filtered
                // list opens the server that was tapped.
                bundle.putSerializable("server", serverInfos.get(position));
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Configuration configuration = getResources().getConfiguration();
                // Two-pane layout replaces the detail pane without a back-stack entry. Single-pane
                // layout slides the detail over the list and adds it to the back stack, so back
                // returns to the list.
                if(ListFragment.this.isTabletMode600() && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fragmentTransaction.replace(R.id.fragment_detail, fragment);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.fragment_listView, fragment);
                    fragmentTransaction.addToBackStack(null);
                }

                fragmentTransaction.commit();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Server")
                        .setAction("Show")
                        .setLabel("srv" + serverInfos.get(position).no)
                        .build());
            }
        });

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Add Tracker
        tracker = ((Core) getActivity().getApplication()).getTracker(Core.TrackerName.APP_TRACKER);

        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty list means no successful fetch yet, or one that returned no servers; both cases
        // fetch again. Otherwise the cached list is shown without network access.
        if(servers.size()==0) {
            getServers();
        } else {
            listView.setAdapter(new ServerAdapter(activity, (serverInfos = servers)));
        }
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("PM-MP Servers");

    }

    private boolean isTabletMode600() {
        return activity.getResources().getBoolean(R.bool.is_tablet_600);
    }

    private boolean isTabletMode720() {
        return activity.getResources().getBoolean(R.bool.is_tablet_720);
    }

    public void getServers() {
        JsonTask jsonTask = new JsonTask();
        jsonTask.setOnTaskListener(new AsyncTask.OnTaskListener<Void, JsonTask.Result>() {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("サーバーを取得しています…");
                // A cancelable dialog can be dismissed with back without stopping the task;
                // onPostExecute still dismisses it.
                progressDialog.setCancelable(true);
                progressDialog.show();

            }

            @Override
            protected void onPostExecute(JsonTask.Result result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // Codes below 100 count as success; any other code, such as 404, is shown together
                // with the error message.
                if(result.getCode() < 100) {
                    listView.setAdapter(new ServerAdapter(activity, (serverInfos = (servers = result.getServers()))));
                    serverFillter = new ServerFillter(servers);

                    // Once a userID is saved, getSendInfo sends only that id on later fetches.
                    sharedPreferences.edit().putInt("userID", result.getUserID()).apply();

                    Configuration configuration = activity.getResources().getConfiguration();
                    // The side pane shows the first server, so an empty list leaves it as it is.
                    if(ListFragment.this.isTabletMode600() && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !servers.isEmpty()) {
                        DetailsFragment fragment = new DetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("server", servers.get(0));
                        fragment.setArguments(bundle);

                        // Requires a parent fragment, because the transaction runs on that
                        // parent's child manager. The listener resets the title and hides Up
                        // whenever that stack becomes empty and the activity is not finishing. A
                        // new listener is registered on every such fetch.
                        final FragmentManager fragmentManager = ListFragment.this.getParentFragment().getChildFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                if(fragmentManager.getBackStackEntryCount() == 0 && !ListFragment.this.getActivity().isFinishing()) {
                                    ((ActionBarActivity)ListFragment.this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                    ((ActionBarActivity)ListFragment.this.getActivity()).getSupportActionBar().setTitle("PM-MP Servers");
                                }
                            }
                        });
                        fragmentTransaction.replace(R.id.fragment_detail, fragment);

                        fragmentTransaction.commit();
                    }
                } else {
                    showErrorMsg(result.getCode(), result.getErrorMessage());
                }

            }
        });
        jsonTask.excute(getSendInfo());
    }

    /**
     * Installs a custom platform action bar with refresh and notify labels. The refresh label's
     * alpha marks a fetch in progress: a tap at 1.0 dims the label to 0.5 and fetches, and a
     * success restores 1.0. Taps on a dimmed label do nothing.
     */
    private void ActionBar() {
        final View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        actionBarView.findViewById(R.id.textView_actionbar_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getAlpha() == 1.0f) {
                    v.setAlpha(0.5f);
                    final JsonTask jsonTask = new JsonTask();
                    jsonTask.setOnTaskListener(new AsyncTask.OnTaskListener<Void, JsonTask.Result>() {
                        @Override
                        protected void onPreExecute() {
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage("サーバーを取得しています…");
                            progressDialog.setCancelable(true);
                            progressDialog.show();

                        }

                        @Override
                        protected void onPostExecute(JsonTask.Result result) {
                            super.onPostExecute(result);
                            progressDialog.dismiss();
                            if (result.getCode() < 100) {
                                // Same update as in getServers, but the adapter uses getActivity()
                                // rather than the stored activity.
                                listView.setAdapter(new ServerAdapter(getActivity(), (serverInfos = (servers = result.getServers()))));
                                serverFillter = new ServerFillter(servers);

                                sharedPreferences.edit().putInt("userID", result.getUserID()).apply();
                                actionBarView.findViewById(R.id.textView_actionbar_refresh).setAlpha(1.0f);
                            } else {
                                showErrorMsg(result.getCode(), result.getErrorMessage());
                            }
                        }
                    });
                    jsonTask.excute(getSendInfo());
                }
            }
        });
        actionBarView.findViewById(R.id.textView_actionbar_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Uses the project's own SearchView class; its query text is light on a dark background,
        // with a darker hint.
        final jp.xx7.pocketmine.widget.SearchView searchView = new jp.xx7.pocketmine.widget.SearchView(getActivity());
        searchView.getQueryText().setTextColor(Color.parseColor("#cccccc"));
        searchView.getQueryText().setHintTextColor(Color.parseColor("#666666"));


        // This fragment's onQueryTextChange re-filters on every keystroke.
        searchView.setOnQueryTextListener(this);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(servers != null) {
                    // The filter is built from the full list each time search opens and after each
                    // fetch, so it always works on the latest fetch.
                    serverFillter = new ServerFillter(servers);
                }
            }
        });


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search shows the full list again and makes serverInfos point to it,
                // so taps index the unfiltered list.
                listView.setAdapter(new ServerAdapter(activity, (serverInfos = servers)));
                // Returning false lets the search view run its own close handling.
                return false;
            }
        });

        searchView.setQueryHint("サーバー名");
        // Existing items are cleared so the menu holds only these two. onOptionsItemSelected
        // matches refresh by this exact title.
        menu.clear();
        menu.add("更新");
        menu.add("検索").setActionView(searchView).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Up pops the detail that was added to the back stack in single-pane mode.
            getFragmentManager().popBackStack();
        } else if("更新".equals(item.getTitle())) {
            // Fetches again through the same path as the first load, including the side-pane
            // update on tablets.
            getServers();
        }
        // Returns the base Fragment result, so these items are not reported as handled here.
        return  super.onOptionsItemSelected(item);
    }

    public void showErrorMsg(int code, String error) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.error_toast, null);
        TextView message = (TextView) view.findViewById(R.id.msg);
        message.setText(error + " #" + code);

        Toast toast = new Toast(getActivity());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * With a nonzero stored userID, sends only that id, e.g. {"7"}. Otherwise sends the device
     * ANDROID_ID and the value from GCM.getRegistrationId.
     */
    private String[] getSendInfo() {
        int userID = sharedPreferences.getInt("userID", 0);
        if(userID != 0) {
            return new String[] {String.valueOf(userID)};
        } else {
            return new String[] {Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID), GCM.getRegistrationId(getActivity())};
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because the list is already filtered on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // serverFillter is set only when the search view is clicked open or a fetch succeeds; a
        // text change before that would throw.
        listView.setAdapter(new ServerAdapter(activity, (serverInfos = serverFillter.filtering(newText))));
        // Returns false so the search view keeps its default handling of the change.
        return false;
    }
}
