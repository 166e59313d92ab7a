package jp.xx7.pocketmine.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.EventListener;

import jp.xx7.pocketmine.util.ServerInfo;

/**
 * Lets the user pick which servers notify; the listener gets the edited list only when the
 * positive button is pressed.
 */
public class NotifySettingDialog extends DialogFragment {

    private OnClickListener onClickListener = new OnClickListener();
    private ArrayList<ServerInfo> serverInfos;

    /** For the system, which makes the dialog again with its arguments after the app was killed. */
    public NotifySettingDialog() {}

    /**
     * The list is not copied, so the adapter edits the caller's objects directly, even if the
     * dialog is cancelled. It is kept in the arguments too; a dialog made again from them edits
     * and hands on that copy, to an empty listener.
     */
    public NotifySettingDialog(ArrayList<ServerInfo> serverInfos, OnClickListener onClickListener) {
        this.serverInfos = serverInfos;
        this.onClickListener = onClickListener;
        Bundle bundle = new Bundle();
        bundle.putSerializable("servers", serverInfos);
        setArguments(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        serverInfos = (ArrayList<ServerInfo>) getArguments().getSerializable("servers");
        final NotifySettingAdapter notifySettingAdapter = new NotifySettingAdapter(getActivity(), serverInfos);
        ListView listView = new ListView(getActivity());
        listView.setDividerHeight(0);
        listView.setAdapter(notifySettingAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Notification");
        builder.setView(listView);
        builder.setPositiveButton("変更", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickListener.onClick(notifySettingAdapter.getServerInfos());
            }
        });
        builder.setNegativeButton("キャンセル", null);
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Orientation is released when the dialog is destroyed; the caller is expected to have
        // locked it while the dialog is open.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * A class with an empty default, so callers override only onClick.
     */
    public static class OnClickListener implements EventListener {
        public void onClick(ArrayList<ServerInfo> serverInfos) {}
    }

}
