/*
 * Shows a fixed three-entry grid of local shortcuts and, below it, rows of icons fetched from the
 * server and built in code. On activity creation it builds the grid, reads saved values from the
 * "test" preferences, and then either reuses the icon list kept in a static field or starts a
 * worker thread to fetch it. The thread fills that static list and sends message 3 on success or 4
 * on failure to the handler made in onCreate. The handler then calls seticon on the main thread or
 * shows a toast. seticon lays the icons out three per row, and each tile opens either the dialer
 * or a web view.
 */
package com.renvono.tang.set.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvono.FragmentsAvailable;
import com.renvono.LinphoneActivity;
import com.renvono.LoginActivity2;
import com.renvono.R;
import com.renvono.WebViewofguanggao;
import com.renvono.mine.AboutActivity;
import com.renvono.mine.BalanceActivity;
import com.renvono.tang.db.MoreIcon;
import com.renvono.tang.set.HttpUtils;
import com.renvono.tang.set.MD5;
import com.renvono.tang.set.Misc;
import com.renvono.tang.set.UserConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewStoreFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	public SharedPreferences myShared;
	private SharedPreferences.Editor editor;
	private  ArrayList<UrlBean> beans;
	private String uri;
	/**
	 * Filled from preference keys "2" plus the index, with "size" entries.
	 */
	public String[] url;
	/**
	 * Static, so a fetched list outlives this fragment instance; the worker thread replaces it and
	 * seticon reads it.
	 */
	private static List<MoreIcon> sicon;
	private ShowMoreIcon loader;
	private Runnable myrunnable2;
	/**
	 * Static and reassigned in every onCreate, so the worker posts to the most recently created
	 * fragment's handler.
	 */
	private static Handler handler;
	/**
	 * Set true just before the fetch; the runnable does nothing unless it is true when it starts.
	 */
	private boolean isrun;
	private MyGridViewAdapter gridViewAdapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread, so seticon and the toast run there even though the fetch
		// result comes from the worker thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The fragment may be detached by the time the fetch finishes; the message is then
				// dropped.
				if (getActivity() == null) {
					return;
				}
				if (msg.what == 3) {
					seticon(view);
					// Clearing isfirst lets later creations reuse the cached sicon instead of
					// fetching again.
					LinphoneActivity.isfirst = false;
				} else {
					Toast.makeText(getActivity(), "获取图标失败", Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because initView, seticon and the handler look up children through it.
		view = inflater.inflate(R.layout.activity_new_store, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initIcon must run before initView, because the adapter reads beans; it also sets loader,
		// which seticon needs.
		this.initIcon();
		initView();
		

		myShared = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		editor = myShared.edit();
		uri = myShared.getString("uri", "");
		int size = myShared.getInt("size", 0);
		url = new String[size];
		// Entry i is read from key "2"+i; for size 2 the keys are "20" and "21", and a missing key
		// yields an empty string.
		for (int i = 0; i < size; i++) {
			url[i] = myShared.getString("2" + i, "");
			if (url[i].equals("")) {
				continue;
			}
		}
		
		isrun = true;
		// The cached list is used only when it exists and isfirst is false; otherwise the icons
		// are fetched again.
		if(sicon != null && !LinphoneActivity.isfirst){
			
			this.seticon(view);
		}else{
			geticon();
		}
	
	}
	
	
	private void initView() {
		GridView gv_view = (GridView) view.findViewById(R.id.gv_view);
		gridViewAdapter = new MyGridViewAdapter();
		gv_view.setAdapter(gridViewAdapter);
		gv_view.setOnItemClickListener(this);
	}

	private void initIcon(){
		// Reuses the existing ShowMoreIcon.instance when there is one, so images load through a
		// shared loader.
		if (ShowMoreIcon.instance == null) {
			 loader = new ShowMoreIcon(getActivity());
		} else {
			loader = ShowMoreIcon.instance;
		}
		
		// All three entries have an empty imgUrl, so the adapter shows their drawables; their
		// order must match pages in onItemClick.
		beans = new ArrayList<NewStoreFragment.UrlBean>();
		beans.add(new UrlBean(R.drawable.kahaochongzhi, "充值", "", ""));
		beans.add(new UrlBean(R.drawable.huafeichaxun, "话费查询", "", ""));
		beans.add(new UrlBean(R.drawable.kahaochongzhi, "设置", "", ""));
		
	}
	
	
	
	class UrlBean {
		public int img;
		public String title;
		public String imgUrl;
		public String url;

		public UrlBean(int img, String title, String imgUrl, String url) {
			this.img = img;
			this.url = url;
			this.title = title;
			this.imgUrl = imgUrl;
		}

		@Override
		public String toString() {
			return "UrlBean [img=" + img + ", title=" + title + ", imgUrl="
					+ imgUrl + ", url=" + url + "]";
		}

	}

	/**
	 * Holds a grid cell's child views and is stored as that cell's tag, so recycled cells skip
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
	


	private void geticon(){
		myrunnable2 = new Runnable(){

			@Override
			public void run() {
				String more;
				// Checked once when the thread starts; it does not cancel a request that is
				// already running.
				if(isrun)
				{
					HttpUtils http = new HttpUtils();
					UserConfig config = UserConfig.getInstance();
					
					String[] keys1 = {"uid","password","code"};
					// Values line up with keys1 by index; code is the MD5 of the uid followed by a
					// fixed suffix.
					String[] values1 = {config.uid,Misc.cryptDataByPwd(config.pwd),MD5.toMD5(config.uid+"SIGN_KEY_PLACEHOLDER")};
					more =http.getJson("http://api.example/moreapi.php",keys1,values1, 0);
					try {
						
						// Assigned before parsing, so a failure leaves an empty or partly filled
						// list in place of the old one.
						sicon = new ArrayList<MoreIcon>();
						JSONObject result = new JSONObject(more);
						int msg = result.getInt("err_code");
						JSONArray data = result.getJSONArray("data");
						// Success needs err_code 0 and at least one entry; an empty data array is
						// reported as 4, the same as an error.
						if(msg == 0 && data.length()>0){
							for(int i = 0;i<data.length();i++){
								JSONObject content = data.getJSONObject(i);
								String url = content.getString("url");
								String icon = content.getString("icon");
								String title = content.getString("title");
								MoreIcon some = new MoreIcon();
								
								some.setIcon(icon);
								some.setTitle(title);
								some.setUrl(url);
								sicon.add(some);
							}
							handler.sendEmptyMessage(3);
							
						}else{
							handler.sendEmptyMessage(4);
						}
						
					}catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(4);
					}
					
					
				}
				
			}
			
		};
		new Thread(myrunnable2).start();
		
	}
	
    /**
     * Rebuilds the icon area on every call by clearing new_list and adding rows of up to three
     * tiles. Each tile is one third of the second value from getpx() wide. It does nothing when
     * the list is null or empty.
     */
    public void seticon(View v){
    	if(sicon != null && sicon.size()>0){
    		int pingmuwidth =  LinphoneActivity.instance().getpx()[1];
    		LinearLayout newList = (LinearLayout) v.findViewById(R.id.new_list);
    		newList.removeAllViews();
    		int size = sicon.size();
    		
    		// The loop runs size/3 + 1 times. For 7 icons, j runs 0..2 and the last row stops at k
    		// = 7%3 = 1 after one tile. For 6 icons, the third pass breaks at k 0, so that row
    		// holds no tiles.
    		int hangshu = size/3;
    		for(int j=0;j<= hangshu;j++){
    			LinearLayout row = new LinearLayout(getActivity());
    			
    			float scale = getActivity().getResources().getDisplayMetrics().density; 	
    			// Converts dp to pixels with rounding; at density 2.0, 75 dp gives 150 px and 40
    			// dp gives 80 px.
    			int height = (int)(75 * scale + 0.5f);
    			int ivsize = (int)(40 * scale + 0.5f);
				LinearLayout.LayoutParams  lp1;
				lp1 = new LinearLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
				lp1.gravity = Gravity.BOTTOM;
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setBackgroundColor(Color.WHITE);
				
    			for(int k =0;k<3;k++){
    				if(j==hangshu && k==size%3){
    					break;
    				}
    				if(j*3+k >= sicon.size()){
    					// Returning ends the whole method, so the row being built is not added;
    					// the break above normally stops first.
    					return;
    				}
    				MoreIcon content = sicon.get(j*3+k);
    				if(content == null ){
    					// A null entry also returns, leaving this row and all later rows out.
    					return ;
    				}
    				String icon = content.getIcon();
    				String title = content.getTitle();
    				final String url1 = content.getUrl();
    				LinearLayout childll = new LinearLayout(getActivity());
    				LinearLayout.LayoutParams lp2;
    				childll.setOrientation(LinearLayout.VERTICAL);
    				int itemwidth = pingmuwidth/3;
    				lp2 = new LinearLayout.LayoutParams  (itemwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    				
    				lp2.gravity = Gravity.CENTER;
    				childll.setBackgroundColor(Color.WHITE);
    				
    				
    				LinearLayout ll_icon = new LinearLayout(getActivity());
					LinearLayout.LayoutParams  lp3 =  new LinearLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
					ll_icon.setOrientation(LinearLayout.VERTICAL);
					lp3.gravity = Gravity.CENTER_VERTICAL;
    				
    				
    				final ImageView iv = new ImageView(getActivity());
    				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams (ivsize,ivsize);
    				lp4.gravity = Gravity.CENTER;
    				iv.setLayoutParams(lp4);
    				// The image arrives later through the callback, which fills the captured iv; a
    				// null bitmap falls back to creat_bt.
    				loader.downloadImage(icon, true, true, false, new ShowMoreIcon.ImageCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
						
								iv.setImageBitmap(bitmap);
							}else{
								iv.setImageResource(R.drawable.creat_bt);
							}
						}

					});
    				
    				TextView tv = new TextView(getActivity());
    				LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
    						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    				tv.setGravity(Gravity.CENTER);
    				tv.setLayoutParams(lp5);
    				tv.setTextSize(12);
    				
    				int [] [] state =new int [2][];
    				state[0] = new int[]{android.R.attr.state_pressed};
    				state[1] = new int[]{android.R.attr.state_enabled};
    				// The pressed state is listed first so it wins over enabled; the text uses the
    				// first colour while pressed and the second otherwise.
    				ColorStateList colorList = new ColorStateList(state, new int[]{0xff26ede1,0xff878787});
    				tv.setTextColor(colorList);
    				tv.setText(title);
    				ll_icon.addView(iv,lp4);
    				ll_icon.addView(tv,lp5);
    				childll.addView(ll_icon,lp3);
    				
    				
    				
    				// Replaces the white background set earlier on this tile.
    				childll.setBackgroundResource(R.drawable.grid_bg);
    				
    				childll.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// a purely numeric url opens the dialer with the service number, anything else the web view
							Pattern pattern = Pattern.compile("[0-9]*");
							// matches() requires the whole string to be digits, and "[0-9]*" also
							// matches an empty url. The dialer gets LinphoneActivity.kefu, not the
							// digits of url1.
							if(pattern.matcher(url1).matches()){
								
	    	                    Bundle bundle = new Bundle();
	    	                    bundle.putString("phone", LinphoneActivity.kefu);
	    	                    LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.DIALER, bundle);
	
							}else
							{
	        		        Intent intent= new Intent(getActivity(),WebViewofguanggao.class);
	        				intent.putExtra("url",url1);
	        				startActivity(intent);       				
							}								
						}
	        						
	    			});
    				
    				row.addView(childll, lp2);
    			}
    			newList.addView(row, lp1);
    			newList.invalidateChild(row, null);
    		}
    		

    	}
    } 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 opens LoginActivity2, 1 BalanceActivity and 2 AboutActivity, matching the
		// three beans. A bean added without a page here would throw
		// ArrayIndexOutOfBoundsException.
		Class<?>[] pages = { LoginActivity2.class, BalanceActivity.class, AboutActivity.class };
		startActivity(new Intent(getActivity(), pages[position]));
	}
	/**
	 * 
	 * gridviewAdapter
	 *
	 */
	class MyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated only when there is nothing to recycle; otherwise its holder
			// comes back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_gridview_layout, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_view);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UrlBean urlBean = (UrlBean) getItem(position);
			if(!TextUtils.isEmpty(urlBean.imgUrl)) {
				// Copied into a final local so the asynchronous image callback can reach the
				// cell's views.
				final ViewHolder holder1 = holder;
				//加载图片
				loader.downloadImage(urlBean.imgUrl, true, true, false, new ShowMoreIcon.ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							holder1.imageView.setImageBitmap(bitmap);
						}else{
							holder1.imageView.setImageResource(R.drawable.creat_bt);
						}
					}

				});
			} else {
				//本地资源
				holder.imageView.setImageResource(urlBean.img);
			}
			holder.textView.setText(urlBean.title);
			
			return convertView;
		}

	}

}
