package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Endpoints of work plans and records.
 *
 * State rows (seed plans_records.json; other modules may add rows of their own under the same keys):
 * - work_types {ID, Name}: the types offered for plans and for records (one catalogue for both, so a
 *   plan published as a record keeps its types).
 * - plans {ID, LawyerID (the lawyer's user ID), PlanWorkTime "yyyy-M-d", TimePeriod 0 上午/1 下午/2 全天,
 *   WorkPlace, WorkPlanType (work_types IDs, comma separated), WorkArea (department IDs, comma
 *   separated), Remarks, CreateTime "yyyy-MM-dd HH:mm:ss"}.
 * - records {ID, LawyerID, PlanWorkTime, WorkPlace, WorkPlanType, WorkArea (may be ""), Remarks,
 *   IsPublic 0/1, CreateTime}.
 * Lists are newest CreateTime first; a row's WorkContent is its type names, each followed by ",".
 * A lawyer's areas are the lawyer's own department (users row, else lawyers row).
 * Images of a plan or record are "images" rows whose DataKey is its ID.
 */
class PlanRecordApi {

    static void register(StubServer s) {
        s.get("/Api/LegalServices/GetLawyerPlanList", r -> list(s, r, "plans", "lstWorkPlanInfo"));
        s.get("/Api/LegalServices/GetLawyerRecordList", r -> list(s, r, "records", "lstWorkRecordInfo"));
        s.get("/Api/LegalServices/GetWorkPlanType", r -> choices(s, r, "lstWorkPlanType"));
        s.get("/Api/LegalServices/GetWorkRecordType", r -> choices(s, r, "lstWorkRecordType"));
        s.get("/Api/LegalServices/GetWorkPlanDetailForOrgApp", r -> {
            JSONObject p = s.row("plans", r.required("id"), "工作计划");
            JSONObject o = detail(s, r, p, "lstWorkPlanType");
            o.put("TimePeriod", p.getIntValue("TimePeriod"));
            return o;
        });
        s.get("/Api/LegalServices/GetWorkRecordDetailForOrgApp",
                r -> detail(s, r, s.row("records", r.required("id"), "工作记录"), "lstWorkRecordType"));
        s.post("/Api/LegalServices/WorkPlanCommit", r -> {
            String id = r.param("id", "");
            JSONObject p = id.isEmpty() ? null : s.row("plans", id, "工作计划");
            String userID = s.user(r.required("userID")).getString("ID");
            int period = r.intParam("timePeriod", -1);
            if (period < 0 || period > 2) {
                throw new StubServer.Failure("缺少参数 timePeriod");
            }
            JSONObject row = fill(s, r, p == null ? newRow(s, "P", userID) : p, true);
            row.put("TimePeriod", period);
            if (p == null) {
                s.add("plans", row);
            }
            JSONObject o = StubServer.ok(p == null ? "提交成功" : "修改成功");
            o.put("ReturnData", row.getString("ID"));
            return o;
        });
        s.post("/Api/LegalServices/WorkRecordsCommit", r -> {
            String userID = s.user(r.required("userID")).getString("ID");
            JSONObject row = fill(s, r, newRow(s, "R", userID), false);
            row.put("IsPublic", r.intParam("isPublic", 0));
            s.add("records", row);
            JSONObject o = StubServer.ok("提交成功");
            o.put("ReturnData", row.getString("ID"));
            return o;
        });
    }

    private static JSONObject list(StubServer s, StubServer.Req r, String key, String listKey) {
        String lawyerID = r.required("lawyerID");
        if (s.find("users", lawyerID) == null && s.find("lawyers", lawyerID) == null) {
            throw new StubServer.Failure("律师不存在");
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject p : s.list(key)) {
            if (lawyerID.equals(p.getString("LawyerID"))) {
                JSONObject o = new JSONObject(true);
                o.put("ID", p.getString("ID"));
                o.put("PlanWorkTime", p.getString("PlanWorkTime"));
                o.put("WorkPlace", p.getString("WorkPlace"));
                o.put("WorkContent", content(s, p.getString("WorkPlanType")));
                o.put("CreateTime", p.getString("CreateTime"));
                rows.add(o);
            }
        }
        rows.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        return StubServer.page(rows, r.intParam("currentPageIndex", 1), listKey);
    }

    private static JSONObject choices(StubServer s, StubServer.Req r, String typeKey) {
        JSONObject o = StubServer.ok();
        o.put(typeKey, options(s, "work_types", null, ""));
        o.put("lstWorkArea", options(s, "departments", areasOf(s, s.user(r.required("lawyerID")).getString("ID")), ""));
        return o;
    }

    private static JSONObject detail(StubServer s, StubServer.Req r, JSONObject p, String typeKey) {
        JSONObject o = StubServer.ok();
        for (String f : new String[]{"ID", "PlanWorkTime", "WorkPlanType", "WorkPlace", "Remarks"}) {
            o.put(f, p.getString(f));
        }
        o.put("WorkContent", content(s, p.getString("WorkPlanType")));
        o.put(typeKey, options(s, "work_types", null, p.getString("WorkPlanType")));
        List<String> areas = areasOf(s, p.getString("LawyerID"));
        for (String a : ids(p.getString("WorkArea"))) {
            if (!areas.contains(a)) {
                areas.add(a);
            }
        }
        o.put("lstWorkArea", options(s, "departments", areas, p.getString("WorkArea")));
        JSONArray images = new JSONArray();
        for (JSONObject img : s.imagesOf(r, p.getString("ID"))) {
            JSONObject i = new JSONObject(true);
            i.put("ID", img.getString("ID"));
            i.put("Image", img.getString("Url"));
            images.add(i);
        }
        o.put("lstImage", images);
        return o;
    }

    /** Sets the fields both commits send; types (and, for plans, areas) must be known IDs. */
    private static JSONObject fill(StubServer s, StubServer.Req r, JSONObject row, boolean areaRequired) {
        String types = r.required("workPlanType");
        String areas = areaRequired ? r.required("workArea") : r.param("workArea", "");
        names(s, "work_types", types, "工作类别不存在");
        names(s, "departments", areas, "地区不存在");
        row.put("PlanWorkTime", r.required("workTime"));
        row.put("WorkPlace", r.required("workPlace"));
        row.put("WorkPlanType", types);
        row.put("WorkArea", areas);
        row.put("Remarks", r.param("remarks", ""));
        return row;
    }

    private static JSONObject newRow(StubServer s, String prefix, String lawyerID) {
        JSONObject row = new JSONObject(true);
        row.put("ID", s.newId(prefix));
        row.put("LawyerID", lawyerID);
        row.put("CreateTime", StubServer.now());
        return row;
    }

    /** Rows of key (those in only, or all when only is null) as {ID, Name, IsSelect 1 for the selected IDs}. */
    private static JSONArray options(StubServer s, String key, List<String> only, String selected) {
        List<String> sel = ids(selected);
        JSONArray out = new JSONArray();
        for (JSONObject t : s.list(key)) {
            if (only == null || only.contains(t.getString("ID"))) {
                JSONObject o = new JSONObject(true);
                o.put("ID", t.getString("ID"));
                o.put("Name", t.getString("Name"));
                o.put("IsSelect", sel.contains(t.getString("ID")) ? 1 : 0);
                out.add(o);
            }
        }
        return out;
    }

    static String content(StubServer s, String types) {
        StringBuilder b = new StringBuilder();
        for (String n : names(s, "work_types", types, "工作类别不存在")) {
            b.append(n).append(",");
        }
        return b.toString();
    }

    private static List<String> names(StubServer s, String key, String idList, String missing) {
        List<String> names = new ArrayList<String>();
        for (String id : ids(idList)) {
            JSONObject t = s.find(key, id);
            if (t == null) {
                throw new StubServer.Failure(missing);
            }
            names.add(t.getString("Name"));
        }
        return names;
    }

    private static List<String> ids(String idList) {
        List<String> ids = new ArrayList<String>();
        for (String id : (idList == null ? "" : idList).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static List<String> areasOf(StubServer s, String lawyerID) {
        JSONObject u = s.find("users", lawyerID);
        if (u == null) {
            u = s.find("lawyers", lawyerID);
        }
        return ids(u == null ? null : u.getString("DeptID"));
    }
}
