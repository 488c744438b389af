/*
 * Static entry points save the caller's context, listener and score in shared static fields, check
 * the network, and post a message code to one handler. The handler then opens the score-upload
 * dialog, the rank dialog, or, when offline, a message dialog.
 */
package com.game.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdarix.ShowMsg;
import com.ixdarix.ShowRank;
import com.ixdarix.ShowSendRank;
import com.belrotix.util.ContextMix;
import com.belrotix.util.Constants;

public class EP {

	/**
	 * All calls share these fields. Each entry point overwrites context and ex_epl, and the upload
	 * entry points also set game_score and show_rank.
	 */
	private static Context context;
	private static EPListener ex_epl;
	private static int game_score;
	private static boolean show_rank;
	private static final int UPLOADSCORE_SHOW = 1;
	private static final int UPLOADSCORE = 2;
	private static final int SHOWRANK = 3;
	private static final int SHOWMSG = 4;


	public static void ShowRank(Context ctx, EPListener epl) {
		context = ctx;
		ex_epl = epl;
		// When offline, the network-failure code is stored before SHOWMSG is posted, so dismissing
		// ShowMsg reports EPFailed.
		if(ContextMix.networkIsOk(context)){	mHandler.sendEmptyMessage(SHOWRANK);
		}else{Constants.IRQ_CODE = Constants.IRQ_NETWORK_FAIL;mHandler.sendEmptyMessage(SHOWMSG);}
	}

	public static void UploadScore(Context ctx,int score, EPListener epl) {
		context = ctx;
		ex_epl = epl;
		game_score = score;
		show_rank = false;
		if(ContextMix.networkIsOk(context)){	mHandler.sendEmptyMessage(UPLOADSCORE);
		}else{Constants.IRQ_CODE = Constants.IRQ_NETWORK_FAIL;mHandler.sendEmptyMessage(SHOWMSG);}
	}

	public static void UploadScore4Show(Context ctx,int score, EPListener epl) {
		context = ctx;
		ex_epl = epl;
		game_score = score;
		show_rank = true;
		if(ContextMix.networkIsOk(context)){	mHandler.sendEmptyMessage(UPLOADSCORE_SHOW);
		}else{Constants.IRQ_CODE = Constants.IRQ_NETWORK_FAIL;mHandler.sendEmptyMessage(SHOWMSG);}
	}

	/**
	 * 消息通知
	 */
	public static Handler mHandler = new Handler() {
		// The fields are read when the message runs, not when it is posted. Both upload codes open
		// the same dialog and differ only in show_rank.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADSCORE_SHOW:
				new ShowSendRank(context, game_score, show_rank,ex_epl).show();
				break;
			case UPLOADSCORE:
				new ShowSendRank(context, game_score, show_rank,ex_epl).show();
				break;
			case SHOWRANK:
				new ShowRank(context, ex_epl).show();
				break;	
			case SHOWMSG:
				new ShowMsg(context, ex_epl).show();
				break;	
			}
		}
	};

}
