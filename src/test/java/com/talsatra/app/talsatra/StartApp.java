package com.talsatra.app.talsatra;

import static org.junit.Assume.assumeTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.fragment.HomeFragment;

import org.junit.Test;

/**
 * The start command (README): starts the stand-in server, launches MainActivity in Robolectric and
 * prints what home shows. Runs only with -Dstart=true: mvn -B -q test -Dtest=StartApp -Dstart=true
 */
public class StartApp extends ShopTestBase {

    @Test
    public void start() {
        // Boolean.getBoolean reads the system property, so without -Dstart=true the test is
        // skipped, not failed.
        assumeTrue(Boolean.getBoolean("start"));
        System.out.println("Stand-in server: " + server.baseUrl());
        start(false);
        screen(HomeFragment.class);
        LinearLayout rows = view(R.id.frg_main_ll_container);
        RecyclerView strip = view(R.id.frg_main_rv_static_pages);
        waitFor(() -> rows.getChildCount() > 0 && strip.getAdapter() != null);
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.activity_main_toolbar_txt_page_title)).getText());
        System.out.println("Menu: " + titles(strip, R.id.item_menu_txt_title));
        // Container children come in pairs: a title TextView, then its RecyclerView. With five
        // children only pairs 0–1 and 2–3 print, and the unpaired last child is skipped.
        for (int i = 0; i + 1 < rows.getChildCount(); i += 2) {
            System.out.println(((TextView) rows.getChildAt(i)).getText() + ": "
                    + titles((RecyclerView) rows.getChildAt(i + 1), R.id.item_category_txt_title));
        }
    }

    private String titles(RecyclerView list, int id) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            text.append(i > 0 ? "، " : "").append(((TextView) item.findViewById(id)).getText());
        }
        return text.toString();
    }
}
