/*
 * Shows a wait panel while the game score is posted to a rank service, and registers the player
 * through PlayerReg first when no UID is stored. Network and registration callbacks only post
 * codes to the Handler, which swaps the wait and message panels on the thread that built the
 * dialog. When the user taps the failure text, the Handler runs init or initSocket again. A reply
 * with content stores the rank fields, sets IRQ_CODE to IRQ_NONE and dismisses; when afterShow is
 * set, it then opens ShowRank with the same listener.
 */
package com.ixdarix;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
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
 * Dialog that uploads the score, registering first when no UID is stored. Its outcome reaches
 * ex_epl only through dismiss(), which reads Constants.IRQ_CODE.
 */
public class ShowSendRank extends Dialog { 
	/**
	 * Static reference to the open dialog, set by the constructor and cleared in dismiss().
	 */
	public static ShowSendRank ranklist;
	private EPListener ex_epl;
	Context dia_context;
	boolean afterShow=false;
	private int game_score;
	/**
	 * Handler codes; their values only need to differ from each other.
	 */
	private final int SHOW_FAIL=1000;
	private final int SHOW_REG_FAIL=1100;
	private final int SHOW_RANK_DIA=1200;
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RelativeLayout rl_msg;
			TextView tv_des;
			RelativeLayout rl_wait;
			switch (msg.what) {
			case SHOW_FAIL:
				// Upload failed: hides the wait panel and turns the message text into a retry link
				// that posts the score again without registering.
				rl_msg=(RelativeLayout)findViewById(ContextMix.getId(dia_context, "rl_msg"));
				rl_wait=(RelativeLayout)findViewById(ContextMix.getId(dia_context, "rl_wait"));
				rl_wait.setVisibility(View.GONE);
				rl_msg.setVisibility(View.VISIBLE);
				final RelativeLayout frl_msg=rl_msg;
				final RelativeLayout frl_wait=rl_wait;
				tv_des=(TextView)findViewById(ContextMix.getId(dia_context, "tv_score_msg"));
				tv_des.setText("积分上传失败, 点击此处重试.");
				tv_des.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						frl_wait.setVisibility(View.VISIBLE);
						frl_msg.setVisibility(View.GONE);
						initSocket();
					}
				});
				rl_msg.setVisibility(View.VISIBLE);
				break;
			// Registration failed: swaps the same panels, but retry runs init(), which checks the
			// UID again and registers if it is still missing.
			case SHOW_REG_FAIL:
				rl_msg=(RelativeLayout)findViewById(ContextMix.getId(dia_context, "rl_msg"));
				rl_wait=(RelativeLayout)findViewById(ContextMix.getId(dia_context, "rl_wait"));
				rl_wait.setVisibility(View.GONE);
				final RelativeLayout frl_msg2=rl_msg;
				final RelativeLayout frl_wait2=rl_wait;
				tv_des=(TextView)findViewById(ContextMix.getId(dia_context, "tv_score_msg"));
				tv_des.setText("积分上传失败, 点击此处重试.");
				tv_des.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						frl_wait2.setVisibility(View.VISIBLE);
						frl_msg2.setVisibility(View.GONE);
						init();
					}
				});
				rl_msg.setVisibility(View.VISIBLE);
				break;
			case SHOW_RANK_DIA:
				// Opened after this dialog has already dismissed and called the listener.
				new ShowRank(dia_context,ex_epl).show();
				break;
			}
		}
	};
	
	void initSocket(){
		try {
			String uid_tmp=ContextMix.getCryptCfg(dia_context, "UID");
			int uid=-1;
			// A missing or non-numeric stored UID is sent as -1.
			if(ContextMix.isNumeric(uid_tmp))uid=Integer.parseInt(uid_tmp);
			// The score is saved in the encrypted config before the request, whatever the result.
			ContextMix.putCryptCfg(dia_context, "RSCORE", game_score+"");
			Constants.out(">>>>>>>>>>>>>>   (ShowSendRank)Socket初始读取排名数据,uid:"+uid+"  积分："+game_score+" pid:"+ContextMix.getPid(dia_context));
			String[] param={
					"uid="+URLEncoder.encode(uid+"","UTF-8"),
					"pid="+URLEncoder.encode(ContextMix.getPid(dia_context)+"","UTF-8"),
					"score="+URLEncoder.encode(game_score+"","UTF-8")
			};
			new HttpThread(HttpThread.URL_RANK,param,new CallBackHttp() {

				@Override
				public void Success(ArrayList<String> result) {
					// A null or empty reply sets IRQ_CODE to IRQ_RC_SENDSCORE, so closing later
					// with the OK button reports EPFailed.
					if(result==null||result.size()<=0){
						Constants.IRQ_CODE=Constants.IRQ_RC_SENDSCORE;
						ShowSendRank.this.handler.sendEmptyMessage(SHOW_FAIL);
						Constants.out(">>>>>>>>>>>>>>>  读取排名数据失败,  ShowSendRank");
					}else{
						try {
							// Reply order is position, score, rank text; a reply shorter than
							// three items throws at get(2) before anything is stored, and the
							// branch still goes on as a success.
							ContextMix.putCfg(dia_context, "RANK", result.get(2));
							ContextMix.putCfg(dia_context, "URPOS", result.get(0));
							ContextMix.putCfg(dia_context, "SSCORE", result.get(1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Set before dismiss(), which tells the listener from IRQ_CODE.
						Constants.IRQ_CODE=Constants.IRQ_NONE;
						ShowSendRank.this.dismiss();
						if(afterShow){
							ShowSendRank.this.handler.sendEmptyMessage(SHOW_RANK_DIA);
						}
						Constants.out(">>>>>>>>>>>>>>>  成功读取排名数据, 存入排行数据, 准备装载显示排名在 ShowSendRank");
						if(result.size()>2)Constants.out(">>>>排名内容:"+result.get(2));
					}
				}

				@Override
				public void Fail() {
					// Fail leaves IRQ_CODE as it was and only shows the retry panel.
					ShowSendRank.this.handler.sendEmptyMessage(SHOW_FAIL);
				}
				
			}).start();
		} catch (Exception e) {
		}
	}
	
	public ShowSendRank(Context context,int score,boolean isafterShowRank,EPListener epl) {
		// The style, the layout and every view id are looked up by name through ContextMix.
		super(context, ContextMix.getStyle(context, "dialog"));
		setContentView(ContextMix.getLayout(context, "send_score"));
		dia_context=context;
		game_score=score;
		ranklist=this;
		afterShow=isafterShowRank;
		ex_epl=epl;
		ImageButton ib_ok=(ImageButton)findViewById(ContextMix.getId(context, "ib_ok"));
		ib_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog at any point; because dismiss() reports from the current
				// IRQ_CODE, closing before any reply reports whatever code was set earlier.
				ShowSendRank.this.dismiss();
			}
		});
		// Runs in the constructor, so the upload starts before show() is called.
		init();
		this.setCancelable(false);
	}
	
	void init(){
		try {
			String uid=ContextMix.getCryptCfg(dia_context, "UID");
			// 没有用户ID时先注册，注册成功后再上传积分
			if(uid==null||uid.length()==0){
				new PlayerReg(dia_context, new EPListener() {
					@Override
					public void EPSuccess() {
						Constants.out("■■■■■■■■■■■■成功完成注册, 在发送积分操作之前");
						initSocket();
					}
					@Override
					public void EPFailed() {
						ShowSendRank.this.handler.sendEmptyMessage(SHOW_REG_FAIL);
						Constants.out("■■■■■■■■■■■■注册失败, 在发送积操之前");
					}
				});
			}else{
				initSocket();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		ranklist=null;
		// The result is read only from the static IRQ_CODE, so whichever code last wrote it
		// decides which listener method is called.
		if(Constants.IRQ_CODE==Constants.IRQ_NONE){
			ex_epl.EPSuccess();
		}else{
			ex_epl.EPFailed();
		}
	}
	

}
