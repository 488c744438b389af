/*
 * Registers a player with the server, stores the returned id and password in encrypted config, and
 * then reports to the listener. The constructor starts the request right away, and the static pr
 * holds the newest instance. RegResult applies the same store-then-report rules to credentials
 * passed in directly.
 */
package com.ixdarix;

import android.content.Context;

import com.game.main.EPListener;
import com.belrotix.util.CallBackHttp;
import com.belrotix.util.ContextMix;
import com.belrotix.util.HttpThread;
import com.belrotix.util.Constants;

import java.util.ArrayList;

public class PlayerReg{

	Context context;
	EPListener ex_epl;

	/**
	 * Each constructor sets this to the most recent instance.
	 */
	public static PlayerReg pr;
	public PlayerReg(Context c, EPListener epl){
		pr = this;
		ex_epl = epl;
		context = c;
		initSocket();
	}

	/**
	 * Sends another registration request only when no UID is stored. An exception while reading is
	 * printed and swallowed.
	 */
	void startReg(){
		try {
			String username = ContextMix.getCryptCfg(context, "UID");
			if(username==null){
				initSocket();
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * 初始连接服器
	 * 取回用户的主键和密码
	 */
	void initSocket(){
		// URL_REG is sent with no parameters. The first result line is saved as both UID and
		// USERNAME, and the second as PSD.
		HttpThread ht = new HttpThread(HttpThread.URL_REG,null,new CallBackHttp() {
			@Override
			public void Success(ArrayList<String> results) {
				if(results!=null && results.size()>1){
					// If any store throws, the exception is printed and neither listener method is
					// called.
					try {
						ContextMix.putCryptCfg(context, "UID", results.get(0));
						ContextMix.putCryptCfg(context, "PSD", results.get(1));
						ContextMix.putCryptCfg(context, "USERNAME", results.get(0));
						ex_epl.EPSuccess();//注册成功, 通知EP, 进入下一步逻辑
					} catch (Exception e) {e.printStackTrace();}
				}else{
					// A result without both lines reports EPFailed, as Fail() does.
					Constants.IRQ_CODE = Constants.IRQ_RC_PLAYERREG;
					ex_epl.EPFailed();//注册失败, 通知EP, 显示结果
				}
			}
			@Override
			public void Fail() {ex_epl.EPFailed();}
		});
		ht.start();
		Constants.out(">>>  end http in PlayerReg <<<");
	}
	/**
	 * A null or empty userid reports EPFailed with IRQ_RC_PLAYERREG. The password is not checked.
	 */
	public void RegResult(String userid, String password) {
		if(userid!=null && userid.length()>0){
			try {
				ContextMix.putCryptCfg(context, "UID", userid);
				ContextMix.putCryptCfg(context, "PSD", password);
				ContextMix.putCryptCfg(context, "USERNAME", userid);
				ex_epl.EPSuccess();//注册成功, 通知EP, 进入下一步逻辑
			} catch (Exception e) {e.printStackTrace();}
		}else{
			Constants.IRQ_CODE = Constants.IRQ_RC_PLAYERREG;
			ex_epl.EPFailed();//注册失败, 通知EP, 显示结果
		}
	}
}
