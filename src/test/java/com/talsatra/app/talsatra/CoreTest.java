/*
 * Exercises UserSession and AppSettings directly, with no screens, each request being answered by
 * the server through HttpRequest. call() turns their callback API into a blocking call that
 * returns the first response.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.UserSession;

import org.junit.Test;

import java.util.function.Consumer;

/** UserSession and AppSettings through HttpRequest to the stand-in server. */
public class CoreTest extends AppTestBase {

    private ApiResponse call(Consumer<ResultCallback> request) {
        // A one-element array because the lambda can only capture effectively final locals. A
        // later callback would overwrite the answer, but waitFor returns after the first one.
        ApiResponse[] answer = new ApiResponse[1];
        request.accept(response -> answer[0] = response);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void loginStoresTheSessionTheServerKnows() {
        ApiResponse response = call(cb -> UserSession.login("09121234567", "secret123", context, cb));

        assertTrue(response.success);
        UserSession session = UserSession.getSession(context);
        assertEquals(1, session.userId);
        assertEquals("09121234567", session.username);
        assertEquals(((UserSession) response.data).token, session.token);
        assertTrue(call(cb -> UserSession.refreshSession(context, cb)).success);
    }

    @Test
    public void aRefreshAnsweredAfterLogoutLeavesTheSessionEnded() {
        call(cb -> UserSession.login("09121234567", "secret123", context, cb));

        // Logout is started right after the refresh, so the refresh answer arrives after logout
        // and must not bring the session back.
        call(cb -> {
            UserSession.refreshSession(context, cb);
            UserSession.logout(context, response -> { });
        });

        assertNull(UserSession.getSession(context));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        ApiResponse response = call(cb -> UserSession.login("09121234567", "wrong", context, cb));

        assertFalse(response.success);
        assertEquals("نام کاربری یا رمز عبور اشتباه است", response.messages.get(0));
        // On a refused login the messages and errors lists are equal.
        assertEquals(response.messages, response.errors);
        assertNull(UserSession.getSession(context));
    }

    @Test
    public void fetchedSettingsAreStored() {
        // Nothing is stored before the first fetch. The fetch answers with the price-list path as
        // its data and stores the rest of the settings.
        assertNull(AppSettings.load(context));

        ApiResponse response = call(cb -> AppSettings.fetchSettings(context, cb));

        assertTrue(response.success);
        assertEquals("uploads/price/price-list.pdf", response.data);
        AppSettings settings = AppSettings.load(context);
        assertEquals(42, settings.companyId);
        assertEquals("چاپخانه طلسترا", settings.companyName);
        assertEquals("02166000000", settings.phone);
        assertTrue(settings.rulesEnabled);
    }
}
