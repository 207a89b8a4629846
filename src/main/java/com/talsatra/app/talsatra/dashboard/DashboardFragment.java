/*
 * Shows the main dashboard: it inflates the layout, wires the summary rows to navigation, then
 * posts the session token and company id to the dashboard endpoint. The raw JSON reply goes to
 * showDashboard, which fills the cheque, receipt and send-cart counts, draws a monthly bar chart
 * and builds a tabbed pager with three order-status pages. onViewCreated, which the framework runs
 * after onCreateView returns, looks up the pager, tabs and chart and loads the font. showDashboard
 * and setupPager use those fields, so the reply must arrive after that step.
 */
package com.talsatra.app.talsatra.dashboard;

import android.content.ContentValues;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.base.network.HttpRequest;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.OrderStatusItem;
import com.talsatra.app.talsatra.model.UserSession;
import com.talsatra.app.talsatra.ui.adapter.StatusPagerAdapter;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the inherited context, activity and rootView fields; rootView is assigned here in
 * onCreateView before any view lookup.
 */
public class DashboardFragment extends BaseFragment  {

    /**
     * این فرگمنت پنل اصلی می باشد که قسمت عملکرد
     * کاربر را نمایش داده و لیست سفارش ها در آن وضعیت
     * هایشان قابل مشاهده می باشد
     */
    private PersianTextView orderRequireText;
    /**
     * Filled from the "cheque_count" field of the server result.
     */
    private PersianTextView checkCountView;
    /**
     * Filled from the "receipt_count" field of the server result.
     */
    private PersianTextView receiptCountView;
    /**
     * Holds an empty placeholder from onViewCreated until setupPager replaces it with one built
     * from the server's status items.
     */
    private StatusPagerAdapter adapter;
    private ViewPager pager;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private BarChart chart;
    /**
     * Stays null if getContext() was null in onViewCreated, in which case the chart setters get a
     * null typeface.
     */
    private Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.frg_dashboard,container,false);

        activity.setPageTitle(getString(R.string.dashboard));

        // bindViews must run before loadDashboard, since the reply handler writes into the views
        // it looks up.
        bindViews();
        loadDashboard();
        return rootView;
    }

    /**
     * وضعیت سفارش ها به صورت تب شده در صفحه پنل قابل نمایش هستند
     * این متد برای ساخت و شروع نمایش تب ها وجود دارد
     */
    private void setupPager(List<OrderStatusItem> statusItems) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
        // state. Pages that fetch in onResume, as OrdersFragment does, therefore load when they
        // are shown.
        adapter = new StatusPagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,context,statusItems);
        pager.setAdapter(adapter);
        // A limit of five pages on each side is more than the three items built in showDashboard,
        // so every page stays in memory once created.
        pager.setOffscreenPageLimit(5);
        // Opens on position 2 without animation. With the three items from showDashboard, that is
        // the last one (ready to delivery).
        pager.setCurrentItem(2,false);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views below
        // must be set after this call or they would be discarded.
        tabLayout.setupWithViewPager(pager);

        // View.setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep
        // the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            pager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // getTabTabAt can return null, so only existing tabs receive the adapter's custom
                // view for the same index.
                tab.setCustomView(adapter.getTabView(i));
            }
        }
    }

    /**
     * بعد از واکشی اطلاعات از سمت سرور یک درخواست جهت نمایش اطلاعات
     * باید صادر گردد که در این متد نسبت به مقداردهی فیلد ها اقدام
     * خواهیم نمود
     */
    private void showDashboard(String result) {
        // Check to see whether the fragment is attached or not.
        if (!isAdded())
            return;

        // The app bar is shown and the loader hidden before parsing, so they change even when the
        // reply is a failure or unparseable.
        appBarLayout.setVisibility(View.VISIBLE);
        UiUtils.hideLoader(rootView,R.id.component_loader_container);

        try {
            JSONObject json = new JSONObject(result);

            // A reply without a "success" key is ignored with no message, and the counts, chart
            // and pager stay unchanged.
            if (json.has("success")) {
                ApiResponse response = new ApiResponse();

                response.success = json.getBoolean("success");

                if (!response.success){
                    if (json.has("message")){
                        // The server sends "message" as an array, and only its first element is
                        // shown.
                        JSONArray array = json.getJSONArray("message");
                        UiUtils.showMessage(context,array.getString(0));
                    }
                    return;
                }

                //read the result object
                JSONObject responseJson = json.getJSONObject("result");
                // getString and getJSONObject throw JSONException on a missing key; the catch
                // block below then shows the exception text.
                checkCountView.setText(responseJson.getString("cheque_count"));
                receiptCountView.setText(responseJson.getString("receipt_count"));
                orderRequireText.setText(responseJson.getString("orderRequireSendCart"));

                //Bind userFactors data for chart
                JSONArray userFactors = responseJson.getJSONArray("userFactors");
                List<Integer> data = new ArrayList<>();
                for(int i=0, ii=userFactors.length(); i<ii; ++i) {
                    // Each element is turned into a string and parsed by AmountParser.toInt, so
                    // both numeric and string values from the array are accepted.
                    data.add(AmountParser.toInt(userFactors.get(i).toString()));
                }
                showUserFactorsChart(data);

                //Setup tab pager
                List<OrderStatusItem> statusItems = new ArrayList<>();
                // Items are added in the order in-process, waiting-for-accept, ready-to-delivery.
                // The last constructor argument carries a distinct number for each (4, 1, 5).
                statusItems.add(new OrderStatusItem(AmountParser.getCount(responseJson,"order_in_process_count")
                        ,getString(R.string.in_proccess_order), ContextCompat.getDrawable(context,R.drawable.custom_oval_shape_purple),4));
                statusItems.add(new OrderStatusItem(AmountParser.getCount(responseJson,"order_new_count")
                        ,getString(R.string.waiting_for_accept), ContextCompat.getDrawable(context,R.drawable.custom_oval_shape_gray),1));
                statusItems.add(new OrderStatusItem(AmountParser.getCount(responseJson,"order_ready_count")
                        ,getString(R.string.ready_to_delivery), ContextCompat.getDrawable(context,R.drawable.custom_oval_shape_green),5));
                setupPager(statusItems);
            }

        } catch (Exception ex) {
            // Any failure in parsing or building the views ends here, and its message is shown to
            // the user.
            UiUtils.showMessage(context, ex.getMessage());
        }
    }

    /**
     * Called twice: once with an empty list from onViewCreated, and again with the server data
     * from showDashboard.
     */
    private void showUserFactorsChart(List<Integer> data){

        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // The x value is the list index, so entry 0 is drawn at x = 0 and labelled with the
            // first month name.
            entries.add(new BarEntry(i, data.get(i)));
        }

        BarDataSet dataSet = new BarDataSet(entries, getString(R.string.countString));
        // The Context overload resolves these color resource ids to color values. With twelve
        // colors, bar i gets color i, and the colors repeat for more bars.
        dataSet.setColors(new int[]{R.color.chart1,R.color.chart2, 
                R.color.chart3,R.color.chart4,
                R.color.chart5,R.color.chart6,
                R.color.chart7,R.color.chart8,
                R.color.chart9,R.color.chart10,
                R.color.chart11,R.color.chart12}, getContext());

        // Twelve month names of the Persian calendar, in calendar order starting with Farvardin,
        // indexed by bar position.
        final String[] months = new String[] {
                "فروردین","اردیبهشت","خرداد","تیر",
                "مرداد","شهریور","مهر","آبان",
                "آذر","دی","بهمن","اسفند" };

        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase aAxis) {
                // The axis value is truncated to an index, e.g. x = 3.0 gives months[3], the
                // fourth name.
                return months[(int) value];
            }
        };

        BarData barData = new BarData(dataSet);
        barData.setValueFormatter(formatter);
        barData.setValueTypeface(typeface);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setTypeface(typeface);
        // Granularity 1 keeps the axis from showing fractional steps between whole counts.
        yAxisRight.setGranularity(1f);
        yAxisRight.setGranularityEnabled(true);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setTypeface(typeface);
        yAxisLeft.setTextSize(12f);
        yAxisLeft.setGranularity(1f);
        yAxisLeft.setGranularityEnabled(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setTypeface(typeface);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setValueFormatter(formatter);

        //Align xAxis labels at angle
        xAxis.setLabelRotationAngle(45f);
        // Twelve labels, one per month, rotated 45 degrees so they fit under narrow bars.
        xAxis.setLabelCount(12);
        // A negative offset moves the rotated labels closer to the axis line.
        xAxis.setYOffset(-2.0f);

        // setFitBars pads the x range by half a bar width on each end, so the first and last bars
        // are not cut off.
        chart.setFitBars(true);
        chart.setData(barData);

        Legend l = chart.getLegend();
        l.setTypeface(typeface);
        l.setTextSize(12f);

        // A custom legend with a single text entry replaces the legend the chart would otherwise
        // build from the data set.
        List<LegendEntry> entriesL = new ArrayList<>();
        LegendEntry colorEntry = new LegendEntry();
        colorEntry.label = getString(R.string.countString);
        entriesL.add(colorEntry);
        l.setCustom(entriesL);

        Description description = new Description();
        description.setText(getString(R.string.new_orders));
        description.setTypeface(typeface);
        description.setTextSize(12f);
        chart.setDescription(description);
        // invalidate forces a redraw so the new data and styling appear right away.
        chart.invalidate();
    }

    /**
     * The three LinearLayout holders are the tappable areas around the count texts; only the count
     * texts are kept as fields.
     */
    private void bindViews() {
        receiptCountView = rootView.findViewById(R.id.frg_dashboard_txt_receipt_waiting_count);
        LinearLayout checkWaitingHolderView = rootView.findViewById(R.id.frg_dashboard_txt_check_waiting_holder);
        checkCountView = rootView.findViewById(R.id.frg_dashboard_txt_check_waiting_count);
        LinearLayout receiptWaitingHolderView = rootView.findViewById(R.id.frg_dashboard_txt_receipt_waiting_holder);
        orderRequireText = rootView.findViewById(R.id.frg_dashboard_txt_order_require_countTxt);
        LinearLayout orderRequireSendCart = rootView.findViewById(R.id.frg_dashboard_txt_order_require_send_cart);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);

        checkWaitingHolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cheque and receipt rows both open the financial screen with the same
                // argument, 0.
                activity.showFinancial(0);
            }
        });
        receiptWaitingHolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFinancial(0);
            }
        });
        orderRequireSendCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the send-orders screen with argument 2.
                activity.showSendOrders(2);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This placeholder adapter has no items and is not attached to the pager here; setupPager
        // creates the one that is used.
        adapter = new StatusPagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,getContext(),new ArrayList<OrderStatusItem>());
        tabLayout = view.findViewById(R.id.tab_layout);
        pager = view.findViewById(R.id.pager);
        chart = view.findViewById(R.id.chart);
        if(getContext() != null) {
            // Loads the font from the app's assets. If there is no context, typeface stays null
            // and the chart draws with its default font.
            typeface = Typeface.createFromAsset(getContext().getAssets(),"IRANSansMobile.ttf");
        }

        // Draws an empty but fully styled chart, so the axes and legend appear before the server
        // reply arrives.
        showUserFactorsChart(new ArrayList<Integer>());
    }

    private void loadDashboard(){
        //Callback for the dashboard request
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onRawResponse(String result) {
                showDashboard(result);
            }

            @Override
            public void onSuccess(ApiResponse response) { }
        };

        HttpRequest request = new HttpRequest(context);
        String baseUrl = ApiConstants.DASHBOARD_URL;

        AppSettings settings = AppSettings.load(context);
        // Without saved settings there is no company id, so a message is shown and no request is
        // sent.
        if (settings == null){
            UiUtils.showMessage(getContext(),getString(R.string.company_not_found));
            return;
        }

        UserSession session = UserSession.getCurrent(context);
        // With no logged-in session the request is skipped silently and no message is shown.
        if (session == null)
            return;

        // ContentValues is used here as the key/value map of request parameters.
        ContentValues map = new ContentValues();
        map.put("token",session.token);
        map.put("company_id",settings.companyId);
        request.send(callback, baseUrl, map, false);
    }

}
