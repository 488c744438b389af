/*
 * Dialog that shows the server leaderboard and the player's own position. On creation it registers
 * the player if no USERNAME is stored; otherwise it shows the cached ranking if there is one, or
 * fetches it over HTTP. Fetched data is cached under RANK, URPOS and SSCORE, and loadRankData
 * always renders from that cache and posts view updates to the dialog's handler. Failures show a
 * tap-to-retry message, and dismissing reports success or failure from IRQ_CODE.
 */
package com.ixdarix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.main.EPListener;
import com.belrotix.util.CallBackHttp;
import com.belrotix.util.ContextMix;
import com.belrotix.util.HttpThread;
import com.belrotix.util.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 排名显示框
 */
public class ShowRank extends Dialog {

	Context dia_context;

	private EPListener ex_epl;
	public ShowRank(final Context context, EPListener epl) {
		super(context, ContextMix.getStyle(context,"dialog"));
		setContentView(ContextMix.getLayout(context,"rank_box"));
		dia_context = context; ex_epl = epl;
		ranklist = this;

		ImageButton ib_ok = (ImageButton) findViewById(ContextMix.getId(context,"ib_ok"));
		ib_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dismiss();
			}
		});

		// The handler already exists here, because field initializers run before the constructor
		// body. Messages posted during init run later on the looper.
		init();
		setCancelable(false);
	}

	public void show() {
		super.show();
	}
	
	/**
	 * If there is no USERNAME, PlayerReg runs first: its success fetches ranks and its failure
	 * shows the registration retry. A cached RANK is shown without a request, and otherwise ranks
	 * are fetched. Any exception is printed, and nothing is shown.
	 */
	void init(){
		try {
			String username = ContextMix.getCryptCfg(dia_context, "USERNAME");
			if(username==null){
				// PlayerReg starts its request in its constructor, so the instance does not need
				// to be kept.
				new PlayerReg(dia_context, new EPListener(){
					public void EPSuccess() {
						Constants.out("■■■■■■■■■成功注册, 在查询排名数据前");
						initSocket();
					}
					public void EPFailed() {
						Constants.out("■■■■■■■■■注册失败, 在查询排名数据前");
						handler.sendEmptyMessage(SHOW_REG_FAIL);
					}
				});
			}else if(rankExist()){loadRankData();}
			else{initSocket();}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * 初次取回排行榜信息
	 */
	void initSocket(){
		try {
			String uid_tmp = ContextMix.getCryptCfg(dia_context, "UID");
			// uid falls back to -1 when UID is missing or not numeric. Each value is URL-encoded
			// as UTF-8 into a name=value pair.
			int uid = ContextMix.isNumeric(uid_tmp)?Integer.parseInt(uid_tmp):-1;
			
			String[] parms = new String[3];
			parms[0] = "uid=" + URLEncoder.encode(uid+"", "UTF-8");
			parms[1] = "pid=" + URLEncoder.encode(ContextMix.getPid(dia_context)+"", "UTF-8");
			parms[2] = "score=" + URLEncoder.encode("-1", "UTF-8");
			Constants.out(">>>>>>>>>>>>>>   (ShowRank)Socket初始读取排名数据,uid:"+uid+"  积分0 pid:"+ContextMix.getPid(dia_context));
			
			HttpThread ht = new HttpThread(HttpThread.URL_RANK, parms, new CallBackHttp() {
				@Override
				public void Success(ArrayList<String> results) {
					// results[2] is cached as RANK, [0] as URPOS and [1] as SSCORE, all before
					// display. A shorter result shows the cached RANK, and fails without one.
					if(results!=null && (results.size()>2 || rankExist())){
						try {
							ContextMix.putCfg(dia_context, "RANK", results.get(2));
							ContextMix.putCfg(dia_context, "URPOS", results.get(0));
							ContextMix.putCfg(dia_context, "SSCORE", results.get(1));
						} catch (Exception e) {e.printStackTrace();}
						loadRankData();
						
						Constants.out(">>>>>>>>>>>>>>>  成功读取排名数据, 存入排行数据, 准备装载显示排名在 ShowRank");
						if(results.size()>2){
							Constants.out(">>>>排名内容:"+results.get(2));
						}
					}else{
						Constants.IRQ_CODE = Constants.IRQ_RC_SHOWRANK_FROM_SERVER;
						handler.sendEmptyMessage(SHOW_FAIL);
						Constants.out(">>>>>>>>>>>>>>>  首次读取排名数据失败 ShowRank");
					}
				}
				// This transport failure leaves IRQ_CODE unchanged, unlike the short-result
				// branch, before showing the retry message.
				public void Fail() {handler.sendEmptyMessage(SHOW_FAIL);}
			});
			ht.start();
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * 成功读取后页面显示
	 */
	void loadRankData(){
		String data = null, upos = null, uscore_server = null;
		try {
			data = ContextMix.getCfg(dia_context, "RANK");
			upos = ContextMix.getCfg(dia_context, "URPOS");
			uscore_server = ContextMix.getCfg(dia_context, "SSCORE");
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(SHOW_FAIL); return;
		}
		// RANK holds alternating name and score fields joined by '#', with one trailing character
		// dropped. For example, "Ann#120#Bob#95#" becomes [Ann, 120, Bob, 95], which gives rows ("
		// 1.", Ann, 120) and ("  2.", Bob, 95).
		String[] rank = data.substring(0, data.length()-1).split("#");
		ArrayList<RankDataUpdate> rdus = new ArrayList<RankDataUpdate>();
		RankDataUpdate rdu = null;
		for(int i=0; i<rank.length; i++){
			if(rdu==null)rdu = new RankDataUpdate();
			int yu = i%2;
			// Positions 1 to 9 get two leading spaces so they line up with 10 and above. A final
			// name with no score after it never gets added.
			if(yu==0){rdu.id = (i/2<9?"  ":"")+(i/2+1)+".";rdu.name = rank[i];}
			if(yu==1){rdu.score = rank[i];rdus.add(rdu);rdu = null;}
		}
		Message msg = new Message(); 
		// The ranks are shown, so dismiss() reports EPSuccess whatever an earlier call left.
		Constants.IRQ_CODE = Constants.IRQ_NONE;
		// ra is created only on the first call, so a later reload in the same dialog keeps the
		// first list.
		if(ra==null)ra = new RankAdapter(dia_context,rdus);
		// SHOW_LV is posted before BIND_SELFDATA, so the list appears before the own-position line
		// is filled.
		handler.sendEmptyMessage(SHOW_LV);
		Bundle b = new Bundle();
		b.putString("selfdes", upos);
		b.putString("uscore", uscore_server);
		msg.setData(b);
		msg.what = BIND_SELFDATA;
		handler.sendMessage(msg);
	}

	private final int SHOW_LV = 1000;
	private final int BIND_SELFDATA = 1200;
	private final int SHOW_REG_FAIL = 1300;
	private final int SHOW_FAIL = 1400;
	private RankAdapter ra = null;
	/**
	 * All view changes go through this handler. HTTP callbacks and init post message codes to it
	 * instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LV: {//更新排名
				ListView lv_rank = (ListView) findViewById(ContextMix.getId(dia_context,"lv_rank"));
				if (lv_rank != null) {lv_rank.setAdapter(ra);}
				lv_rank.setVisibility(View.VISIBLE);
				final RelativeLayout ui_wait = (RelativeLayout) findViewById(ContextMix.getId(dia_context,"rl_wait"));
				ui_wait.setVisibility(View.GONE);
				break;
			}
			case BIND_SELFDATA:
				TextView tv_selfdes = (TextView) findViewById(ContextMix.getId(dia_context,"tv_selfdes"));
				String tmp = msg.getData().getString("selfdes");
				// The line is filled only when URPOS is a positive number. URPOS "7" with SSCORE
				// "350" gives 您的积分 350 排名第7位, while "0" or null leaves it empty.
				tv_selfdes.setText(tmp!=null && ContextMix.isNumeric(tmp) && Integer.parseInt(tmp)>0?"您的积分 "+msg.getData().getString("uscore")+" 排名第"+tmp+"位":"");
				break;
			// Retry runs init again, so registration is attempted again while USERNAME is still
			// missing.
			case SHOW_REG_FAIL: {
				ListView lv_rank = (ListView) findViewById(ContextMix.getId(dia_context,"lv_rank"));
				lv_rank.setVisibility(View.GONE);
				final RelativeLayout ui_wait = (RelativeLayout) findViewById(ContextMix.getId(dia_context,"rl_wait"));
				ui_wait.setVisibility(View.GONE);
				final RelativeLayout rl_msg = (RelativeLayout) findViewById(ContextMix.getId(dia_context,"rl_msg"));
				rl_msg.setVisibility(View.VISIBLE);
				final TextView tv_des = (TextView) findViewById(ContextMix.getId(dia_context,"tv_score_msg"));
				tv_des.setText("获取积分失败, 点击此处重试.");
				tv_des.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ui_wait.setVisibility(View.VISIBLE);
						rl_msg.setVisibility(View.GONE);
						init();
					}
				});
				break;
			}
			// Retry here skips registration: a cached RANK is shown, and otherwise the fetch is
			// repeated.
			case SHOW_FAIL: {
				ListView lv_rank = (ListView) findViewById(ContextMix.getId(dia_context,"lv_rank"));
				lv_rank.setVisibility(View.GONE);
				final RelativeLayout ui_wait = (RelativeLayout) findViewById(ContextMix.getId(dia_context,"rl_wait"));
				ui_wait.setVisibility(View.GONE);
				final RelativeLayout rl_msg = (RelativeLayout) findViewById(ContextMix.getId(dia_context,"rl_msg"));
				rl_msg.setVisibility(View.VISIBLE);
				final TextView tv_des = (TextView) findViewById(ContextMix.getId(dia_context,"tv_score_msg"));
				tv_des.setText("获取积分失败, 点击此处重试.");
				tv_des.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ui_wait.setVisibility(View.VISIBLE);
						rl_msg.setVisibility(View.GONE);
						if (rankExist()){loadRankData();} else {initSocket();}
					}
				});
			    break;
			}
			}
		}
	};

	/**
	 * 缓存中是否有排行数据
	 */
	private boolean rankExist(){
		String data = null;
		try {
			data = ContextMix.getCfg(dia_context, "RANK");
		} catch (Exception e) {e.printStackTrace();}
		return data!=null;
	}
	
	/**
	 * Points to the open dialog. The constructor sets it and dismiss clears it.
	 */
	public static ShowRank ranklist;

	/**
	 * If the ranks were never rendered, the outcome depends on whatever IRQ_CODE already held,
	 * because a transport failure in initSocket does not set it.
	 */
	public void dismiss() {
		super.dismiss();
		ranklist = null;
		if (Constants.IRQ_CODE == Constants.IRQ_NONE) {
			ex_epl.EPSuccess();
		} else {
			ex_epl.EPFailed();
		}
	}

}
