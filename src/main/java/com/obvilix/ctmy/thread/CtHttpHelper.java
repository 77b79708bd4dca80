/*
 * Holds the backend endpoint URLs as public static strings. Each is built once, when the class is
 * initialised, by appending a Controller/Action path to APIHEAD. Because the URLs are fixed at
 * that moment, the ctmy.apihead property must be set before the class is first used. Later
 * reassigning APIHEAD does not change the other fields, which are also non-final and can each be
 * reassigned directly.
 */
package com.obvilix.ctmy.thread;

public class CtHttpHelper {
	// The backend address comes from the setting ctmy.apihead where one is given.
	public static String APIHEAD = System.getProperty("ctmy.apihead", "http://203.0.113.10:8088/");
	/**
	 * Static fields initialise in textual order. APIHEAD must stay declared above every URL, or
	 * the URLs would start with "null". Paths are appended with no separator, so a configured head
	 * needs a trailing slash; a head ending in ":8088" would yield ":8088Other/GetItemList".
	 */
	public static String GetItem = APIHEAD + "Other/GetItemList";
	public static String SPLASH = APIHEAD + "Other/GetStartFigure";
	public static String BodyList = APIHEAD + "IntelligentGuide/GetBodyList";
	/**
	 * Splitting the expression over two lines changes nothing; the value is still APIHEAD followed
	 * by the path.
	 */
	public static String SymptomList = APIHEAD
			+ "IntelligentGuide/GetSymptomList";
	public static String DiseaseList = APIHEAD
			+ "IntelligentGuide/GetDiseaseList";
	public static String DiseaseDetail = APIHEAD
			+ "IntelligentGuide/GetDiseaseDetail";
	public static String ColumnsList = APIHEAD + "Healthy/GetMenuList";
	public static String ResList = APIHEAD + "Healthy/GetArticleList";
	public static String Reply = APIHEAD + "Healthy/AddComment";
	public static String ReplyLIST = APIHEAD + "Healthy/GetCommentList";
	public static String GetCommunityList = APIHEAD + "Healthy/GetCommunityList";
	public static String AddGood = APIHEAD + "Healthy/AddGood";
	public static String GetHospital = APIHEAD + "Hospital/GetHospitalList";
	public static String GetHospitalOther = APIHEAD + "Hospital/NewHospitalList";
	public static String GetDivision = APIHEAD + "Hospital/GetDivisionByID";
	public static String GetDoctor = APIHEAD + "Hospital/GetDoctorList";
	public static String GetDoctorDetails = APIHEAD
			+ "Hospital/GetDoctorDetails";
	public static String GetDoctorByDate = APIHEAD + "Hospital/GetDoctorByDate";
	public static String GetSchedulePartTime = APIHEAD  
			+ "Hospital/GetSchedulePartTime";
	public static String DoOrder = APIHEAD + "Hospital/DoOrder";
	public static String CancelOrder = APIHEAD + "Hospital/CancelOrder";
	public static String GetConsulting = APIHEAD + "Hospital/GetConsulting";

	/**
	 * GetOrderInfo is the only path under the Alipay controller, so a change of that controller
	 * touches just this field.
	 */
	public static String GetOrderInfo = APIHEAD + "Alipay/GetOrderInfo";
	public static String TuiHao = APIHEAD + "Hospital/TuiHao";
	public static String GetShopList = APIHEAD + "Healthy/GetShopList";
	public static String GetShopByID = APIHEAD + "Healthy/GetShopByID";

	public static String Login = APIHEAD + "User/CheckLogin";
	public static String Register = APIHEAD + "User/Register";
	public static String Verification = APIHEAD + "User/Verification";
	public static String SendMessage = APIHEAD + "User/SendMessage";

	// 健康圈api
	public static String GetHealthyCirclePersonal = APIHEAD
			+ "Circle/GetPersonalCenter";
	/**
	 * Circle fields share the Circle/ prefix. The group is interrupted by GetDutyList and others
	 * that use Hospital/, so search by path rather than by position.
	 */
	public static String HealthyCircleEditUser = APIHEAD + "Circle/EditUser";
	public static String GetCircleList = APIHEAD + "Circle/GetCircleList";
	public static String GetGZList = APIHEAD + "Circle/GetGZList";
	public static String GetCircleType = APIHEAD + "Circle/GetCircleType";
	public static String AddCircle = APIHEAD + "Circle/AddCircle";
	public static String GetFindList = APIHEAD + "Circle/GetFindList";
	public static String GetMyGZList = APIHEAD + "Circle/GetMyGZList";
	public static String GetCircleDetail = APIHEAD + "Circle/GetCircleDetail";
	public static String Action = APIHEAD + "Circle/Action";
	public static String GetPersonal = APIHEAD + "Circle/GetPersonal";
	public static String GetRMCircleByID = APIHEAD + "Circle/GetRMCircleByID";
	public static String GetCircleByID = APIHEAD + "Circle/GetCircleByID";
	public static String DeleteCircle = APIHEAD + "Circle/DeleteCircle";
	public static String GetDutyList = APIHEAD + "Hospital/GetDutyList";
	public static String GetDutyInfo = APIHEAD + "Hospital/GetDutyInfo";
	public static String GrabNo = APIHEAD + "Hospital/GrabNo";
	public static String Interrogation = APIHEAD + "Hospital/Interrogation";

	public static String GetInterrogationList = APIHEAD
			+ "Hospital/GetInterrogationList";
	public static String GetOnlineList = APIHEAD + "Hospital/GetOnlineList";
	public static String GetOnlineInfo = APIHEAD + "Hospital/GetOnlineInfo";
	public static String GetDivisionInfo = APIHEAD + "Hospital/GetDivisionInfo";
	public static String ConfirmOrderAndPay = APIHEAD
			+ "Hospital/ConfirmOrderAndPay";
	/**
	 * MyInterrogation points at "User/Interrogation" while Interrogation points at
	 * "Hospital/Interrogation". The same action name lives under two controllers, so the field,
	 * not the action name, decides which is called.
	 */
	public static String GetContactsByID = APIHEAD + "User/GetContactsByID";
	public static String AddFamily = APIHEAD + "User/AddFamily";
	public static String EditFamily = APIHEAD + "User/EditFamily";
	/**
	 * The field is spelled DeleteFamliy but its path is User/DeleteFamily; callers must use the
	 * field name as written.
	 */
	public static String DeleteFamliy = APIHEAD + "User/DeleteFamily";
	public static String EditPassword = APIHEAD + "User/EditPassword";
	public static String MyInterrogation = APIHEAD + "User/Interrogation";
	public static String GetQuestionInfo = APIHEAD + "User/GetQuestionInfo";
	public static String GetOrderList = APIHEAD + "User/GetOrderList";
	public static String GetOrderDetail = APIHEAD + "User/GetOrderDetail";
	public static String BloodPressure = APIHEAD + "User/BloodPressure";
	public static String Diabetes = APIHEAD + "User/Diabetes";
	public static String GetHealthRecords = APIHEAD + "User/GetHealthRecords";
	public static String HealthRecords = APIHEAD + "User/HealthRecords";
	
	/**
	 * Read by CheckVersionRunnbale.getCheckVersion as its POST target.
	 */
	public static String CheckVersion = APIHEAD + "Other/CheckVersion";
	public static String AddModularLog = APIHEAD + "Other/AddModularLog";
}
