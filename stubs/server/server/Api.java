// Stands in for the app's backend (not a real server): every JSON endpoint the client calls,
// answered from the in-memory Store with the fields and success codes the client's parsers read.
package server;

import server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Api {
	static final String RELOGIN = "登录已失效，请重新登录";
	static final String[] TECH_TEXT = {"icon", "certificate_photo", "id_photo_zheng", "username", "qq", "weixin",
			"number", "identity_card_number", "introduction", "driving_license_type", "birthday", "sex",
			"work_experience", "major_models", "occupation_type", "provider_name", "provider_address",
			"provider_nature", "contact_number", "zfb_number", "bank_number", "bank_name", "bank_payee", "integral"};
	static final List<String> SAVABLE = List.of("zfb_number", "bank_number", "bank_name", "bank_payee", "icon",
			"certificate_photo", "id_photo_zheng", "sex", "birthday", "qq", "weixin", "identity_card_number",
			"introduction", "work_experience", "contact_number", "occupation_level", "technician_service_type_id",
			"major_models", "occupation_type", "provider_name", "provider_address", "provider_nature");

	private final Store db;
	private Map<String, String> p;

	Api(Store db) {
		this.db = db;
	}

	/** The response for a path (or for a Find/getData "what"), or null when there is no such endpoint. */
	Map<String, Object> call(String path, Map<String, String> params) {
		p = params;
		Rec me = db.techByToken(p.get("token"));
		boolean badToken = me == null;
		switch (path) {
		case "/car/smses/get_code":
		case "/car/smses/get_push_code": {
			boolean push = path.endsWith("push_code");
			String number = arg("number");
			if (!number.matches("\\d{5,15}")) return fail(1, "请输入正确的手机号码");
			String code = db.newCode();
			(push ? db.pushCodes : db.smsCodes).put(number, code);
			System.out.println("[backend stand-in] " + (push ? "referral" : "SMS") + " code for " + number + ": " + code);
			Rec t = db.techByPhone(number);
			return push ? ok("推荐码已发送", null)
					: ok("验证码已发送", m("number", number, "id", t == null ? "" : t.s("id")));
		}
		case "/car/consumers/appTechnicianLogin": {
			String number = arg("number");
			if (arg("code").isEmpty() || !arg("code").equals(db.smsCodes.get(number))) return fail(1, "验证码错误");
			Rec t = db.techByPhone(number);
			if (t == null) return fail(2, "该号码尚未注册");
			return ok("登录成功", m("id", t.l("id"), "number", number, "status", t.l("status"), "token", db.issueToken(t)));
		}
		case "/car/consumers/checkToken":
			return badToken ? m("error_code", 1, "error_message", RELOGIN, "data", m("isVaild", 0))
					: ok("", m("isVaild", 1));
		case "/car/consumers/hasPass": {
			Rec t = db.techByPhone(arg("number"));
			if (t == null) return fail(1, "该号码尚未注册");
			return m("error_code", 0, "error_message", "", "status", t.l("status"), "passReason", t.s("passReason"));
		}
		case "/CarPort/Enroll":
		case "/CarPort/EnrollTwo":
			return enroll(path.endsWith("Two") ? me : null, path.endsWith("Two"));
		case "/CarPort/Archives":
			return badToken ? fail(1, RELOGIN) : ok("", tech(me));
		case "/CarPort/ArchivesSave": {
			if (badToken) return fail(1, RELOGIN);
			Rec save = Store.rec("techId", me.l("id"));
			for (String k : SAVABLE) {
				if (!p.containsKey(k)) continue;
				save.put(k, p.get(k));
				me.put(k, k.equals("occupation_level") || k.equals("technician_service_type_id") ? (Object) num(k, 1) : p.get(k));
			}
			db.add("saves").putAll(save);
			return ok("保存成功", tech(me));
		}
		case "/car/api/latestTechnicianVersion":
			return ok("", m("version", db.version, "url", db.versionUrl));

		case "/CarPort/ProblemList": {
			if (p.containsKey("token") && badToken) return fail(1, RELOGIN);
			String type = p.getOrDefault("type", "0");
			List<Object> list = new ArrayList<>();
			for (Rec q : newest(db.where("questions", q -> q.s("type").equals(type))))
				list.add(m("id", q.l("id"), "consumer", owner(q.l("consumerId")), "createTime", q.l("time"),
						"replyTime", q.l("replyTime"), "carKm", q.l("carKm"), "content", q.s("content"),
						"carType", car(q.l("carId")), "replyNum", replies(q).size()));
			return ok("", page(list));
		}
		case "/CarPort/getTechnicianQuestionAnswer": {
			if (badToken) return m("error", 0, "error_code", 1, "error_message", RELOGIN);
			Rec q = db.find("questions", num("id", 0));
			if (q == null) return m("error", 0, "error_code", 2, "error_message", "问题不存在");
			int n = replies(q).size();
			return m("error", 1, "error_code", 0, "error_message", "", "TechnicianQuestionAnswer",
					m("id", q.l("id"), "carType", car(q.l("carId")), "create_time", q.l("time"),
							"consumer", owner(q.l("consumerId")), "content", q.s("content"), "photo", q.s("photo"),
							"image", q.s("photo"), "reply_num", n, "reply_time", q.l("replyTime"),
							"car_km", q.l("carKm"), "ten", n < 10));
		}
		case "/car/technicianquestionanswers/appTechnicianAnswerList": {
			if (badToken) return fail(1, RELOGIN);
			Rec q = db.find("questions", num("id", 0));
			if (q == null) return fail(2, "问题不存在");
			List<Object> list = new ArrayList<>();
			for (Rec r : newest(replies(q))) list.add(reply(r, me));
			return ok("", page(list));
		}
		case "/car/technicianquestionanswers/appAnswerSave": {
			if (badToken) return fail(1, RELOGIN);
			Rec q = db.find("questions", num("questionId", 0));
			if (q == null) return fail(2, "问题不存在");
			if (Boolean.TRUE.equals(q.get("closed"))) return fail(3, "该问题已关闭");
			if (arg("content").trim().isEmpty()) return fail(4, "回复内容不能为空");
			if (q.l("type") == 1 && replies(q).size() >= 10) return fail(5, "回复数已达上限");
			long currentId = num("currentId", 0);
			Rec parent = currentId == q.l("id") ? null : db.find("replies", currentId);
			long parentId = parent != null && parent.l("questionId") == q.l("id") ? currentId : 0;
			Rec r = db.add("replies", "questionId", q.l("id"), "techId", me.l("id"), "parentId", parentId,
					"content", arg("content"));
			q.put("replyTime", r.l("time"));
			return ok("回复成功", m("id", r.l("id")));
		}
		case "/car/technicianquestionanswers/appReplyNewNum": {
			if (badToken) return fail(1, RELOGIN);
			Rec q = db.find("questions", num("questionId", 0));
			long currentId = num("currentId", 0);
			// 0 means no reply has been shown yet: nothing counts as new then
			long total = q == null || currentId == 0 ? 0
					: replies(q).stream().filter(r -> r.l("id") > currentId).count();
			return ok("", m("total", total));
		}
		case "/car/technicianquestionanswers/appReplyTechnicianList": {
			if (badToken) return fail(1, RELOGIN);
			long id = me.l("id");
			List<Long> mine = new ArrayList<>(), answered = new ArrayList<>();
			for (Rec r : db.where("replies", r -> r.l("techId") == id)) {
				mine.add(r.l("id"));
				answered.add(r.l("questionId"));
			}
			boolean toMine = "1".equals(p.get("type"));
			List<Object> list = new ArrayList<>();
			for (Rec r : newest(db.where("replies", r -> r.l("techId") != id
					&& (toMine ? mine.contains(r.l("parentId")) : answered.contains(r.l("questionId"))))))
				list.add(reply(r, me));
			return ok("", page(list));
		}
		case "/CarPort/MyselfReplyList": {
			if (badToken) return fail(1, RELOGIN);
			List<Object> list = new ArrayList<>();
			for (Rec r : newest(db.where("replies", r -> r.l("techId") == me.l("id")))) {
				Rec q = db.find("questions", r.l("questionId"));
				Rec c = db.find("consumers", q.l("consumerId"));
				list.add(m("id", r.l("id"), "questionId", q.l("id"), "content", r.s("content"),
						"createTime", r.l("time"), "parentId", r.l("parentId"), "carKm", q.l("carKm"),
						"replyTime", q.l("replyTime"), "replyNum", replies(q).size(),
						"employstatus", Boolean.TRUE.equals(q.get("closed")) ? 2 : 1,
						"consumer", m("id", c.s("id"), "icon", c.s("icon"), "userName", c.s("userName"),
								"number", c.s("number"))));
			}
			return ok("", page(list));
		}
		case "/CarPort/setAmass": {
			Rec liker = db.find("technicians", num("consumer_id", 0));
			if (liker == null) return fail(1, "用户不存在");
			Rec r = db.find("replies", num("reply_id", 0));
			if (r == null) return fail(2, "回复不存在");
			if (r.l("techId") == liker.l("id")) return fail(3, "不能收藏自己的回复");
			if (!db.where("amass", a -> a.l("fromOwner") == 0 && a.l("consumerId") == liker.l("id")
					&& a.l("replyId") == r.l("id")).isEmpty()) return fail(4, "您已经收藏过该回复");
			db.add("amass", "consumerId", liker.l("id"), "fromOwner", 0L, "byId", r.l("techId"),
					"replyId", r.l("id"), "questionId", r.l("questionId"));
			return ok("收藏成功", null);
		}
		case "/CarPort/amassList": {
			long id = num("id", 0);
			if (db.find("technicians", id) == null) return fail(1, "用户不存在");
			List<Object> list = new ArrayList<>();
			for (Rec a : newest(db.where("amass", a -> a.l("byId") == id))) {
				Object who = a.l("fromOwner") == 1 ? m("id", a.l("consumerId"), "icon",
						db.find("consumers", a.l("consumerId")).s("icon"), "userName",
						db.find("consumers", a.l("consumerId")).s("userName"), "type", 1)
						: replyer(db.find("technicians", a.l("consumerId")), null);
				list.add(m("amass", 1, "id", a.l("id"), "questionId", a.l("questionId"), "replyId", a.l("replyId"),
						"createTime", date(a.l("time"), "yyyy-MM-dd HH:mm:ss"), "consumer", who));
			}
			return ok("", m("list", list));
		}
		case "/car/technicianorders/appTechnicianList": {
			if (badToken) return fail(1, RELOGIN);
			List<Object> list = new ArrayList<>();
			for (Rec o : newest(db.where("orders", o -> o.l("techId") == me.l("id"))))
				list.add(m("id", o.l("id"), "technicianOrderCode", o.s("technicianOrderCode"), "createTime",
						o.l("time"), "completeTime", o.l("completeTime"), "haveComment",
						Boolean.TRUE.equals(o.get("haveComment")), "carKm", o.l("carKm"), "status", o.l("status"),
						"message", o.s("message"), "consumer", owner(o.l("consumerId")), "carType", car(o.l("carId"))));
			return ok("", page(list));
		}

		case "/CarPort/MyAccount/remaining_num": {
			Rec t = db.find("technicians", num("consumer_id", 0));
			if (t == null) return fail(1002, "用户不存在");
			double[] a = account(t);
			return m("error_code", 1001, "error_message", "", "data",
					m("money", money(a[0] - a[1]), "allMoney", money(a[0]), "outMoney", money(a[1])));
		}
		case "/CarPort/myAccount/outCome": {
			long id = num("id", 0), type = num("type", 3);
			if (db.find("technicians", id) == null) return fail(1, "用户不存在");
			List<Object> list = new ArrayList<>();
			for (Rec e : newest(db.where("ledger", e -> e.l("techId") == id
					&& (type == 3 || (type == 1) == (e.l("remark") == 1)))))
				list.add(m("tid", e.l("id"), "money", e.s("money"), "createtime", date(e.l("time"), "yyyy-MM-dd HH:mm"),
						"status", e.l("status"), "remark", e.l("remark")));
			return ok("", page(list));
		}
		case "/CarPort/Withdrawals": {
			if (badToken) return fail(2, RELOGIN);
			double[] a = account(me);
			double left = a[0] - a[1];
			if (left <= 10) return fail(1, "余额超过10元才能提现");
			db.add("ledger", "techId", me.l("id"), "remark", 2L, "status", 1L, "money", money(left));
			return ok("提现申请已提交，请等待审核", m("money", money(left)));
		}
		case "/CarPort/addThoughtResponse/": {
			if (badToken) return m("error", 0, "error_code", 1, "error_message", RELOGIN);
			if (arg("thoughcontent").trim().isEmpty()) return m("error", 0, "error_code", 2, "error_message", "内容不能为空");
			Rec f = db.add("feedback", "techId", me.l("id"), "content", arg("thoughcontent"));
			return m("error", 1, "error_code", 0, "error_message", "发送成功", "data", m("id", f.l("id")));
		}

		case "/CarPort/TechnicianShare/share_list": {
			Rec viewer = db.find("technicians", num("consumer_id", 0));
			if (viewer == null) return fail(1002, "用户不存在");
			List<Object> list = new ArrayList<>();
			for (Rec s : newest(db.t("shares"))) list.add(share(s, viewer.l("id")));
			return m("error_code", 1001, "error_message", "", "data", page(list));
		}
		case "/CarPort/TechnicianShare/share": {
			Rec t = db.find("technicians", num("consumer_id", 0));
			if (t == null) return fail(1000, "用户不存在");
			if (arg("image").isEmpty()) return fail(1000, "请至少上传一张图片");
			db.add("shares", "userId", t.l("id"), "content", arg("content"), "image", arg("image"),
					"thumbnail", p.getOrDefault("thumbnail", arg("image")));
			return m("error_code", 1001, "error_message", "分享成功");
		}
		case "/CarPort/TechnicianShare/praise": {
			Rec t = db.find("technicians", num("consumer_id", 0));
			Rec s = db.find("shares", num("share_id", 0));
			long discussId = num("discuss_id", 0);
			if (t == null || s == null) return fail(1002, "分享不存在");
			if (discussId == 0 && s.l("userId") == t.l("id")) return fail(1002, "您不能对自己点赞");
			if (praised(t.l("id"), s.l("id"), discussId)) return fail(1002, "您已经点过赞了");
			db.add("praises", "consumerId", t.l("id"), "shareId", s.l("id"), "discussId", discussId);
			return m("error_code", 1001, "error_message", "点赞成功");
		}
		case "/CarPort/TechnicianShare/getShareReplyList": {
			if (badToken) return fail(1002, RELOGIN);
			long id = num("id", 0);
			List<Object> list = new ArrayList<>();
			for (Rec d : newest(db.where("discuss", d -> d.l("shareId") == id))) {
				Rec t = db.find("technicians", d.l("techId"));
				list.add(m("id", d.l("id"), "pid", d.l("pid"), "content", d.s("content"),
						"praisedate", date(d.l("time"), "yyyy-MM-dd HH:mm"), "share_id", "" + id,
						"status", d.containsKey("status") ? d.s("status") : "1",
						"praise", praised(me.l("id"), id, d.l("id")),
						"technician", m("id", t.l("id"), "icon", t.s("icon"), "userName", t.s("username"),
								"username", t.s("username"), "occupationLevel", t.l("occupation_level"),
								"occupation_level", t.l("occupation_level"), "introduction", t.s("introduction"),
								"distance", 0)));
			}
			return m("error_code", 1001, "error_message", "", "data", page(list));
		}
		case "/CarPort/TechnicianShare/discuss": {
			Rec t = db.find("technicians", num("consumer_id", 0));
			Rec s = db.find("shares", num("share_id", 0));
			if (t == null || s == null) return fail(1002, "分享不存在");
			if (arg("content").trim().isEmpty()) return fail(1002, "评论内容不能为空");
			db.add("discuss", "shareId", s.l("id"), "techId", t.l("id"), "pid", num("pid", 0),
					"content", arg("content"), "status", "1");
			return m("error_code", 1001, "error_message", "评论成功");
		}
		case "/CarPort/ConsumerShare/shareRed": {
			long since = num("time", 0);
			return m("error_code", 0, "error_message", "", "red", "" + db.where("shares", s -> s.l("time") > since).size());
		}

		case "/car/messages/appList": {
			List<Object> list = new ArrayList<>();
			for (Rec r : newest(db.t("messages")))
				list.add(m("id", r.l("id"), "title", r.s("title"), "comeFrom", r.s("comeFrom"), "content",
						r.s("content"), "publicDate", date(r.l("time"), "yyyy-MM-dd HH:mm")));
			return ok("", page(list));
		}
		case "/CarPort/getPropaganda/technician": {
			List<Object> list = new ArrayList<>();
			for (Rec e : db.t("events")) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (String k : e.keySet()) row.put(k, e.s(k));
				list.add(row);
			}
			return m("error", 1, "error_code", 0, "error_message", "", "value", list, "data", list);
		}

		case "chatList": {
			if (badToken) return fail(1, RELOGIN);
			Map<Long, Rec> latest = new LinkedHashMap<>();
			for (Rec c : newest(db.where("chats", c -> c.l("techId") == me.l("id")))) latest.putIfAbsent(c.l("userid"), c);
			List<Object> list = new ArrayList<>();
			for (Rec c : latest.values()) {
				Rec o = db.find("consumers", c.l("userid"));
				Rec car = db.find("cars", o.l("carId"));
				list.add(m("id", c.l("id"), "userid", o.l("id"), "technicienid", me.l("id"), "type", c.l("type"),
						"status", 0, "carname", car == null ? "" : car.s("seriesName") + " " + car.s("title"),
						"brand", car == null ? "" : car.s("brandName"), "number", o.s("number"),
						"username", o.s("userName"), "icon", o.s("icon"), "create_time", c.l("time"),
						"content", c.s("content")));
			}
			return ok("", page(list));
		}
		case "listChat": {
			if (badToken) return fail(1, RELOGIN);
			long user = num("userId", 0);
			List<Object> list = new ArrayList<>();
			for (Rec c : newest(db.where("chats", c -> c.l("techId") == me.l("id") && c.l("userid") == user)))
				list.add(m("id", c.l("id"), "content", c.s("content"), "technicienid", me.l("id"), "userid", user,
						"create_time", c.l("time"), "type", c.l("type")));
			return ok("", page(list));
		}
		case "addChat": {
			if (badToken) return fail(1, RELOGIN);
			if (db.find("consumers", num("userId", 0)) == null) return fail(2, "用户不存在");
			if (arg("content").trim().isEmpty()) return fail(3, "消息不能为空");
			Rec c = db.add("chats", "techId", me.l("id"), "userid", num("userId", 0), "type", 2L, "content", arg("content"));
			return m("error_code", 0, "error_message", "", "id", c.l("id"));
		}
		case "delChat": {
			if (badToken) return fail(1, RELOGIN);
			Rec c = db.find("chats", num("id", 0));
			if (c == null || c.l("techId") != me.l("id") || c.l("type") != 2) return fail(2, "只能删除自己发送的消息");
			db.t("chats").remove(c);
			return ok("删除成功", null);
		}
		}
		return null;
	}

	private Map<String, Object> enroll(Rec me, boolean two) {
		if (two && me == null) return fail(1209, RELOGIN);
		String number = two ? me.s("number") : arg("number");
		Rec t = two ? me : db.techByPhone(number);
		if (!two) {
			if (!number.matches("1\\d{10}")) return fail(1201, "请输入正确的手机号码");
			if (t != null && t.l("status") == 6) return fail(1215, "该手机号码已注册");
			if (arg("code").isEmpty() || !arg("code").equals(db.smsCodes.get(number))) return fail(1202, "验证码错误");
		}
		if (arg("icon").isEmpty() && (t == null || t.s("icon").isEmpty())) return fail(1210, "请上传头像");
		if (arg("userName").trim().isEmpty()) return fail(1203, "请填写姓名");
		long years = num("work_experience", 0);
		if (years < 1 || years > 50) return fail(1208, "请选择工作年限");
		if (arg("major_models").trim().isEmpty()) return fail(1207, "请选择擅长车型");
		if (arg("provider_name").trim().isEmpty()) return fail(1204, "请填写服务商名称");
		if (arg("provider_address").trim().isEmpty()) return fail(1205, "请填写服务商地址");
		if (!arg("contact_number").matches("[\\d-]{7,20}")) return fail(1206, "请填写正确的联系电话");
		if (arg("certificate_photo").isEmpty() && (t == null || t.s("certificate_photo").isEmpty()))
			return fail(1211, "请上传营运证照片");
		String push = arg("push_user_id");
		if (!push.isEmpty() && !push.equals(db.pushCodes.get(number)) && db.techByPhone(push) == null)
			return fail(1213, "推荐码无效");
		if (t == null) {
			t = db.add("technicians", "number", number, "occupation_level", 1L, "technician_service_type_id", 1L);
		}
		for (String k : new String[] {"icon", "certificate_photo"})
			if (!arg(k).isEmpty()) t.put(k, arg(k));
		t.put("username", arg("userName").trim());
		for (String k : new String[] {"work_experience", "major_models", "provider_name", "provider_address",
				"contact_number", "push_user_id"})
			t.put(k, arg(k));
		t.put("status", 5L);
		t.put("passReason", "");
		String token = two ? p.get("token") : db.issueToken(t);
		return ok("提交成功，请等待审核", m("id", t.s("id"), "number", number, "token", token));
	}

	// ---- shapes the client reads

	private Map<String, Object> tech(Rec t) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : TECH_TEXT) out.put(k, "");
		out.put("occupation_level", 1);
		out.put("technician_service_type_id", 1);
		out.putAll(t);
		out.remove("time");
		long answers = db.where("replies", r -> r.l("techId") == t.l("id")).size();
		long orders = db.where("orders", o -> o.l("techId") == t.l("id")).size();
		out.put("integral", t.s("integral").isEmpty() ? "0" : t.s("integral"));
		out.put("userName", t.s("username"));
		out.put("occupationLevel", t.l("occupation_level"));
		out.put("description", t.s("introduction"));
		out.put("technician_answer_num", "" + answers);
		out.put("technicianAnswerNum", answers);
		out.put("technician_order_num", "" + orders);
		out.put("technicianOrderNum", orders);
		return out;
	}

	private Map<String, Object> replyer(Rec t, Rec me) {
		double lat = dbl("latitude"), lon = dbl("longitude");
		long distance = 0;
		if ((lat != 0 || lon != 0) && t.containsKey("latitude")) { // haversine, metres
			double dLat = Math.toRadians(t.d("latitude") - lat), dLon = Math.toRadians(t.d("longitude") - lon);
			double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians(t.d("latitude"))) * Math.pow(Math.sin(dLon / 2), 2);
			distance = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		}
		return m("id", t.l("id"), "icon", t.s("icon"), "userName", t.s("username"), "username", t.s("username"),
				"occupationLevel", t.l("occupation_level"), "description", t.s("introduction"),
				"introduction", t.s("introduction"), "distance", distance,
				"myself", me != null && me.l("id") == t.l("id"), "type", t.l("type"));
	}

	private Map<String, Object> reply(Rec r, Rec me) {
		Rec q = db.find("questions", r.l("questionId"));
		long id = r.l("id");
		return m("id", id, "createTime", r.l("time"), "content", r.s("content"),
				"amassNum", db.where("amass", a -> a.l("replyId") == id).size(),
				"hasAmass", db.where("amass", a -> a.l("replyId") == id && a.l("fromOwner") == 0
						&& me != null && a.l("consumerId") == me.l("id")).isEmpty() ? 0 : 1,
				"technician", replyer(db.find("technicians", r.l("techId")), me),
				"questionId", q.l("id"), "parentId", r.l("parentId"), "carKm", q.l("carKm"),
				"replyNum", replies(q).size(), "replyTime", q.l("replyTime"));
	}

	private Map<String, Object> share(Rec s, long viewer) {
		Rec t = db.find("technicians", s.l("userId"));
		long id = s.l("id");
		return m("id", id, "title", "", "content", s.s("content"), "getdate", date(s.l("time"), "yyyy-MM-dd HH:mm"),
				"userId", t.l("id"), "praise_num", db.where("praises", x -> x.l("shareId") == id && x.l("discussId") == 0).size(),
				"discuss_num", db.where("discuss", d -> d.l("shareId") == id).size(),
				"image", s.s("image"), "thumbnail", s.s("thumbnail"), "empty", praised(viewer, id, 0) ? 1 : 2,
				"username", t.s("username"), "number", t.s("number"), "occupation_level", t.l("occupation_level"),
				"provider_name", t.s("provider_name"), "icon", t.s("icon"));
	}

	private Map<String, Object> owner(long id) {
		Rec c = db.find("consumers", id);
		return m("id", c.l("id"), "userName", c.s("userName"), "icon", c.s("icon"), "number", c.l("number"));
	}

	private Map<String, Object> car(long id) {
		Rec c = db.find("cars", id);
		if (c == null) return null;
		return m("title", c.s("title"), "brandName", c.s("brandName"), "seriesName", c.s("seriesName"),
				"brandLogo", c.s("brandLogo"), "series", m("id", id, "title", c.s("seriesName"),
						"brand", m("id", id, "title", c.s("brandName"), "logo", c.s("brandLogo"))));
	}

	// ---- helpers

	private List<Rec> replies(Rec q) {
		return db.where("replies", r -> r.l("questionId") == q.l("id"));
	}

	private boolean praised(long who, long shareId, long discussId) {
		return !db.where("praises", x -> x.l("consumerId") == who && x.l("shareId") == shareId
				&& x.l("discussId") == discussId).isEmpty();
	}

	/** Total income and total withdrawn (pending withdrawals included). */
	private double[] account(Rec t) {
		double in = 0, out = 0;
		for (Rec e : db.where("ledger", e -> e.l("techId") == t.l("id"))) {
			if (e.l("remark") == 1) in += e.d("money");
			else out += e.d("money");
		}
		return new double[] {in, out};
	}

	/** Newest first (by time, then id). */
	private static List<Rec> newest(List<Rec> rows) {
		List<Rec> out = new ArrayList<>(rows);
		out.sort(Comparator.comparingLong((Rec r) -> r.l("time")).thenComparingLong(r -> r.l("id")).reversed());
		return out;
	}

	private Map<String, Object> page(List<Object> rows) {
		int size = (int) Math.max(1, num("pageSize", 20)), n = (int) Math.max(1, num("pageNum", 1));
		int total = rows.size(), from = Math.min((n - 1) * size, total), to = Math.min(from + size, total);
		return m("list", new ArrayList<>(rows.subList(from, to)), "pageInfo", m("pageStartRow", from,
				"pageEndRow", to, "totalPage", (total + size - 1) / size, "pageSize", size, "currentPage", n,
				"alarmCount", total));
	}

	private String arg(String k) {
		return p.getOrDefault(k, "");
	}

	private double dbl(String k) {
		try {
			return Double.parseDouble(p.get(k).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private long num(String k, long def) {
		try {
			return (long) Double.parseDouble(p.get(k).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String date(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> ok(String msg, Object data) {
		return m("error_code", 0, "error_message", msg, "data", data);
	}

	static Map<String, Object> fail(int code, String msg) {
		return m("error_code", code, "error_message", msg);
	}
}
