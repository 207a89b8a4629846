package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;

/**
 * A stand-in for the print shop's server (not the real one): support tickets (state "tickets", each
 * with its replies) addressed to the departments (state "departments"). Status: 0 open, 1 answered,
 * 2 closed.
 */
class TicketEndpoints {

    static void register(final StandInServer server) {
        server.register("ticket/departments", form -> server.state.getJSONArray("departments"));
        server.register("ticket/list", form -> {
            JSONArray tickets = new JSONArray();
            for (JSONObject ticket : server.userItems("tickets", form)) {
                tickets.put(ticketJson(server, ticket));
            }
            return tickets;
        });
        server.register("ticket/get", form -> ticketJson(server, userItem(server, "tickets", form, "id")));
        server.register("ticket/status", form -> userItem(server, "tickets", form, "ticket_id").getInt("status"));
        server.register("ticket/create", form -> {
            JSONObject user = server.user(form);
            if (server.find("departments", number(form, "department_id")) == null) {
                throw new StandInServer.Refusal("بخش مورد نظر یافت نشد");
            }
            return server.add("tickets", message(user, form).put("user_id", user.getInt("id"))
                    .put("title", required(form, "title", "عنوان را وارد کنید"))
                    .put("department_id", number(form, "department_id")).put("status", 0).put("replies", new JSONArray()));
        });
        server.register("ticket/reply", form -> {
            JSONObject ticket = userItem(server, "tickets", form, "id");
            ticket.getJSONArray("replies").put(message(server.user(form), form));
            ticket.put("status", number(form, "status"));
            return null;
        });
    }

    /** A message of the user: content, sender, date and the uploaded attachment's name. */
    static JSONObject message(JSONObject user, Map<String, String> form) throws Exception {
        return new JSONObject().put("content", required(form, "content", "متن را وارد کنید"))
                .put("sender", user.getString("name")).put("date", CartEndpoints.today())
                .put("attachment", upload(form, "file"));
    }

    /** The name of the file sent in field (Base64 bytes, field_name), or "" when none was sent. */
    static String upload(Map<String, String> form, String field) throws StandInServer.Refusal {
        if (!form.containsKey(field)) return "";
        try {
            if (Base64.getDecoder().decode(form.get(field)).length > 0) return form.getOrDefault(field + "_name", field);
        } catch (IllegalArgumentException e) {
            // not Base64: refused below
        }
        throw new StandInServer.Refusal("فایل ارسال شده قابل خواندن نیست");
    }

    static String required(Map<String, String> form, String key, String message) throws StandInServer.Refusal {
        String value = form.getOrDefault(key, "").trim();
        if (value.isEmpty()) throw new StandInServer.Refusal(message);
        return value;
    }

    static int number(Map<String, String> form, String key) {
        try {
            return Integer.parseInt(form.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The entry whose id is the form's key, when it is the user's. */
    static JSONObject userItem(StandInServer server, String list, Map<String, String> form, String key) throws Exception {
        JSONObject item = server.find(list, number(form, key));
        if (item == null || item.getInt("user_id") != server.user(form).getInt("id")) {
            throw new StandInServer.Refusal("مورد درخواستی یافت نشد");
        }
        return item;
    }

    private static JSONObject ticketJson(StandInServer server, JSONObject ticket) throws Exception {
        JSONObject department = server.find("departments", ticket.getInt("department_id"));
        return new JSONObject(ticket.toString()).put("department", department == null ? "" : department.getString("title"));
    }
}
