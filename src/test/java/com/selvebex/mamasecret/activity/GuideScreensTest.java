/*
 * Robolectric tests of the static guide screens. The home screen's entries must start the right
 * activities with the right actions. Each diet, newborn-care and check-up-week page must show the
 * texts held in the Constants arrays in its views. The pages are built straight from the intent a
 * click produced or from a hand-made action intent. The tests then compare view text with string
 * resources and array cells.
 */
package com.selvebex.mamasecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.setting.SetDeclarationActivity;
import com.selvebex.mamasecret.setting.SetDeclarationWebActivity;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity consumes the recorded intent, so each click is checked against its
	 * own intent rather than an earlier one.
	 */
	private static Intent clickAndGetStarted(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homeEntriesOpenTheGuideAndSettingScreens() {
		// The pregnant type is set before the home screen is built, so its entries are checked
		// under type 1.
		UiConfig.setPregnantType(1);
		Activity home = Robolectric.buildActivity(ToolsJumpActivity.class).setup().get();
		assertEquals(ZyzYzysActivity.class.getName(), clickAndGetStarted(home, R.id.tools_entry_yzys).getComponent().getClassName());
		// The four newborn entries share one detail activity. Only the action suffix tells them
		// apart, and the same suffixes drive the pages in the next test.
		int[] newborn = { R.id.tools_entry_hl, R.id.tools_entry_wy, R.id.tools_entry_sm, R.id.tools_entry_jb };
		String[] actions = { "HL", "WY", "SM", "JB" };
		for (int i = 0; i < newborn.length; i++) {
			Intent intent = clickAndGetStarted(home, newborn[i]);
			assertEquals(ZyzXsrDetailActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("com.selvebex.mamasecret.ZYZ_ACTION_" + actions[i], intent.getAction());
		}
		assertEquals(SetDeclarationActivity.class.getName(), clickAndGetStarted(home, R.id.tools_entry_declaration).getComponent().getClassName());
		assertEquals(SetDeclarationWebActivity.class.getName(), clickAndGetStarted(home, R.id.tools_entry_about).getComponent().getClassName());
	}

	@Test
	public void confinementDietRowsOpenTheirDetailAndBackCloses() {
		Activity list = Robolectric.buildActivity(ZyzYzysActivity.class).setup().get();
		int[] rows = { R.id.zyz_yzys_cksp_1, R.id.zyz_yzys_cksp_2, R.id.zyz_yzys_cksp_3 };
		int[] titles = { R.string.zyz_yzys_1t_tv, R.string.zyz_yzys_2t_tv, R.string.zyz_yzys_3t_tv };
		// Each array is indexed by row and then column. The gnc view shows row 0 column 1, the cpt
		// view row 1 column 0, and the gxc view row 2 column 1.
		String[][][] texts = { Constants.ZYZ_YZYS_1, Constants.ZYZ_YZYS_2, Constants.ZYZ_YZYS_3 };
		for (int i = 0; i < rows.length; i++) {
			Intent intent = clickAndGetStarted(list, rows[i]);
			Activity detail = Robolectric.buildActivity(ZyzYzysDetailActivity.class, intent).setup().get();
			assertEquals(detail.getString(titles[i]), text(detail, R.id.tools_title_tv));
			assertEquals(texts[i][0][1], text(detail, R.id.zyz_yzys_gnc_tv));
			assertEquals(texts[i][1][0], text(detail, R.id.zyz_yzys_cpt_tv));
			assertEquals(texts[i][2][1], text(detail, R.id.zyz_yzys_gxc_tv));
			detail.findViewById(R.id.tools_back_ib).performClick();
			assertTrue(detail.isFinishing());
		}
	}

	@Test
	public void newbornCarePagesShowTitleInfoAndFourSections() {
		String[] actions = { "HL", "WY", "SM", "JB" };
		int[] titles = { R.string.zyz_hl_tv, R.string.zyz_wy_tv, R.string.zyz_sm_tv, R.string.zyz_jb_tv };
		String[][][] texts = { Constants.ZYZ_HL, Constants.ZYZ_WY, Constants.ZYZ_SM, Constants.ZYZ_JB };
		int[] sectionTitles = { R.id.zyz_xsr_detail_title_1_tv, R.id.zyz_xsr_detail_title_2_tv, R.id.zyz_xsr_detail_title_3_tv, R.id.zyz_xsr_detail_title_4_tv };
		int[] sectionTexts = { R.id.zyz_xsr_detail_content_1_tv, R.id.zyz_xsr_detail_content_2_tv, R.id.zyz_xsr_detail_content_3_tv, R.id.zyz_xsr_detail_content_4_tv };
		for (int i = 0; i < actions.length; i++) {
			// The page needs only the action, so no home screen or extras are involved.
			Intent intent = new Intent().setAction("com.selvebex.mamasecret.ZYZ_ACTION_" + actions[i]);
			Activity page = Robolectric.buildActivity(ZyzXsrDetailActivity.class, intent).setup().get();
			assertEquals(page.getString(titles[i]), text(page, R.id.tools_title_tv));
			assertEquals(texts[i][0][0], text(page, R.id.zyz_xsr_detail_info_tv));
			// Row 0 holds the info text, and rows 1 to 4 hold the title and body of the four
			// sections in order.
			for (int s = 0; s < 4; s++) {
				assertEquals(texts[i][s + 1][0], text(page, sectionTitles[s]));
				assertEquals(texts[i][s + 1][1], text(page, sectionTexts[s]));
			}
		}
	}

	@Test
	public void checkUpWeekPagesShowTheirSixTexts() {
		int[] views = { R.id.cjrl_detail_top_title, R.id.cjrl_detail_top_context, R.id.cjrl_detail_center_title,
				R.id.cjrl_detail_center_context, R.id.cjrl_detail_bottom_title, R.id.cjrl_detail_bottom_context };
		// Week n reads row n-1 of CJRL_WEEK_DEATIL. Its six columns follow the view order top,
		// center, bottom, each as a title then its context.
		for (int week = 1; week <= 11; week++) {
			Intent intent = new Intent().setAction("com.selvebex.mamasecret.CJRL_ACTION_" + week + "WEEK");
			Activity page = Robolectric.buildActivity(CjrlDetailActivity.class, intent).setup().get();
			for (int v = 0; v < views.length; v++) {
				assertEquals(Constants.CJRL_WEEK_DEATIL[week - 1][v], text(page, views[v]));
			}
		}
	}
}
