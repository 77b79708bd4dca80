/*
 * Holds app-wide constants: preference names and keys, message codes that worker threads send to
 * UI handlers, and request codes for activities started for a result. Some fields are mutable
 * statics set at run time, such as IMEI, which Splash fills on startup, so code reading them must
 * run after that.
 */
package com.obvilix.ctmy;

/**
 * 参数
 * 
 */
public class Contant {
	/**
	 * 新闻设置的名称
	 */
	public static final String NewsPref = "set";
	/**
	 * 新闻浏览字体大小位置的Key
	 */
	public static String NewsBrowserFontSizePositionPrefKey = "fontsizepositionset";
	/**
	 * 字体大小点击次数的标记
	 */
	public static final String FontSizeClickCount = "FontSizeClickCount";
	/**
	 * sd卡上缓存文件存储路径
	 */
	public static String CachePath = null;
	/**
	 * IMEI号
	 */
	public static String IMEI = "";
	/**
	 * Null until assigned at run time, so readers must check before use.
	 */
	public static String Download = null;
	/**
	 * return 标记
	 */
	public static final int MSG_ERROR = -1;// 错误
	public static final int MSG_OK = 0;// 顺利完成
	/**
	 * 页面进入标记
	 */
	public static final int MSG_DATA_LOAD_SUCCESS = 0;// 初始化页面成功
	/**
	 * MSG_DATA_LOAD_SUCCESS shares the value 0 with MSG_OK, so a handler switching on what cannot
	 * tell the two apart.
	 */
	public static final int MSG_NoSDCard = 1;// sd卡不存在
	public static final int MSG_NoNetwork = 2;// 无网络
	public static final int MSG_SHOWMSG = 99;// 显示消息
	
	public static final String UMENG_DESCRIPTOR = "com.umeng.share";
	/**
	 * 意见反馈的标记
	 */
	public static final int RequestCode = 0X62;
	/**
	 * Codes here run from 0x5d to 0x68, each distinct, so a new code must avoid them to keep
	 * result dispatch unambiguous.
	 */
	public static final int ResultCode = 0X63;
	/**
	 * 医院标记
	 */
	public static final int Community = 0X5e;
	/**
	 * 家庭医生标记
	 */
	public static final int FamilyDoctor = 0X5d;
	
	/**
	 * 精英医生标记
	 */
	public static final int ChoiceDoctor = 0X5f;
	
	/**
	 * 业务办理（具体业务内容选择）
	 */
	public static final int BusinessCode = 0X60;
	/**
	 * 业务办理（办理记录）
	 */
	public static final int HistoryCode = 0X61;
	/**
	 * 调用系统相册-选择图片
	 */
	public static final int RequestCode_Pick_Photo = 0x64;
	/**
	 * 拍照获取图片相关
	 */
	public static final int RequestCode_Take_Photo = 0x65;
	/**
	 * 选择文件
	 */
	public static final int RequestCode_Pick_File = 0x67;
	/**
	 * 删除文件
	 */
	public static final int RequestCode_Delete = 0x68;
}
