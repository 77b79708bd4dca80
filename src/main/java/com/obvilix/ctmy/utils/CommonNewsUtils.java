/*
 * Maps rows of a news Cursor onto CommonNews objects, either one row at a time or all remaining
 * rows as a list.
 */
package com.obvilix.ctmy.utils;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CommonNewsUtils {
    /**
     * desc:       将一条数据赋给新闻实体
     */
    public static CommonNews getSingleNews(Cursor cursor) {
        // A null cursor yields an item with default values, meaning zeros and nulls.
        CommonNews cn = new CommonNews();
        if (cursor != null) {
            // Reads the row the cursor currently points at without moving it. ArtID and MenuID are
            // read as strings and parsed, so a null or non-numeric value throws
            // NumberFormatException.
            String ArtID = cursor.getString(cursor
                    .getColumnIndex("ArtID"));
            cn.setArtID(Integer.parseInt(ArtID));
            String ArtName = cursor
                    .getString(cursor.getColumnIndex("ArtName"));
            cn.setArtName(ArtName);
            String Description = cursor.getString(cursor
                    .getColumnIndex("Description"));
            cn.setDescription(Description);
            String MenuID = cursor.getString(cursor
                    .getColumnIndex("MenuID"));
            cn.setMenuID(Integer.parseInt(MenuID));
            String Author = cursor.getString(cursor
                    .getColumnIndex("Author"));
            cn.setAuthor(Author);
            String PublishDate = cursor
                    .getString(cursor.getColumnIndex("PublishDate"));
            cn.setPublishDate(PublishDate);
            String ShortUrl = cursor.getString(cursor
                    .getColumnIndex("ShortUrl"));
            cn.setShortUrl(ShortUrl);
            String Imgurl = cursor.getString(cursor
                    .getColumnIndex("Imgurl"));
            cn.setImgurl(Imgurl);
            int replycount = cursor.getInt(cursor
                    .getColumnIndex("Counts"));
            cn.setCounts(replycount);
            String Source = cursor.getString(cursor
                    .getColumnIndex("Source"));
            cn.setSource(Source);
            int Type = cursor.getInt(cursor
                    .getColumnIndex("type"));
            cn.setType(Type);
            int ArtCss = cursor.getInt(cursor
                    .getColumnIndex("ArtCss"));
            cn.setArtCss(ArtCss);
        }
        // IsCheck, Istop, ArtType, Lunurl, IsOnclick and the notification flag are not read and
        // keep their defaults.
        return cn;
    }
    /**
     * desc:       将数据库中的数据赋给新闻实体列表
     */
    public static List<CommonNews> getNewsList(Cursor cursor) {
        List<CommonNews> newslist = new ArrayList<CommonNews>();
        if (cursor != null) {
            // moveToNext starts from the cursor's current position, so a freshly queried cursor
            // yields every row, while one already advanced skips the rows before it. The cursor is
            // left open for the caller to close.
            while (cursor.moveToNext()) {
                newslist.add(getSingleNews(cursor));
            }
        }
        return newslist;
    }

}
