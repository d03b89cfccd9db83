package stubserver;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Endpoints of lawyer online. They read the rows of other modules' keys, in those modules' schemas:
 * lawyers and legal_questions as LegalApi's, plans and records as PlanRecordApi's (see the top of those classes).
 * A row's department is its DeptID, or else its lawyer's; its date is CreateTime, or else PlanWorkTime.
 */
class LawyerOnlineApi {

    private static final String[] KEYS = {"lawyers", "legal_questions", "plans", "records"};
    private static final String[] STATUS = {"待答", "已答", "结束"};

    static void register(StubServer s) {
        s.get("/Api/OrgAppUser/GetLawyerOnlineInfo", r -> {
            Set<String> area = s.area("", r.required("userID"));
            int type = r.intParam("type", -1);
            if (type < 0 || type > 3) {
                throw new StubServer.Failure("类型错误");
            }
            List<JSONObject> rows = new ArrayList<JSONObject>();
            List<JSONObject> source = new ArrayList<JSONObject>(s.list(KEYS[type]));
            if (type > 0) {
                Collections.sort(source, (a, b) -> String.valueOf(b.getString("CreateTime")).compareTo(String.valueOf(a.getString("CreateTime"))));
            }
            for (JSONObject d : source) {
                JSONObject lawyer = type == 0 ? d : s.find("lawyers", String.valueOf(d.getString("LawyerID")));
                if (lawyer == null || !area.contains(deptOf(d, lawyer))) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("LawyerID", lawyer.getString("ID"));
                o.put("DataID", d.getString("ID"));
                o.put("HeadImg", LegalApi.imageUrl(r, lawyer.getString("HeadImg")));
                o.put("Name", lawyer.getString("Name"));
                if (type == 0) {
                    o.put("Content", str(lawyer, "Office"));
                    o.put("Address", lawyer.getString("Address"));
                    o.put("TimeStr", "");
                } else if (type == 1) {
                    o.put("Content", STATUS[Math.min(Math.max(d.getIntValue("Status"), 0), 2)] + " " + d.getString("Question"));
                    o.put("Address", d.getString("Address"));
                    o.put("TimeStr", d.getString("CreateTime"));
                } else {
                    o.put("Content", PlanRecordApi.content(s, d.getString("WorkPlanType")).replaceAll(",$", "").replace(",", "、"));
                    o.put("Address", d.getString("WorkPlace"));
                    o.put("TimeStr", d.getString("PlanWorkTime"));
                }
                if (StubServer.matches(o, r.param("searchContent"), "Name", "Content", "Address")) {
                    rows.add(o);
                }
            }
            return StubServer.page(rows, r.intParam("currentPageIndex", 1), "lstLawyerOnlineInfo");
        });
        s.get("/Api/OrgAppUser/LawyerOnlineStatistics", r -> {
            count(s, r);
            JSONObject o = StubServer.ok();
            o.put("URL", r.url("/Pages/LawyerOnlineStatistics?" + r.query()));
            return o;
        });
        s.get("/Pages/LawyerOnlineStatistics", r -> {
            int[] n = count(s, r);
            List<String[]> rows = new ArrayList<String[]>();
            if ("0".equals(r.param("type"))) {
                for (int i = 0; i < 3; i++) {
                    rows.add(new String[]{STATUS[i], String.valueOf(n[i])});
                }
                rows.add(new String[]{"合计", String.valueOf(n[0] + n[1] + n[2])});
                return StubServer.htmlTable("咨询情况 " + s.dept(r.param("deptID")).getString("Name"), new String[]{"状态", "数量"}, rows);
            }
            rows.add(new String[]{"工作计划", String.valueOf(n[0])});
            rows.add(new String[]{"工作记录", String.valueOf(n[1])});
            return StubServer.htmlTable("工作情况 " + s.dept(r.param("deptID")).getString("Name"), new String[]{"类别", "数量"}, rows);
        });
    }

    /** Type 0: consultations by Status (0, 1, 2); type 1: plans and records; in the department and the dates. */
    private static int[] count(StubServer s, StubServer.Req r) {
        String type = r.required("type");
        if (!"0".equals(type) && !"1".equals(type)) {
            throw new StubServer.Failure("类型错误");
        }
        Set<String> area = s.deptAndBelow(r.required("deptID"));
        int[] n = new int[3];
        String[] keys = "0".equals(type) ? new String[]{"legal_questions"} : new String[]{"plans", "records"};
        for (int k = 0; k < keys.length; k++) {
            for (JSONObject d : s.list(keys[k])) {
                String date = d.containsKey("CreateTime") ? d.getString("CreateTime") : d.getString("PlanWorkTime");
                if (area.contains(deptOf(d, s.find("lawyers", String.valueOf(d.getString("LawyerID")))))
                        && StubServer.inRange(date, r.param("beginDate"), r.param("endDate"))) {
                    n[keys.length == 1 ? Math.min(Math.max(d.getIntValue("Status"), 0), 2) : k]++;
                }
            }
        }
        return n;
    }

    private static String str(JSONObject row, String key) {
        return row.getString(key) == null ? "" : row.getString(key);
    }

    private static String deptOf(JSONObject row, JSONObject lawyer) {
        String dept = row.getString("DeptID");
        return dept != null || lawyer == null ? dept : lawyer.getString("DeptID");
    }
}
