/*
 * Flat technician profile used both as a plain data holder and as the object that
 * TechWorkMsgFragment edits in place. Several values exist in two forms: camelCase fields such as
 * occupationLevel, workExperience and majorModels, and snake_case fields such as occupation_level,
 * work_experience and major_models. Each of the two level fields has its own label getter.
 * TechWorkMsgFragment reads and writes only the snake_case forms.
 */
package com.solvolin.t.app.model;

public class TechnicianBase extends BaseModel {
	public long id;
	public String contact_number;
	public String bank_payee;
	public String bank_number;
	public String bank_name;
	public String icon;
	public String rec_name;
	public String zfb_number;

	public float latitude;
	public float longitude;
	public float markpoint;
	public int technicianAnswerNum;
	public int technicianOrderNum;
	/**
	 * Read by getOccupationLevel; kept apart from occupation_level below.
	 */
	public int occupationLevel;
	public long distance;
	public String sex;
	public String email;
	public int workExperience;
	public String majorModels;
	public String introduction;

	public String username;
	public String number;
	public String token;

	public String description;
	public String status;
	public String remark;
	public String client_type;
	public String forbidden;
	public String login_time;
	public String create_time;
	public String delete_time;
	public String update_time;
	public String recommended;
	public String recommend;
	public String occupation_type;
	public String work_experience;
	/**
	 * TechWorkMsgFragment rewrites a ';'-separated code list here into ';'-terminated names, and
	 * its dialog stores a chosen name here.
	 */
	public String major_models;
	public String qq;
	public String weixin;
	public String identity_card_number;

	public String id_photo_zheng;
	public String id_photo_fan;
	public String certificate_photo;
	public String driving_license_type;
	public String birthday;
	public String is_login;
	public String push_user_id;
	public String push_channel_id;
	public int occupation_level; // 技工等级
	public String technician_order_num;
	public String userName;
	public String integral;
	public String totalprice;
	public String provider_station_number;
	public String company;
	public String native_place;
	public String contact_name;
	public String technician_answer_num;
	public String service_type;
	/**
	 * The fragment sets the selected spinner position to this value minus one, so it is expected
	 * to be 1–4.
	 */
	public int technician_service_type_id; // 擅长业务
	public String provider_employees_number;
	public String provider_area;
	/**
	 * Compared by exact string with the fragment's four shop-type labels; if none matches, the
	 * first label is shown.
	 */
	public String provider_nature;
	public String provider_address;
	public String provider_name;

	public String provider_id;

	/**
	 * Labels occupationLevel codes 1–4 and returns "" for any other value.
	 */
	public String getOccupationLevel() {
		String retStr = "";

		switch (occupationLevel) {
		case 1:
			retStr = "中级技工";
			break;
		case 2:
			retStr = "高级技工";
			break;
		case 3:
			retStr = "技师";
			break;
		case 4:
			retStr = "高级技师";
			break;
		}

		return retStr;
	}
	/**
	 * Same mapping as above, but applied to occupation_level, the field the work-profile fragment
	 * edits.
	 */
	public String getOccupation_Level() {
		String retStr = "";

		switch (occupation_level) {
		case 1:
			retStr = "中级技工";
			break;
		case 2:
			retStr = "高级技工";
			break;
		case 3:
			retStr = "技师";
			break;
		case 4:
			retStr = "高级技师";
			break;
		}

		return retStr;
	}
}
