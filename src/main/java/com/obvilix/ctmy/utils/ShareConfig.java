/*
 * Prepares and opens the Umeng share panel for a news item or for the app itself. Each public
 * share call first registers SSO and WeChat handlers. It then loads per-platform content into the
 * single static UMSocialService, opens the panel, and registers a USnsPostListener for the result.
 * Because mController is static, every instance shares it, and the content set by the latest call
 * replaces any earlier content.
 */
package com.obvilix.ctmy.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.adapter.USnsPostListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * desc        分享配置类
 */
public class ShareConfig {

    private CommonNews commonNews;
    private Activity mActivity;
    public final static String DESCRIPTOR = "com.umeng.share";
    /**
     * Created when the class loads, under DESCRIPTOR, and shared by every ShareConfig instance.
     */
    private static UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
    private USnsPostListener uSnsPostListener;


    /**
     * The activity supplies resources and hosts the panel. commonNews is read by both share paths,
     * so it must be non-null even for shareApp.
     */
    public ShareConfig(Activity activity, CommonNews commonNews) {
        this.mActivity = activity;
        this.commonNews = commonNews;
    }

    public void shareNews() {
        // 配置需要分享的相关平台
        configPlatforms();
        // 设置分享的内容
        setShareNewsContent();
        //设置分享的平台以及所执行的操作
        setPlatfom();
        // commonNews must be non-null. Every call registers a fresh listener, which unregisters
        // itself once the share has finished.
        uSnsPostListener = new USnsPostListener(mActivity, mController, commonNews.getDescription());
        // 注册分享回调
        mController.registerListener(uSnsPostListener);
    }

    /**
     * Runs the same sequence as shareNews, but the listener gets no description and the content
     * advertises the app.
     */
    public void shareApp() {
        // 配置需要分享的相关平台
        configPlatforms();
        // 设置分享的内容
        setShareAppContent();
        //设置分享的平台以及所执行的操作
        setPlatfom();
        uSnsPostListener = new USnsPostListener(mActivity, mController, null);
        // 注册分享回调
        mController.registerListener(uSnsPostListener);
    }

    public void setPlatfom() {
        // Restricts the panel to WeChat, WeChat Moments and Sina Weibo. This runs after the
        // content setters, since openShare presents the panel with whatever content the controller
        // holds.
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
        // 打开分享面板
        mController.openShare(mActivity, false);
    }

    /**
     * Registers the Sina and Tencent Weibo SSO handlers and both WeChat handlers before any
     * content is set.
     */
    private void configPlatforms() {
        // 添加新浪微博
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 腾讯微博SSO授权
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        //添加微信
        addWXPlatform();
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN);
    }

    private void addWXPlatform() {
        // 添加微信平台
        String appID = mActivity.getResources().getString(R.string.wx_appId);
        String appSecret = mActivity.getResources().getString(R.string.wx_appSecret);
        // Two handlers share the same app ID and secret. The second, flagged with setToCircle,
        // serves WeChat Moments, and the first serves plain WeChat chats.
        UMWXHandler wxHandler = new UMWXHandler(mActivity, appID, appSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, appID, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void setShareNewsContent() {
        // The app name is the title for Weibo and WeChat chats, while Moments gets the headline as
        // its title. An empty headline falls back to the app name.
        String title = mActivity.getResources().getString(R.string.app_name);
        String content = TextUtils.isEmpty(commonNews.getArtName()) ?
                title : commonNews.getArtName();
        String url = commonNews.getShortUrl();
        String imgUrl = commonNews.getImgurl();
        UMImage image;
        // Without an image URL, the launcher icon is shared instead.
        if (TextUtils.isEmpty(imgUrl)) {
            image = new UMImage(mActivity, R.drawable.ic_launcher);
        } else {
            image = new UMImage(mActivity, imgUrl);
        }

        int type = commonNews.getArtCss();
        SinaShareContent sina = new SinaShareContent();
        sina.setTitle(title);
        sina.setTargetUrl(url);
        TencentWbShareContent tencent = new TencentWbShareContent();
        tencent.setTitle(title);
        tencent.setTargetUrl(url);
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(content);
        circleMedia.setTargetUrl(url);


        // For ArtCss 1, Weibo text is the headline plus a space and the URL, WeChat text is the
        // headline alone, and all four platforms get the image.
        if (1 == type) {
            sina.setShareContent(content + " " + url);
            tencent.setShareContent(content + " " + url);
            weixinContent.setShareContent(content);
            circleMedia.setShareContent(content);
            sina.setShareMedia(image);
            tencent.setShareMedia(image);
            weixinContent.setShareMedia(image);
            circleMedia.setShareMedia(image);
        } else if (4 == type) {
            // For ArtCss 4, the short URL doubles as a video address, with the image as its
            // thumbnail. Weibo and WeChat chats share the video, while Moments shares only the
            // image.
            sina.setShareContent(content);
            tencent.setShareContent(content);
            weixinContent.setShareContent(content);
            circleMedia.setTargetUrl(url);
            circleMedia.setShareContent(content);
            UMVideo video = new UMVideo(url);
            video.setTitle(title);
            video.setThumb(image);
            sina.setShareMedia(video);
            tencent.setShareMedia(video);
            weixinContent.setShareMedia(video);
            circleMedia.setShareMedia(image);
        }

        // Any other ArtCss value reaches here with only titles and target URLs set. Each
        // platform-specific content object is registered separately on the shared controller.
        mController.setShareMedia(sina);
        mController.setShareMedia(tencent);
        mController.setShareMedia(weixinContent);
        mController.setShareMedia(circleMedia);
    }

    private void setShareAppContent() {
        String title = mActivity.getResources().getString(R.string.app_share_title);
        // The intro text is joined to the short URL with no separator.
        String content = mActivity.getResources().getString(R.string.share_app_introduce)
                + commonNews.getShortUrl();
        String url = commonNews.getShortUrl();
        // App sharing always uses the launcher icon, attached with setShareImage rather than
        // setShareMedia.
        UMImage image = new UMImage(mActivity, R.drawable.ic_launcher);

        SinaShareContent sina = new SinaShareContent();
        sina.setTitle(title);
        sina.setTargetUrl(url);
        sina.setShareImage(image);
        TencentWbShareContent tencent = new TencentWbShareContent();
        tencent.setTitle(title);
        tencent.setTargetUrl(url);
        tencent.setShareImage(image);
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(image);
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setTargetUrl(url);
        circleMedia.setShareImage(image);

        sina.setShareContent(content);
        tencent.setShareContent(content);
        weixinContent.setShareContent(content);
        circleMedia.setShareContent(content);


        mController.setShareMedia(sina);
        mController.setShareMedia(tencent);
        mController.setShareMedia(weixinContent);
        mController.setShareMedia(circleMedia);
    }
}
