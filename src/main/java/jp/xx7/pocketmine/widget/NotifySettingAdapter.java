/*
 * Lists servers as checkable rows that turn notifications on or off. Each click writes the new
 * state straight into the ServerInfo held in the shared list, and getServerInfos returns that same
 * list with the edits.
 */
package jp.xx7.pocketmine.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import jp.xx7.pocketmine.R;
import jp.xx7.pocketmine.util.ServerInfo;

public class NotifySettingAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<ServerInfo> serverInfoArrayList;

    public NotifySettingAdapter(Context context, ArrayList<ServerInfo> serverInfoArrayList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.serverInfoArrayList = serverInfoArrayList;
    }

    /**
     * Returns the list the constructor received, not a copy, so it holds every toggle made so far.
     */
    public ArrayList<ServerInfo> getServerInfos() {
        return this.serverInfoArrayList;
    }

    @Override
    public int getCount() {
        return serverInfoArrayList.size();
    }

    @Override
    public ServerInfo getItem(int position) {
        return serverInfoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.listview_notify_setting, null);
        final ServerInfo serverInfo = getItem(position);
        final CheckedTextView checkedTextView = (CheckedTextView)convertView.findViewById(R.id.switch_notify_settings);
        checkedTextView.setText(serverInfo.name);
        // A new listener is attached on each bind so that it captures this position's ServerInfo,
        // even when the view is recycled.
        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A server whose no is 0 cannot be turned on; clicking its row forces it back to
                // unchecked.
                if (serverInfo.no == 0) {
                    ((CheckedTextView)v).setChecked(false);
                } else {
                    ((CheckedTextView)v).toggle();
                    serverInfo.notify = checkedTextView.isChecked();
                    // This stores the same object again; notify was already changed in place on
                    // the line above.
                    serverInfoArrayList.set(position, serverInfo);
                }
            }
        });
        // Restored from the model on every bind, because a recycled row keeps the previous
        // server's check state.
        checkedTextView.setChecked(serverInfo.notify);
        checkedTextView.setTextColor(Color.DKGRAY);
        return convertView;
    }

}
