/*
 * Drives the forum screens under Robolectric against a stub backend started once per class, with
 * the ForumTestSupport helpers making accounts and posts and calling the backend directly. Each
 * test builds activities, acts on them with clicks, touch events and forwarded results, then
 * compares what the list shows with the timeline that call returns. Loading runs off the main
 * thread, so assertions that depend on it wait in waitFor. Launches are checked as intents
 * recorded by the activity shadow. The backend is shared, so one test's posts can appear in
 * another test's timelines.
 */
package com.selvebex.mamasecret.ymtc;

import static com.selvebex.mamasecret.Waits.waitFor;
import static com.selvebex.mamasecret.ymtc.ForumTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.StubBackendProcess;
import com.selvebex.mamasecret.activity.ToolsJumpActivity;
import com.selvebex.mamasecret.data.YmtcData;
import com.selvebex.mamasecret.loginsetup.LoginSetupActivity;
import com.selvebex.mamasecret.setting.LogoutDialogActivity;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.views.MultiGridView;
import com.selvebex.mamasecret.views.XListView;
import com.selvebex.mamasecret.ymkk.YmkkWebViewActivity;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YmtcHomeTest {

	@BeforeClass
	public static void backend() {
		// Runs once before any test, so every helper call and screen load below has a backend to
		// reach.
		StubBackendProcess.ensureStarted();
	}

	/**
	 * Adapter position 0 is a row ahead of the data, so data index i is read at position i + 1;
	 * item(list, 0) reads position 1.
	 */
	static YmtcData item(XListView list, int i) {
		return (YmtcData) list.getAdapter().getItem(i + 1);
	}

	static int items(XListView list) {
		// Discounts the leading row and the footer at the last position: a count of 32 means 30
		// posts.
		return list.getAdapter().getCount() - 2;
	}

	@Test
	public void allTabLoadsRefreshesPagesToTheEndAndDrawsEachType() throws Exception {
		String[] writer = newAccount();
		// The first load is expected to show exactly these 30 rows, newest first, so index 0 must
		// read post 29.
		for (int i = 0; i < 30; i++) {
			newPost(writer, "第" + i + "条");
		}
		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class).setup().visible().get();
		final XListView list = (XListView) forum.findViewById(R.id.fragment_list);
		waitFor(() -> items(list) == 30);
		assertEquals("第29条", item(list, 0).getContent());

		newPost(writer, "刷新后出现");
		// A press at y 200 dragged to y 700 and released is a 500-pixel pull-down that makes the
		// list refresh; idling the looper lets the release run before waiting for the new post on
		// top.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 700, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 700, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> "刷新后出现".equals(item(list, 0).getContent()));
		// The drag must not count as an item click, which would have recorded a started activity.
		assertNull(shadowOf(forum).getNextStartedActivity());

		ListAdapter adapter = list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		// Each footer click asks for the next page and waits until the list grows or a toast
		// appears; the loop ends at the end-of-list toast, when every page is loaded.
		while (!"没有更多了".equals(ShadowToast.getTextOfLatestToast())) {
			final int before = items(list);
			footer.performClick();
			waitFor(() -> items(list) > before || ShadowToast.getTextOfLatestToast() != null);
		}
		// One request of up to 1000 posts is the reference: the paged list must match its length
		// and its postIds in order.
		JSONArray all = new JSONArray(call("/lightforum/v2/timeline_all", "start", "0", "size", "1000"));
		assertEquals(all.length(), items(list));
		boolean[] seen = new boolean[3];
		for (int i = 0; i < all.length(); i++) {
			YmtcData data = item(list, i);
			assertEquals(all.getJSONObject(i).getLong("postId"), data.getPostId());
			View row = adapter.getView(i + 1, null, list);
			int type = data.getType();
			// A type 0 post counts only when its picUrls string is longer than 2 characters, the
			// kind of post whose picture grid is tested further down.
			if (type == 0 && data.getPicUrls().length() > 2 || type > 0) {
				seen[type] = true;
			}
			// Content text shows only on type 0, the centre block on every type but 2, and type 1
			// carries the official-origin city text.
			assertEquals(type == 0, row.findViewById(R.id.ymtc_content_tv).getVisibility() == View.VISIBLE);
			assertEquals(type != 2, row.findViewById(R.id.ymtc_center_rl).getVisibility() == View.VISIBLE);
			if (type == 1) {
				assertEquals("来自官方", ((TextView) row.findViewById(R.id.ymtc_city_tv)).getText().toString());
			}
		}
		assertTrue(seen[0] && seen[1] && seen[2]);

		int advert = -1, pictures = -1;
		// Walking from the end, the last write wins at the smallest index: adverts at 12 and 5 set
		// advert to 12, then 5.
		for (int i = all.length() - 1; i >= 0; i--) {
			advert = item(list, i).getType() == 2 ? i : advert;
			pictures = item(list, i).getType() == 0 && item(list, i).getPicUrls().length() > 2 ? i : pictures;
		}
		// While logged out, clicking the first post must send the person to LoginSetupActivity
		// with the login-only action.
		list.performItemClick(adapter.getView(1, null, list), 1, 0);
		Intent login = shadowOf(forum).getNextStartedActivity();
		assertEquals(LoginSetupActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY", login.getAction());

		// Once logged in, clicking the first advert opens YmtcNewActivity with the advert's
		// content already in its text field.
		login(newAccount());
		list.performItemClick(adapter.getView(advert + 1, null, list), advert + 1, 0);
		Intent compose = shadowOf(forum).getNextStartedActivity();
		assertEquals(YmtcNewActivity.class.getName(), compose.getComponent().getClassName());
		YmtcNewActivity composer = Robolectric.buildActivity(YmtcNewActivity.class, compose).setup().get();
		assertEquals(item(list, advert).getContent(), ((TextView) composer.findViewById(R.id.ymtc_new_et)).getText().toString());

		// Clicking grid cell 1 must open the photo screen with ID 1 and the post's whole picUrls
		// string, and that screen must then load a drawable.
		MultiGridView grid = (MultiGridView) adapter.getView(pictures + 1, null, list).findViewById(R.id.ymtc_gv);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		Intent photo = shadowOf(forum).getNextStartedActivity();
		assertEquals(1, photo.getIntExtra("ID", 0));
		assertEquals(item(list, pictures).getPicUrls(), photo.getStringExtra("urls"));
		final ImageView picture = (ImageView) Robolectric.buildActivity(YmtcPhotoActivity.class, photo).setup().get()
				.findViewById(R.id.ymtc_photo_iv);
		waitFor(() -> picture.getDrawable() != null);
	}

	static int resId(View image) {
		// Reads the resource the image's drawable was made from, through the drawable's shadow;
		// the tests tell selected from unselected icons this way.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeOpensTheForumWhoseHotTabLoadsTheHotTimeline() throws Exception {
		// Opens the forum as the home screen's entry does, by building YmtcMainActivity from the
		// intent its click recorded.
		Activity home = Robolectric.buildActivity(ToolsJumpActivity.class).setup().get();
		home.findViewById(R.id.tools_entry_ymtc).performClick();
		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().visible().get();
		forum.findViewById(R.id.ymtc_title_popular_iv).performClick();
		assertEquals(R.drawable.ymtc_popular_selected_iv, resId(forum.findViewById(R.id.ymtc_title_popular_iv)));
		final JSONArray hot = new JSONArray(call("/lightforum/v2/timeline_hot", "start", "0", "size", "30"));
		// A count above 2 means at least one data row besides the leading row and the footer.
		waitFor(() -> ((XListView) forum.findViewById(R.id.fragment_list)).getAdapter().getCount() > 2);
		XListView list = (XListView) forum.findViewById(R.id.fragment_list);
		assertEquals(hot.length(), items(list));
		for (int i = 0; i < hot.length(); i++) {
			assertEquals(hot.getJSONObject(i).getLong("postId"), item(list, i).getPostId());
		}
	}

	@Test
	public void offlineShowsNetworkErrorImageWhichReloadsOnTap() throws Exception {
		// Keeps the current network info so it can be restored, then clears it so the forum starts
		// offline; idling the looper lets the failed load show the error image.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		final XListView list = (XListView) forum.findViewById(R.id.fragment_list);
		View error = forum.findViewById(R.id.fragment_norecord_iv);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(R.drawable.ymkk_network_error, resId(error));
		assertEquals(View.GONE, list.getVisibility());

		// With the network back, tapping the error image must reload, show the list and hide the
		// image.
		network.setActiveNetworkInfo(online);
		error.performClick();
		waitFor(() -> items(list) > 0);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void praiseFromTheListShowsAtOnceHoldsAndIsPutBackWhenRefused() throws Exception {
		final String[] me = login(newAccount());
		final String postId = newPost(me, "点赞我");
		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class).setup().visible().get();
		final XListView list = (XListView) forum.findViewById(R.id.fragment_list);
		waitFor(() -> items(list) > 0);
		final View praise = list.getAdapter().getView(1, null, list).findViewById(R.id.ymtc_ratings_ly);
		// Count and icon must change at once, before the server answers, and stay so once the
		// button is enabled again.
		praise.performClick();
		assertPraised(list, true, 1);
		waitFor(() -> praise.isEnabled());
		assertPraised(list, true, 1);
		assertEquals(1, new JSONArray(call("/lightforum/get_post", "postId", postId)).getJSONObject(0).getInt("praiseCount"));

		// With the post deleted, the next praise is refused: the click shows unpraised with 0 at
		// once, and the refusal puts back praised with 1.
		call("/lightforum/delete_post", "oauth_token", me[0], "postId", postId);
		praise.performClick();
		assertPraised(list, false, 0);
		waitFor(() -> praise.isEnabled());
		assertPraised(list, true, 1);
	}

	static void assertPraised(XListView list, boolean praised, int count) {
		// Builds row 1 afresh, so it shows the adapter's current data rather than an old view.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(String.valueOf(count), ((TextView) row.findViewById(R.id.ymtc_ratings_tv)).getText().toString());
		assertEquals(praised ? R.drawable.ymtc_has_rating_iv : R.drawable.ymtc_hasnot_rating_iv, resId(row.findViewById(R.id.ymtc_ratings_iv)));
	}

	@Test
	public void newPostIsSentAndTheAllTimelineShowsItAfterTheRefresh() throws Exception {
		login(newAccount());
		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class).setup().visible().get();
		final XListView list = (XListView) forum.findViewById(R.id.fragment_list);
		waitFor(() -> items(list) > 0);
		forum.findViewById(R.id.ymtc_bottom_ly).performClick();
		// The compose intent is kept so the composer's result can be forwarded back to the forum
		// later.
		Intent compose = shadowOf(forum).getNextStartedActivityForResult().intent;
		final YmtcNewActivity writer = Robolectric.buildActivity(YmtcNewActivity.class, compose).setup().get();
		writer.findViewById(R.id.tools_right_tv).performClick();
		assertEquals("请先写点内容", ShadowToast.getTextOfLatestToast());
		assertFalse(writer.isFinishing());

		// nanoTime keeps the text unique, so an older post with the same body cannot satisfy the
		// final wait.
		final String text = "新帖 " + System.nanoTime();
		((TextView) writer.findViewById(R.id.ymtc_new_et)).setText(text);
		writer.findViewById(R.id.tools_right_tv).performClick();
		waitFor(() -> writer.isFinishing());
		assertEquals(YmtcMainFragment.YMTC_RESULT_CODE_REFRESH, shadowOf(writer).getResultCode());
		// Robolectric does not hand a finished activity's result to its caller, so the test
		// forwards the refresh code; the list must then show the new post first.
		shadowOf(forum).receiveResult(compose, YmtcMainFragment.YMTC_RESULT_CODE_REFRESH, null);
		waitFor(() -> text.equals(item(list, 0).getContent()));
	}

	@Test
	public void moreOpensToolPagePushTokenIsRegisteredAndLogoutOpensLoginInNewTask() throws Exception {
		final String[] me = login(newAccount());
		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class).setup().visible().get();
		forum.findViewById(R.id.ymtc_main_more).performClick();
		Intent web = shadowOf(forum).getNextStartedActivity();
		assertEquals(YmkkWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.forum-app.example/pa/toolsAd?toolId=100022", web.getStringExtra("url"));

		final String token = XGPushConfig.getToken(forum);
		// After login the app must register this token with the backend exactly once, under the
		// account's uid in me[1].
		waitFor(() -> call("/stub/devices").contains(token));
		JSONArray devices = new JSONArray(call("/stub/devices"));
		int registered = 0;
		for (int i = 0; i < devices.length(); i++) {
			if (devices.getJSONObject(i).getString("device_token").equals(token)) {
				registered++;
				assertEquals(me[1], devices.getJSONObject(i).getString("uid"));
			}
		}
		assertEquals(1, registered);

		forum.findViewById(R.id.ymtc_title_my_iv).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.ymtc_pop_logout_ly).performClick();
		Intent ask = shadowOf(forum).getNextStartedActivityForResult().intent;
		LogoutDialogActivity dialog = Robolectric.buildActivity(LogoutDialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.btn_positive).performClick();
		// On confirm, the forum must start login in a fresh task, finish itself and clear the
		// stored adding token.
		shadowOf(forum).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
		Intent login = shadowOf(forum).getNextStartedActivity();
		assertEquals(LoginSetupActivity.class.getName(), login.getComponent().getClassName());
		// Masking keeps only the two task flags, so other flags on the intent do not affect the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		assertTrue(forum.isFinishing());
		assertEquals("", UserConfig.getUserData().getAddingToken());
	}

	@Test
	public void listItemAdapterBindsTheThreeRowTypesPraisesAndOpensThePost() throws Exception {
		String[] me = login(newAccount());
		final String postId = newPost(me, "适配器里的帖");
		JSONArray all = new JSONArray(call("/lightforum/v2/timeline_all", "start", "0", "size", "1000"));
		ArrayList<YmtcData> data = new ArrayList<YmtcData>();
		// Takes the first post of each type in type order, so data index equals row type; index 0
		// is this test's post, the newest plain one.
		for (int type = 0; type < 3; type++) {
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				if (o.getInt("type") == type) {
					data.add(new YmtcData(o.getLong("postId"), o.getInt("uid"), o.getString("body"), o.getString("cityName"),
							"", "", false, false, false, false, o.getInt("praiseCount"), 0, o.getString("imageUrl"), type, false, ""));
					break;
				}
			}
		}
		assertEquals(Long.parseLong(postId), data.get(0).getPostId());
		Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
		RecyclerView recycler = new RecyclerView(host);
		recycler.setLayoutManager(new LinearLayoutManager(host));
		host.setContentView(recycler);
		YmtcListItemAdapter adapter = new YmtcListItemAdapter();
		adapter.setContext(host);
		adapter.setData(data);
		recycler.setAdapter(adapter);
		// Laying out 480 by 4000 pixels makes the RecyclerView bind all three rows, so each
		// position has a view holder.
		recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 480, 4000);
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++) {
			rows[i] = recycler.findViewHolderForAdapterPosition(i).itemView;
			assertEquals(i == 0, rows[i].findViewById(R.id.ymtc_content_tv).getVisibility() == View.VISIBLE);
			assertEquals(i != 2, rows[i].findViewById(R.id.ymtc_center_rl).getVisibility() == View.VISIBLE);
		}
		assertEquals("适配器里的帖", ((TextView) rows[0].findViewById(R.id.ymtc_content_tv)).getText().toString());
		assertEquals("来自官方", ((TextView) rows[1].findViewById(R.id.ymtc_city_tv)).getText().toString());

		final View praise = rows[0].findViewById(R.id.ymtc_ratings_ly);
		praise.performClick();
		// Praise marks the data item at once; its count is read only after the request ends and
		// the button is enabled again.
		assertTrue(data.get(0).isRatinged());
		waitFor(() -> praise.isEnabled());
		assertEquals(1, data.get(0).getRatings());
		assertEquals(1, new JSONArray(call("/lightforum/get_post", "postId", postId)).getJSONObject(0).getInt("praiseCount"));

		// A plain row opens YmtcDetailActivity with the post and index 0; the advert row passes
		// its content as the topic extra.
		rows[0].performClick();
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(YmtcDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Long.parseLong(postId), ((YmtcData) detail.getParcelableExtra("data")).getPostId());
		assertEquals(0, detail.getIntExtra("index", -1));
		rows[2].performClick();
		assertEquals(data.get(2).getContent(), shadowOf(host).getNextStartedActivity().getStringExtra("topic"));
	}
}
