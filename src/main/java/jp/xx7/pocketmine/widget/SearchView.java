/*
 * Extends the support SearchView so its inner child views can be reached. The parent constructor
 * inflates them, and init then looks up the button, text and icon views once by their
 * support-library ids. Callers use the getters to restyle those parts; a getter returns null if
 * its id is not found in the inflated layout.
 */
package jp.xx7.pocketmine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import jp.xx7.pocketmine.R;

public class SearchView extends android.support.v7.widget.SearchView {

    private ImageView searchButton;
    private AutoCompleteTextView queryText;
    private ImageView closeButton;
    private ImageView searchGoButton;
    private ImageView voiceButton;
    private ImageView searchHintIcon;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Must run after super(), because the child views only exist once the parent constructor has
     * inflated its layout.
     */
    private void init() {
        searchButton = (ImageView) findViewById(R.id.search_button);
        queryText = (AutoCompleteTextView) findViewById(R.id.search_src_text);
        closeButton = (ImageView)findViewById(R.id.search_close_btn);
        searchGoButton = (ImageView)findViewById(R.id.search_go_btn);
        voiceButton = (ImageView)findViewById(R.id.search_voice_btn);
        searchHintIcon = (ImageView)findViewById(R.id.search_mag_icon);
    }

    /**
     * With a null type and package, the name must be fully qualified as package:type/entry;
     * getIdentifier returns 0 when nothing matches.
     */
    private int getIdentifier(String resourceId) {
        return getContext().getResources().getIdentifier(resourceId, null, null);
    }

    public ImageView getSearchButton() {
        return searchButton;
    }

    public AutoCompleteTextView getQueryText() {
        return queryText;
    }

    public ImageView getCloseButton() {
        return closeButton;
    }

    public ImageView getSearchGoButton() {
        return searchGoButton;
    }

    public ImageView getVoiceButton() {
        return voiceButton;
    }

    public ImageView getSearchHintIcon() {
        return searchHintIcon;
    }

}
