/*
 * Holds the chosen city as static, process-wide state: a changed flag, an index and a name, set
 * together by changeCity; setNoChange clears only the flag, so a reader can mark a change as
 * handled and keep the values.
 */
package com.galtatix.yidaobus.selectcity;

/**
 * ClassName: SelectedData
 *
 * 选择后的城市数据
 *
 */
public class SelectedData{

	private static boolean isChange = false;
	private static int index = 0;
	private static String cityName = "北京";
	
	public static void changeCity(boolean isChange,int i,String cityName){
		SelectedData.isChange=isChange;
		SelectedData.index=i;
		SelectedData.cityName=cityName;
	}
	/**
	 *	标记数据无变化
	 */
	public static void setNoChange(){
		SelectedData.isChange=false;
	}
	/**
	 * 取得是否有变化
	 */
	public static boolean isChange(){
		return isChange;
	}
	/**
	 * 取得index值
	 */
	public static int getIndex(){
		return index;
	}
	/**
	 * 取得城市名称
	 */
	public static String getCityName(){
		return cityName;
	}
	
}
