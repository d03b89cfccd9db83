/*
 * Registers GET handlers that serve guides from StubServer's "work_guides" rows: a newest-first
 * page of guides whose DeptID is in the set StubServer.area gives for the user, one guide by id or
 * QR code with its materials' images, common replies filtered by typeCode, and approval, which
 * edits the stored row in place, where approveType 1 or 2 moves Status 2 to 4 or 5 (type 2 needs
 * content) and type 3 moves 4 to 6.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Endpoints of work guides. */
class WorkGuideApi {

    static void register(StubServer s) {
        s.get("/Api/OrgAppUser/GetWorkGuideList", r -> {
            Set<String> area = s.area("", r.required("userID"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject g : s.list("work_guides")) {
                if (area.contains(g.getString("DeptID"))
                        && StubServer.matches(g, r.param("searchContent"), "Title", "UserName", "ReservationNumber", "DeptName")) {
                    rows.add(view(s, r, g, area));
                }
            }
            rows.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
            return StubServer.page(rows, r.intParam("currentPageIndex", 1), "WorkGuideList");
        });
        s.get("/Api/OrgAppUser/GetWorkGuideInfoByID", r -> {
            Set<String> area = s.area("", r.required("userID"));
            String id = r.param("id", "");
            String qrCode = r.param("qrCode", "");
            JSONObject g = null;
            if (!id.isEmpty()) {
                g = s.row("work_guides", id, "预约");
            } else if (!qrCode.isEmpty()) {
                for (JSONObject w : s.list("work_guides")) {
                    if (qrCode.equals(w.getString("QrCode"))) {
                        g = w;
                    }
                }
                if (g == null) {
                    throw new StubServer.Failure("预约号不存在");
                }
            } else {
                throw new StubServer.Failure("缺少参数 id");
            }
            JSONObject o = StubServer.ok();
            o.putAll(view(s, r, g, area));
            o.put("WorkPersonListID", g.getString("ID"));
            o.put("WorkGuideTitle", g.getString("Title"));
            o.put("PersonalPhoto", o.getString("UserImage"));
            JSONArray data = new JSONArray();
            JSONArray materials = g.getJSONArray("Materials");
            for (Object m : materials == null ? new JSONArray() : materials) {
                JSONObject c = (JSONObject) m;
                JSONObject d = new JSONObject(true);
                d.put("DataCategoryID", c.getString("DataCategoryID"));
                d.put("Name", c.getString("Name"));
                d.put("ImageList", s.imagesOf(r, c.getString("ID")));
                data.add(d);
            }
            o.put("WorkGuideList", data);
            return o;
        });
        s.get("/Api/OrgAppUser/GetCommonReply", r -> {
            s.user(r.required("userID"));
            String type = r.required("typeCode");
            JSONArray replies = new JSONArray();
            for (JSONObject c : s.list("common_replies")) {
                if (type.equals(c.getString("TypeCode"))) {
                    replies.add(c);
                }
            }
            JSONObject o = StubServer.ok();
            o.put("lstCommReplyInfo", replies);
            return o;
        });
        s.get("/Api/OrgAppUser/ApproveWorkGuide", r -> {
            JSONObject g = s.row("work_guides", r.required("id"), "预约");
            String userID = r.required("userID");
            if (!s.area("", userID).contains(g.getString("DeptID"))) {
                throw new StubServer.Failure("无权办理该预约");
            }
            String type = r.required("approveType");
            String content = r.param("content", "");
            int status = g.getIntValue("Status");
            if ("1".equals(type) || "2".equals(type)) {
                if (status != 2) {
                    throw new StubServer.Failure("该预约已审核");
                }
                if ("2".equals(type) && content.isEmpty()) {
                    throw new StubServer.Failure("请填写不通过的原因");
                }
                g.put("Status", "1".equals(type) ? 4 : 5);
            } else if ("3".equals(type)) {
                if (status != 4) {
                    throw new StubServer.Failure("该预约未通过审核，不能结束办理");
                }
                g.put("Status", 6);
            } else {
                throw new StubServer.Failure("审核类型错误");
            }
            g.put("ApproveContent", content);
            g.put("ApproveUserID", userID);
            g.put("ApproveTime", StubServer.now());
            return StubServer.ok("提交成功");
        });
    }

    /** The guide's fields with its community, photo and whether this user may handle it. */
    private static JSONObject view(StubServer s, StubServer.Req r, JSONObject g, Set<String> area) {
        JSONObject o = new JSONObject(true);
        o.putAll(g);
        o.remove("Materials");
        o.put("CommunityName", s.dept(g.getString("DeptID")).getString("Name"));
        List<JSONObject> photo = s.imagesOf(r, g.getString("ID"));
        o.put("UserImage", photo.isEmpty() ? null : photo.get(0).getString("Url"));
        o.put("EnableReply", area.contains(g.getString("DeptID")) ? 1 : 0);
        return o;
    }
}
