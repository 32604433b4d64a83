/*
 * Robolectric tests of the forum against the stub backend. They cover the post detail with its
 * comments, praises, replies, reports and deletes, the user's own post list, sharing to WeChat,
 * and the message list with its badge. Each test creates fresh accounts and posts through
 * ForumTestSupport and logs one account in. It then opens the forum list and builds the detail
 * activity from a parcelled copy of the intent the list started. Results from the detail are fed
 * back to the list, to check the row it updates or removes.
 */
package com.selvebex.mamasecret.ymtc;

import static com.selvebex.mamasecret.Waits.waitFor;
import static com.selvebex.mamasecret.ymtc.ForumTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.StubBackendProcess;
import com.selvebex.mamasecret.provider.Provider.YmtcMessageColumns;
import com.selvebex.mamasecret.views.XListView;
import com.selvebex.mamasecret.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YmtcDetailTest {

	@BeforeClass
	public static void backend() {
		StubBackendProcess.ensureStarted();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// getView with no recycled view builds a new row from the adapter's current data, so
		// calling it again after a change shows the new values.
		return list.getAdapter().getView(position, null, list);
	}

	static PopupWindow popup() {
		// This is the popup window Robolectric last saw shown, found through the application's
		// shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the forum and taps the list row at position (0 the newest); returns the detail's intent. */
	static Intent openFromAllList(YmtcMainActivity forum, int position) throws Exception {
		final XListView list = (XListView) forum.findViewById(R.id.fragment_list);
		// Position 0 of the list's adapter is not a post, so post n is tapped at n + 1. The wait
		// needs more than two rows before any tap.
		waitFor(() -> list.getAdapter().getCount() > 2);
		list.performItemClick(row(list, position + 1), position + 1, 0);
		return shadowOf(forum).getNextStartedActivityForResult().intent;
	}

	/** The intent as the detail screen gets it on a device: marshalled, so its post is a copy. */
	static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read position is rewound to 0 so the intent is read back from where it was written.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	static ListView waitForComments(YmtcDetailActivity detail, final int comments) throws Exception {
		final ListView list = (ListView) detail.findViewById(R.id.ymtc_detail_listview);
		// The detail list holds the post row plus one row per comment. The wait also holds while
		// the last row is of view type 2, so a matching count alone does not end it.
		waitFor(() -> list.getAdapter().getCount() == comments + 1
				&& list.getAdapter().getItemViewType(list.getAdapter().getCount() - 1) != 2);
		return list;
	}

	static void send(YmtcDetailActivity detail, String comment) {
		TextView input = (TextView) detail.findViewById(R.id.ymtc_detail_add_bottom_et);
		input.setText(comment);
		input.requestFocus();
		// Focus is set both on the view and on the activity's shadow, so the activity sees the
		// input as focused, as when a user types there.
		shadowOf(detail).setCurrentFocus(input);
		detail.findViewById(R.id.ymtc_detail_add_bottom_send).performClick();
	}

	/** Opens the row's (or the post's, for the header) menu, taps report/delete and confirms. */
	static String reportOrDelete(View menuButton) {
		menuButton.performClick();
		// Report and delete share this popup entry. Its label tells which one the row offers, and
		// it is returned for the test to check.
		TextView action = (TextView) popup().getContentView().findViewById(R.id.ymtc_settings_report_tv);
		String label = action.getText().toString();
		action.performClick();
		// The action opens a confirm popup, which then becomes the latest popup.
		popup().getContentView().findViewById(R.id.btn_positive).performClick();
		return label;
	}

	@Test
	public void detailShowsPostAndCommentsTakesPraisesCommentsAndRepliesAndReturnsChangesToTheRow() throws Exception {
		String[] other = newAccount();
		// The post is by one account, the first comment by another, and the viewer is a third, so
		// no row belongs to the logged-in user.
		String postId = newPost(newAccount(), "详情帖");
		call("/lightforum/v2/create_comment", "oauth_token", other[0], "postId", postId, "commentbody", "第一条评论");
		login(newAccount());
		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class).setup().visible().get();
		Intent open = openFromAllList(forum, 0);
		ActivityController<YmtcDetailActivity> controller = Robolectric.buildActivity(YmtcDetailActivity.class, parceled(open)).setup().visible();
		YmtcDetailActivity detail = controller.get();
		ListView list = waitForComments(detail, 1);
		// the comments come over TLS, with the token in the form
		assertTrue(new JSONObject(call("/stub/last", "path", "/lightforum/get_comment")).getBoolean("secure"));
		assertEquals("详情帖", text(row(list, 0), R.id.ymtc_content_tv));
		assertEquals("1", text(row(list, 0), R.id.ymtc_comments_tv));
		assertEquals(other[2], text(row(list, 1), R.id.ymtc_comment_listitem_nickname_f_tv));
		// The time line starts with the floor number, 1 for the first comment, followed by the
		// date and time.
		assertTrue(text(row(list, 1), R.id.ymtc_comment_listitem_time_tv).matches("1楼  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		final View praisePost = row(list, 0).findViewById(R.id.ymtc_ratings_ly);
		praisePost.performClick();
		assertEquals("1", text(row(list, 0), R.id.ymtc_ratings_tv));
		final View praiseComment = row(list, 1).findViewById(R.id.ymtc_comment_listitem_ratings_ly);
		praiseComment.performClick();
		assertEquals("1", text(row(list, 1), R.id.ymtc_comment_listitem_ratings_tv));
		// Both praise views are waited on until they are enabled, so the backend counts are read
		// only after that.
		waitFor(() -> praisePost.isEnabled() && praiseComment.isEnabled());
		assertEquals(1, new JSONArray(call("/lightforum/get_post", "postId", postId)).getJSONObject(0).getInt("praiseCount"));
		assertEquals(1, new JSONArray(call("/lightforum/get_comment", "postId", postId)).getJSONObject(0).getInt("praiseCount"));

		detail.findViewById(R.id.ymtc_detail_writecomment_tv).performClick();
		// An empty comment and one of 101 characters are each refused with their own toast. The
		// third send is within the limit and is posted.
		send(detail, "");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		send(detail, new String(new char[101]).replace('\0', '长'));
		assertEquals("评论内容过长，请删减后再发", ShadowToast.getTextOfLatestToast());
		send(detail, "我的评论");
		list = waitForComments(detail, 2);
		assertEquals("我的评论", text(row(list, 2), R.id.ymtc_comment_listitem_content_tv));

		row(list, 1).findViewById(R.id.ymtc_comment_listitem_report_iv).performClick();
		// Choosing reply in a comment's menu puts "回复 <nickname>:" into the input's hint. The next
		// send then becomes a reply to that comment's author.
		popup().getContentView().findViewById(R.id.ymtc_settings_comment_tv).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("回复 " + other[2] + ":", ((TextView) detail.findViewById(R.id.ymtc_detail_add_bottom_et)).getHint().toString());
		send(detail, "回复你");
		list = waitForComments(detail, 3);
		assertEquals(other[2], text(row(list, 3), R.id.ymtc_comment_listitem_nickname_b_tv));
		JSONObject reply = new JSONArray(call("/lightforum/get_comment", "postId", postId)).getJSONObject(2);
		// The backend's third comment is the reply, addressed to the other account's uid.
		assertEquals(other[1], reply.getString("commentedUid"));

		((TextView) detail.findViewById(R.id.ymtc_detail_add_bottom_et)).setText("没写完的评论");
		// A draft is left in the input before going back, and back returns the refresh result.
		detail.onBackPressed();
		assertEquals(YmtcMainFragment.YMTC_RESULT_CODE_REFRESH, shadowOf(detail).getResultCode());
		shadowOf(forum).receiveResult(open, YmtcMainFragment.YMTC_RESULT_CODE_REFRESH, shadowOf(detail).getResultIntent());
		XListView timeline = (XListView) forum.findViewById(R.id.fragment_list);
		// Row 1 of the timeline is the post, given the non-post row at 0. Its praise count is now
		// 1 and its comment count 3.
		assertEquals("1", text(row(timeline, 1), R.id.ymtc_ratings_tv));
		assertEquals("3", text(row(timeline, 1), R.id.ymtc_comments_tv));
		// Destroying the detail and building it again from the same intent shows the unsent draft,
		// so the draft outlives the activity.
		controller.pause().stop().destroy();
		YmtcDetailActivity again = Robolectric.buildActivity(YmtcDetailActivity.class, parceled(open)).setup().get();
		assertEquals("没写完的评论", ((TextView) again.findViewById(R.id.ymtc_detail_add_bottom_et)).getText().toString());

		// offline: the post shows with the network toast, and no loading row that never ends
		shadowOf((ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		YmtcDetailActivity offline = Robolectric.buildActivity(YmtcDetailActivity.class, parceled(open)).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(offline.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// Only the post row is in the list: there are no comment rows and no trailing row.
		assertEquals(1, ((ListView) offline.findViewById(R.id.ymtc_detail_listview)).getAdapter().getCount());
	}

	@Test
	public void reportsAnothersPostAndCommentDeletesOwnCommentAndOwnPostLeavesTheList() throws Exception {
		String[] other = newAccount();
		String[] me = login(newAccount());
		String theirs = newPost(other, "别人的帖");
		String theirComment = new JSONObject(call("/lightforum/v2/create_comment", "oauth_token", other[0], "postId", theirs,
				"commentbody", "别人的评论")).getString("commentId");
		call("/lightforum/v2/create_comment", "oauth_token", me[0], "postId", theirs, "commentbody", "我的评论");
		// Both comments go on the other account's post. My own post is newer and lists on top, so
		// theirs is at list position 1.
		newPost(me, "我的帖");
		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class).setup().visible().get();
		YmtcDetailActivity detail = Robolectric.buildActivity(YmtcDetailActivity.class, parceled(openFromAllList(forum, 1)))
				.setup().visible().get();
		ListView list = waitForComments(detail, 2);
		assertEquals("举报", reportOrDelete(row(list, 0).findViewById(R.id.ymtc_more_set_iv)));
		waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		assertEquals("举报", reportOrDelete(row(list, 1).findViewById(R.id.ymtc_comment_listitem_report_iv)));
		waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
		String reports = call("/stub/reports");
		// Each report is recorded with the reporter's uid and the post id. The post report has a
		// null comment id, and the comment report has that comment's id.
		assertTrue(reports.contains("\"uid\":" + me[1] + ",\"postId\":" + theirs + ",\"commentId\":null"));
		assertTrue(reports.contains("\"uid\":" + me[1] + ",\"postId\":" + theirs + ",\"commentId\":" + theirComment));
		// Row 2 is my comment, so its menu offers delete. Once it is gone, only the other
		// account's comment remains.
		assertEquals("删除", reportOrDelete(row(list, 2).findViewById(R.id.ymtc_comment_listitem_report_iv)));
		list = waitForComments(detail, 1);
		assertEquals("别人的评论", text(row(list, 1), R.id.ymtc_comment_listitem_content_tv));

		Intent open = openFromAllList(forum, 0);
		final YmtcDetailActivity own = Robolectric.buildActivity(YmtcDetailActivity.class, parceled(open)).setup().visible().get();
		// The header menu of my own post offers delete. After it, the detail finishes with the
		// removed result.
		assertEquals("删除", reportOrDelete(row(waitForComments(own, 0), 0).findViewById(R.id.ymtc_more_set_iv)));
		waitFor(() -> own.isFinishing());
		assertEquals(YmtcMainFragment.YMTC_RESULT_CODE_REMOVED, shadowOf(own).getResultCode());
		shadowOf(forum).receiveResult(open, YmtcMainFragment.YMTC_RESULT_CODE_REMOVED, shadowOf(own).getResultIntent());
		XListView timeline = (XListView) forum.findViewById(R.id.fragment_list);
		// Fed the removed result, the timeline drops my post, so the other account's post moves up
		// to row 1.
		assertEquals("别人的帖", text(row(timeline, 1), R.id.ymtc_content_tv));
	}

	@Test
	public void myPostsListPraisesOpensTheDetailAndDropsADeletedPost() throws Exception {
		String[] me = login(newAccount());
		newPost(me, "我的第一帖");
		newPost(me, "我的第二帖");
		YmtcMineActivity mine = Robolectric.buildActivity(YmtcMineActivity.class).setup().visible().get();
		final ListView list = (ListView) mine.findViewById(R.id.ymtc_mine_list_listview);
		// The mine list has no extra row at the top: its count is exactly the two posts, newest
		// first.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("我的第二帖", text(row(list, 0), R.id.ymtc_content_tv));
		final View praise = row(list, 0).findViewById(R.id.ymtc_ratings_ly);
		praise.performClick();
		waitFor(() -> praise.isEnabled());
		assertEquals("1", text(row(list, 0), R.id.ymtc_ratings_tv));

		list.performItemClick(row(list, 1), 1, 0);
		Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
		final YmtcDetailActivity detail = Robolectric.buildActivity(YmtcDetailActivity.class, parceled(open)).setup().visible().get();
		assertEquals("我的第一帖", text(row(waitForComments(detail, 0), 0), R.id.ymtc_content_tv));
		reportOrDelete(row(waitForComments(detail, 0), 0).findViewById(R.id.ymtc_more_set_iv));
		waitFor(() -> detail.isFinishing());
		// Whatever code and intent the detail finished with are passed on, and the list drops the
		// deleted post.
		shadowOf(mine).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("我的第二帖", text(row(list, 0), R.id.ymtc_content_tv));
	}

	static SendMessageToWX.Req share(Intent sheet, int rowId) throws Exception {
		// The count is taken before the tap and exactly one more request is then expected, so the
		// request at index before is the one this tap sent.
		int before = WXAPIFactory.getSentRequests().size();
		final YmtcShareActivity share = Robolectric.buildActivity(YmtcShareActivity.class, sheet).setup().get();
		share.findViewById(rowId).performClick();
		waitFor(() -> share.isFinishing());
		assertEquals(before + 1, WXAPIFactory.getSentRequests().size());
		return (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(before);
	}

	@Test
	public void shareSheetSendsThePageToAFriendOrToMomentsThroughWeChatAndCancelCloses() throws Exception {
		String postId = newPost(login(newAccount()), "分享这个帖子");
		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class).setup().visible().get();
		YmtcDetailActivity detail = Robolectric.buildActivity(YmtcDetailActivity.class, parceled(openFromAllList(forum, 0)))
				.setup().visible().get();
		waitForComments(detail, 0);
		detail.findViewById(R.id.ymtc_detail_right_ib).performClick();
		Intent sheet = shadowOf(detail).getNextStartedActivity();
		String url = "http://www.service.example/pa/lightforum?postId=" + postId;

		SendMessageToWX.Req friend = share(sheet, R.id.share_friend_rl);
		// To a friend, the message carries the app name as title and the post body as description.
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertEquals("孕妈秘密", friend.message.title);
		assertEquals("分享这个帖子", friend.message.description);
		assertEquals(url, friend.message.mediaObject.webpageUrl);
		assertTrue(friend.message.thumbData.length > 0);
		// After idling, the application has started WXEntryActivity with WeChat's answer. It
		// finishes at once and shows the share-success toast.
		ShadowLooper.idleMainLooper();
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		SendMessageToWX.Req moments = share(sheet, R.id.share_timeline_rl);
		// For moments the post body moves into the title and the description is empty, while the
		// page is the same post.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals("分享这个帖子", moments.message.title);
		assertEquals("", moments.message.description);
		assertEquals(url, moments.message.mediaObject.webpageUrl);

		// Cancel finishes the sheet without adding any sent request.
		int sent = WXAPIFactory.getSentRequests().size();
		YmtcShareActivity cancel = Robolectric.buildActivity(YmtcShareActivity.class, sheet).setup().get();
		cancel.findViewById(R.id.share_cancel_tv).performClick();
		assertTrue(cancel.isFinishing());
		assertEquals(sent, WXAPIFactory.getSentRequests().size());
	}

	static int titleColor(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.message_listitem_title_tv)).getCurrentTextColor();
	}

	@Test
	public void messagesBadgeClearsOnOpeningAndTheListMarksReadOnesAndOpensTheirPost() throws Exception {
		String[] other = newAccount();
		String[] me = login(newAccount());
		String postId = newPost(me, "收到消息的帖");
		call("/lightforum/v2/create_praise", "oauth_token", other[0], "postId", postId);
		call("/lightforum/v2/create_comment", "oauth_token", other[0], "postId", postId, "commentbody", "评论你");
		String mine = new JSONObject(call("/lightforum/v2/create_comment", "oauth_token", me[0], "postId", postId,
				"commentbody", "我的评论")).getString("commentId");
		call("/lightforum/v2/create_comment", "oauth_token", other[0], "postId", postId, "commentbody", "回复你", "commentId", mine);
		// Four of these actions are aimed at me: the two praises, the comment on my post and the
		// reply to my comment. That gives the badge count of 4; my own comment is not counted.
		call("/lightforum/v2/create_praise", "oauth_token", other[0], "postId", postId, "commentId", mine);

		YmtcMainActivity forum = Robolectric.buildActivity(YmtcMainActivity.class).setup().visible().get();
		final View menu = forum.findViewById(R.id.ymtc_title_my_iv);
		// The badge appears once the menu icon's parent is a FrameLayout, with the badge as that
		// parent's second child, so the wait is for that parent.
		waitFor(() -> menu.getParent() instanceof FrameLayout);
		TextView badge = (TextView) ((ViewGroup) menu.getParent()).getChildAt(1);
		assertEquals("4", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		menu.performClick();
		// Opening the reminders entry of the menu hides the badge before the message list even
		// loads.
		popup().getContentView().findViewById(R.id.ymtc_pop_remind_ly).performClick();
		assertEquals(View.GONE, badge.getVisibility());

		ActivityController<YmtcMessageActivity> controller = Robolectric.buildActivity(YmtcMessageActivity.class,
				shadowOf(forum).getNextStartedActivity()).setup().visible();
		final ListView list = (ListView) controller.get().findViewById(R.id.ymtc_mine_list_listview);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The messages come newest first, the reverse of the order in which the four actions were
		// made.
		String[] titles = { "赞了你的评论", "回复了你的评论", "评论了你的帖子", "赞了你的帖子" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], text(row(list, i), R.id.message_listitem_title_tv));
			// Every message starts in the same unread title color.
			assertEquals(0xFF352F44, titleColor(list, i));
			assertTrue(text(row(list, i), R.id.message_listitem_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		}
		list.performItemClick(row(list, 2), 2, 0);
		Intent post = shadowOf(controller.get()).getNextStartedActivity();
		// Opening a message stores it in the local message table. Exactly one row there means
		// exactly one message is marked read.
		waitFor(() -> {
			Cursor read = RuntimeEnvironment.getApplication().getContentResolver().query(YmtcMessageColumns.CONTENT_URI, null, null, null, null);
			int n = read.getCount();
			read.close();
			return n == 1;
		});
		// The read color is only expected after a pause and resume. Then only the tapped row 2
		// changes, and row 1 keeps the unread color.
		controller.pause().resume();
		waitFor(() -> titleColor(list, 2) == 0xFF85818E);
		assertEquals(0xFF352F44, titleColor(list, 1));

		YmtcDetailActivity detail = Robolectric.buildActivity(YmtcDetailActivity.class, post).setup().visible().get();
		// The post opened from the message shows its three comments: the other account's comment,
		// mine, and the reply.
		assertEquals("收到消息的帖", text(row(waitForComments(detail, 3), 0), R.id.ymtc_content_tv));
	}
}
