/*
 * Sends one form-encoded POST to a rank server on its own thread and hands the response to a
 * callback. The constructor resolves the endpoint from a type index and stores the parameters.
 * `run` connects, writes the parameters, reads the reply as UTF-8 line by line and then calls
 * `Success` or `Fail` on that worker thread. Before each `Fail` it also sets the shared static
 * `Constants.IRQ_CODE`, so callers can read the error kind there.
 */
package com.belrotix.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Http access thread.
 *
 */
public class HttpThread extends Thread {
	
	/**
	 * These values index `url_body` in `getURL`, so their order must match it; for example
	 * `URL_REG` (1) gives prefix + "QuickRegister.jsp".
	 */
	public static final byte URL_RANK = 0;
	public static final byte URL_REG = 1;
	public static final byte URL_MODIFY_INFO = 2;
	public static final byte URL_REG_PHONENUM = 3;
	public static final byte URL_PROMITION = 4;
	public static final byte URL_AWARD_RESULT = 5;
	
	CallBackHttp ex_cbh;
	/**
	 * Each entry is written unchanged and joined with '&', so callers must pass name=value pairs
	 * that are already form-encoded.
	 */
	String http_param[];				//param buffer
	String http_url;
	/**
	 * Filled by `run` and passed to `Success`; a Thread can be started only once, so the list is
	 * never reset.
	 */
	ArrayList<String> results = null;
	
	public HttpThread(byte URL_TYPE, String param[], CallBackHttp cbh) {
		this.ex_cbh = cbh;
		this.http_param = param;
		this.http_url = getURL(URL_TYPE);
		results = new ArrayList<String>();
	}
	
	/**
	 * A type outside 0..5 throws `ArrayIndexOutOfBoundsException` here, which means the
	 * constructor throws it.
	 */
	private String getURL(byte URL_TYPE){
		// The system property rank.server (e.g. http://127.0.0.1:18080/) points at another server.
		String url_prefix = System.getProperty("rank.server", "http://203.0.113.10:8080/");
		String url_suffix = ".jsp";
		String url_body[] = {"top", "QuickRegister", "ChangePlayerInfo", "ChangePlayerCallNum", "Product", "Win"};
		StringBuffer sb = new StringBuffer();
		sb.append(url_prefix).append(url_body[URL_TYPE]).append(url_suffix);
		return sb.toString();
	}
	
	@Override
	public void run() {
		super.run();
		HttpURLConnection huc = null;
		try {
			URL url = new URL(http_url);
			Constants.out(">>>>>>> http url is:"+http_url);
			huc = (HttpURLConnection) url.openConnection();
			huc.setRequestMethod("POST");
			huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			huc.setRequestProperty("Charset", "UTF-8");
			huc.setRequestProperty("Connection", "Keep-Alive");
			// A null array gives -1, but the value is only used inside the write loop, which runs
			// only when output is enabled.
			int p_len = http_param == null ? -1 : http_param.length;
			// A body is sent only when there is at least one parameter; a null or empty array
			// gives a POST with no body.
			if(http_param != null && http_param.length > 0)
				huc.setDoOutput(true);	//post
			else
				huc.setDoOutput(false);
			huc.setDoInput(true);
			huc.setConnectTimeout(Constants.HTTP_TIMEOUT);
			huc.setReadTimeout(Constants.HTTP_READ_TIMEOUT);
			huc.setUseCaches(false);
			
			if(huc.getDoOutput()){
				huc.connect();
				DataOutputStream das = new DataOutputStream(huc.getOutputStream());
				for (int i = 0; i < p_len; i++) {
					// For example, {"a=1","b=2"} writes "a=1&b=2".
					das.writeBytes((i>0 ? "&" : "") + http_param[i]);
					Constants.out(">>>  httpthread params:"+(i>0 ? "&" : "") + http_param[i]);
				}
				das.flush();
				das.close();
			}
			// Any status other than 200 calls `Success(null)` rather than `Fail` and leaves
			// `IRQ_CODE` unchanged, so callbacks must check for null.
			if(huc.getResponseCode() == 200){
				InputStreamReader isr = new InputStreamReader(huc.getInputStream(), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line = "";
				while ((line = br.readLine()) != null) {
					Constants.out("httpThread:"+line);
					// Blank lines are dropped, so the list holds only non-empty lines.
					if(line.length() != 0) results.add(line);
				}
				isr.close();
				br.close();
				ex_cbh.Success(results);
			}else{
			    ex_cbh.Success(null);
			}
		} catch (MalformedURLException e) {
			Constants.IRQ_CODE = Constants.IRQ_MalformedURL;
			e.printStackTrace();
			Constants.out(">>>  http MalformedURLException <<<");
			ex_cbh.Fail();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Constants.IRQ_CODE = Constants.IRQ_UNKNOWNHOST;
			ex_cbh.Fail();
		} catch (SocketTimeoutException e) {
			Constants.IRQ_CODE = Constants.IRQ_TIMEOUT;
			e.printStackTrace();
			ex_cbh.Fail();
		} catch (IOException e) {
			Constants.out(">>>  http io exception <<<");
			Constants.IRQ_CODE = Constants.IRQ_HTTP_IO;
			e.printStackTrace();
			ex_cbh.Fail();
		} finally{
			// Runs on every path, including runtime exceptions, which are not caught and still
			// propagate after the disconnect.
			if(huc!=null) huc.disconnect();
		}
	}
}
