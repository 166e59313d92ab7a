/*
 * Shows one server's details from the "server" intent extra as a list, under a custom action bar
 * whose back label closes the screen. Tapping a row from the fourth onward opens that site's URL
 * in a viewer activity. A local server list is also loaded in the background. If the extra is
 * missing, the activity finishes at once.
 */
package jp.xx7.pocketmine;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.xx7.pocketmine.util.AsyncTask;
import jp.xx7.pocketmine.util.LocalServerList;
import jp.xx7.pocketmine.util.ServerInfo;
import jp.xx7.pocketmine.widget.DetailsAdapter;

public class DetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // The bar view is inflated whether or not an action bar exists, so the back listener below
        // is attached in both cases.
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_details, null);
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        actionBarView.findViewById(R.id.textView_actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // A null intent and a missing "server" extra both take the else branch and finish the
        // activity.
        if(intent != null && intent.getSerializableExtra("server") != null) {
            final ServerInfo serverInfo = (ServerInfo) intent.getSerializableExtra("server");

            final ListView listView = (ListView) findViewById(R.id.listView_details);
            listView.setAdapter(new DetailsAdapter(this, serverInfo));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows 0 to 2 are the header, IP and port; row 3 maps to sites index 0.
                    if(position >= 3) {
                        // Site
                        try {
                            // Example: position 4 reads sites index 1. A position past the end of
                            // sites, an unparsable URL, or a URL no activity can open all throw,
                            // and the catch leaves the screen unchanged.
                            ServerInfo.Site site = serverInfo.sites.get(position - 3);
                            Uri uri = Uri.parse(site.url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch(Exception e) {}
                    }
                }
            });

            LocalServerList localServerList = new LocalServerList();
            // The callback reads the results only when getError() is null, comparing each entry's
            // no with this server's no.
            localServerList.setOnTaskListener(new AsyncTask.OnTaskListener<Void, LocalServerList.Result>() {
                @Override
                protected void onPostExecute(LocalServerList.Result result) {
                    super.onPostExecute(result);
                    if(result.getError() == null) {
                        for(int i = 0; i < result.getServerInfos().size(); i++) {
                            if(result.getServerInfos().get(i).no == serverInfo.no) {
                            }
                        }
                    }
                }
            });
            // The listener is set before excute is called, so it is in place when the task starts.
            localServerList.excute();

        } else {
            finish();
        }
    }
}
