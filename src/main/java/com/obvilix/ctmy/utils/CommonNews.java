/*
 * Serializable data holder for one news item, filled from a database row by CommonNewsUtils and
 * read by ShareConfig to build share content. Being Serializable lets it travel through Bundle or
 * Intent extras as one object.
 */
package com.obvilix.ctmy.utils;

import java.io.Serializable;

/**
 * desc:       公共新闻类
 */
public class CommonNews implements Serializable{
    private int Counts;//评论条数
    private int ArtID;	//	新闻ID
    private String ArtName;	//	标题
    private String Author;	//	来源
    /**
     * Stored as an int flag rather than a boolean, and never set by CommonNewsUtils.getSingleNews,
     * so rows loaded there keep 0.
     */
    private int IsCheck;	//	是否允许评论 1：允许 0：不允许
    private String PublishDate;	//	时间
    private String Source;	//	新闻来源
    /**
     * ShareConfig picks the share layout from this value: 1 shares text with an image, 4 shares a
     * video, and any other value sets no text or media.
     */
    private int ArtCss;	//	样式
    /**
     * This field and ArtType are Boolean wrappers that stay null unless set, so unboxing the
     * getter result of an item built by getSingleNews throws NullPointerException.
     */
    private Boolean Istop;	//	是否置顶
    private int MenuID;	//	栏目ID
    /**
     * Used by ShareConfig as the share target URL and, for ArtCss 4, as the video address.
     */
    private String ShortUrl;	//	外链地址
    private Boolean ArtType;	//	新闻类型
    private String Description;	//	新闻描述
    /**
     * When this is empty, ShareConfig shares the launcher icon instead.
     */
    private String Imgurl;	//	图片路径
    private String Lunurl;	//	轮播图片路径
    private int IsOnclick;//0 没关联 1关联
    /**
     * Filled from the cursor column "type"; it is separate from ArtType and ArtCss.
     */
    private int type;//0表示普通新闻 1表示置顶新闻
    /**
     * Defaults to false and is not read from the cursor, so only code that calls
     * setNotificationNews changes it.
     */
    private boolean isNotificationNews = false;//是否是通知类新闻

    public int getCounts() {
        return Counts;
    }

    public void setCounts(int counts) {
        Counts = counts;
    }

    public int getArtID() {
        return ArtID;
    }

    public void setArtID(int artID) {
        ArtID = artID;
    }

    public String getArtName() {
        return ArtName;
    }

    public void setArtName(String artName) {
        ArtName = artName;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public int getIsCheck() {
        return IsCheck;
    }

    public void setIsCheck(int isCheck) {
        IsCheck = isCheck;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public void setPublishDate(String publishDate) {
        PublishDate = publishDate;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public int getArtCss() {
        return ArtCss;
    }

    public void setArtCss(int artCss) {
        ArtCss = artCss;
    }

    public Boolean getIstop() {
        return Istop;
    }

    public void setIstop(Boolean istop) {
        Istop = istop;
    }

    public int getMenuID() {
        return MenuID;
    }

    public void setMenuID(int menuID) {
        MenuID = menuID;
    }

    public String getShortUrl() {
        return ShortUrl;
    }

    public void setShortUrl(String shortUrl) {
        ShortUrl = shortUrl;
    }

    public Boolean getArtType() {
        return ArtType;
    }

    public void setArtType(Boolean artType) {
        ArtType = artType;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImgurl() {
        return Imgurl;
    }

    public void setImgurl(String imgurl) {
        Imgurl = imgurl;
    }

    public String getLunurl() {
        return Lunurl;
    }

    public void setLunurl(String lunurl) {
        Lunurl = lunurl;
    }

    public int getIsOnclick() {
        return IsOnclick;
    }

    public void setIsOnclick(int isOnclick) {
        IsOnclick = isOnclick;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNotificationNews() { return isNotificationNews;}

    public void setNotificationNews(boolean notificationNews) { isNotificationNews = notificationNews;}
}
