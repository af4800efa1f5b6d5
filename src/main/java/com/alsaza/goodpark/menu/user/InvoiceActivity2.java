/*
 * Shows the user's invoices in a pull-to-refresh list. onCreate reads the phone number stored
 * under "tel" and sends it as leagureId to the invoice-list endpoint through
 * SendRequestWithHttpClientUtil. The response callback parses a JSON array into one map per
 * invoice and hands the list to All_Adapter. All_Adapter copies each map value into the TextView
 * paired with it by position. The pull-to-refresh callback does not fetch data; it only prints a
 * line and hides the header from a new thread. The class also holds a sample-data builder, plus a
 * raw request helper that posts its result to a Handler that only logs it.
 */
package com.alsaza.goodpark.menu.user;

import com.alsaza.goodpark.MyApplication;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发票信息页面
 */
public class InvoiceActivity2 extends Activity {

    private Button bt_invoice_back;
    /**
     * This is set in onCreate; the refresh callback and the response callback both reach it
     * through this field.
     */
    private RefreshListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invoice);
        bt_invoice_back = (Button) findViewById(R.id.bt_invoice_back);
        bt_invoice_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (RefreshListView)findViewById(R.id.list_invoice);
        listView.setRefreshCallBack(new RefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                new Thread(){
                    @Override
                    public void run() {
                        System.out.println("已经获取服务器新的数据");
                        listView.hideViewHeader();
                    }
                }.start();
            }
        });



        // When no phone is stored, the parameter becomes "leagureId=" with an empty value.
        String tele = SpTools.getString(this, "tel", "");
        String para = "leagureId=" + tele;
        SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/queryInvoiceList.do",para,1,new SendRequestWithHttpClientUtil.OnResposeListener() {
            @Override
            public void onResposeMessage(Message msg) {
                // The callback expects msg.obj to hold the response body as a String.
                String response = (String) msg.obj;
                System.out.println(response);

                List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array shows the toast, and the code below still installs an adapter
                    // with no rows.
                    if (jsonArray.length()==0){
                        Toast.makeText(InvoiceActivity2.this, "当前无数据", Toast.LENGTH_SHORT).show();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Each JSONObject must have every key read below. A missing key makes
                        // getString throw, which ends the loop in the catch block.
                        map.put("time_up", jsonObject.getString("invoiceTime"));
                        map.put("name", jsonObject.getString("invoiceTitle"));
                        map.put("content",jsonObject.getString("invoiceDetail"));
                        // invoiceTime fills both time_up and time_down, and invoiceReceiveaddr
                        // fills both addressNum and address, so each pair shows the same text.
                        map.put("time_down", jsonObject.getString("invoiceTime"));
                        map.put("clientname", jsonObject.getString("invoiceReceiver"));
                        map.put("tele", jsonObject.getString("invoiceReceiverphone"));
                        map.put("addressNum", jsonObject.getString("invoiceReceiveaddr"));
                        map.put("address", jsonObject.getString("invoiceReceiveaddr"));
                        map.put("money", jsonObject.getString("invoiceSum"));
                        datas.add(map);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // The adapter is set after the catch, so rows parsed before the failing
                    // element are still displayed.
                    MyApplication.OnRequestException(e, InvoiceActivity2.this);
                }
                // The key array and the view-id array are paired by index. For example, "money" at
                // index 8 goes into tv_invoice_money, also at index 8.
                InvoiceActivity2.this.listView.setAdapter(new All_Adapter(InvoiceActivity2.this,datas
                        ,R.layout.list_invoice_item2,
                        new String[]{"time_up","time_down","name","content","clientname","tele","addressNum","address","money"},
                        new int[]{R.id.tv_uptime_y,R.id.tv_fapiao_yuefen,R.id.tv_fapiao_gname,R.id.tv_fapiao_content,R.id.tv_fapiao_uname,R.id.tv_fapioa_phone,R.id.tv_fapiao_addressNum,R.id.tv_fapiao_addr,R.id.tv_invoice_money}));
            }
        });




    }

    /**
     * Builds five identical sample rows with the same keys the adapter binds, except addressNum,
     * which is left out.
     */
    public List<Map<String, Object>> getData() {
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        for (int i = 0; i <5; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("time_up", "2015年10月1日");
            map.put("time_down", "2015年八月");
            map.put("name", "xxxxxxxxxxxxxxx有限公司");
            map.put("content", "停车服务费");
            map.put("clientname", "李明");
            map.put("tele", "13800000000");
            map.put("address", "xxxxxxxxxxxxxxxxxx");
            map.put("money", "100元");
            datas.add(map);
        }
        return datas;
    }

    /**
     * 请求参数
     *
     * @param url
     * @param para
     */
    private void sendRequestWithHttpClient(final String url, final String para, final int result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpCient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url + "?" + para);
                System.out.println(url + "?" + para);
                try {
                    HttpResponse httpResponse = httpCient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        // The message is sent through the Handler so that it is handled on the
                        // thread that created the Handler, not on this worker thread.
                        Message message = new Message();
                        message.what = result;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 请求结果
    private Handler handler = new Handler() {
        // Only what == 1 is acted on, and it just prints the response body.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    String response = (String) msg.obj;
                    System.out.println("handler:"+response);
                    break;

                default:
                    break;
            }
        }
    };
/**
 * Binds a list of string-keyed maps to rows of a given layout. Each row's view caches its parts in
 * a tag map: key 1 holds the TextViews in tos order, and key 2 holds the delete ImageView.
 * Recycled rows therefore skip findViewById.
 */
class All_Adapter extends BaseAdapter {

    List<Map<String, Object>> datas;
    Context con;
    String[] froms;
    int layoutid;
    int[] tos;

    /**
     * froms must not be longer than tos, because getView looks up the view at each froms index. A
     * longer froms would throw IndexOutOfBoundsException.
     */
    public All_Adapter(Context con, List<Map<String, Object>> datas, int layoutid,
                       String[] froms, int[] tos) {
        this.con = con;
        this.datas = datas;
        this.layoutid = layoutid;
        this.froms = froms;
        this.tos = tos;
    }

    @Override
    public int getCount() {
        // The row count comes from the data list given to the constructor; a null list would throw
        // here.
        return datas.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int i, View arg1, ViewGroup arg2) {
        // A new row is inflated only when the list has no recycled view to offer. A recycled view
        // already carries the tag map built below.
        if (arg1 == null) {
            arg1 = LayoutInflater.from(con).inflate(layoutid, null);
            List<TextView> views = new ArrayList<TextView>();
            for (int j = 0; j < tos.length; j++) {
                // findViewById returns null when the layout lacks an id. That null is kept in the
                // list so the indexes stay aligned with froms.
                TextView t = (TextView) arg1.findViewById(tos[j]);
                views.add(t);
            }

            Map<Integer, Object> bindobjects = new HashMap<Integer, Object>();
            bindobjects.put(1, views);
            // The row layout must contain iv_deletefapiao_y, because setTag is called on the
            // result straight away.
            ImageView ivdelete = (ImageView)arg1.findViewById(R.id.iv_deletefapiao_y);
            // Every row's delete icon gets the same tag, 2, so the handler below logs the same id
            // whichever row is tapped.
            ivdelete.setTag(2);
            bindobjects.put(2, ivdelete);

            arg1.setTag(bindobjects);
        }

        // The unchecked casts depend on the map built above: key 1 holds the TextView list and key
        // 2 holds the ImageView.
        Map<Integer, Object> binds = (Map<Integer, Object>) arg1.getTag();
        List<TextView> vs = (List<TextView>) binds
                .get(1);
        Map<String, Object> ds = datas.get(i);
        for (int m = 0; m < froms.length; m++) {
            Object oo = ds.get(froms[m]);
            TextView tve = vs.get(m);
            // A missing key or missing view leaves the TextView's current text unchanged. On a
            // recycled row, that is the value from the row it last showed.
            if (oo == null || tve == null) {
                continue;
            }
            tve.setText(oo.toString());
        }

        ImageView ivdele= (ImageView) binds
                .get(2);
        // A fresh listener that does nothing is attached on every bind, replacing the previous
        // one.
        arg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
            // One listener instance is shared by all rows; it tells rows apart only by the view's
            // tag.
            ivdele.setOnClickListener(onclick_delete);
        return arg1;
    }
    //删除按钮点击监听
    View.OnClickListener onclick_delete=new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ImageView ivdelete=(ImageView) arg0;
            // The cast to Integer works because the tag was set to an int, which is boxed to
            // Integer.
            int id=(Integer)ivdelete.getTag();
            Log.v("admin", "clicked delete button ,id ="+id);
        }
    };

    }
}
