/*
 * Keeps a ring of up to 20 strings in a SharedPreferences file named by the constructor, stored
 * under keys "path0" to "path19". An int "point" holds the next slot to write. writeHistory
 * overwrites that slot and advances point modulo 20, readHistory walks backwards from the slot
 * before point so the newest entry comes first, and cleanHistory wipes the whole file.
 */
package com.alsaza.goodpark.menu.menu1;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsaza.goodpark.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:此类用于记录和读取历史记录
 * 
 */
public class History_Read_Write {
	/**
	 * @Prama: MAX_RECORDS历史记录的最大容量
	 */
	private final int MAX_RECORDS = 20;
	/**
	 * @Prama：NAME表示是哪种历史记录
	 */
	private static String NAME;
	/**
	 * @Prama:ctx,上下文(为创建SharedPreferences所需)
	 */
	Context ctx;

	public History_Read_Write(Context ctx, String name) {
		// NAME is static, so every instance reads and writes the file named by the most recently
		// constructed instance.
		NAME = name;
		this.ctx = ctx;
	}

	/**
	 * @return:List所有的历史记录项
	 * @Description:读取并返回历史记录项
	 */
	public List<String> readHistory() {
		List<String> list = new ArrayList<String>();
		SharedPreferences SAVE = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		int point = SAVE.getInt("point", 0);// point指向下一个写入位置
		LogUtil.logWithMethod(new Exception(), "point=" + point);
		// 从最后一次写入的位置开始倒序读取,加MAX_RECORDS是为了处理负数,循环一圈读取所有记录
		int n = (point - 1 + MAX_RECORDS) % MAX_RECORDS;
		// Example: with point 3 the loop reads path2, path1, path0, then path19 down to path3.
		// Slots never written return null and are skipped, so fewer than 20 items come back until
		// the ring has filled.
		for (int i = 0; i < MAX_RECORDS; i++) {
			String temp = SAVE.getString("path" + n, null);
			if (temp != null) {
				list.add(temp);
			}

			if (n > 0) {
				n--;
			} else {
				n--;
				n = (n + MAX_RECORDS) % MAX_RECORDS;// 处理负1得到19
			}

		}
		return list;
	}

	/**
	 * @param:String path ,搜索的关键字
	 * @Description:记录搜索的关键字，原理是循环记录，当写的达到容量，则从0开始覆盖，point记录写到哪里了，
	 * 循环写
	 */
	public void writeHistory(String path) {
		SharedPreferences SAVE = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		int n = SAVE.getInt("point", 0);// 默认读取0,不用减一
		SharedPreferences.Editor editor = SAVE.edit();
		// Example: with point 19 this writes path19 and point becomes 0, so the 21st write
		// replaces the oldest entry.
		editor.putString("path" + n, path);
		LogUtil.logWithMethod(new Exception(), path + " path" + n);
		// 写完之后指向下一个写入位置
		editor.putInt("point", (n + 1) % MAX_RECORDS);
		editor.commit();// 提交一下
	}

	/**
	 * @Description:清空历史记录
	 */
	public void cleanHistory() {
		SharedPreferences SAVE = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = SAVE.edit();
		editor.clear();
		editor.commit();
	}
}
