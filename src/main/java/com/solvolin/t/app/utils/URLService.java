/*
 * Holds server endpoint addresses as string constants, each built by concatenation from the
 * IPAdress host root. Endpoints sit under either URL_BASE, the car/ path, or a CarPort/ path.
 * Every field is a compile-time constant, so callers get the values inlined and must be recompiled
 * after a change here.
 */
package com.solvolin.t.app.utils;

public class URLService {

	/**
	 * Ends with a slash, so each constant below appends its path without adding a separator of its
	 * own.
	 */
	public static final String IPAdress = "http://www.carservice.example/";

	public static final String URL_BASE = IPAdress + "car/";
	/**
	 * Image paths are nested under URL_BASE, so moving URL_BASE moves them too.
	 */
	public static final String URL_IMAGE_BASE = URL_BASE + "image/";

	/**
	 * The CarPort/ endpoints below spell the prefix out after IPAdress instead of using this
	 * constant, so changing NEW_URL_BASE alone would not move them.
	 */
	public static final String NEW_URL_BASE = IPAdress + "CarPort/";
	
	
	/**
	 * The share endpoints under CarPort/TechnicianShare/ build on the host root directly.
	 */
	public static final String AddShare = IPAdress + "CarPort/TechnicianShare/share";// 分享
	public static final String ActionList = IPAdress + "CarPort/H5/technician_list";// 活动列表
	public static final String ShareRed = IPAdress + "CarPort/ConsumerShare/shareRed";
	public static final String ShareList = IPAdress + "CarPort/TechnicianShare/share_list";// 分享列表，一级列表
	public static final String GetShareReplyList = IPAdress + "CarPort/TechnicianShare/getShareReplyList";// 易帮技师共享回复列表
	/**
	 * These two question-and-answer endpoints live under URL_BASE, while the sharing endpoints
	 * around them use CarPort/.
	 */
	public static final String QuestionReplayList = URL_BASE +  "technicianquestionanswers/appTechnicianAnswerList";// 根据技师或消费者区分
	public static final String SendReplay = URL_BASE + "technicianquestionanswers/appAnswerSave";// 根据技师或消费者区分
	public static final String EveryoneShareDiscuss = IPAdress + "CarPort/TechnicianShare/everyone_share_list"; // 回复列表
	public static final String ShareDiscuss = IPAdress + "CarPort/TechnicianShare/discuss"; // 易帮达人共享点评
	public static final String MessagesList = URL_BASE + "messages/appList";
	public static final String MessagesUnread = URL_BASE + "messages/unread";// 消息列表
	public static final String newMessage = IPAdress + "CarPort/newMessage";// 消息列表
	/**
	 * The consumer, SMS, version and upload endpoints that follow all hang off URL_BASE.
	 */
	public static final String Push = URL_BASE + "consumers/appSave";// 添加/修改用户信息
	public static final String Login = URL_BASE + "consumers/appTechnicianLogin";// 登录
	public static final String GetIdentifCode = URL_BASE + "smses/get_code";
	public static final String get_push_code = URL_BASE + "smses/get_push_code";
	public static final String upDateTechnicianApp = URL_BASE + "api/latestTechnicianVersion";
	public static final String ImageUpLoad = URL_BASE + "api/upload"; // 图片上传
	public static final String ImageUpLoadMore = URL_BASE + "api/uploadSum"; // 多图上传

	public static final String SharePraise = IPAdress + "CarPort/TechnicianShare/praise";// 共享点赞
	/**
	 * From here on the two bases alternate, so check each constant's prefix before moving it.
	 */
	public static final String AppointmentList = URL_BASE + "technicianorders/appTechnicianList";// . 预约信息列表
	public static final String GetNewQuestionNum = URL_BASE + "technicianquestionanswers/appReplyNewNum";// . 获取新的问题回复数量
	public static final String GetReplayMessage = URL_BASE + "technicianquestionanswers/appReplyTechnicianList";// . 根据技师编号获取回复记录列表
	public static final String AmassList = IPAdress +"CarPort/amassList";// 收藏列表
	public static final String CheckToken = URL_BASE + "consumers/checkToken";
	public static final String SetAmass = IPAdress +"CarPort/setAmass";// 收藏
	public static final String Propaganda = IPAdress +"CarPort/getPropaganda/technician";// 宣传信息
	public static final String Archives = IPAdress +"CarPort/Archives";// 易帮技师档案
	public static final String MyQuestionList = IPAdress +"CarPort/ProblemList";// 问题列表:点击我的能解决的问题链接出现的列表
	public static final String MyselfReplyList = IPAdress +"CarPort/MyselfReplyList";// 我的回复列表
	public static final String QuestionDetail = IPAdress +"CarPort/getTechnicianQuestionAnswer";// 问题回复的详情:点击问题列表中的某一个进入回复详情
	public static final String TaskList = IPAdress +"CarPort/TaskList";// 任务列表:积分列表（仅对于技师，暂时不包含积分大转盘）
	public static final String IntegralList = IPAdress +"CarPort/IntegralList";// 积分明细:点击我的回复成功出现的页面.
	/**
	 * Unlike the other endpoints, this path ends in a slash, so anything appended becomes a
	 * further path segment.
	 */
	public static final String Feedback = IPAdress +"CarPort/addThoughtResponse/";// 意见反馈
	public static final String hasPass = URL_BASE + "consumers/hasPass";// . 系统消息
	public static final String MyAccount = IPAdress +"CarPort/MyAccount/remaining_num";// 提现码显示
	public static final String Withdrawals = IPAdress +"CarPort/Withdrawals";// 提取现金:
	public static final String ArchivesSave = IPAdress +"CarPort/ArchivesSave";// 易帮技师保存档案
	public static final String weiXShare = IPAdress +"CarPort/Share";// 分享
	public static final String PublicUrl = IPAdress +"CarPort/Find/getData";// 发现广场资讯
	public static final String Enroll = IPAdress + "CarPort/Enroll";// 密钥登录
	public static final String EnrollTwo = IPAdress + "CarPort/EnrollTwo";// 密钥登录
	/**
	 * Spells the segment myAccount, while MyAccount above spells it MyAccount; keep each spelling
	 * as written when editing either one.
	 */
	public static final String OutCome = IPAdress + "CarPort/myAccount/outCome";

}
