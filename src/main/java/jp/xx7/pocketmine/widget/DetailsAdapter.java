/*
 * Builds the rows of a single server's detail list from one ServerInfo. Row 0 is a header, rows 1
 * and 2 show the IP and the port, and each later row shows one site entry. Every row reuses one
 * layout, picked by serverInfo.ver, and shows only the sections that row needs by switching
 * visibility. The display width, measured once in the constructor, sets the size requested for the
 * header's top image.
 */
package jp.xx7.pocketmine.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import jp.xx7.pocketmine.R;
import jp.xx7.pocketmine.util.Fontawesome;
import jp.xx7.pocketmine.util.ImageUtils;
import jp.xx7.pocketmine.util.ServerInfo;
import jp.xx7.pocketmine.view.RoundCornerView;

public class DetailsAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater layoutInflater;
    private AQuery aQuery;
    private ServerInfo serverInfo;
    private int width;
    private boolean hasPlayers;

    public DetailsAdapter(Activity context, ServerInfo serverInfo) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.serverInfo = serverInfo;
        // Status codes 3 and 4 are the ones the status switches label Online and event Online, so
        // player counts are shown only for those.
        hasPlayers = serverInfo.status >= 3;
        Point point = new Point();
        // Full display width in pixels, read once; the top image request asks for 1.2 times this
        // width.
        context.getWindowManager().getDefaultDisplay().getSize(point);
        width = point.x;
    }

    @Override
    public int getCount() {
        // Three fixed rows come before the sites, so with 2 sites there are 5 rows, and positions
        // 3 and 4 map to sites 0 and 1.
        return serverInfo.sites.size() + 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Version 2 and any unknown version use the ver2 layout. Every row of one adapter reads
        // the same ver, so a recycled view always has the layout this row expects.
        if (convertView == null)
            switch (serverInfo.ver) {
                case 2:
                    convertView = layoutInflater.inflate(R.layout.listview_details_ver2, null);
                    break;
                case 3:
                    convertView = layoutInflater.inflate(R.layout.listview_details_ver3, null);
                    break;
                default:
                    convertView = layoutInflater.inflate(R.layout.listview_details_ver2, null);
                    break;
            }
        int color = 0;
        // The field is rebound to the current row's view on each call, so image loads target this
        // row.
        aQuery = new AQuery(convertView);
        TextView status = (TextView) convertView.findViewById(R.id.textView_details_status);
        TextView players = (TextView) convertView.findViewById(R.id.textView_details_players);
        TextView description = (TextView) convertView.findViewById(R.id.textView_details_description);
        TextView key = (TextView) convertView.findViewById(R.id.textView_details_key);
        TextView value = (TextView) convertView.findViewById(R.id.textView_details_value);
        TextView title = (TextView) convertView.findViewById(R.id.textView_details_title);
        TextView url = (TextView) convertView.findViewById(R.id.textView_details_url);
        TextView icon = (TextView) convertView.findViewById(R.id.textView_details_icon);
        TextView srvName = (TextView) convertView.findViewById(R.id.textView_details_srv_name);
        TextView ownName = (TextView) convertView.findViewById(R.id.textView_details_own_name);
        LinearLayout categories = (LinearLayout) convertView.findViewById(R.id.view_details_categories);
        // Set on every bind because a recycled view may have been the header row, or may have come
        // from a non-header row.
        convertView.setClickable(position == 0);
        // A recycled view may come from another row type, so every section is shown again before
        // this row hides the ones it does not use.
        convertView.findViewById(R.id.view_details_main).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.view_details_line).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.view_details_site).setVisibility(View.VISIBLE);
        switch (position) {
            case 0:
                if (hasPlayers)
                    players.setText(serverInfo.now + "/" + serverInfo.max);
                // Raw newlines would collapse into spaces once parsed as HTML, so they become
                // explicit breaks first.
                description.setText(Html.fromHtml(serverInfo.description.replaceAll("\n", "<br />")));
                // Versions 2 and below show a coloured status word. Newer versions show the name,
                // owner, top image, icon and category chips instead.
                if (serverInfo.ver <= 2) {
                    // For any status outside 1 to 4 the text is not set and color stays 0, which
                    // Color treats as fully transparent.
                    switch (serverInfo.status) {
                        case 1:
                            status.setText("Offline");
                            color = Color.rgb(231, 76, 60);
                            break;
                        case 2:
                            status.setText("Timeout");
                            color = Color.rgb(241, 196, 15);
                            break;
                        case 3:
                            status.setText("Online");
                            color = Color.rgb(46, 204, 113);
                            break;
                        case 4:
                            status.setText("<event> Online");
                            color = Color.rgb(230, 126, 34);
                            break;
                    }
                    status.setTextColor(color);
                } else {
                    srvName.setText(serverInfo.name);
                    ownName.setText(serverInfo.owner);
                    // The two true flags turn on AQuery's memory and file caches, and 0 means no
                    // fallback image. Because the callback is overridden, it sets the bitmap
                    // itself, after ImageUtils resizes it for the display.
                    aQuery.id(R.id.imageView_details_top_img).image(serverInfo.topImg, true, true, (int) (width * 1.2f), 0, new BitmapAjaxCallback() {
                        @Override
                        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            iv.setImageBitmap(ImageUtils.resizeBitmapToDisplaySize(DetailsAdapter.this.context, bm));
                        }
                    });
                    aQuery.id(R.id.imageView_details_icon).image(serverInfo.icon, true, true);
                    // A recycled header may still hold chips from an earlier bind, so the
                    // container is cleared before chips are added again.
                    categories.removeAllViews();
                    for (int j = 0; j < serverInfo.categories.size(); j++) {
                        ServerInfo.Category category = serverInfo.categories.get(j);
                        View categoryView = layoutInflater.inflate(R.layout.category, null);
                        ((TextView) categoryView.findViewById(R.id.category_icon)).setText(Fontawesome.getIcon(context, category.mark));
                        ((RoundCornerView) categoryView.findViewById(R.id.categpry_back)).setColor(rgbToColorInt(category.color));
                        ((TextView) categoryView.findViewById(R.id.category_name)).setText(category.text);
                        categories.addView(categoryView);
                    }
                }
                // Each row type hides the sections it does not use.
                convertView.findViewById(R.id.view_details_line).setVisibility(View.GONE);
                convertView.findViewById(R.id.view_details_site).setVisibility(View.GONE);
                break;
            case 1:
                // When there is no IP, only the separator section is hidden; the key and value
                // texts are not set.
                if (serverInfo.ip != null) {
                    key.setText("IP");
                    value.setText(serverInfo.ip);
                } else {
                    convertView.findViewById(R.id.view_details_line).setVisibility(View.GONE);
                }
                // Both the IP row and the port row hide the header and site sections.
                convertView.findViewById(R.id.view_details_main).setVisibility(View.GONE);
                convertView.findViewById(R.id.view_details_site).setVisibility(View.GONE);
                break;
            case 2:
                // Works like the IP row, but uses the port value.
                if (serverInfo.port != null) {
                    key.setText("Port");
                    value.setText(serverInfo.port);
                } else {
                    convertView.findViewById(R.id.view_details_line).setVisibility(View.GONE);
                }
                convertView.findViewById(R.id.view_details_main).setVisibility(View.GONE);
                convertView.findViewById(R.id.view_details_site).setVisibility(View.GONE);
                break;
            default:
                // Subtracting the three fixed rows turns the list position into an index in sites.
                ServerInfo.Site site = serverInfo.sites.get(position - 3);
                title.setText(site.title);
                url.setText(site.url);
                icon.setText(Fontawesome.getIcon(context, site.icon));
                // A negative iconColor means the colour is not changed.
                if (site.iconColor >= 0)
                    icon.setTextColor(rgbToColorInt(site.iconColor));
                convertView.findViewById(R.id.view_details_main).setVisibility(View.GONE);
                convertView.findViewById(R.id.view_details_line).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Takes the red, green and blue bytes from a packed int and drops the top byte. For example,
     * 0x3498DB gives rgb(52, 152, 219), with alpha 255.
     */
    int rgbToColorInt(int rgb) {
        return Color.rgb(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff);
    }

}
