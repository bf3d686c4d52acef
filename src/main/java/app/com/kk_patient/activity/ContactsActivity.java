/*
 * Lists the device's contacts and returns the chosen one to the caller. initViews shows a progress
 * bar and loads contacts through ContactManager on a new thread; that thread stores the list and
 * calls sendMessage. BaseActivity's handler then runs onMessage on the main thread, which fills
 * the adapter and hides the progress bar. returnResult sets result code 100 with "name" and
 * "number" extras and finishes the screen. A "patientPushOpen" broadcast, accepted only from
 * senders holding AppConfig.broadcastPermission, also closes it.
 */
package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.adapter.ContactAdapter;
import app.com.kk_patient.bean.ContactInfo;
import app.com.kk_patient.util.ContactManager;
import app.com.kk_patient.util.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private List<ContactInfo> contacts;
    private ContactAdapter adapter;
    private Toolbar toolbar;
    private ProgressBar loadingBar;
    private ContactsFinishReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No initData here; initViews also starts loading the contacts.
        initViews();
        initListeners();
        registerPushReceiver();
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.contact_recycler);
        toolbar = (Toolbar) findViewById(R.id.contact_toolbar);
        loadingBar = (ProgressBar) findViewById(R.id.contact_loading);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new StickyHeaderDecoration());
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(divider);

        // The adapter starts with an empty list; the loaded contacts reach it later through addAll
        // in onMessage.
        contacts = new ArrayList<>();
        adapter = new ContactAdapter(this, contacts);
        recyclerView.setAdapter(adapter);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        loadingBar.setVisibility(View.VISIBLE);
        // Contacts are read off the main thread; onMessage shows them
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The field is set on the worker thread and read in onMessage, which runs only
                // after the handler message sent next.
                contacts = ContactManager.getInstance().loadContacts(ContactsActivity.this);
                // The text is ignored; the message only signals that loading has finished.
                sendMessage("");
            }
        }).start();

    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void returnResult(String name, String phone) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("number", phone);
        // Code 100 and the "name" and "number" extras are what the caller gets in
        // onActivityResult.
        setResult(100, intent);
        finish();
    }

    @Override
    protected void onMessage(String responseTxt) {
        super.onMessage(responseTxt);
        // Runs on the main thread through BaseActivity's handler, so the adapter and views can be
        // updated here.
        adapter.addAll(contacts);
        loadingBar.setVisibility(View.GONE);
    }

    private void registerPushReceiver() {
        receiver = new ContactsFinishReceiver();
        IntentFilter intentFilter = new IntentFilter("patientPushOpen");
        // Passing a permission means only broadcasts from senders holding
        // AppConfig.broadcastPermission are delivered.
        registerReceiver(receiver, intentFilter, AppConfig.broadcastPermission, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Pairs with registerPushReceiver, called once from onCreate.
            unregisterReceiver(receiver);
        }
    }

    class ContactsFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only "patientPushOpen", so that case is the one that runs.
            switch (action) {
                case "patientPushOpen":
                    ContactsActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
