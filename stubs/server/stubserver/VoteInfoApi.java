package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Endpoints of votes and information disclosure. */
class VoteInfoApi {

    /** The disclosure types counted by the statistics page, with their tab names. */
    private static final String[][] INFO_TYPES = {
            {"DecisionInfo", "政务公开"}, {"Society", "党务"}, {"Wealth", "财务"}, {"Village", "村务"}};

    static void register(StubServer s) {
        s.get("/Api/OrgAppUser/GetVoteList", r -> {
            Set<String> area = s.area(r.param("searchDeptID"), r.required("userID"));
            int today = StubServer.dayOf(StubServer.now());
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject v : s.list("votes")) {
                if (area.contains(v.getString("DeptID")) && StubServer.matches(v, r.param("keyword"), "Title")) {
                    JSONObject o = new JSONObject(true);
                    for (String f : new String[]{"ID", "Title", "BeginTime", "EndTime", "DataSource"}) {
                        o.put(f, v.getString(f));
                    }
                    o.put("AnswerCount", answers(v).size());
                    o.put("EffectStatus", StubServer.dayOf(v.getString("EndTime")) >= today ? 1 : 0);
                    rows.add(o);
                }
            }
            return StubServer.page(rows, r.intParam("currentPageIndex", 1), "VoteList");
        });
        s.get("/Api/OrgAppUser/GetVoteResult", r -> {
            String id = s.row("votes", r.required("id"), "投票").getString("ID");
            return StubServer.ok().fluentPut("URL", r.url("/Pages/VoteResult?id=" + id));
        });
        s.get("/Pages/VoteResult", r -> {
            JSONObject v = s.row("votes", r.required("id"), "投票");
            List<String[]> rows = new ArrayList<String[]>();
            JSONArray options = v.getJSONArray("Options");
            for (int i = 0; i < options.size(); i++) {
                int n = 0;
                for (JSONObject a : answers(v)) {
                    n += options.getJSONObject(i).getString("ID").equals(a.getString("OptionID")) ? 1 : 0;
                }
                rows.add(new String[]{options.getJSONObject(i).getString("Title"), String.valueOf(n)});
            }
            rows.add(new String[]{"投票人数", String.valueOf(answers(v).size())});
            return StubServer.htmlTable(v.getString("Title"), new String[]{"选项", "票数"}, rows);
        });
        s.get("/Api/OrgAppUser/VoteStatistics", r -> statistics(s, r, "/Pages/VoteStatistics?"));
        s.get("/Pages/VoteStatistics", r -> {
            List<String[]> rows = new ArrayList<String[]>();
            int votes = 0;
            int voters = 0;
            for (String dept : s.area(r.param("searchDeptID"), r.required("userID"))) {
                int n = 0;
                int m = 0;
                for (JSONObject v : s.list("votes")) {
                    if (dept.equals(v.getString("DeptID"))
                            && StubServer.inRange(v.getString("BeginTime"), r.param("beginDate"), r.param("endDate"))) {
                        n++;
                        m += answers(v).size();
                    }
                }
                rows.add(new String[]{s.dept(dept).getString("Name"), String.valueOf(n), String.valueOf(m)});
                votes += n;
                voters += m;
            }
            rows.add(new String[]{"合计", String.valueOf(votes), String.valueOf(voters)});
            return StubServer.htmlTable("投票统计", new String[]{"部门", "投票数", "投票人数"}, rows);
        });
        s.get("/Api/OrgAppUser/GetInfoPublicList", r -> {
            Set<String> area = s.area(r.param("searchDeptID"), r.required("userID"));
            String type = r.required("infoType");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject a : s.list("infos")) {
                if (type.equals(a.getString("InfoType")) && area.contains(a.getString("DeptID"))
                        && StubServer.matches(a, r.param("infoTitle"), "Title")) {
                    JSONObject o = new JSONObject(true);
                    for (String f : new String[]{"ID", "Title", "InfoType", "PublishDate", "DataSource", "ReadRecordCount"}) {
                        o.put(f, a.get(f));
                    }
                    o.put("URL", r.url("/Pages/InfoPublic?id=" + a.getString("ID")));
                    List<JSONObject> images = s.imagesOf(r, a.getString("ID"));
                    o.put("CoverPhotoUrl", images.isEmpty() ? "" : images.get(0).getString("Url"));
                    String content = a.getString("Content");
                    o.put("PreContent", content.length() > 30 ? content.substring(0, 30) + "…" : content);
                    rows.add(o);
                }
            }
            return StubServer.page(rows, r.intParam("currentPageIndex", 1), "InfoPublics");
        });
        s.get("/Pages/InfoPublic", r -> {
            JSONObject a = s.row("infos", r.required("id"), "文章");
            a.put("ReadRecordCount", a.getIntValue("ReadRecordCount") + 1);
            return StubServer.htmlText(a.getString("Title"),
                    "发布日期：" + a.getString("PublishDate") + "　来源：" + a.getString("DataSource"),
                    "阅读量：" + a.getIntValue("ReadRecordCount"), a.getString("Content"));
        });
        s.get("/Api/OrgAppUser/InfoPublicStatistics", r -> statistics(s, r, "/Pages/InfoPublicStatistics?"));
        s.get("/Pages/InfoPublicStatistics", r -> {
            Set<String> area = s.area(r.param("searchDeptID"), r.required("userID"));
            List<String[]> rows = new ArrayList<String[]>();
            for (String[] t : INFO_TYPES) {
                int n = 0;
                int reads = 0;
                for (JSONObject a : s.list("infos")) {
                    if (t[0].equals(a.getString("InfoType")) && area.contains(a.getString("DeptID"))
                            && StubServer.inRange(a.getString("PublishDate"), r.param("beginDate"), r.param("endDate"))) {
                        n++;
                        reads += a.getIntValue("ReadRecordCount");
                    }
                }
                rows.add(new String[]{t[1], String.valueOf(n), String.valueOf(reads)});
            }
            return StubServer.htmlTable("信息公开统计", new String[]{"类型", "文章数", "阅读量"}, rows);
        });
    }

    /** A statistics reply: the page at pagePath computes the table from the same query. */
    private static JSONObject statistics(StubServer s, StubServer.Req r, String pagePath) {
        s.area(r.param("searchDeptID"), r.required("userID"));
        return StubServer.ok().fluentPut("URL", r.url(pagePath + r.query()));
    }

    private static List<JSONObject> answers(JSONObject vote) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray a = vote.getJSONArray("Answers");
        for (int i = 0; a != null && i < a.size(); i++) {
            rows.add(a.getJSONObject(i));
        }
        return rows;
    }
}
