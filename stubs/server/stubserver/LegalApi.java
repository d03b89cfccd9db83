package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * Endpoints of the lawyer's legal consulting and profile; seed legal.json.
 *
 * State rows (other modules may read them):
 * - lawyers {ID (= the lawyer's user ID, also the LawyerID of questions), DeptID, Name, Sex (1 男), MobilePhone,
 *   Office, Address, Email, HeadImg (an image ID under "images", served at /Files/<ID>.jpg; "" when none)}.
 * - legal_questions {ID, LawyerID, DeptID, UserName, HeadImg (image ID or ""), Telephone, Address, Question,
 *   CreateTime, Status (0 unanswered, 1 answered, 2 finished), IsPublic (0/1), Evaluation (0-5), AdviceType and
 *   FinishReason (IDs or ""), Messages [{ID, Sender (0 the asker, 1 the office), SenderID, MsgType (0 text,
 *   1 image: Content is then an image ID), Content, CreateTime}]}.
 * - legal_advice_types {ID, Name, ParentID ("" for a top type)}, legal_finish_reasons {ID, Name}.
 * QuestionTime of a question is the minutes from CreateTime to the office's first reply (or to now).
 */
class LegalApi {

    static void register(StubServer s) {
        s.get("/Api/LegalServices/GetLawyerInfo", r -> lawyerInfo(s, r));
        s.get("/Api/LegalServices/GetLawyerPersonInfo", r -> lawyerInfo(s, r));

        s.get("/Api/LegalServices/GetLegalQuestionList", r -> {
            String lawyerID = s.row("lawyers", r.required("lawyerID"), "律师").getString("ID");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject q : s.list("legal_questions")) {
                if (lawyerID.equals(q.getString("LawyerID"))) {
                    JSONObject o = new JSONObject(true);
                    for (String f : new String[]{"ID", "CreateTime", "UserName", "Question", "Address", "Telephone", "Status", "IsPublic"}) {
                        o.put(f, q.get(f));
                    }
                    o.put("HeadImg", imageUrl(r, q.getString("HeadImg")));
                    o.put("QuestionTime", questionTime(q));
                    rows.add(o);
                }
            }
            rows.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
            return StubServer.page(rows, r.intParam("currentPageIndex", 1), "lstLegalQuestionInfo");
        });

        s.get("/Api/LegalServices/PublicLegalAdvice", r -> {
            JSONObject q = s.row("legal_questions", r.required("id"), "咨询");
            String isPublic = r.required("isPublic");
            if (q.getIntValue("Status") != 2) {
                return StubServer.fail("咨询未结束，不能公开");
            }
            if (!"0".equals(isPublic) && !"1".equals(isPublic)) {
                return StubServer.fail("公开状态错误");
            }
            q.put("IsPublic", Integer.parseInt(isPublic));
            return StubServer.ok("1".equals(isPublic) ? "公开成功" : "已取消公开");
        });

        s.get("/Api/LegalServices/GetLegalAdviceDetailForOrgApp", r -> {
            JSONObject q = s.row("legal_questions", r.required("id"), "咨询");
            JSONObject lawyer = s.find("lawyers", q.getString("LawyerID"));
            JSONArray contents = new JSONArray();
            for (JSONObject m : messages(q)) {
                boolean asker = m.getIntValue("Sender") == 0;
                JSONObject sender = asker ? null : s.find("lawyers", m.getString("SenderID"));
                if (!asker && sender == null) {
                    sender = s.find("users", m.getString("SenderID"));
                }
                JSONObject c = new JSONObject(true);
                c.put("ID", m.getString("ID"));
                c.put("UserName", asker ? q.getString("UserName") : sender == null ? "" : sender.getString("Name"));
                c.put("HeadImg", imageUrl(r, (asker ? q : sender == null ? lawyer : sender).getString("HeadImg")));
                c.put("Content", m.getIntValue("MsgType") == 1 ? imageUrl(r, m.getString("Content")) : m.getString("Content"));
                c.put("Sender", m.getIntValue("Sender"));
                c.put("MsgType", m.getIntValue("MsgType"));
                contents.add(c);
            }
            JSONArray types = new JSONArray();
            for (JSONObject t : s.list("legal_advice_types")) {
                JSONObject o = new JSONObject(true);
                o.put("ID", t.getString("ID"));
                o.put("Name", t.getString("Name"));
                o.put("ParentID", t.getString("ParentID"));
                o.put("IsSelect", t.getString("ID").equals(q.getString("AdviceType")) ? 1 : 0);
                types.add(o);
            }
            JSONArray reasons = new JSONArray();
            for (JSONObject f : s.list("legal_finish_reasons")) {
                JSONObject o = new JSONObject(true);
                o.put("ID", f.getString("ID"));
                o.put("Name", f.getString("Name"));
                o.put("IsSelect", f.getString("ID").equals(q.getString("FinishReason")) ? 1 : 0);
                reasons.add(o);
            }
            JSONObject o = StubServer.ok();
            o.put("ID", q.getString("ID"));
            o.put("Status", q.getIntValue("Status"));
            o.put("Evaluation", q.getIntValue("Evaluation"));
            o.put("lstLegalAdviceContent", contents);
            o.put("lstLegalAdviceType", types);
            o.put("lstFinishReason", reasons);
            return o;
        });

        s.post("/Api/LegalServices/SendMessage", r -> {
            JSONObject q = s.row("legal_questions", r.required("id"), "咨询");
            String senderID = r.required("senderID");
            int sender = r.intParam("sender", 1);
            if (sender == 1) {
                s.user(senderID);
            }
            int msgType = r.intParam("msgType", 0);
            String content = r.required("content");
            if (q.getIntValue("Status") == 2) {
                return StubServer.fail("咨询已结束，不能再发送");
            }
            if (msgType == 1) {
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(JSON.parseObject(content).getString("Image"));
                } catch (RuntimeException e) {
                    return StubServer.fail("图片格式错误");
                }
                if (bytes.length == 0) {
                    return StubServer.fail("图片格式错误");
                }
                content = s.addImage(q.getString("ID"), bytes, "", "");
            } else if (content.length() > 200) {
                return StubServer.fail("发送的内容不能大于200字");
            }
            JSONObject m = new JSONObject(true);
            m.put("ID", s.newId("LM"));
            m.put("Sender", sender);
            m.put("SenderID", senderID);
            m.put("MsgType", msgType);
            m.put("Content", content);
            m.put("CreateTime", StubServer.now());
            if (q.getJSONArray("Messages") == null) {
                q.put("Messages", new JSONArray());
            }
            q.getJSONArray("Messages").add(m);
            if (sender == 1 && q.getIntValue("Status") == 0) {
                q.put("Status", 1);
            }
            JSONObject o = StubServer.ok("发送成功");
            o.put("ReturnData", q.getString("ID"));
            return o;
        });

        s.get("/Api/LegalServices/FinishLegalAdvice", r -> {
            JSONObject q = s.row("legal_questions", r.required("id"), "咨询");
            String userID = r.required("userID");
            String type = r.required("type");
            String reason = r.required("finishReason");
            if (!userID.equals(q.getString("LawyerID"))) {
                return StubServer.fail("只有咨询的律师才能结束咨询");
            }
            if (q.getIntValue("Status") == 2) {
                return StubServer.fail("咨询已结束");
            }
            s.row("legal_advice_types", type, "咨询分类");
            s.row("legal_finish_reasons", reason, "结束原因");
            q.put("Status", 2);
            q.put("AdviceType", type);
            q.put("FinishReason", reason);
            return StubServer.ok("咨询已结束");
        });

        s.get("/Api/LegalServices/ChangeLawyerInfo", r -> {
            JSONObject lawyer = s.row("lawyers", r.required("id"), "律师");
            String phone = r.param("mobilePhone", "");
            if (!phone.matches("\\d{11}")) {
                return StubServer.fail("请输入正确格式的手机号码");
            }
            lawyer.put("MobilePhone", phone);
            lawyer.put("Office", r.param("office", ""));
            lawyer.put("Address", r.param("address", ""));
            lawyer.put("Email", r.param("email", ""));
            return StubServer.ok("修改成功");
        });

        s.post("/Api/LegalServices/ChangeLawyerInfo", r -> {
            JSONObject lawyer = s.row("lawyers", r.required("id"), "律师");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(JSON.parseObject(r.required("headImg")).getString("Image"));
            } catch (RuntimeException e) {
                return StubServer.fail("图片格式错误");
            }
            if (bytes.length == 0) {
                return StubServer.fail("图片格式错误");
            }
            lawyer.put("HeadImg", s.addImage(lawyer.getString("ID"), bytes, "头像", ""));
            return StubServer.ok("头像修改成功");
        });
    }

    private static JSONObject lawyerInfo(StubServer s, StubServer.Req r) {
        JSONObject lawyer = s.row("lawyers", r.required("userID"), "律师");
        JSONObject o = StubServer.ok();
        for (String f : new String[]{"ID", "Name", "Sex", "MobilePhone", "Office", "Address", "Email"}) {
            o.put(f, lawyer.get(f));
        }
        o.put("HeadImg", imageUrl(r, lawyer.getString("HeadImg")));
        return o;
    }

    private static List<JSONObject> messages(JSONObject q) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray a = q.getJSONArray("Messages");
        for (int i = 0; a != null && i < a.size(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    /** The full URL of an image ID, "" when none. */
    static String imageUrl(StubServer.Req r, String imageID) {
        return imageID == null || imageID.isEmpty() ? "" : r.url("/Files/" + imageID + ".jpg");
    }

    /** Minutes from the question to the office's first reply, or to now when there is none. */
    private static long questionTime(JSONObject q) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date end = new Date();
        for (JSONObject m : messages(q)) {
            if (m.getIntValue("Sender") == 1) {
                end = f.parse(m.getString("CreateTime"));
                break;
            }
        }
        return (end.getTime() - f.parse(q.getString("CreateTime")).getTime()) / 60000;
    }
}
