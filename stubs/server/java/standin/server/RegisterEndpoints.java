package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;

/**
 * A stand-in for the print shop's server (not the real one): registration with mobile activation,
 * password recovery and change, and the company search. No SMS is sent: an issued code is kept in
 * the state (the user's "activation_code", the recovery's "code") and printed.
 */
class RegisterEndpoints {

    static void register(final StandInServer server) {
        server.register("user/register", form -> {
            String username = field(form, "username"), mobile = field(form, "mobile");
            if (username.isEmpty() || mobile.isEmpty() || field(form, "name").isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                throw new StandInServer.Refusal("همه موارد لازم را وارد کنید");
            }
            for (JSONObject user : HomeEndpoints.items(server, "users")) {
                if (user.getString("username").equals(username)) throw new StandInServer.Refusal("این نام کاربری قبلا ثبت شده است");
                if (mobile.equals(user.optString("mobile"))) throw new StandInServer.Refusal("این شماره موبایل قبلا ثبت شده است");
            }
            JSONObject user = new JSONObject().put("username", username).put("password", form.get("password"))
                    .put("name", field(form, "name")).put("email", field(form, "email")).put("mobile", mobile)
                    .put("mobile_confirmed", false).put("activation_code", code(mobile))
                    .put("credit_date", "").put("credit", 0).put("remained", 0).put("manager_credit", 0);
            return server.add("users", user);
        });
        server.register("user/activate", form -> {
            JSONObject user = byMobile(server, field(form, "mobile"));
            if (user == null || !user.optString("activation_code").equals(field(form, "code"))) {
                throw new StandInServer.Refusal("کد تایید اشتباه است");
            }
            user.put("mobile_confirmed", true).remove("activation_code");
            return new JSONObject().put("token", server.issueToken(user.getInt("id"))).put("user_id", user.getInt("id"))
                    .put("username", user.getString("username"));
        });
        server.register("user/forgot-password", form -> {
            String mobile = field(form, "mobile");
            if (byMobile(server, mobile) == null) throw new StandInServer.Refusal("حسابی با این شماره موبایل یافت نشد");
            int id = server.add("recoveries", new JSONObject().put("mobile", mobile).put("code", code(mobile)));
            return new JSONObject().put("id", id).put("mobile", mobile);
        });
        server.register("user/recover-password", form -> {
            JSONObject recovery = server.find("recoveries", Integer.parseInt(form.getOrDefault("id", "0")));
            if (recovery == null || recovery.optBoolean("used") || !recovery.getString("code").equals(field(form, "code"))) {
                throw new StandInServer.Refusal("کد تایید اشتباه است");
            }
            if (form.getOrDefault("password", "").isEmpty()) throw new StandInServer.Refusal("رمز عبور جدید را وارد کنید");
            byMobile(server, recovery.getString("mobile")).put("password", form.get("password"));
            recovery.put("used", true);
            return null;
        });
        server.register("user/change-password", form -> {
            JSONObject user = server.user(form);
            if (!user.getString("password").equals(form.get("current_password"))) throw new StandInServer.Refusal("رمز عبور فعلی اشتباه است");
            if (form.getOrDefault("new_password", "").isEmpty()) throw new StandInServer.Refusal("رمز عبور جدید را وارد کنید");
            user.put("password", form.get("new_password"));
            return null;
        });
        server.register("company/search", form -> {
            JSONArray result = new JSONArray();
            for (JSONObject company : HomeEndpoints.items(server, "companies")) {
                if (company.getString("name").contains(field(form, "query"))) {
                    result.put(new JSONObject().put("id", company.getInt("id")).put("name", company.getString("name")));
                }
            }
            return result;
        });
    }

    private static String field(Map<String, String> form, String name) {
        return form.getOrDefault(name, "").trim();
    }

    /** The user whose mobile (or, for the seeded users, username) this is. */
    private static JSONObject byMobile(StandInServer server, String mobile) throws Exception {
        for (JSONObject user : HomeEndpoints.items(server, "users")) {
            if (mobile.equals(user.optString("mobile", user.getString("username")))) return user;
        }
        return null;
    }

    private static String code(String mobile) {
        String code = String.valueOf(10000 + new Random().nextInt(90000));
        System.out.println("stand-in SMS to " + mobile + ": " + code);
        return code;
    }
}
