/*
 * Lets the user find a company by name and switch the app to it. A tap on the search button sends
 * the trimmed query, and a successful reply fills the list with company names. Tapping a row
 * stores that company's id and name and fetches its settings; only after the settings arrive does
 * it open MainActivity and finish this screen. A server failure at either step is shown as toasts
 * and leaves the screen as it was.
 */
package com.talsatra.app.talsatra.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The company search of the multi-company app: a name is searched on the server, and the chosen
 * company is stored with its settings before MainActivity opens for it.
 */
public class ActivitySearchCompany extends AppCompatActivity {
    private PersianText queryText;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);
        queryText = findViewById(R.id.activity_search_company_txt_query);
        listView = findViewById(R.id.activity_search_company_list);
        findViewById(R.id.activity_search_company_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
    }

    private void search() {
        // Each tap starts a new search and nothing cancels an earlier one, so replies are handled
        // in the order they arrive and the last one to arrive sets the list.
        AppSettings.searchCompanies(queryText.getText().toString().trim(), this, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!response.success) {
                    for (String message : response.messages) UiUtils.showToast(ActivitySearchCompany.this, message);
                    return;
                }
                final List<AppSettings> companies = (List<AppSettings>) response.data;
                // An empty result shows a notice but still falls through, so the list gets an
                // empty adapter and earlier results disappear.
                if (companies.isEmpty()) UiUtils.showToast(ActivitySearchCompany.this, getString(R.string.no_company_found));
                List<String> names = new ArrayList<>();
                // names is built in the same order as companies, so a row position indexes
                // straight into companies. The click listener captures this call's list, which is
                // why it is set again with each new adapter.
                for (AppSettings company : companies) names.add(company.companyName);
                listView.setAdapter(new ArrayAdapter<>(ActivitySearchCompany.this, R.layout.item_company, names));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        choose(companies.get(position));
                    }
                });
            }
        });
    }

    private void choose(AppSettings company) {
        // The id and name are stored before the settings fetch starts, and they stay stored even
        // if that fetch fails.
        AppSettings.setCompanyId(company.companyId, this);
        AppSettings.setCompanyName(company.companyName, this);
        AppSettings.fetchSettings(this, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!response.success) {
                    for (String message : response.messages) UiUtils.showToast(ActivitySearchCompany.this, message);
                    return;
                }
                startActivity(new Intent(ActivitySearchCompany.this, MainActivity.class));
                // finish removes the search screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        });
    }
}
