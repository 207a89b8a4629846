package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's company pages (not the real server). A page's type tells where it is listed:
 * 1 a static page, 2 an article, 3 news, 4 a template, whose file lies under template_url.
 */
class PageEndpoints {

    static void register(final StandInServer server) {
        server.register("page/articles", form -> pages(server, 2));
        server.register("page/news", form -> pages(server, 3));
        server.register("page/templates", form -> pages(server, 4));
        server.register("page/get", form -> {
            JSONObject page = server.find("pages", Integer.parseInt(form.getOrDefault("page_id", "0")));
            if (page == null) throw new StandInServer.Refusal("صفحه مورد نظر یافت نشد");
            return page;
        });
    }

    private static JSONArray pages(StandInServer server, int type) throws Exception {
        JSONArray pages = server.state.getJSONArray("pages");
        JSONArray result = new JSONArray();
        for (int i = 0; i < pages.length(); i++) {
            if (pages.optJSONObject(i).optInt("type") == type) result.put(pages.optJSONObject(i));
        }
        return result;
    }
}
