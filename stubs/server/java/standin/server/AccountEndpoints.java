package standin.server;

import org.json.JSONObject;

import java.util.Random;

/**
 * A stand-in for the print shop's server (not the real one): the account and company-settings
 * endpoints that UserSession and AppSettings call.
 */
class AccountEndpoints {

    static void register(final StandInServer server) {
        server.register("user/login", form -> {
            JSONObject user = null;
            for (int i = 0; i < server.state.getJSONArray("users").length(); i++) {
                JSONObject candidate = server.state.getJSONArray("users").getJSONObject(i);
                if (candidate.getString("username").equals(form.get("username"))) user = candidate;
            }
            if (user == null || !user.getString("password").equals(form.get("password"))) {
                throw new StandInServer.Refusal("نام کاربری یا رمز عبور اشتباه است");
            }
            return session(user, server.issueToken(user.getInt("id")));
        });
        server.register("user/logout", form -> {
            server.dropToken(form.get("token"));
            return null;
        });
        server.register("user/profile", form -> session(server.user(form), form.get("token")));
        server.register("user/credit", form -> {
            JSONObject user = server.user(form);
            return new JSONObject().put("date", user.getString("credit_date"))
                    .put("credit", user.getDouble("credit"))
                    .put("remained", user.getDouble("remained"))
                    .put("manager_credit", user.getDouble("manager_credit"));
        });
        server.register("user/charge", form -> {
            JSONObject user = server.user(form);
            double amount = Double.parseDouble(form.getOrDefault("amount", "0"));
            if (amount <= 0) throw new StandInServer.Refusal("مبلغ شارژ معتبر نیست");
            if (server.find("banks", Integer.parseInt(form.getOrDefault("bank_id", "0"))) == null) {
                throw new StandInServer.Refusal("درگاه بانکی انتخاب شده معتبر نیست");
            }
            return server.add("charges", new JSONObject().put("user_id", user.getInt("id"))
                    .put("amount", amount).put("bank_id", Integer.parseInt(form.get("bank_id"))).put("paid", false));
        });
        server.register("user/send-confirm-code", form -> {
            JSONObject user = server.user(form);
            String email = form.getOrDefault("email", "").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StandInServer.Refusal("ایمیل وارد شده معتبر نیست");
            user.put("email", email).put("confirm_code", String.valueOf(10000 + new Random().nextInt(90000)));
            return null;
        });
        server.register("settings/get", form -> {
            JSONObject company = server.find("companies", Integer.parseInt(form.getOrDefault("company_id", "0")));
            if (company != null && company.has("settings")) return company.getJSONObject("settings");
            JSONObject settings = server.state.getJSONObject("settings");
            if (settings.getInt("companyId") != Integer.parseInt(form.getOrDefault("company_id", "0"))) {
                throw new StandInServer.Refusal("شرکت مورد نظر یافت نشد");
            }
            return settings;
        });
    }

    private static JSONObject session(JSONObject user, String token) throws Exception {
        return new JSONObject().put("token", token).put("user_id", user.getInt("id"))
                .put("username", user.getString("username"));
    }
}
