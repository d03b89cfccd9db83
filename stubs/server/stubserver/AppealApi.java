package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Endpoints of appeals and work items; seed appeals.json (appeals, doworks and their types). */
class AppealApi {

    static void register(StubServer s) {
        kind(s, "appeals", "appeal_types", "诉求", "/Api/OrgAppUser/GetAppealInfoList", "/Api/AppealInfo/GetAppealInfoByID",
                "/Api/OrgAppUser/SubmitAppealFeedback", "/Api/AppealInfo/GetAppealType",
                "/Api/OrgAppUser/ApealInfoStatistics", "/Pages/AppealStatistics", "我要说话统计");
        kind(s, "doworks", "dowork_types", "事项", "/Api/OrgAppUser/GetDoWorkList", "/Api/DoWork/GetDoWorkByID",
                "/Api/OrgAppUser/SubmitWorkInfoFeedback", "/Api/DoWork/GetDoWorkType",
                "/Api/OrgAppUser/WorkInfoStatistics", "/Pages/WorkStatistics", "我要办事统计");
    }

    /** The same endpoints for appeals and for work items, on their own state keys. */
    private static void kind(StubServer s, String key, String typesKey, String what, String listPath, String detailPath,
            String submitPath, String typesPath, String statPath, String pagePath, String pageTitle) {
        s.get(listPath, r -> {
            Set<String> area = s.area(r.param("searchDeptID"), r.required("userID"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject a : s.list(key)) {
                if (area.contains(a.getString("DeptID")) && StubServer.matches(a, r.param("keyword"), "Title", "Content")) {
                    JSONObject o = new JSONObject(true);
                    o.put("ID", a.getString("ID"));
                    o.put("Title", a.getString("Title"));
                    o.put("Status", a.getIntValue("Status"));
                    o.put("ReplyStatus", a.getIntValue("ReplyStatus"));
                    o.put("DefCreateTime", a.getString("CreateTime"));
                    o.put("DataSource", a.getString("DataSource"));
                    rows.add(o);
                }
            }
            return StubServer.page(rows, r.intParam("currentPageIndex", 1), "AppealInfoList");
        });

        s.get(detailPath, r -> {
            JSONObject a = s.row(key, r.required("id"), what);
            JSONObject o = StubServer.ok();
            for (String f : new String[]{"ID", "Title", "Content", "FeedbackUsername", "Status", "OrgStatus"}) {
                o.put(f, a.get(f));
            }
            o.put("CreateDate", a.getString("CreateTime"));
            JSONArray images = new JSONArray();
            for (JSONObject img : s.imagesOf(r, a.getString("ID"))) {
                images.add(new JSONObject(true).fluentPut("Image", img.getString("Url")));
            }
            o.put("Images", images);
            JSONArray feedbacks = new JSONArray();
            for (Object f : a.getJSONArray("Feedbacks")) {
                JSONObject fb = ((JSONObject) f).clone();
                List<String> fbImages = new ArrayList<String>();
                for (JSONObject img : s.imagesOf(r, fb.getString("FeedbackRecordID"))) {
                    fbImages.add(new JSONObject(true).fluentPut("Image", img.getString("Url")).toJSONString());
                }
                fb.put("Images", fbImages);
                feedbacks.add(fb);
            }
            o.put("FeedbackContent", feedbacks);
            return o;
        });

        s.post(submitPath, r -> {
            JSONObject user = s.user(r.required("userID"));
            JSONObject a = s.row(key, r.required("appealInfoID"), what);
            String content = r.required("content");
            if (a.getIntValue("Status") != 1) {
                return StubServer.fail("该" + what + "已答复");
            }
            JSONObject fb = new JSONObject(true);
            fb.put("FeedbackRecordID", s.newId("F"));
            fb.put("Feedback", content);
            fb.put("FeedbackName", user.getString("Name"));
            fb.put("FeedbackOrgName", s.dept(user.getString("DeptID")).getString("Name"));
            fb.put("Evaluate", null);
            fb.put("Suggestion", null);
            a.getJSONArray("Feedbacks").add(fb);
            a.put("Status", 3);
            a.put("ReplyStatus", 2);
            return StubServer.ok("答复成功");
        });

        s.get(typesPath, r -> StubServer.ok().fluentPut("AppealType", s.list(typesKey)));

        s.get(statPath, r -> {
            statRows(s, key, typesKey, r);
            return StubServer.ok().fluentPut("URL", r.url(pagePath + "?" + r.query()));
        });

        s.get(pagePath, r -> {
            int[] n = new int[3];
            for (JSONObject a : statRows(s, key, typesKey, r)) {
                int i = Arrays.asList(1, 3, 4).indexOf(a.getIntValue("Status"));
                if (i >= 0) {
                    n[i]++;
                }
            }
            List<String[]> rows = new ArrayList<String[]>();
            rows.add(new String[]{"未答复", "" + n[0]});
            rows.add(new String[]{"已答复", "" + n[1]});
            rows.add(new String[]{"已结束", "" + n[2]});
            rows.add(new String[]{"合计", "" + (n[0] + n[1] + n[2])});
            return StubServer.htmlTable(pageTitle, new String[]{"状态", "数量"}, rows);
        });
    }

    /** Items of the chosen type (a child type, or a parent with its children; "" all), range and department. */
    private static List<JSONObject> statRows(StubServer s, String key, String typesKey, StubServer.Req r) {
        Set<String> area = s.area(r.param("searchDeptID"), r.required("userID"));
        String typeID = r.param("typeID", "");
        Set<String> types = new HashSet<String>();
        for (JSONObject t : s.list(typesKey)) {
            for (Object c : t.getJSONArray("Children")) {
                String id = ((JSONObject) c).getString("ID");
                if (typeID.equals(id) || typeID.equals(t.getString("ID"))) {
                    types.add(id);
                }
            }
        }
        if (!typeID.isEmpty() && types.isEmpty()) {
            throw new StubServer.Failure("类型不存在");
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject a : s.list(key)) {
            if (area.contains(a.getString("DeptID")) && (typeID.isEmpty() || types.contains(a.getString("TypeID")))
                    && StubServer.inRange(a.getString("CreateTime"), r.param("beginDate"), r.param("endDate"))) {
                rows.add(a);
            }
        }
        return rows;
    }
}
