/*
 * Wraps one lazily created ProgressDialog, so repeated show calls reuse it and never stack
 * dialogs. A default text is shown when no content was given.
 */
package com.alsaza.goodpark.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {
	Context context;
	ProgressDialog pd;
	String content;
	public MyProgressDialog(Context context){
		this.context=context;
	}
	public MyProgressDialog(Context context,String content){
		this.context=context;
		this.content=content;
	}
	
	public void showDialog(){
		if(pd==null)
		pd=new ProgressDialog(context);
		if(!pd.isShowing()){
			if(content==null)
			pd.setMessage("加载中");
			else
				pd.setMessage(content);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		
	}
	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void removeDialog(){
		if(pd!=null&&pd.isShowing())
		pd.dismiss();
	}
}
