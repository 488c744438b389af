/*
 * Runs the score-upload and leaderboard flows of the launched activity against a RankServer on a
 * free loopback port. The tests reach that server only through the rank.server system property.
 * Outcomes are checked three ways: what the EPListener hears, what is left in the "cfg" store
 * through ContextMix, and which dialog is on screen. Results arrive asynchronously, so tests poll
 * with idleUntil. Constants.IRQ_CODE is static and outlives a test, so start resets it to
 * IRQ_NONE, and some tests set it to replay an earlier failure.
 */
package com.zm.njzt.jsc2;

import static com.zm.njzt.jsc2.TestSupport.idleUntil;
import static com.zm.njzt.jsc2.TestSupport.rows;
import static com.zm.njzt.jsc2.TestSupport.text;
import static com.zm.njzt.jsc2.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.belrotix.util.Constants;
import com.belrotix.util.ContextMix;
import com.game.main.EP;
import com.game.main.EPListener;
import com.ixdarix.PlayerReg;
import com.ixdarix.ShowMsg;
import com.ixdarix.ShowRank;
import com.ixdarix.ShowSendRank;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rankserver.RankServer;

/** Score upload and leaderboard against the rank-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
	private RankServer server;
	private CMCCMMActivity activity;
	/**
	 * The listener may be called from a thread other than the one reading the list, so the list
	 * tolerates concurrent adds.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private final EPListener listener = new EPListener() {
		public void EPSuccess() {
			heard.add("EPSuccess");
		}

		public void EPFailed() {
			heard.add("EPFailed");
		}
	};

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reads back.
		server = new RankServer(0);
		System.setProperty("rank.server", "http://127.0.0.1:" + server.getPort() + "/");
		Constants.IRQ_CODE = Constants.IRQ_NONE;
		activity = Robolectric.buildActivity(CMCCMMActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private void heardAfterward(String outcome) throws InterruptedException {
		// Waits for the first callback, then requires exactly one, so a second callback fails the
		// test. The list is cleared for the next step.
		assertTrue(idleUntil(() -> heard.size() > 0));
		assertEquals(Arrays.asList(outcome), heard);
		heard.clear();
	}

	private void upload(int score) throws InterruptedException {
		EP.UploadScore(activity, score, listener);
		heardAfterward("EPSuccess");
	}

	/** A new player: nothing stored, as on another phone. */
	private void forgetPlayer() {
		// Wipes the whole store, encrypted UID and USERNAME included. The server still remembers
		// the old player, so the next registration gets the next uid, 1002.
		activity.getSharedPreferences("cfg", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private void pressOk() {
		view(latest(), "ib_ok").performClick();
	}

	@Test
	public void showTopRegistersUploadsAndShowsTheBoard() throws Exception {
		activity.ShowTop(50);
		// With nothing stored, ShowTop first registers the player. The first uid the server hands
		// out is 1001, and it is kept encrypted as both UID and USERNAME.
		assertTrue(idleUntil(() -> latest() instanceof ShowRank && rows(latest()).size() == 1));
		assertEquals("1001", ContextMix.getCryptCfg(activity, "UID"));
		assertEquals("1001", ContextMix.getCryptCfg(activity, "USERNAME"));
		assertEquals(Arrays.asList("  1. 1001 50"), rows(latest()));
		assertTrue(idleUntil(() -> text(latest(), "tv_selfdes").equals("您的积分 50 排名第1位")));
	}

	@Test
	public void uploadTellsSuccessEvenAfterAnEarlierFailure() throws Exception {
		// Mimics an earlier failed send; the upload is still expected to report EPSuccess and to
		// store the score and place 1.
		Constants.IRQ_CODE = Constants.IRQ_RC_SENDSCORE;
		upload(70);
		assertEquals("70", ContextMix.getCfg(activity, "SSCORE"));
		assertEquals("1", ContextMix.getCfg(activity, "URPOS"));
		assertTrue(idleUntil(() -> latest() instanceof ShowSendRank && !latest().isShowing()));
	}

	@Test
	public void leaderboardOrdersPlayersAndPrefersItsCache() throws Exception {
		upload(30);
		forgetPlayer();
		upload(80);
		server.setErrorStatus(500);
		Constants.IRQ_CODE = Constants.IRQ_NETWORK_FAIL; // left by an earlier offline call
		EP.ShowRank(activity, listener);
		assertTrue(idleUntil(() -> latest() instanceof ShowRank && rows(latest()).size() == 2));
		// Player 1001 scored 30 and player 1002 scored 80, so 1002 leads. Although the server now
		// answers 500 and IRQ_CODE is stale, the board comes from the cached RANK and OK still
		// reports success.
		assertEquals(Arrays.asList("  1. 1002 80", "  2. 1001 30"), rows(latest()));
		assertEquals("您的积分 80 排名第1位", text(latest(), "tv_selfdes"));
		pressOk();
		heardAfterward("EPSuccess");

		// Removing RANK forces a fetch, which meets the 500 and shows the retry text; a tap after
		// status 200 loads both rows.
		ContextMix.putCfg(activity, "RANK", null);
		EP.ShowRank(activity, listener);
		assertTrue(idleUntil(() -> latest() instanceof ShowRank
				&& text(latest(), "tv_score_msg").equals("获取积分失败, 点击此处重试.")));
		server.setErrorStatus(200);
		view(latest(), "tv_score_msg").performClick();
		assertTrue(idleUntil(() -> rows(latest()).size() == 2));
	}

	@Test
	public void newPlayerWithoutScoreSeesNoOwnLine() throws Exception {
		upload(10);
		forgetPlayer();
		EP.ShowRank(activity, listener);
		assertTrue(idleUntil(() -> latest() instanceof ShowRank && rows(latest()).size() == 1));
		assertEquals("1002", ContextMix.getCryptCfg(activity, "USERNAME"));
		// Player 1002 is registered but has no score on the board, so only 1001's row appears and
		// the own line stays empty.
		assertEquals("", text(latest(), "tv_selfdes"));
	}

	@Test
	public void offlineShowsTheTipAndOkFails() {
		// With no active network, the test expects the tip after a single idle, and OK reports
		// EPFailed.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		EP.UploadScore(activity, 5, listener);
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(latest() instanceof ShowMsg);
		pressOk();
		assertEquals(Arrays.asList("EPFailed"), heard);
	}

	/** The upload meets an error answer; a tap on the message, once the server is back, uploads. */
	private void uploadFailsThenATapRetries(int score) throws Exception {
		// While the status is 500 the server registers nobody and stores nothing, so the tap's
		// retry is the first request the server actually handles.
		server.setErrorStatus(500);
		EP.UploadScore(activity, score, listener);
		assertTrue(idleUntil(() -> text(latest(), "tv_score_msg").equals("积分上传失败, 点击此处重试.")));
		server.setErrorStatus(200);
		view(latest(), "tv_score_msg").performClick();
		heardAfterward("EPSuccess");
		assertEquals(score + "", ContextMix.getCfg(activity, "SSCORE"));
	}

	@Test
	public void failedRegistrationIsRetriedByATap() throws Exception {
		uploadFailsThenATapRetries(40);
		// The failed attempt used up no uid, so the retry still registers 1001.
		assertEquals("1001", ContextMix.getCryptCfg(activity, "UID"));
	}

	@Test
	public void failedUploadIsRetriedAloneByATap() throws Exception {
		upload(20);
		uploadFailsThenATapRetries(60);
		// Already registered as 1001, the retried upload keeps that uid instead of registering
		// again.
		assertEquals("1001", ContextMix.getCryptCfg(activity, "UID"));
	}

	private void showsTheTipAndOkFails(String tip) throws InterruptedException {
		assertTrue(idleUntil(() -> latest().isShowing() && text(latest(), "tv_score_msg").equals(tip)));
		// After a failure the wait view rl_wait is gone.
		assertEquals(View.GONE, view(latest(), "rl_wait").getVisibility());
		pressOk();
		heardAfterward("EPFailed");
	}

	/** No server (refused), then one that never answers: a new player's registration times out. */
	@Test
	public void noAnswerShowsTheTipAndOkFails() throws Exception {
		upload(20);
		// The stopped server refuses connections; removing RANK then forces the board to fetch and
		// fail as well.
		server.stop();
		EP.UploadScore(activity, 5, listener);
		showsTheTipAndOkFails("积分上传失败, 点击此处重试.");
		ContextMix.putCfg(activity, "RANK", null);
		EP.ShowRank(activity, listener);
		showsTheTipAndOkFails("获取积分失败, 点击此处重试.");
		forgetPlayer();
		// A backlog of 1 with no accept lets the connection wait without any reply. The new
		// player's registration must time out inside idleUntil's ten seconds, and closing the
		// socket ends it.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("rank.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			EP.UploadScore(activity, 5, listener);
			showsTheTipAndOkFails("积分上传失败, 点击此处重试.");
		}
	}

	/** A top.jsp answer of one line: the upload still succeeds, the board with no cache fails. */
	@Test
	public void shortAnswerCrashesNothing() throws Exception {
		upload(20);
		ContextMix.putCfg(activity, "RANK", null);
		server.stop();
		// This server answers every path with "1\n", two bytes, far short of a full top.jsp
		// answer.
		HttpServer brief = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		brief.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("1\n".getBytes());
			exchange.close();
		});
		brief.start();
		System.setProperty("rank.server", "http://127.0.0.1:" + brief.getAddress().getPort() + "/");
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any uncaught exception on any thread is collected, so a crash off the main thread fails
		// the test. The finally block restores the previous handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			EP.UploadScore4Show(activity, 30, listener);
			assertTrue(idleUntil(() -> latest() instanceof ShowRank
					&& text(latest(), "tv_score_msg").equals("获取积分失败, 点击此处重试.")));
			assertEquals(Arrays.asList("EPSuccess"), heard);
			assertEquals(Arrays.asList(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			brief.stop(0);
		}
	}

	@Test
	public void givenCredentialsAreStoredAndAnEmptyIdFails() throws Exception {
		server.setErrorStatus(500);
		PlayerReg reg = new PlayerReg(activity, listener);
		// Constructing PlayerReg starts a registration that meets the 500 and reports EPFailed.
		heardAfterward("EPFailed");
		reg.RegResult("4242", "secret");
		// Given credentials are stored encrypted and reported at once, without idling; an empty id
		// reports EPFailed.
		assertEquals(Arrays.asList("EPSuccess"), heard);
		assertEquals("4242", ContextMix.getCryptCfg(activity, "UID"));
		assertEquals("4242", ContextMix.getCryptCfg(activity, "USERNAME"));
		assertEquals("secret", ContextMix.getCryptCfg(activity, "PSD"));
		heard.clear();
		reg.RegResult("", "secret");
		assertEquals(Arrays.asList("EPFailed"), heard);
	}
}
