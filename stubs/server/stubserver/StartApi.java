package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Login, menu badges, version check, departments and password; seed start.json. */
class StartApi {

    static void register(StubServer s) {
        s.get("/Api/OrgAppUser/Login", r -> {
            String loginID = r.required("loginID");
            String password = r.required("password");
            JSONObject user = null;
            for (JSONObject u : s.list("users")) {
                if (loginID.equals(u.getString("LoginID"))) {
                    user = u;
                }
            }
            if (user == null) {
                return StubServer.fail("用户名不存在");
            }
            if (!password.equals(user.getString("Password"))) {
                return StubServer.fail("密码错误");
            }
            JSONObject dept = s.dept(user.getString("DeptID"));
            JSONObject o = StubServer.ok("登录成功");
            o.put("ID", user.getString("ID"));
            o.put("Name", user.getString("Name"));
            o.put("DeptID", dept.getString("ID"));
            o.put("DeptName", dept.getString("Name"));
            o.put("DeptLevel", dept.getIntValue("Level"));
            o.put("WorkID", dept.getString("WorkID"));
            JSONArray permissions = new JSONArray();
            for (Object code : user.getJSONArray("Menus")) {
                JSONObject menu = s.find("menus", (String) code);
                JSONObject p = new JSONObject(true);
                p.put("Code", menu.getString("ID"));
                p.put("Name", menu.getString("Name"));
                p.put("Remarks", menu.getString("Remarks"));
                permissions.add(p);
            }
            o.put("Permissions", permissions);
            return o;
        });

        s.get("/Api/System/GetRemindCount", r -> {
            JSONObject user = s.user(r.required("userID"));
            String menuCode = r.param("menuCode", "");
            JSONArray counts = new JSONArray();
            int total = 0;
            for (Object code : user.getJSONArray("Menus")) {
                if (menuCode.isEmpty() || menuCode.equals(code)) {
                    int n = remindCount(s, user, (String) code);
                    JSONObject c = new JSONObject(true);
                    c.put("MenuCode", code);
                    c.put("Count", n);
                    counts.add(c);
                    total += n;
                }
            }
            JSONObject o = StubServer.ok();
            o.put("TotalCount", total);
            o.put("CountList", counts);
            return o;
        });

        s.get("/Api/System/CheckVersion", r -> {
            int versionCode;
            try {
                versionCode = Integer.parseInt(r.required("versionCode"));
            } catch (NumberFormatException e) {
                return StubServer.fail("版本号格式错误");
            }
            JSONObject latest = s.state().getJSONObject("versions").getJSONObject(r.required("applicationCode"));
            if (latest == null) {
                return StubServer.fail("没有这个应用");
            }
            if (latest.getIntValue("VersionCode") <= versionCode) {
                return StubServer.fail("已是最新版本");
            }
            JSONObject o = StubServer.ok("有新版本");
            o.put("DownLoadUrl", r.url("/Files/Download/" + latest.getString("File")));
            o.put("VersionNum", latest.getString("VersionNum"));
            o.put("AppSize", new File(s.seedDir(), latest.getString("File")).length());
            return o;
        });

        s.get("/Files/Download/*", r -> {
            String name = r.path().substring(r.path().lastIndexOf('/') + 1);
            for (Object v : s.state().getJSONObject("versions").values()) {
                File f = new File(s.seedDir(), ((JSONObject) v).getString("File"));
                if (f.getName().equalsIgnoreCase(name) && f.isFile()) {
                    return new StubServer.Raw(200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
                }
            }
            return new StubServer.Raw(404, "text/plain; charset=utf-8", "没有这个文件".getBytes("UTF-8"));
        });

        s.get("/Api/Department/GetDepartTreeListByWorkID", r -> {
            String workID = r.required("workID");
            JSONArray roots = new JSONArray();
            for (JSONObject d : s.list("departments")) {
                if (workID.equals(d.getString("WorkID")) && s.find("departments", d.getString("ParentID")) == null) {
                    roots.add(treeNode(s, d));
                }
            }
            if (roots.isEmpty()) {
                return StubServer.fail("没有该单位的部门");
            }
            JSONObject o = StubServer.ok();
            o.put("lstDeptTree", roots);
            return o;
        });

        s.get("/Api/Department/GetDepartListByDeptID", r -> {
            String deptID = r.required("deptID");
            Set<String> ids = s.deptAndBelow(deptID);
            if (ids.size() > 1) {
                ids.remove(deptID);
            }
            JSONArray list = new JSONArray();
            for (String id : ids) {
                JSONObject d = s.dept(id);
                JSONObject b = new JSONObject(true);
                b.put("ID", id);
                b.put("DepartName", d.getString("Name"));
                b.put("SearchStr", d.getString("Name"));
                b.put("Abbreviation", d.getString("Name"));
                list.add(b);
            }
            JSONObject o = StubServer.ok();
            o.put("DepartList", list);
            return o;
        });

        s.get("/Api/OrgAppUser/ChangePassword", r -> {
            JSONObject user = s.user(r.required("id"));
            String password = r.required("password");
            String newPassword = r.required("newPassword");
            if (!password.equals(user.getString("Password"))) {
                return StubServer.fail("原密码错误");
            }
            user.put("Password", newPassword);
            return StubServer.ok("密码修改成功");
        });
    }

    private static JSONObject treeNode(StubServer s, JSONObject d) {
        JSONObject n = new JSONObject(true);
        n.put("ID", d.getString("ID"));
        n.put("ParentID", d.getString("ParentID"));
        n.put("Name", d.getString("Name"));
        n.put("Level", d.getIntValue("Level"));
        List<JSONObject> children = new ArrayList<JSONObject>();
        for (JSONObject c : s.list("departments")) {
            if (d.getString("ID").equals(c.getString("ParentID"))) {
                children.add(treeNode(s, c));
            }
        }
        n.put("Children", children);
        return n;
    }

    /** Items waiting for this user in the module of the menu code. */
    private static int remindCount(StubServer s, JSONObject user, String code) {
        Set<String> area = s.deptAndBelow(user.getString("DeptID"));
        int n = 0;
        switch (code) {
            case "Org02":
                return countInArea(s, "appeals", area, 1);
            case "Org04":
                return countInArea(s, "doworks", area, 1);
            case "Org07":
                return countInArea(s, "registrations", area, 0);
            case "Org11":
                return countInArea(s, "work_guides", area, 2);
            case "Org08":
                for (JSONObject q : s.list("legal_questions")) {
                    if (user.getString("ID").equals(q.getString("LawyerID")) && q.getIntValue("Status") != 2) {
                        n++;
                    }
                }
                return n;
            case "Org09":
                for (JSONObject q : s.list("legal_questions")) {
                    if (area.contains(q.getString("DeptID")) && q.getIntValue("Status") != 2) {
                        n++;
                    }
                }
                return n;
            default:
                return 0;
        }
    }

    private static int countInArea(StubServer s, String key, Set<String> area, int status) {
        int n = 0;
        for (JSONObject row : s.list(key)) {
            if (area.contains(row.getString("DeptID")) && row.getIntValue("Status") == status) {
                n++;
            }
        }
        return n;
    }
}
