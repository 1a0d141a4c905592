/*
 * Hosts a WebFragment for the URL passed under URL_KEY and shows the TITLE_KEY text in a toolbar
 * whose back icon finishes the screen. Both extras are read with toString, so both must be
 * present. The activity registers with the event bus and the progress dialog manager only between
 * onStart and onStop.
 */
package com.ixdador.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.fragments.web.WebFragment;
import com.ixdador.android.ui.HeaderLoader;
import com.ixdador.android.ui.ProgressDialogManager;

public class WebActivity extends BaseActivity implements FragmentHeader {
    public static final String URL_KEY = "key";
    public static final String TITLE_KEY = "Title";

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        WebFragment mFragment = WebFragment.newInstance(getIntent().getExtras().get(URL_KEY).toString(),getApplicationContext());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The fragment is added to the main_content container, looked up by that view's id.
        ft.add(findViewById(R.id.main_content).getId(), mFragment).commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after the toolbar field is set, because fixHeader hides a view inside it.
        fixHeader(findViewById(R.id.toolbar));
    }

    @Override
    public void fixHeader(View view) {
        // Fills the header's profile image in default search mode, hides the action view and sets
        // the title from the intent.
        HeaderLoader.fillProfileImage(getApplicationContext(),view,false, HeaderLoader.SEARCH_MODE.DEFAULT);
        toolbar.findViewById(R.id.action).setVisibility(View.GONE);
        HeaderLoader.addTitle(WebActivity.this,view,getIntent().getExtras().get(TITLE_KEY).toString());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration here is undone in onStop, so bus events and the progress dialog reach only
        // a started screen.
        IxdadorApplication.getBus().register(this);
        ProgressDialogManager.onStart(this, toolbar);
    }

    @Override
    protected void onStop() {
        super.onStop();

        IxdadorApplication.getBus().unregister(this);
        ProgressDialogManager.onStop(this);
    }
}
