/*
 * Base for the shop tests. It owns the MainActivity under test, its Robolectric controller and a
 * server started for each test instance, and gives helpers that poll through AppTestBase's waitFor
 * instead of assuming the UI has settled. start must run first, because top, view and screen read
 * the activity field it sets. reachAll then restores every path and tears the activity down.
 * Lookups go through the fragment in activity_main_frg_container, so they always address whichever
 * screen is on top at the time.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.UserSession;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import standin.server.StandInServer;

/** The logged-in app on the screen that MainActivity shows, for the cart, order and payment tests. */
public abstract class ShopTestBase extends AppTestBase {
    protected MainActivity activity;
    private ActivityController<MainActivity> controller;
    /**
     * The server is started when the test instance is built, before any start call, so tests can
     * edit its state before the app reads it.
     */
    protected final StandInServer server = StandInServer.start();

    /**
     * Every path answers again after a test that made some unreachable. The app is closed, so a reply
     * or timer still on its way finds no window to lay out once the next test has begun.
     */
    @After
    public void reachAll() {
        server.unreachable();
        // controller is null when a test never called start; otherwise the lifecycle runs down in
        // order: pause, stop, destroy.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** What the app says when a request gets no answer. */
    protected static final String NO_ANSWER = "خطا در ارتباط با سرور";

    /** Waits until the app says that a request got no answer; the top screen's loader is gone by then. */
    protected void stopsAndSaysSo() {
        waitFor(() -> NO_ANSWER.equals(toast()));
        assertEquals(View.GONE, view(R.id.component_loader_container).getVisibility());
        // The reset means a later stopsAndSaysSo waits for a new toast instead of matching this
        // one.
        ShadowToast.reset();
    }

    /**
     * Turns a callback request into a blocking call: the callback writes the one-element array and
     * the wait polls it, so a request that never answers, or answers with null, keeps the wait
     * going.
     */
    protected ApiResponse call(Consumer<ResultCallback> request) {
        ApiResponse[] answer = new ApiResponse[1];
        request.accept(response -> answer[0] = response);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Launches the app and waits for its home screen. */
    protected MainActivity start(boolean login) {
        // Settings, and the login session if asked for, are fetched before the activity is built,
        // so MainActivity starts with them in place.
        call(cb -> AppSettings.fetchSettings(context, cb));
        if (login) call(cb -> UserSession.login("09121234567", "secret123", context, cb));
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // top() is null until the first fragment has been committed into the container.
        waitFor(() -> top() != null);
        return activity;
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frg_container);
    }

    /** Waits for a screen of this class on top and returns it. */
    protected <T extends Fragment> T screen(Class<T> type) {
        // The wait also needs the view, because a fragment can be on top before its view exists.
        waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return type.cast(top());
    }

    protected <T extends View> T view(int id) {
        // Searches only the top screen's view, so dialogs and activity-level views are not found,
        // and a missing id gives null.
        return top().getView().findViewById(id);
    }

    /** The row at position once the list shows it. */
    protected View row(RecyclerView list, int position) {
        // Scrolling first makes the list bind the row, since a RecyclerView only has holders for
        // positions it has laid out.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** Says yes in the dialog shown under the tag. */
    protected void confirm(FragmentManager manager, String tag) {
        // Waits for both the tagged fragment and its created dialog before pressing the positive
        // button.
        waitFor(() -> manager.findFragmentByTag(tag) != null && ((DialogFragment) manager.findFragmentByTag(tag)).getDialog() != null);
        ((AlertDialog) ((DialogFragment) manager.findFragmentByTag(tag)).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The rows of the open cart of user 1 on the stand-in server. */
    protected JSONArray openCartItems() throws Exception {
        // Scans the carts for user 1 with status 0; when none exists it returns an empty array, so
        // callers see zero items instead of an error.
        JSONArray carts = server.state.getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject cart = carts.getJSONObject(i);
            if (cart.getInt("user_id") == 1 && cart.getInt("status") == 0) return cart.getJSONArray("items");
        }
        return new JSONArray();
    }

    protected String toast() {
        // Text of the most recent toast, which stays the same until a new toast or a reset
        // replaces it.
        return ShadowToast.getTextOfLatestToast();
    }
}
