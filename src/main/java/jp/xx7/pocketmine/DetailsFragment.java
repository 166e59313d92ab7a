/*
 * Shows one server, passed as the "server" argument, through DetailsAdapter, with row taps opening
 * the server's sites. The options menu can add the server to a local list and toggle
 * notifications. onCreateView starts checkServers, whose async result sets addedServer.
 * onCreateOptionsMenu creates the two menu items, and onPrepareOptionsMenu retitles them from
 * addedServer and addedNotify, so every change to those flags is followed by
 * supportInvalidateOptionsMenu. A notify toggle flips addedNotify first; changeNotify then sends
 * the new state through NotifyTask and restores the flag if the request fails.
 */
package jp.xx7.pocketmine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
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

import jp.xx7.pocketmine.util.AddLocal;
import jp.xx7.pocketmine.util.AsyncTask;
import jp.xx7.pocketmine.util.Core;
import jp.xx7.pocketmine.util.LocalServerList;
import jp.xx7.pocketmine.util.NotifyTask;
import jp.xx7.pocketmine.util.ServerInfo;
import jp.xx7.pocketmine.widget.DetailsAdapter;

public class DetailsFragment extends Fragment {
    /**
     * Key under which getSendInfo reads the registration id from the preferences returned by
     * getGCMPreferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    private Tracker tracker;

    private ServerInfo serverInfo;
    private SharedPreferences sharedPreferences;
    /**
     * True once the local list has an entry with this server's multiNo, or right after the add
     * item is picked; controls the add item's title and whether it is enabled.
     */
    private boolean addedServer = false;
    /**
     * Set from serverInfo.notify in onCreateView; onPrepareOptionsMenu turns it into the notify
     * item's title.
     */
    private boolean addedNotify = false;

    /**
     * Assigned only in onCreateOptionsMenu when serverInfo.no is nonzero; onPrepareOptionsMenu
     * tests the same condition before using them, so they are never dereferenced while null.
     */
    private MenuItem addServer = null;
    private MenuItem addNotify = null;

    static boolean listClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_server, container, false);
        setHasOptionsMenu(true);
        Configuration configuration = getResources().getConfiguration();
        // && binds tighter than ||, so Up is shown on any non-600 device, or on a device that is
        // not 720 while in portrait. Example: a 600-only tablet in portrait shows Up, but a 720
        // tablet in portrait does not.
        if(!isTabletMode600() || !isTabletMode720() && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The "server" argument must hold a ServerInfo, as ListFragment supplies; the title line
        // below dereferences it.
        serverInfo = (ServerInfo) getArguments().getSerializable("server");
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(serverInfo.name);

        ListView listView = (ListView) rootView.findViewById(R.id.listview_server);
        listView.setAdapter(new DetailsAdapter(getActivity(), serverInfo));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first three positions are the fixed rows, so position 3 reads sites index 0.
                if(position >= 3) {
                    ServerInfo.Site site = serverInfo.sites.get(position - 3);

                    // Scheme
                    if(site.scheme != null) {
                        try {
                            Uri uri = Uri.parse(site.scheme);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return;
                        } catch(Exception e) {}
                    }
                    // Site
                    try {
                        Uri uri = Uri.parse(site.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch(Exception e) {}

                    // Sent after the web URL attempt, whether or not that attempt started an
                    // activity.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Intent")
                            .setLabel("srv" + serverInfo.no)
                            .build());

                }
            }
        });

        // checkServers starts async work whose callback sets addedServer and has the menu prepared
        // again.
        checkServers();

        // The fields set from here on are read only in click, menu and task callbacks, none of
        // which run before onCreateView returns.
        addedNotify = serverInfo.notify;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Add Tracker
        tracker = ((Core) getActivity().getApplication()).getTracker(Core.TrackerName.APP_TRACKER);

        return rootView;
    }

    private boolean isTabletMode600() {
        return getResources().getBoolean(R.bool.is_tablet_600);
    }

    private boolean isTabletMode720() {
        return getResources().getBoolean(R.bool.is_tablet_720);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Configuration configuration = getResources().getConfiguration();
        // On a 600 tablet in landscape, items already in the menu are kept and these are appended
        // after them. In every other case the menu is cleared first, so only this fragment's items
        // show.
        if(!isTabletMode600() || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            menu.clear();
        }
        // A server whose no is 0 gets no add or notify items.
        if(serverInfo.no != 0) {
            addServer = menu.add("サーバーを追加");
            addNotify = menu.add("通知OFF");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back, popping this detail off the stack.
        if(android.R.id.home == item.getItemId()) {
            getActivity().onBackPressed();
        } else if("サーバーを追加".equals(item.getTitle())) {
            AddLocal addLocal = new AddLocal();
            addLocal.excute(serverInfo);
            // The flag is set at once, without waiting for AddLocal to report a result.
            addedServer = true;
            getActivity().supportInvalidateOptionsMenu();

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Add")
                    .setLabel("srv" + serverInfo.no)
                    .build());


        } else if(item.getTitle().toString().contains("通知")) {
            // The local flag flips before the server replies; a failed request flips it back.
            addedNotify = !addedNotify;
            changeNotify(addedNotify);
            getActivity().supportInvalidateOptionsMenu();

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Notify")
                    .setLabel("srv" + serverInfo.no)
                    .build());
        }
        // Every item, including unmatched ones, is reported as handled.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if(serverInfo.no != 0) {
            // The item is disabled while added, so it can add the server only once per displayed
            // state.
            if(!addedServer) {
                addServer.setTitle("サーバーを追加").setEnabled(true);
            } else {
                addServer.setTitle("追加済み").setEnabled(false);
            }

            if(!addedNotify) {
                addNotify.setTitle("通知OFF");
            } else {
                addNotify.setTitle("通知ON");
            }
        }
    }

    /**
     * Loads the local list and sets addedServer to true if any entry shares this server's multiNo,
     * otherwise false. When the result carries an error, addedServer keeps its previous value. The
     * isAdded check skips the menu refresh if the fragment has been detached by the time the
     * result arrives.
     */
    public void checkServers() {
        LocalServerList localServerList = new LocalServerList();
        localServerList.setOnTaskListener(new AsyncTask.OnTaskListener<Void, LocalServerList.Result>() {
            @Override
            protected void onPostExecute(LocalServerList.Result result) {
                super.onPostExecute(result);
                if(result.getError() == null) {
                    addedServer = false;
                    for (int i = 0; i < result.getServerInfos().size(); i++) {
                        if (result.getServerInfos().get(i).multiNo == serverInfo.multiNo) {
                            addedServer = true;
                        }
                    }
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            }
        });
        localServerList.excute();
    }

    public void changeNotify(final boolean register) {
        NotifyTask notifyTask = new NotifyTask();
        notifyTask.setOnTaskListener(new AsyncTask.OnTaskListener<Integer, NotifyTask.Result>() {
            @Override
            protected void onPostExecute(NotifyTask.Result result) {
                super.onPostExecute(result);
                // The user may have left the screen before the reply.
                if(!isAdded()) {
                    return;
                }
                if(result.isSuccess()) {
                    if(result.getStatus()) {
                        Toast.makeText(getActivity(), "通知をONにしました", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "通知をOFFにしました", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Sets the flag to the opposite of the requested state, which is its value
                    // before the toggle. Example: a failed request to turn on sets addedNotify
                    // back to false, and the redraw restores the off title.
                    addedNotify = !register;
                    getActivity().supportInvalidateOptionsMenu();
                    showErrorMsg(result.getErrorCode(), result.getError());
                }
            }
        });
        // The task receives the array built by getSendInfo for the requested state and this
        // server's no.
        notifyTask.excute(getSendInfo(register, serverInfo.no));
    }

    /**
     * With a nonzero stored userID, returns three values: the flag as "1" or "0", the server id,
     * and the user id, e.g. {"1","42","7"}. When userID is 0 or not stored, returns the flag, the
     * server id, the device ANDROID_ID, and the registration id, or "" when none is stored.
     */
    private String[] getSendInfo(boolean notify, int srvID) {
        int userID = sharedPreferences.getInt("userID", 0);
        if(userID != 0) {
            return new String[] {String.valueOf(notify ? 1 : 0), String.valueOf(srvID), String.valueOf(userID)};
        } else {
            return new String[] {String.valueOf(notify ? 1 : 0), String.valueOf(srvID), Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID), getGCMPreferences(getActivity()).getString(PROPERTY_REG_ID, "")};
        }
    }

    /**
     * Opens the private preferences file named by MainActivity's simple class name, through the
     * fragment's current activity.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Shows a long custom toast, centered vertically and filling the width, with text "error
     * #code", e.g. "Timeout #500".
     */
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
}
