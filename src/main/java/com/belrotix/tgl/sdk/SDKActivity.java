/*
 * Base Unity activity that loads pay-point entries and UI strings from two asset text files, shows
 * purchase dialogs, and reports the results back to a Unity object. onCreate must run first: it
 * stores the static Resources used by loadTxt, builds the Handler that dispatches by Message.what,
 * and fills msgs and strings. Callers pick an entry by index through sendSDKMessage or
 * showSDKMessage. These store the entry in thisMsg before the subclass's sendSDKMessage() or the
 * dialog reads it, either directly or after a trip through the Handler. Results go to the Unity
 * object named by unityLinker through sendSuccess, sendFail and sendCancel.
 */
package com.belrotix.tgl.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 说明： SDKActivity通过在Unity资源文件中的一个txt文档来读取消息内容。 资源文件为assets/payPoint.txt。
 * txt中每一个计费点消息的内容，通过哈希表存储，便于读取。 另外，unity端通过编号sendMessage来接口来调用sdk代码，或者在sdk中手动调用
 * sendMessage接口，实现自动购买或手动计费的功能。
 * 
 * 
 * 使用步骤：
 * 1.更改MainActivity，继承SDKActivity。
 * 2.assets文件夹下，添加payPoint.txt，编辑需要发送的消息内容。
 * 3.assets文件夹下，添加strings.txt，语言内容的配置。
 * 
 * 使用步骤补充：
 * 1.如果在你的onCreate中有重写，请调用super.onCreate(savedInstanceState)。
 * 2.如果有特殊需要，请看SDKActivity中的接口说明。
 */
public abstract class SDKActivity extends UnityPlayerActivity {
	/**
	 * Static and set in onCreate; loadTxt reads assets through it, so loading a file before
	 * onCreate has run fails with a NullPointerException instead of returning null.
	 */
	protected static Resources res;
	// 文本信息文件名
	public static final String TXTNAME_PAY = "payPoint.txt";
	public static final String TXTNAME_STRING = "strings.txt";
	/**
	 * Keys looked up in each pay-point entry; they must match the key cells written in
	 * payPoint.txt exactly.
	 */
	public static final String PAY_TEXT = "描述", PAY_TITLE = "标题";
	public static final String PAY_ID = "编号", PAY_CODE = "短代", PAY_PRICE = "价格",
			PAY_REPEAT = "重复发送";
	public static final String PAY_OK = "成功提示", PAY_FAIL = "失败提示", PAY_CANCEL = "取消提示";
	/**
	 * Unlike the constants above these are not final, so a subclass can point the dialog at other
	 * keys before showSDKMessage() runs.
	 */
	public static String DIALOG_TITLE = "弹框标题", DIALOG_CONTENT = "弹框内容",
			DIALOG_BUTTON_LEFT = "弹框左按钮", DIALOG_BUTTON_RIGHT = "弹框右按钮";

	// 设置unity的transform名字
	public String unityLinker = "Android";

	// 消息的静态名字
	static final byte WHAT_SEND = 0, WHAT_SHOW_SPEND = 1, WHAT_SHOW_TEXT = 2;

	Handler handler;
	public Message handlerMessage;

	protected Context context;
	protected SDKMessage[] msgs;
	/**
	 * thisMsg and thisMsgId hold the entry chosen most recently; a later choice made before a
	 * queued message runs replaces the entry that message will act on.
	 */
	protected SDKMessage strings, thisMsg;// 语言内容
	protected int thisMsgId;
	
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		context = this;

		// 在onCreate完成之后，即可使用。
		// 更改消息的处理动作，请覆盖analyzeHandlerMessage方法，同样可以调用sendSDKMessage().
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The Handler is built without a Looper argument, so it is bound to the thread
				// that ran onCreate and every case runs there; codes 0, 1 and 2 are handled here,
				// all others go to the subclass.
				switch (msg.what) {
				case WHAT_SEND:
					SDKActivity.this.sendSDKMessage();
					break;
				case WHAT_SHOW_SPEND:
					SDKActivity.this.showSDKMessage();
					break;
				case WHAT_SHOW_TEXT:
					SDKActivity.this.makeText(msg);
					break;
				default:
					SDKActivity.this.analyzeHandlerMessage(msg);
					break;
				}
			}
		};
		// Both loaders need res, which is assigned above.
		loadMessageText();
		loadStrings();
	}

	// 处理msg，比如设置多语言，或者其他功能消息的处理。
	// sendMessage后，在此处理。使用Message的what，来定义分发义。
	// 定义方法如下：handlerMessage = obtainMessage();handlerMessage.what = [0、1、2以外的数];
	// 不需要更改动作，则不需要考虑这个函数。
	protected abstract void analyzeHandlerMessage(Message msg);

	// 你的功能代码，比如做你的更多游戏。
	protected abstract void moreGame();

	// 继承后，请实现该接口，发送当前消息thisMsg。
	protected abstract void sendSDKMessage();

	@Override
	protected void onPause() {
		super.onPause();
		// Because this is a UnityPlayerActivity, Java picks the more specific UnityPlayerActivity
		// overload, so the pause reaches Unity through UnitySendMessage with an empty parameter.
		unityCallback(this, unityLinker, "OnPause", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		unityCallback(this, unityLinker, "OnResume", "");
	}

	// 应用中测试按钮
	// @param testMsgId
	// 传递的消息ID，根据需要填写。
	protected void setTestButton(final int testMsgId) {
		// Replaces the whole content view with one button; a click calls the subclass send
		// directly, without going through the Handler.
		Button button = new Button(context);
		button.setText("Button");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendSDKMessage(testMsgId, false);
			}
		});
		setContentView(button);
	}

	// 应用中测试按钮，自定义监听。
	// @param onClickListener
	// 监听器。
	protected void setTestButton(View.OnClickListener onClickListener) {
		Button button = new Button(context);
		button.setText("Button");
		button.setOnClickListener(onClickListener);
		setContentView(button);
	}

	/**
	 * 读取txt文本信息。
	 */
	private void loadMessageText() {
		try {
			// The first CRLF-separated line is a header and is skipped, so a file of 3 lines
			// yields 2 entries; lines ending in a bare LF are not split apart.
			String[] data = loadTxt(TXTNAME_PAY, "UTF-8").split("\r\n");
			msgs = new SDKMessage[data.length - 1];

			String[] dat;
			for (int i = 0; i < data.length - 1; i++) {
				// Each line alternates key and value cells separated by '#', so a line with the
				// cells id key, 3, price key, 2 gives a map of those two pairs.
				dat = data[i + 1].split("#");// 分割字符串
				msgs[i] = new SDKMessage(dat);
				// An entry without its own id gets its array index as text, so the second data
				// line gets "1".
				if (msgs[i].get(PAY_ID) == null)
					msgs[i].put(PAY_ID, i + "");
			}
		} catch (Exception e) {
			// A missing file, which makes loadTxt return null, or a line with an odd cell count
			// throws and lands here, leaving msgs null or only partly filled.
			Log.v("SDKActivity", "loadMessageText error!");
			e.printStackTrace();
		}
	}

	private void loadStrings() {
		// strings.txt is split into lines that alternate a key line and a value line, with no
		// header and no '#' cells.
		String temp = loadTxt(TXTNAME_STRING, "UTF-8");
		if (temp == null) {
			// A missing file leaves an empty map, so every later lookup in strings returns null.
			strings = new SDKMessage();
			System.out.println("loadStrings error! load fail!");
		} else {
			String[] data = temp.split("\r\n");
			strings = new SDKMessage(data);
		}
	}

	/**
	 * 设置Unity的Transform的名字
	 * 
	 * @param gameObjectName
	 */
	protected void setLinker(String gameObjectName) {
		unityLinker = gameObjectName;
	}

	/**
	 * 是否需要重发
	 */
	protected boolean isRepeatMessage(int msgId) {
		// A missing repeat cell, or any value other than "true", reads as false; a msgId outside
		// 0..msgs.length-1 throws.
		return msgs[msgId].getBool(PAY_REPEAT);
	}

	/**
	 * 获得消息的数量
	 */
	protected int getMessageLen() {
		return msgs.length;
	}

	public Message obtainMessage() {
		Message msg = handler.obtainMessage();
		// Binds the message to this Handler, so sendToTarget() queues it there.
		msg.setTarget(handler);
		return msg;
	}

	/**
	 * unity调用的方法，直接发消息的方法。 通过Handler发送Message。
	 * 
	 * @param msgId
	 *            消息的ID，就是编号
	 */
	protected void sendSDKMessage(int msgId) {
		// The entry is stored before posting because the queued WHAT_SEND case calls the
		// no-argument sendSDKMessage(), which reads thisMsg only when the message is processed.
		thisMsgId = msgId;
		thisMsg = msgs[msgId];
		handlerMessage = obtainMessage();
		handlerMessage.what = WHAT_SEND;
		handlerMessage.sendToTarget();
	}

	/**
	 * 同上，这里加一个是否使用Handler的选择，传true通过Handler发送，false直接调用.
	 */
	protected void sendSDKMessage(int msgId, boolean useHandler) {
		thisMsgId = msgId;
		thisMsg = msgs[msgId];
		// true defers the send to the Handler's thread; false runs the subclass send on the
		// current thread right away.
		if (useHandler) {
			handlerMessage = obtainMessage();
			handlerMessage.what = WHAT_SEND;
			handlerMessage.sendToTarget();
		} else
			sendSDKMessage();
	}

	/**
	 * 获取并显示消息。
	 */
	protected void showSDKMessage(int msgId, boolean useHandler) {
		thisMsgId = msgId;
		thisMsg = msgs[msgId];
		if (useHandler) {
			handlerMessage = obtainMessage();
			handlerMessage.what = WHAT_SHOW_SPEND;
			handlerMessage.sendToTarget();
		} else
			showSDKMessage();
	}

	protected void showSDKMessage(int msgId, String[] params) {
		thisMsgId = msgId;
		thisMsg = msgs[msgId];
		// Queues WHAT_SHOW_SPEND the same way as showSDKMessage(msgId, true).
		handlerMessage = obtainMessage();
		handlerMessage.what = WHAT_SHOW_SPEND;
		handler.sendMessage(handlerMessage);
	}

	/**
	 * 调用显示消息，例如：计费，切换游戏，特价。
	 */
	protected void showSDKMessage() {
		// Labels come from the current entry under the DIALOG_* keys; a missing button label falls
		// back to a fixed default, while a missing title or content is passed on as null.
		String buttonLeftText = thisMsg.get(DIALOG_BUTTON_LEFT), buttonRightText = thisMsg
				.get(DIALOG_BUTTON_RIGHT);
		// Built with cancelable false, so the back key cannot close the dialog and it closes
		// through one of its two buttons.
		AlertDialog.Builder builder = createBuilder(thisMsg.get(DIALOG_TITLE),
				thisMsg.get(DIALOG_CONTENT), false);
		if (buttonLeftText == null)
			buttonLeftText = "购买";
		builder.setPositiveButton(buttonLeftText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Sends the same thisMsg that the dialog shows, on the dialog's thread.
						sendSDKMessage();
					}
				});

		if (buttonRightText == null)
			buttonRightText = "取消";
		builder.setNegativeButton(buttonRightText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The right button reports CancelCallBack to Unity.
						sendCancel();
					}
				});
		builder.create().show();
	}

	/**
	 * 创建一个弹框。这里没有显示，只返回一个构建器。
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            内容消息
	 * @return builder 返回构建器，调用show方法显示
	 */
	protected AlertDialog.Builder createBuilder(String title, String message,
			boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(cancelable);
		builder.setTitle(title);
		builder.setMessage(message);
		return builder;
	}

	/**
	 * 调用显示短时间消息，设置消息内容和显示时长。
	 * 
	 * @param msg
	 *            消息内容
	 * @param showTime
	 *            显示时长，Toast.LENGTH_SHORT为短时间2秒, Toast.LENGTH_LONG为长时间3.5秒。
	 */
	protected void makeText(String msg, int showTime) {
		// Routed through the Handler so the Toast is shown on the Handler's thread; the text rides
		// in obj and the duration in arg1.
		Message message = obtainMessage();
		message.what = WHAT_SHOW_TEXT;
		message.obj = msg;
		message.arg1 = showTime;
		message.sendToTarget();
	}

	protected void makeTextByKey(String key, int showTime) {
		// A key missing from strings.txt gives null, and the toast then shows the text "null".
		makeText(strings.get(key), showTime);
	}

	protected void makeText(Message msg) {
		// String.valueOf turns a null obj into "null"; arg1 is passed on as the Toast duration.
		Toast.makeText(context, String.valueOf(msg.obj), msg.arg1).show();
	}

	/**
	 * unity回调的统一方案。
	 * 
	 * @param objname
	 *            unity中的transform的名字
	 * @param method
	 *            unity中的函数名字
	 * @param parameter
	 *            传递的参数，”“则表示没有。
	 */
	protected void unityCallback(String objname, String method, String parameter) {
		// `this` is statically an SDKActivity, so the UnityPlayerActivity overload is chosen and
		// the call reaches Unity instead of only being logged.
		unityCallback(this, objname, method, parameter);
	}

	/**
	 * Activity版本
	 */
	private void unityCallback(Activity activity, String objname,
			String method, String parameter) {
		Log.v("SDKActivity", "Activity >> objname = " + objname + ", method = "
				+ method + ", parameter = " + parameter);
	}

	/**
	 * UnityPlayerActivity版本
	 */
	private void unityCallback(UnityPlayerActivity activity, String objname,
			String method, String parameter) {
		// Calls the named method on the named GameObject; an empty string stands for no parameter.
		UnityPlayer.UnitySendMessage(objname, method, parameter);
	}

	/**
	 * 通知计费成功
	 */
	protected void sendSuccess() {
		// All three result callbacks go to whatever GameObject unityLinker names at the time of
		// the call.
		unityCallback(this, unityLinker, "SuccessCallBack", "");
	}

	/**
	 * 通知计费失败
	 */
	protected void sendFail() {
		unityCallback(this, unityLinker, "FailCallBack", "");
	}

	/**
	 * 通知计费取消
	 */
	protected void sendCancel() {
		unityCallback(this, unityLinker, "CancelCallBack", "");
	}

	/**
	 * 调出浏览器，进入指定的网站。
	 */
	protected void enterWebSite(String webAdress) {
		// The action string is Intent.ACTION_VIEW; if no installed app can open the URI,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse(webAdress));
		startActivity(intent);
	}

	// -----------------------------------
	// 读取txt文档的方法
	// -----------------------------------

	/**
	 * 读取assets文件夹下的文本文件，返回整个文件内容，失败时返回null。
	 */
	protected static String loadTxt(String fileName, String coding) {
		String strReturn = null;
		try {
			// A missing asset throws IOException, which is caught below, so the method returns
			// null.
			InputStream is = res.getAssets().open(fileName);
			// 输入流中读取数据，写入到ByteArrayOutputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			byte[] buffer = new byte[2048];
			int len;
			// Copies the stream in 2048-byte chunks until read returns -1 and decodes only once
			// the whole file is buffered, so a multibyte character split across two chunks still
			// decodes correctly.
			while ((len = is.read(buffer)) > 0) {
				dos.write(buffer, 0, len);
			}
			// 这里缓存的是整个文件，定义String fileContent，将整个文件存放在一个String对象中。
			strReturn = new String(baos.toByteArray(), coding);// 防止中文乱码
			// 关闭输入流，释放资源，很重要。IO流相关的对象，几乎都要调用close方法
			is.close();
			dos.close();
			baos.close();
		} catch (IOException e) {
			Log.v("Activity[loadTxt]", "Error!txt name = " + fileName);
			e.printStackTrace();
		}
		return strReturn;
	}
}
