/*
 * Maps one row of the ORM table named Columns to a plain Java object, each field tied to a
 * same-named column by its annotation. Instances are filled and read through the getter and setter
 * pairs, and toString renders every field for logging.
 */
package com.obvilix.ctmy.dao;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

@com.litesuits.orm.db.annotation.Table("Columns")
public class ColumnsData {
	
	/**
	 * Local row key assigned by the ORM on insert with auto-increment, kept apart from MenuID,
	 * which holds the menu's own identifier.
	 */
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	private int id;
	@Column("MenuID")
	private int MenuID;  //栏目ID
	@Column("ParentID")
	private int ParentID;  //父栏目ID
	@Column("MenuName")
	private String MenuName;  //栏目名称
	/**
	 * Boxed Boolean, so an absent value stays null instead of defaulting to false; the same holds
	 * for isZixun.
	 */
	@Column("IsShow")
	private Boolean IsShow;  //是否显示
	/**
	 * Sort order is stored as text, so rows ordered by this column compare as strings: "10" sorts
	 * before "9" unless the stored values are padded.
	 */
	@Column("Onsort")
	private String Onsort;  //排序
	@Column("isZixun")
	private Boolean isZixun;  //有网状还是资讯
	@Column("Description")
	private String Description;  //描述
	@Column("DataUrl")
	private String DataUrl;  //栏目数据Url
	@Column("Createtime")
	private String Createtime; //添加时间
	@Column("MenuCss")
	private String MenuCss; //栏目样式
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMenuID() {
		return MenuID;
	}
	public void setMenuID(int menuID) {
		MenuID = menuID;
	}
	public int getParentID() {
		return ParentID;
	}
	public void setParentID(int parentID) {
		ParentID = parentID;
	}
	public String getMenuName() {
		return MenuName;
	}
	public void setMenuName(String menuName) {
		MenuName = menuName;
	}
	public Boolean getIsShow() {
		return IsShow;
	}
	public void setIsShow(Boolean isShow) {
		IsShow = isShow;
	}
	public String getOnsort() {
		return Onsort;
	}
	public void setOnsort(String onsort) {
		Onsort = onsort;
	}
	public Boolean getIsZixun() {
		return isZixun;
	}
	public void setIsZixun(Boolean isZixun) {
		this.isZixun = isZixun;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getDataUrl() {
		return DataUrl;
	}
	public void setDataUrl(String dataUrl) {
		DataUrl = dataUrl;
	}
	public String getCreatetime() {
		return Createtime;
	}
	public void setCreatetime(String createtime) {
		Createtime = createtime;
	}
	public String getMenuCss() {
		return MenuCss;
	}
	public void setMenuCss(String menuCss) {
		MenuCss = menuCss;
	}
	@Override
	public String toString() {
		// id is printed bare while every other field is wrapped in single quotes, including the
		// int MenuID and ParentID.
		return "ColumnsData{" +
				"id=" + id +
				", MenuID='" + MenuID + '\'' +
				", ParentID='" + ParentID + '\'' +
				", MenuName='" + MenuName + '\'' +
				", IsShow='" + IsShow + '\'' +
				", Onsort='" + Onsort + '\'' +
				", isZixun='" + isZixun + '\'' +
				", Description='" + Description + '\'' +
				", DataUrl='" + DataUrl + '\'' +
				", Createtime='" + Createtime + '\'' +
				", MenuCss='" + MenuCss + '\'' +
				'}';
	}
}
