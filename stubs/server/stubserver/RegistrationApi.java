package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Endpoints of registered app users; seed registrations.json. */
class RegistrationApi {

    static final String[] STATUS = {"待审核", "未通过", "已验证", "已停用"};

    static void register(StubServer s) {
        s.get("/Api/User/OrgGetAppUserList", r -> {
            Set<String> area = s.deptAndBelow(s.user(r.required("userID")).getString("DeptID"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject u : s.list("registrations")) {
                if (area.contains(u.getString("DeptID"))
                        && StubServer.matches(u, r.param("keyword"), "Name", "IDNum", "TelPhone")) {
                    JSONObject o = new JSONObject(true);
                    for (String f : new String[]{"ID", "Sex", "Name", "IDNum", "Status", "CommunityName"}) {
                        o.put(f, u.get(f));
                    }
                    o.put("DeptName", s.dept(u.getString("DeptID")).getString("Name"));
                    rows.add(o);
                }
            }
            return StubServer.page(rows, r.intParam("currentPageIndex", 1), "UserList");
        });

        s.get("/Api/User/OrgGetAppUserInfo", r -> {
            JSONObject u = s.row("registrations", r.required("id"), "用户");
            JSONObject o = StubServer.ok();
            o.putAll(u);
            o.put("WorkGuideTitle", u.getString("Name") + "的注册信息");
            o.put("DeptName", s.dept(u.getString("DeptID")).getString("Name"));
            JSONArray categories = new JSONArray();
            for (JSONObject c : s.list("registration_categories")) {
                JSONArray images = new JSONArray();
                for (JSONObject img : s.list("images")) {
                    if (u.getString("ID").equals(img.getString("DataKey")) && c.getString("ID").equals(img.getString("AttachType"))) {
                        JSONObject i = new JSONObject(true);
                        i.put("Url", r.url("/Files/" + img.getString("ID") + ".jpg"));
                        images.add(i);
                    }
                }
                if (!images.isEmpty()) {
                    JSONObject category = new JSONObject(true);
                    category.put("DataCategoryID", c.getString("ID"));
                    category.put("Name", c.getString("Name"));
                    category.put("imageList", images);
                    categories.add(category);
                    if (o.get("CardIamge") == null) {
                        o.put("CardIamge", images.getJSONObject(0).getString("Url"));
                    }
                }
            }
            o.put("WorkGuideList", categories);
            return o;
        });

        // approveType 1 pass, 2 reject (with a reason), 3 disable, 4 restore
        s.get("/Api/User/ApproveAppUserByID", r -> {
            JSONObject u = s.row("registrations", r.required("id"), "用户");
            JSONObject approver = s.user(r.required("UserID"));
            if (!s.deptAndBelow(approver.getString("DeptID")).contains(u.getString("DeptID"))) {
                return StubServer.fail("无权审核该用户");
            }
            int type = r.intParam("approveType", 0);
            int[] from = {0, 0, 0, 2, 3};
            int[] to = {0, 2, 1, 3, 2};
            if (type < 1 || type > 4) {
                return StubServer.fail("审核类型错误");
            }
            if (u.getIntValue("Status") != from[type]) {
                return StubServer.fail("该用户" + STATUS[u.getIntValue("Status")] + "，不能执行此操作");
            }
            if (type == 2 && r.param("content", "").isEmpty()) {
                return StubServer.fail("请填写不通过的原因");
            }
            u.put("Status", to[type]);
            u.put("ApproveContent", r.param("content", ""));
            u.put("ApproveTime", StubServer.now());
            return StubServer.ok("提交成功");
        });

        s.get("/Api/User/AppUserStatistics", r -> {
            s.user(r.required("userID"));
            s.area(r.param("searchDeptID"), r.required("userID"));
            JSONObject o = StubServer.ok();
            o.put("URL", r.url("/Pages/AppUserStatistics?" + r.query()));
            return o;
        });

        // each department under the chosen one (or the chosen village itself), then the total
        s.get("/Pages/AppUserStatistics", r -> {
            String deptID = r.param("searchDeptID", s.user(r.required("userID")).getString("DeptID"));
            List<String> depts = new ArrayList<String>();
            for (JSONObject d : s.list("departments")) {
                if (deptID.equals(d.getString("ParentID"))) {
                    depts.add(d.getString("ID"));
                }
            }
            depts.add(deptID);
            List<String[]> rows = new ArrayList<String[]>();
            for (String id : depts) {
                Set<String> area = s.deptAndBelow(id);
                int[] n = new int[5];
                for (JSONObject u : s.list("registrations")) {
                    if (area.contains(u.getString("DeptID"))) {
                        n[u.getIntValue("Status")]++;
                        n[4]++;
                    }
                }
                String name = id.equals(deptID) && depts.size() > 1 ? "合计" : s.dept(id).getString("Name");
                rows.add(new String[]{name, "" + n[0], "" + n[1], "" + n[2], "" + n[3], "" + n[4]});
            }
            return StubServer.htmlTable(s.dept(deptID).getString("Name") + "注册用户统计",
                    new String[]{"部门", STATUS[0], STATUS[1], STATUS[2], STATUS[3], "合计"}, rows);
        });
    }
}
