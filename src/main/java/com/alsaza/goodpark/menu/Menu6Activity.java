/*
 * Shows a paged list of member messages of one kind (system, fee or user), picked by the
 * "MSG_TYPE" intent extra, fetched from the server's message-list endpoint and parsed into maps
 * held in the shared list field. The first load and "load more" go through message_response, which
 * appends rows, while pull-to-refresh and batch delete go through message_response1, which clears
 * the list and reloads page 1. MyAdspter renders that same list object and keeps a per-row
 * "beenChoose" flag, which the edit, select-all and batch-delete buttons read and write. A swipe
 * menu removes one row and sends a single delete, and tapping a row marks it read and opens
 * JPushActivity with its fields.
 */
package com.alsaza.goodpark.menu;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jauker.widget.BadgeView;
import com.seldedor.epark.R;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.memu5.JPushActivity;
import com.alsaza.goodpark.utils.DataGeter;
import com.alsaza.goodpark.utils.LogUtil;
import com.alsaza.goodpark.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @描述： 会员的系统，用户，缴费信息提示
 */
public class Menu6Activity extends ActivityGroup {
    private SwipeMenuListView listView = null;
    /**
     * One-based page number sent as currPage. Load-more increments it, a failed load-more
     * decrements it back, and message_response1 resets it to 1; a value of 1 is also what makes
     * the callbacks build a fresh adapter.
     */
    private Integer pageCount = 1;
    /**
     * Server message-type code sent with every list request, set in onCreate from INTENT_TYPE
     * (MSG_SYS to 2401, MSG_PAY to 2404, MSG_USER to 2405); it stays null for any other extra
     * value.
     */
    private Integer messType = null;
    /**
     * Footer holding the load-more button; it is added when a first page has 10 or more entries
     * and removed whenever a response has fewer than 10.
     */
    private View mfootView;
    private TextView text_title;
    private ImageButton button_menu;
    private SharedPreferences sp;
    /**
     * Shown only before the first request in onCreate; every list callback removes it, whichever
     * request triggered them.
     */
    private MyProgressDialog pd = new MyProgressDialog(this);
    /**
     * Row data shared with the adapter, which stores this same reference, so adding to or clearing
     * this list and then calling notifyDataSetChanged updates the view. Each map holds recordId,
     * messType, time, title, context and isLook as strings, plus beenChoose as a Boolean.
     */
    List<Map<String, Object>> list;
    Button btn_bianji,btn_quanxuan,btn_delete_choose;
    private MyAdspter myadapter;
    private Button bt_loadmore;
    /**
     * The MSG_TYPE extra; it picks messType, the title text and which server messType values the
     * parsing keeps.
     */
    private String INTENT_TYPE = null;
    static BadgeView badgeView;
    /**
     * Static, so it is shared across instances. A row tap stores its ListView position here, and
     * each list response scrolls back to it when it is nonzero; onCreate, onDestroy and
     * message_response1 reset it to 0.
     */
    public static int CLICKED_ITEM_POSITION = 0; 
    private long mExitTime;
    /**
     * Scratch list filled from the adapter's selection during a batch delete and cleared as soon
     * as the id string is built, so ids are never sent twice.
     */
    private List<Integer> delete_ids = new ArrayList<Integer>();;
	/**
	 * Bar holding the batch-delete button, visible only while edit mode is on.
	 */
	LinearLayout line_showshanchuline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu5); 
        
        btn_bianji = (Button) findViewById(R.id.btn_bianjiinfo);
        btn_quanxuan = (Button)findViewById(R.id.btn_quanxuan);
        btn_delete_choose = (Button)findViewById(R.id.btn_delete_choose);
        
        CLICKED_ITEM_POSITION = 0;
        // The launching intent must carry a MSG_TYPE string, because the value is dereferenced
        // here, in the title code and in both parsers.
        INTENT_TYPE = getIntent().getStringExtra("MSG_TYPE");
        if(INTENT_TYPE.equals("MSG_SYS"))
        {
                messType = 2401;
        }
        else if(INTENT_TYPE.equals("MSG_PAY"))
        {
                messType = 2404;
        }else if(INTENT_TYPE.equals("MSG_USER"))
        {
                messType = 2405;
        }
        LogUtil.logWithMethod(new Exception(), "inflate mfooterView");
        // Inflated without a parent so it can be attached to and detached from listView as pages
        // arrive.
        mfootView = LayoutInflater.from(Menu6Activity.this).inflate(R.layout.listview_footview, null);
        bt_loadmore = (Button)mfootView.findViewById(R.id.bt_loadmore);
        // The "tel" value stored here is sent as leagureId in every request; if it is missing, an
        // empty string is sent.
        sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
        list = new ArrayList<Map<String,Object>>();
       
        button_menu = (ImageButton)findViewById(R.id.ib_base_content_menu);
        button_menu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Menu6Activity.this.finish();
            }
        });
        // pageCount is incremented before sending so the request asks for the next page. For
        // example, after page 1 it becomes 2 and sends currPage=2. message_response appends the
        // result, or decrements pageCount again on failure.
        bt_loadmore.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            pageCount ++;
				LogUtil.logWithMethod(new Exception(),"loadmore: pageCount="+String.valueOf(pageCount) +" list size="+list.size());
	            new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/queryLeagureMessList.do","leagureId="
            			+sp.getString("tel", "")
            			+"&messType="+String.valueOf(messType)
                        +"&currPage="+String.valueOf(pageCount), message_response);
	        }
    	});
               
        text_title = (TextView) findViewById(R.id.tv_base_content_title);
        text_title.setText(R.string.menu6);
        if(INTENT_TYPE.equals("MSG_SYS"))
        {
        	text_title.setText("系统消息");
        }
        if(INTENT_TYPE.equals("MSG_USER"))
        {
        	text_title.setText("用户消息");
        }
    	if(INTENT_TYPE.equals("MSG_PAY"))
        {
        	text_title.setText("费用消息");
        }
    	listView = (SwipeMenuListView) findViewById(R.id.list_menu5);
    	// Pull-to-refresh first leaves edit mode if the button reads 取消, by calling the same
    	// listener, which clears selections and restores row clicks. It then asks for page 1 with
    	// message_response1, which replaces the list instead of appending.
    	listView.setRefreshCallBack(new SwipeMenuListView.RefreshCallBack() {
			
			@Override
			public void onRefreshing() {
				if("取消".equals(btn_bianji.getText().toString()))
					btn_BianjiClickListenner.onClick(btn_bianji);  // 退出编辑状态
				new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/queryLeagureMessList.do","leagureId="
						+sp.getString("tel", "")+"&messType="+messType+"&currPage=1", message_response1);
				// The buttons and header are reset at once, without waiting for the response.
				if(Menu6Activity.this.btn_bianji!=null)
					Menu6Activity.this.btn_bianji.setText("编辑");
				showDefaultButton();
				listView.hideViewHeader();
				
				
			}
		});
    	// Installs the swipe menu and row-click listener before any data arrives.
    	initListView();
    	
    	btn_bianji.setOnClickListener(btn_BianjiClickListenner);
    	btn_quanxuan.setOnClickListener(btn_QuanXuanClickListenner);
    	line_showshanchuline = (LinearLayout) findViewById(R.id.line_showshanchuline);
    	btn_delete_choose.setOnClickListener(btn_Delete_Choose_lisenner);
        // At this point pageCount is still 1, so message_response will create the adapter from
        // this first page.
        pd.showDialog();
        new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/queryLeagureMessList.do",
				"leagureId="+sp.getString("tel", "")
				+"&messType="+messType
				+"&currPage="+pageCount, message_response);
       
    }
    
    @Override
    protected void onStart() {
           super.onStart();
           // Each start shows the edit button with text 编辑 again; onDestroy sets it INVISIBLE.
           if(btn_bianji.getVisibility()==View.INVISIBLE) {
                   btn_bianji.setVisibility(View.VISIBLE);
           }
           btn_bianji.setText("编辑");
    }
    /*
     * 恢复原始的dap按钮
     * 隐藏全选按钮
     * */
    public void showDefaultButton(){
    	button_menu.setVisibility(View.VISIBLE);
    	btn_quanxuan.setText("全选");
    	btn_quanxuan.setVisibility(View.GONE);
    }
    /*
     * 隐藏原始的dap按钮
     * 显示全选按钮
     * */
    public void hideDefaultButton(){
    	button_menu.setVisibility(View.GONE);
    	btn_quanxuan.setText("全选");
    	btn_quanxuan.setVisibility(View.VISIBLE);
    }
    
    
    /*
     * 编辑按钮的点击事件
     * 点击编辑后会显示左侧的选框，同时编辑按钮根据点击与否变换是“编辑”还是“取消”
     * */
    View.OnClickListener btn_BianjiClickListenner = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Button btn_bianjiclick = (Button)v;
			if(list==null||list.size()==0){
				Toast.makeText(Menu6Activity.this, "尚无消息，无需编辑", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String btnString = btn_bianjiclick.getText().toString();
			if(myadapter!=null){
				if(btnString.equalsIgnoreCase("编辑")){
					myadapter.showLeftSideImage_All();
					Menu6Activity.this.listView.setOnItemClickListener(null);  // 只有编辑才禁用listview的itemclick事件
					btn_bianjiclick.setText("取消");
					hideDefaultButton();    //隐藏原始的dap按钮,显示全选按钮
					
					if(line_showshanchuline.getVisibility()==View.GONE)
						line_showshanchuline.setVisibility(View.VISIBLE);
				}else{
					if(line_showshanchuline.getVisibility()==View.VISIBLE)
						line_showshanchuline.setVisibility(View.GONE);
					// Selections are cleared before the boxes are hidden, so the next edit session
					// starts with nothing chosen.
					myadapter.unChooseAll();
					myadapter.hideLeftSideImage_All();
					Menu6Activity.this.listView.setOnItemClickListener(onItemClickListenner);   //编辑完成，要恢复itemclick事件
					btn_bianjiclick.setText("编辑");
					showDefaultButton();
				}
			}
		}
    	
    };


    /*
     * 全选按钮的点击事件
     * */
	View.OnClickListener btn_QuanXuanClickListenner = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(Menu6Activity.this.btn_quanxuan.getVisibility()==View.VISIBLE){
				if(Menu6Activity.this.btn_quanxuan.getText().toString().equalsIgnoreCase("全选")){
					myadapter.chooseAll();
					Menu6Activity.this.btn_quanxuan.setText("全不选");
				}else{
					Menu6Activity.this.btn_quanxuan.setText("全选");
					myadapter.unChooseAll();
				}
			}
		}
		
	};
	
	/*
	 * 删除按钮的点击事件
	 * */
	View.OnClickListener btn_Delete_Choose_lisenner = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			HashMap<Integer,Boolean> chooseInfos = myadapter.getChooseInfo();
			Iterator<Integer> iter = chooseInfos.keySet().iterator();
			while(iter.hasNext()){
				int recordId = iter.next();
				boolean chooseState = chooseInfos.get(recordId);
				if(chooseState)
					delete_ids.add(recordId);
			}
			
			String ids="";
			for(int i=0;i<delete_ids.size();i++){
				if(i==delete_ids.size()-1)
					ids +=delete_ids.get(i);
				else
					ids +=delete_ids.get(i)+",";
			}
			delete_ids.clear();

			LogUtil.logWithMethod(new Exception(), "btn_Delete_Choose_lisenner: req message_del_response1");
			new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/deleteManyMessage.do","ids="+ids, message_del_response1);
			myadapter.hideLeftSideImage_All();//隐藏选框
			btn_quanxuan.setVisibility(View.GONE);
			if(btn_bianji!=null)
				btn_bianji.setText("编辑");
			showDefaultButton();  // 删除或取消后，恢复dap按钮
			line_showshanchuline.setVisibility(View.GONE);
			
		}
	};
	
	/*
	 * 根据批量删除消息的返回数据，
	 * 执行读取新的数据的操作
	 * */
	DataGeter.DataBackListennerWithError message_del_response1 = new DataGeter.DataBackListennerWithError(){

		@Override
		public void OnDatBack(String backdata) {
			String str_message_del_response = backdata;
			System.out.println("handler:" + str_message_del_response);
			LogUtil.logWithMethod(new Exception(), "message_del_response1:"+str_message_del_response);
			Toast.makeText(Menu6Activity.this, "删除成功！", Toast.LENGTH_SHORT).show();
			//删除后重新请求数据
			 new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/queryLeagureMessList.do","leagureId="
	        			+  sp.getString("tel", "")
						+"&messType="+String.valueOf(messType)
						+"&currPage=1", message_response1);
			 // Runs before the reload answers, so it only redraws the current rows.
			 myadapter.notifyDataSetChanged();
		}
		@Override
		public void OnStatusError(String error) {
			MyApplication.OnStatusError(error, Menu6Activity.this);
			Toast.makeText(Menu6Activity.this, "删除失败！", Toast.LENGTH_SHORT).show();
			Menu6Activity.this.listView.setOnItemClickListener(onItemClickListenner);
		}
		@Override
		public void OnException(Exception e) {
			MyApplication.OnRequestException(e, Menu6Activity.this);
			Toast.makeText(Menu6Activity.this, "删除失败！", Toast.LENGTH_SHORT).show();
			Menu6Activity.this.listView.setOnItemClickListener(onItemClickListenner);
		}
		
	};
	private static final int MESSAGE_RESPONSE = 0;
	/**
	 * Appending callback for the first load and for load-more. It parses a JSON array, treats
	 * fewer than 10 entries as the last page, and keeps only entries whose messType belongs to
	 * this screen's category. On page 1 with rows it builds the adapter; on later pages it only
	 * notifies.
	 */
	DataGeter.DataBackListennerWithError message_response = new DataGeter.DataBackListennerWithError() {

        @Override
        public void OnDatBack(String backdata) {
            	if (pd != null)
        			pd.removeDialog();
                String response = backdata;
                System.out.println("handler: " + INTENT_TYPE +"已经获取新的信息列表" + backdata);
                boolean flag_get_all = false;
                try {
                	JSONArray jsonArray = new JSONArray(response);
                	// For example, if page 2 returns 7 entries, a toast is shown, the footer is
                	// removed and flag_get_all becomes true, so no more pages can be requested.
                	if(jsonArray.length()<10){
                		Toast.makeText(Menu6Activity.this, "已获取全部消息", Toast.LENGTH_SHORT).show();
                		//remove footview
                		listView.removeFooterView(mfootView);
                		flag_get_all = true;
                	
                	}
                	for(int i=0;i<jsonArray.length();i++){
	                	JSONObject jsonObject = (JSONObject)jsonArray.get(i);
	                	Map<String, Object>  map = new HashMap<String, Object>();
	                	// MSG_SYS keeps types 2401, 2402 and 2403, MSG_PAY keeps 2404 and MSG_USER
	                	// keeps 2405. Any other entry leaves the map empty.
	                	if(INTENT_TYPE.equals("MSG_SYS")) //系统
	                    {
	                		if(jsonObject.getString("messType").equals("2401")
	                				||jsonObject.getString("messType").equals("2402")
	                				||jsonObject.getString("messType").equals("2403"))
	                		{
	                			map.put("recordId", jsonObject.getString("recordId"));
		                		map.put("messType", jsonObject.getString("messType"));
		                		map.put("time", jsonObject.getString("messSendTime"));
			                    map.put("title", jsonObject.getString("messTitle"));
			                    map.put("context", jsonObject.getString("messContent"));
			                    map.put("isLook", jsonObject.getString("isLook"));
			                    map.put("beenChoose", false);
	                		}
	                    }
	                	else if(INTENT_TYPE.equals("MSG_PAY")) //费用
	                    {
	                		if(jsonObject.getString("messType").equals("2404"))
	                		{
	                			map.put("recordId", jsonObject.getString("recordId"));
		                		map.put("messType", jsonObject.getString("messType"));
		                		map.put("time", jsonObject.getString("messSendTime"));
			                    map.put("title", jsonObject.getString("messTitle"));
			                    map.put("context", jsonObject.getString("messContent"));
			                    map.put("isLook", jsonObject.getString("isLook"));
			                    map.put("beenChoose", false);
	                		}
	                    }
	                	else if(INTENT_TYPE.equals("MSG_USER")) //用户
	                    {
	                		if(jsonObject.getString("messType").equals("2405"))
	                		{
	                			map.put("recordId", jsonObject.getString("recordId"));
		                		map.put("messType", jsonObject.getString("messType"));
		                		map.put("time", jsonObject.getString("messSendTime"));
			                    map.put("title", jsonObject.getString("messTitle"));
			                    map.put("context", jsonObject.getString("messContent"));
			                    map.put("isLook", jsonObject.getString("isLook"));
			                    map.put("beenChoose", false);
	                		}
	                    }
	                	// An empty map means the entry did not match, so it is dropped; a page can
	                	// therefore add fewer rows than it had entries.
	                	if(map.size()>0) {
	                		list.add(map);
	                		LogUtil.logWithMethod(new Exception(), "list.add(map) size="+list.size());
	                	}		                    
                	}
                	
                    
                }
                catch (Exception e) {
                    // On a parse failure, rows parsed before the error stay in the list, and the
                    // adapter step below still runs.
                    e.printStackTrace();
                }
				// The adapter constructor resets every beenChoose flag. The footer is added before
				// setAdapter, which older ListView versions require. If page 1 yields no rows,
				// myadapter stays null and no footer is added.
				if(pageCount == 1 && list.size()>0){
	                myadapter = new MyAdspter(Menu6Activity.this,list);
	                if(!flag_get_all)   // 还有更多消息，才显示  查看更多 的mfootview
	                	listView.addFooterView(mfootView);
	                listView.setAdapter(myadapter);
	            }else {
	            	if(myadapter!=null)
	            		myadapter.notifyDataSetChanged();
	            }
				// Scrolls back to the last tapped row, so returning from the detail screen keeps
				// the user's place.
				if(CLICKED_ITEM_POSITION!=0) {
					listView.setSelection(CLICKED_ITEM_POSITION);
					Log.v("admin", "menu6activity itemclicked" +CLICKED_ITEM_POSITION);
				}
        }

        @Override
        public void OnStatusError(String error) {
        	if (pd != null)
    			pd.removeDialog();
        	// Undoes load-more's increment so the next tap asks for the same page again; on the
        	// first load pageCount is 1 and stays unchanged.
        	if (pageCount > 1)
        		pageCount--;  // 加载更多失败，下次仍读取这一页
            MyApplication.OnStatusError(error, Menu6Activity.this);
        }
        @Override
        public void OnException(Exception e) {
        	if (pd != null)
    			pd.removeDialog();
        	if (pageCount > 1)
        		pageCount--;  // 加载更多失败，下次仍读取这一页
            MyApplication.OnRequestException(e, Menu6Activity.this);
        }
    };
    
    /*
     * 删除或下拉刷新后执行读取新信息的操作，
     * 清空list后重新读取第一页
     * */
	DataGeter.DataBackListennerWithError message_response1 = new DataGeter.DataBackListennerWithError() {

        @Override
        public void OnDatBack(String backdata) {
        	/*
        	 * 为了重新刷新listview，而不是"加载更多"
        	 * 须将list集合清空，listview重新刷新
        	 * */
        	list.clear();
        	pageCount = 1;
			CLICKED_ITEM_POSITION = 0;
			// Brings back row clicks that edit mode or a batch delete had disabled.
			Menu6Activity.this.listView.setOnItemClickListener(onItemClickListenner);
        	
        	if (pd != null)
    			pd.removeDialog();
            String response = backdata;
            System.out.println("handler: " + INTENT_TYPE +"已经获取新的信息列表" + backdata);
            boolean flag_get_all = false;
            try {
            	JSONArray jsonArray = new JSONArray(response);
            	
            	LogUtil.logWithMethod(new Exception(), "message_response1.OnDatBack: jsonArray.length()="+jsonArray.length());
            	// Same 10-entry last-page rule as message_response, applied to page 1.
            	if(jsonArray.length()<10){
            		Toast.makeText(Menu6Activity.this, "已获取全部消息", Toast.LENGTH_SHORT).show();
            		//remove footview 
            		LogUtil.logWithMethod(new Exception(), "remove2 mfooterView");
            		
            		listView.removeFooterView(mfootView);
            		flag_get_all = true;
            	}
            	for(int i=0;i<jsonArray.length();i++){
                	JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                	Map<String, Object>  map = new HashMap<String, Object>();
                	LogUtil.logWithMethod(new Exception(),"INTENT_TYPE="+INTENT_TYPE+" i="+i + " messType="+jsonObject.getString("messType"));
                	if(INTENT_TYPE.equals("MSG_SYS")) //系统
                    {
                		if(jsonObject.getString("messType").equals("2401")
                				||jsonObject.getString("messType").equals("2402")
                				||jsonObject.getString("messType").equals("2403"))
                		{
                			map.put("recordId", jsonObject.getString("recordId"));
	                		map.put("messType", jsonObject.getString("messType"));
	                		map.put("time", jsonObject.getString("messSendTime"));
		                    map.put("title", jsonObject.getString("messTitle"));
		                    map.put("context", jsonObject.getString("messContent"));
		                    map.put("isLook", jsonObject.getString("isLook"));
		                    map.put("beenChoose", false);
                		}
                    }
                	else if(INTENT_TYPE.equals("MSG_PAY")) //费用
                    {
                		if(jsonObject.getString("messType").equals("2404"))
                		{
                			map.put("recordId", jsonObject.getString("recordId"));
	                		map.put("messType", jsonObject.getString("messType"));
	                		map.put("time", jsonObject.getString("messSendTime"));
		                    map.put("title", jsonObject.getString("messTitle"));
		                    map.put("context", jsonObject.getString("messContent"));
		                    map.put("isLook", jsonObject.getString("isLook"));
		                    map.put("beenChoose", false);
                		}
                    }
                	else if(INTENT_TYPE.equals("MSG_USER")) //用户
                    {
                		if(jsonObject.getString("messType").equals("2405"))
                		{
                			map.put("recordId", jsonObject.getString("recordId"));
	                		map.put("messType", jsonObject.getString("messType"));
	                		map.put("time", jsonObject.getString("messSendTime"));
		                    map.put("title", jsonObject.getString("messTitle"));
		                    map.put("context", jsonObject.getString("messContent"));
		                    map.put("isLook", jsonObject.getString("isLook"));
		                    map.put("beenChoose", false);
		                    LogUtil.logWithMethod(new Exception(), jsonObject.getString("messContent"));
                		}
                    }
                	if(map.size()>0)
                		list.add(map);		                    
            	}
                
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.logWithMethod(new Exception(),"pageCount="+String.valueOf(pageCount) +" list size="+list.size());
            // If the refresh yields no rows, the else branch notifies the old adapter; it shares
            // the now-cleared list, so the view shows empty.
            if(pageCount == 1 && list.size()>0){
                myadapter = new MyAdspter(Menu6Activity.this,list); // 重新刷新
                LogUtil.logWithMethod(new Exception(), "add2 mfooterView");
                // The footer count check avoids adding a second copy when the footer from an
                // earlier load is still attached.
                if(!flag_get_all && listView.getFooterViewsCount()==0)  // 首次加载的mfootview可能还在
                	listView.addFooterView(mfootView);
                listView.setAdapter(myadapter);
            }
            else {
            	if(myadapter!=null) {
            		LogUtil.logWithMethod(new Exception(), "to notifyDataSetChanged");
            		myadapter.notifyDataSetChanged();
            	}
            }
            LogUtil.logWithMethod(new Exception()," itemclicked " +CLICKED_ITEM_POSITION);
			if(CLICKED_ITEM_POSITION!=0) {
				listView.setSelection(CLICKED_ITEM_POSITION);
				LogUtil.logWithMethod(new Exception()," after setSelection " +CLICKED_ITEM_POSITION);
			}	
        }

        @Override
        public void OnStatusError(String error) {
        	// Errors leave the current rows and pageCount unchanged.
        	if (pd != null)
    			pd.removeDialog();
            MyApplication.OnStatusError(error, Menu6Activity.this);
        }
        @Override
        public void OnException(Exception e) {
        	if (pd != null)
    			pd.removeDialog();
            MyApplication.OnRequestException(e, Menu6Activity.this);
        }
    };
    
	private static final int MESSAGE_DEL_RESPONSE = 1;
    /**
     * Callback for a single swipe delete. The row was already removed locally by removeAt before
     * the request, so success only shows a toast; on failure the removed row is not put back.
     */
    DataGeter.DataBackListennerWithError message_del_response = new DataGeter.DataBackListennerWithError() {

        @Override
        public void OnDatBack(String backdata) {
        	String str_message_del_response = backdata;
        	System.out.println("handler:" + str_message_del_response);
        	LogUtil.logWithMethod(new Exception(), "message_del_response:"+str_message_del_response);
        	Toast.makeText(Menu6Activity.this, "删除成功！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void OnStatusError(String error) {
            MyApplication.OnStatusError(error, Menu6Activity.this);
            Toast.makeText(Menu6Activity.this, "删除失败！", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void OnException(Exception e) {
            MyApplication.OnRequestException(e, Menu6Activity.this);
            Toast.makeText(Menu6Activity.this, "删除失败！", Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Acts only while the static SwipeMenuListView.canopen flag is true. The ListView position is
     * one higher than the adapter index because of the header; for example, tapping the first
     * message gives position 1 and adapter item 0.
     */
    AdapterView.OnItemClickListener onItemClickListenner = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtil.logWithMethod(new Exception(), "position="+position);
			if (SwipeMenuListView.canopen) {
				CLICKED_ITEM_POSITION = position;  //加载更多页的时候用
				LogUtil.logWithMethod(new Exception(), "CLICKED_ITEM_POSITION="+CLICKED_ITEM_POSITION);
	            // getItem and list.get below return the same map, because the adapter's data is
	            // this list.
	            Map<String, Object> mapthis = (Map<String, Object>) myadapter.getItem(position-1);
	    		Intent i = new Intent(Menu6Activity.this,JPushActivity.class);
	    		String time = (String) mapthis.get("time");
	    		String title = (String) mapthis.get("title");
	    		String context = (String) mapthis.get("context");
	    		String recordId = (String) mapthis.get("recordId");
	    		String isLook = (String) mapthis.get("isLook");
	    		i.putExtra("time", time);
	    		i.putExtra("title", title);
	    		i.putExtra("context", context);
	    		i.putExtra("recordId", recordId);
	    		i.putExtra("isLook", isLook);
	    		
	    		// The row is marked "0101" locally, which getView draws in gray; no request is
	    		// sent here, and the detail screen only receives recordId and isLook.
	    		list.get(position-1).put("isLook", "0101");  // 将状态置为已读，颜色设为灰色
	    		myadapter.notifyDataSetChanged();
	    		
	    		startActivity(i);
			}
		}
    	
    };

    /**
     * Attaches a one-item swipe menu to every row and wires the swipe and row-click handlers;
     * index 0 is the only menu item, the delete.
     */
    private void initListView() {

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu,int position) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, // 249
                                                                     0x3F, // 63
                                                                     0x25))); // 37
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                            int index) {
                        LogUtil.logWithMethod(new Exception(),"listView postion="+position +" index="+index);
                        switch (index) {
                        case 0: // delete
                        	// The row is removed from the list and redrawn before the server
                        	// request, and the returned recordId is what gets sent to the delete
                        	// endpoint.
                        	String recordidthis = myadapter.removeAt(position);
                        	LogUtil.logWithMethod(new Exception(),"listView itemclick req message_del_response recordidthis="+recordidthis);
                    		new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/updateLeagureMessStateDel.do",
                    				"recordId="+recordidthis, message_del_response);
                           break;
                        }
                    }
                });
        listView.setOnItemClickListener(onItemClickListenner);

    }

    
    @Override
    protected void onDestroy() {
         // Resets the static position so a later instance starts at the top; unChooseAll clears
         // the flags in the shared row maps.
         CLICKED_ITEM_POSITION =0;
         super.onDestroy();
         if(btn_bianji.getVisibility()==View.VISIBLE){
               btn_bianji.setVisibility(View.INVISIBLE);
         }
         if(myadapter!=null)
        	 myadapter.unChooseAll();
    }
    /**
     * Builds six fixed sample rows holding only time, title and context, with no recordId, isLook
     * or beenChoose, which getView and getChooseInfo read.
     */
    public List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 6; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("time", "2015-08-15  08:00:00");
            map.put("title", "标题");
            map.put("context", "xxxxxxxxxxxxxxxxx\nxxxxxx\nxxxxxxxxxxxxxxxxxxx");
            list.add(map);
        }

        return list;
    }


    @Override
    protected void onResume() {
            super.onResume();
            // JPush expects onResume and onPause to be called in pairs from the activity's
            // matching lifecycle methods.
            JPushInterface.onResume(this);
            // Resets the back and select-all buttons each time the activity returns to the
            // foreground.
            showDefaultButton();
    }

    @Override
    protected void onPause() {
            super.onPause();
            JPushInterface.onPause(this);
    }
    /**
     * Truncates toward zero; for example, 90 dp at density 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Adapter over the activity's list, stored by reference. The constructor sets every beenChoose
     * flag to false, so building a new adapter clears all selections. canShowLeft switches the
     * checkbox column on or off for every row at once.
     */
    public class MyAdspter extends BaseAdapter{
        private Context context;
        private List<Map<String, Object>> data;
        private LayoutInflater layoutInflater;
        private Boolean canShowLeft = false;

        public MyAdspter(Context context, List<Map<String, Object>> data) {
            this.context = context;
            this.data = data;
            this.layoutInflater = LayoutInflater.from(context);
            for(Map<String, Object>  map :data){
            	map.put("beenChoose", false);  //初始化一个没有被选中的状态
            }
        }
        
        /**
         * View holder kept as each row view's tag, so recycled rows can skip findViewById.
         */
        public final class Zujian{
            public ImageView img;  // 小图标
            public TextView time;
            public TextView title;
            public TextView context;
            public String messType;
            public String recordId;
            public String isLook;
            public LinearLayout menu5_item;
            
            public ImageView bianji_choose;  // 编辑时是否被选中
        }
        
	        /**
	         * Takes a one-based position: 1 removes data[0]. Outside the range 1 to size it
	         * returns null and changes nothing.
	         */
	        public String removeItemAt(int position){
	        	String s = null;
				if(position<=data.size()&&position>=1){  // position初始为1，因为data的hearview占用一个item
					Map<String, Object> datthis = data.get(position-1);
					s = (String)datthis.get("recordId");
					data.remove(datthis);
					this.notifyDataSetChanged();
				}
				return s;
			}
        @Override
        public int getCount() {

            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row's position in data, so ids shift when rows are removed.
            return position;
        }

        public void showLeftSideImage_All(){
        	canShowLeft = true;
        	this.notifyDataSetChanged();
        }
        public void hideLeftSideImage_All(){
        	canShowLeft = false;
        	this.notifyDataSetChanged();
        }
        public void bianji_ChoosedAt(int position){
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                Zujian zujian = null;
                if (convertView == null) {
                    zujian = new Zujian();
                    convertView = layoutInflater.inflate(R.layout.list_menu5_list, null);
                    zujian.recordId = "";
                    zujian.messType = "";
                    zujian.img = (ImageView) convertView.findViewById(R.id.imageView1);
                    zujian.time = (TextView) convertView.findViewById(R.id.tv_menu5_time);
                    zujian.title = (TextView) convertView.findViewById(R.id.tv_menu5_title);
                    zujian.context = (TextView) convertView.findViewById(R.id.tv_menu5_context);
                    zujian.menu5_item = (LinearLayout) convertView.findViewById(R.id.linearlayout_menu5_item);
                    zujian.bianji_choose = (ImageView) convertView.findViewById(R.id.btn_singlemaninfo_choose);
                    convertView.setTag(zujian);
                } else {
                    zujian = (Zujian) convertView.getTag();
                }
                zujian.recordId = (String) data.get(position).get("recordId");
                zujian.messType = (String) data.get(position).get("messType");
                zujian.isLook = (String) data.get(position).get("isLook");
                String time = (String) data.get(position).get("time");
                String title = (String) data.get(position).get("title");
                String context = (String) data.get(position).get("context");
                final String recordId = zujian.recordId;
                final String isLook = zujian.isLook;
                // The time must have at least 10 characters, or substring throws. For "2015-08-15
                // 08:00:00" this shows "08-15".
                zujian.time.setText(time.substring(5,10));
                zujian.title.setText(title);
                
                zujian.context.setText(context);
                if("0101".equalsIgnoreCase(zujian.isLook)){ // 已读消息颜色置灰
                	zujian.title.setTextColor(Color.GRAY);
                	zujian.context.setTextColor(Color.GRAY);
                }else{
                	zujian.title.setTextColor(Color.BLACK);
                	zujian.context.setTextColor(Color.BLACK);
                }
					
                /*
                 * 根据listview的用户点击事件，显示左侧选框的状态
                 * 改变 单个条目的点击事件
                 * 将所有条目都设为已点击或没点击的状态
                 * 获取点击的状态，用于批量删除
                 * */
                if(canShowLeft){  //canShowLeft为true，显示左侧选框
                	zujian.bianji_choose.setVisibility(View.VISIBLE);
                	final boolean ischoosed = (Boolean)data.get(position).get("beenChoose");  //这是个地方，初始化时都认为没有被选中
                	if(ischoosed){
                		zujian.bianji_choose.setImageResource(R.drawable.choose);
                	}else{
                		zujian.bianji_choose.setImageResource(R.drawable.unchoose);
                	}
                	//被选的情况，
                	zujian.bianji_choose.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			final boolean ischoosed = (Boolean)data.get(position).get("beenChoose");  //这是个地方，初始化时都认为没有被选中
                			if(ischoosed){
                				data.get(position).put("beenChoose", false);
                			}else{
                				data.get(position).put("beenChoose", true);
                			}
                			MyAdspter.this.notifyDataSetChanged();
                		}
                	});
                }else{  //canShowLeft为false，隐藏选框
                	
                	// In hide mode the previous click listener stays attached, but the view is
                	// GONE, so it cannot be tapped.
                	zujian.bianji_choose.setVisibility(View.GONE);
                	
                }
                return convertView;
        }

        
        /*
         * 全选
         * */
        public void chooseAll(){
        	// Marks every row, including rows not on screen, so a batch delete after select-all
        	// covers the whole loaded list.
        	for(Map<String, Object>  map :data){
        		map.put("beenChoose", true);   //所有的总体的数据都被为选择状态，下面置位getview里面的默认switch状态
        	}
        	this.notifyDataSetChanged();
        }
        
        /*
         * 全不选
         * */
        public void unChooseAll(){
        	for(Map<String, Object>  map :data){
        		map.put("beenChoose", false);
        	}
        	this.notifyDataSetChanged();
        }
        
        /*
         * 获取键值为被点击的recordId和状态
         * 用于删除recordId的记录
         * */
        public HashMap<Integer,Boolean> getChooseInfo(){
        	HashMap<Integer,Boolean> infos = new HashMap<Integer,Boolean>();
        	for(Map<String, Object>  map :data){
        		boolean chooseinfo = (Boolean)map.get("beenChoose");
        		Integer recordId =Integer.valueOf((String)map.get("recordId"));
        		infos.put(recordId, chooseinfo);
        		Log.v("admin", "recordId="+recordId+"beenChoose="+chooseinfo);
        	}
        	
        	return infos;
        }

        /*
         * 滑动button后的删除操作，
         * 1.返回删除条目的recordId
         * 2.删除data里面的item
         * */
		public String removeAt(int position) {
			String recordidthis = (String) data.get(position).get("recordId");
			data.remove(position);
			this.notifyDataSetChanged();
			return recordidthis;
		}

    }
}
