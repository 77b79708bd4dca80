/*
 * Translates share-platform tags into fixed service IDs and packs a share action into a
 * JSONObject, together with the build channel taken from manifest meta-data.
 */
package com.obvilix.ctmy.utils;

import com.obvilix.ctmy.Application;
import com.calbedor.tools.android.ManifestMetaData;

import org.json.JSONObject;

/**
 * Description         分享帮助类，用于帮助构建action
 *
 */
public class ShareHelper {
    /**
     * 分享平台ID
     */
    public static final String SHARE_SINA = "001";
    public static final String SHARE_TENCENT = "002";
    public static final String SHARE_WANGYI = "003";
    public static final String SHARE_SOUHU = "004";
    public static final String SHARE_WEIXINFRIEND = "005";
    public static final String SHARE_WEIXINCIRCLE = "006";
    public static final String SHARE_LAIWANGFRIEND = "007";
    public static final String SHARE_LAIWANG = "008";
    public static final String SHARE_YIXINFRIEND = "009";
    public static final String SHARE_YIXINCIRLE = "010";
    public static final String SHARE_QQAREA = "011";
    public static final String SHARE_QQFRIEND = "012";
    public static final String SHARE_TIANYA = "013";
    public static final String SHARE_RENREN = "014";
    public static final String SHARE_DOUBAN = "015";
    public static final String SHARE_YOUDAO = "016";
    public static final String SHARE_BAIDU = "017";
    public static final String SHARE_FLYMAIL = "018";
    public static final String SHARE_MAIL = "019";
    /**
     * Fallback ID returned for any tag without a mapping; unlike the other IDs, it has two digits.
     */
    public static final String SHARE_OTHER = "99";

    /**
     * Only these four tags have mappings. The Sina and Tencent tags are private, while the WeChat
     * ones are public.
     */
    private static final String SHARE_SINA_TAG = "sina";
    private static final String SHARE_TENCENT_TAG = "tencent";
    public static final String SHARE_WEIXINCIRCLE_TAG = "weixin_circle";
    public static final String SHARE_WX_TAG = "weixin";

    /**
     * 由标签获得分享服务ID
     */
    public static String getServiceParmByTag(String tag) {
        // Each comparison calls equals on the constant, so a null tag is handled and yields "99".
        // For example, "weixin" gives "005" and "weixin_circle" gives "006".
        String result = SHARE_OTHER;
        if (SHARE_SINA_TAG.equals(tag)) {
            result = SHARE_SINA;
        } else if (SHARE_TENCENT_TAG.equals(tag)) {
            result = SHARE_TENCENT;
        } else if (SHARE_WEIXINCIRCLE_TAG.equals(tag)) {
            result = SHARE_WEIXINCIRCLE;
        } else if (SHARE_WX_TAG.equals(tag)) {
            result = SHARE_WEIXINFRIEND;
        }
        return result;
    }

    public static JSONObject buildAction(String operateType,String opperateObjID,String serviceParm){
        JSONObject action = new JSONObject();

        // Any exception is swallowed, so the returned object may hold only the keys that were put
        // before the failure.
        try{
            action.put("operateType",operateType);
            action.put("opperateObjID",opperateObjID);
            action.put("serviceParm",serviceParm);

            // The shop value is the manifest meta-data entry "Channel", read through the
            // application instance.
            String shopName = ManifestMetaData.getString(Application
                    .getInstance()
                    .getApplicationContext(),
                    "Channel");
            action.put("shop",shopName);
                action.put("AppID","");

        }catch (Exception e){
        }
        return action;
    }
}
