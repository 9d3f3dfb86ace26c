/*
 * Robolectric tests of the team-leader screens reached from the user's own team 1001: the member
 * list, member search, photos, team info editing and enterprise authentication. fromOwnTeam logs
 * in, opens the team page, taps a row by its text and returns the screen that row starts. It
 * relies on the view, click, next and until helpers of the other team test class. The picture
 * helper must run before an upload, because it points the upload folder at a fresh temporary
 * folder that the photo test then inspects. Each request check takes a log mark first and reads
 * only the log written after it.
 */
package com.zendarix.yewuzhizhu.android;

import static com.zendarix.yewuzhizhu.android.TeamTest.click;
import static com.zendarix.yewuzhizhu.android.TeamTest.next;
import static com.zendarix.yewuzhizhu.android.TeamTest.tap;
import static com.zendarix.yewuzhizhu.android.TeamTest.team;
import static com.zendarix.yewuzhizhu.android.TeamTest.texts;
import static com.zendarix.yewuzhizhu.android.TeamTest.toast;
import static com.zendarix.yewuzhizhu.android.TeamTest.until;
import static com.zendarix.yewuzhizhu.android.TeamTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.auth.GroupEnterpriseAuthActivity;
import com.zendarix.yewuzhizhu.android.ui.contacts.ContactsSelectActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupInfoEditActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupInfoSettingActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupPhotoActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupUserListActivity;
import com.zendarix.yewuzhizhu.android.ui.group.GroupUserListSearchActivity;

import host.Start;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Managing the team the user 张伟 leads (1001): members (invite, search, vice leader, remove, transfer),
 * photos, team info and the enterprise authentication, each from the team's page.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TeamManageTest
{
	/**
	 * JUnit creates a new temporary folder for each test and deletes it afterwards. Uploaded files
	 * and the test picture therefore never outlive one test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Logs in, opens the own team's page and taps its row showing text; returns the screen it opens. */
	private static <T extends Activity> T fromOwnTeam(String text, Class<T> type) throws Exception
	{
		LoginTest.login("13800138000", "123456");
		GroupInfoActivity info = team("1001");
		click(info, text);
		return next(type);
	}

	private File picture() throws Exception
	{
		// The upload folder is set through a system property. The photo test reads the same
		// property back to find the uploaded file.
		System.setProperty("stub.oss.dir", folder.newFolder("oss").getAbsolutePath());
		File picture = folder.newFile("picture.png");
		// Only the file's existence and path matter to the screens; its few bytes are never
		// checked by the test.
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		return picture;
	}

	/** Long-presses a member's row, as the leader does to manage the member. */
	private static boolean press(GroupUserListActivity members, String name) throws Exception
	{
		// The result of performLongClick is whether a listener took the long press. The leader's
		// own row returns false because it offers no menu.
		boolean handled = view(members.findViewById(R.id.rv_group_user_list), name).performLongClick();
		Start.settle(500);
		return handled;
	}

	@Test
	public void friendsAreInvitedAndMembersAreLeftOut() throws Exception
	{
		// The label includes the member count the team page shows, so the click only matches when
		// the page reports four members.
		GroupUserListActivity members = fromOwnTeam("团队成员(4)", GroupUserListActivity.class);
		click(members, "邀请好友");
		ContactsSelectActivity friends = next(ContactsSelectActivity.class);
		// 张伟 (friend 1001) is in team 1001 already.
		String shown = texts(friends.findViewById(R.id.rv_contacts));
		assertTrue(shown, shown.contains("李娜") && shown.contains("王强") && !shown.contains("张伟"));

		long mark = AppTestRunner.logMark();
		ViewGroup list = (ViewGroup) friends.findViewById(R.id.rv_contacts);
		View row = null;
		// The loop keeps the last row whose texts contain the name, because one friend row is made
		// of several text views.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			row = texts(list.getChildAt(i)).contains("李娜") ? list.getChildAt(i) : row;
		}
		assertEquals("邀请", ((TextView) row.findViewById(R.id.textv_submit)).getText().toString());
		row.findViewById(R.id.textv_submit).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// uid is the invited friend and tid the team. The leader's user_id follows, so the match
		// stops before any later parameters.
		assertTrue(log, log.contains("/Teamsec/inviteFriend {uid=1002, tid=1001, user_id=10001"));
		assertEquals("操作成功", toast());
	}

	@Test
	public void membersAreFoundByNameOrPinyin() throws Exception
	{
		long mark = AppTestRunner.logMark();
		GroupUserListActivity members = fromOwnTeam("团队成员(4)", GroupUserListActivity.class);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/teamMemberList {tid=1001, user_id=10001"));
		String shown = texts(members.findViewById(R.id.rv_group_user_list));
		// The list groups members under section headers, two leaders and two members here. The
		// assertion checks the headers as well as a member row.
		assertTrue(shown, shown.contains("队长(2人)") && shown.contains("成员(2人)") && shown.contains("赵敏"));

		click(members, "搜索成员");
		GroupUserListSearchActivity search = next(GroupUserListSearchActivity.class);
		((EditText) search.findViewById(R.id.et_top_search)).setText("wang");
		// The search runs after typing, so the test waits until the expected row shows before
		// asserting.
		until(() -> texts(search.findViewById(R.id.rv_group_user_list_search)).contains("王强"));
		shown = texts(search.findViewById(R.id.rv_group_user_list_search));
		// "wang" matches the pinyin of one member's name only. The negative checks prove that the
		// other names are filtered out.
		assertTrue(shown, shown.contains("王强") && !shown.contains("李娜") && !shown.contains("张伟"));
		((EditText) search.findViewById(R.id.et_top_search)).setText("李");
		until(() -> texts(search.findViewById(R.id.rv_group_user_list_search)).contains("李娜"));
		shown = texts(search.findViewById(R.id.rv_group_user_list_search));
		assertTrue(shown, shown.contains("李娜") && !shown.contains("王强"));
	}

	@Test
	public void leaderSetsViceLeaderRemovesAndTransfers() throws Exception
	{
		GroupUserListActivity members = fromOwnTeam("团队成员(4)", GroupUserListActivity.class);
		// The leader's own row offers nothing.
		assertFalse(press(members, "张伟"));
		assertFalse(texts(members.getWindow().getDecorView()).contains("转让队长"));

		long mark = AppTestRunner.logMark();
		assertTrue(press(members, "王强"));
		// The menu is a popup in the same window, so click finds its row by text through the decor
		// view.
		click(members, "设为副队长");
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/setViceLeader {uid=1003, tid=1001, user_id=10001"));

		mark = AppTestRunner.logMark();
		press(members, "赵敏");
		click(members, "移出团队");
		// The first click opens a confirm dialog. This second "删除" is the dialog's button, which
		// view picks because dialogs come last in the view tree.
		click(members, "删除");
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/delTeamMember {mid=1004, tid=1001, user_id=10001"));

		mark = AppTestRunner.logMark();
		press(members, "李娜");
		// This member is already a vice leader, so the menu offers cancelling that role instead of
		// granting it.
		assertTrue(texts(members.getWindow().getDecorView()).contains("取消副队长"));
		click(members, "转让队长");
		click(members, "转让");
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/transferTeam {uid=1002, tid=1001, user_id=10001"));
	}

	@Test
	public void membersScreenReusedForTheOwnTeamReloadsThatTeamAfterARemoval() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupUserListActivity.class);
		// The screen is first built for team 1002. The reload after a removal must use the team
		// from the later intent, not this one.
		ActivityController<GroupUserListActivity> controller = Robolectric.buildActivity(GroupUserListActivity.class, new Intent(intent).putExtra("Id", "1002")).setup();
		Start.settle(1500);
		// The screen is on top (singleTop), so opening it for team 1001 hands it the new intent.
		controller.newIntent(new Intent(intent).putExtra("Id", "1001"));
		GroupUserListActivity members = controller.get();
		until(() -> texts(members.findViewById(R.id.rv_group_user_list)).contains("赵敏"));

		long mark = AppTestRunner.logMark();
		press(members, "赵敏");
		click(members, "移出团队");
		click(members, "删除");
		Start.settle(1000);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/delTeamMember {mid=1004, tid=1001, user_id=10001"));
		// The member list must be reloaded with tid=1001 from the newer intent. Reloading team
		// 1002 would fail this check.
		assertTrue(log, log.contains("/Teamsec/teamMemberList {tid=1001, user_id=10001"));
	}

	@Test
	public void teamPhotosAreUploadedAndChosenOnesDeleted() throws Exception
	{
		File picture = picture();
		long mark = AppTestRunner.logMark();
		GroupPhotoActivity photos = fromOwnTeam("团队相册", GroupPhotoActivity.class);
		// The team page opens the album in mode "1", which the leader uses to manage the photos.
		assertEquals("1", photos.getIntent().getStringExtra("Mode"));
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/getTeamPhoto {tid=1001"));

		// Delete with no photo chosen is refused.
		click(photos, "编辑");
		mark = AppTestRunner.logMark();
		click(photos, "删除");
		// With edit mode on and nothing chosen, delete only shows this toast and sends no request.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photo_02), toast());
		ViewGroup grid = (ViewGroup) photos.findViewById(R.id.rv_photo);
		// Tapping the image of the second grid cell chooses that photo for deletion.
		tap(grid.getChildAt(1).findViewById(R.id.imgv));
		click(photos, "删除");
		// The first click asks for confirmation and the second confirms it. The count on the
		// following lines then proves that exactly one delete request went out.
		click(photos, "删除");
		Start.settle(1000);
		log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/delTeamPhoto {id=1002, type=1, tid=1001, user_id=10001"));
		// Splitting on the path gives one more piece than the number of occurrences; for a single
		// request, two pieces give 1.
		assertEquals(1, log.split("/Teamsec/delTeamPhoto").length - 1);

		mark = AppTestRunner.logMark();
		// The image picker's result is handed in directly, as the picker would return it, with one
		// local path.
		photos.getImgResult(new String[] { picture.getAbsolutePath() });
		Start.settle(2000);
		log = AppTestRunner.logSince(mark);
		// The uploaded name is generated, so the pattern only requires word characters after
		// "Team/".
		assertTrue(log, log.matches("(?s).*/Teamsec/saveTeamPhoto \\{pics=Team/\\w+, tid=1001, user_id=10001.*"));
		// This extracts the generated file name from the logged pics value, so the test can look
		// for the same file in the upload folder.
		String name = log.replaceAll("(?s).*pics=Team/(\\w+).*", "$1");
		assertTrue(new File(System.getProperty("stub.oss.dir"), "Team/" + name).isFile());
	}

	@Test
	public void teamInfoIsSavedOnlyWithAName() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		GroupInfoActivity info = team("1001");
		info.getTopSettingView().performClick();
		GroupInfoSettingActivity setting = next(GroupInfoSettingActivity.class);
		click(setting, "编辑团队资料");
		GroupInfoEditActivity edit = next(GroupInfoEditActivity.class);
		EditText name = (EditText) edit.findViewById(R.id.et_name);
		View save = edit.findViewById(R.id.textv_top_submit);

		long mark = AppTestRunner.logMark();
		name.setText("");
		tap(save);
		assertFalse(AppTestRunner.logSince(mark).contains("/Teamsec/editTeamsInfo"));
		// A save refused for an empty name leaves the button at half opacity, which marks it as
		// switched off.
		assertEquals(0.5f, save.getAlpha(), 0.01f);

		name.setText("启航精英团队");
		// tap sends real touch events, because the button's touch listener decides whether the
		// press counts; performClick would bypass that listener.
		tap(save);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.contains("/Teamsec/editTeamsInfo {img=UserHeads/team_logo_1.png, title=启航精英团队, ldian=诚信经营,响应迅速,资源丰富, "
				+ "hyid=1001, brief=十年行业经验，服务过上百家企业客户，诚信合作。, tid=1001, user_id=10001"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_info), toast());
		assertTrue(edit.isFinishing());
		// The edit screen finishes with result code 200 after a successful save.
		assertEquals(200, Shadows.shadowOf(edit).getResultCode());
	}

	@Test
	public void editedTeamInfoAsksBeforeLeaving() throws Exception
	{
		LoginTest.login("13800138000", "123456");
		GroupInfoActivity info = team("1001");
		info.getTopSettingView().performClick();
		GroupInfoSettingActivity setting = next(GroupInfoSettingActivity.class);
		click(setting, "编辑团队资料");
		GroupInfoEditActivity edit = next(GroupInfoEditActivity.class);

		((EditText) edit.findViewById(R.id.et_name)).setText("启航精英团队");
		// A changed name makes leaving ask for confirmation. The screen must still be open while
		// that dialog shows.
		edit.onBackPressed();
		until(() -> texts(edit.getWindow().getDecorView()).contains("确定要退出编辑资料？"));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void enterpriseAuthIsSubmittedOnlyWithEveryField() throws Exception
	{
		File picture = picture();
		GroupEnterpriseAuthActivity auth = fromOwnTeam("团队认证", GroupEnterpriseAuthActivity.class);
		// The team page passes the team id under "Tid", and the submit request sends it back as
		// tid.
		assertEquals("1001", auth.getIntent().getStringExtra("Tid"));
		auth.getImgResult(new String[] { picture.getAbsolutePath() });
		Start.settle(1500);
		((EditText) auth.findViewById(R.id.et_name)).setText("上海启航商务咨询有限公司");
		((EditText) auth.findViewById(R.id.et_address)).setText("上海市浦东新区世纪大道100号");
		((EditText) auth.findViewById(R.id.et_legal_person_name)).setText("张伟");
		((EditText) auth.findViewById(R.id.et_business_num)).setText("91310115MA1K000000");
		((EditText) auth.findViewById(R.id.et_contact_name)).setText("张伟");
		((EditText) auth.findViewById(R.id.et_introduce)).setText("企业客户拓展服务");
		View submit = auth.findViewById(R.id.textv_top_submit);

		// The phone is still empty.
		long mark = AppTestRunner.logMark();
		// With the phone field empty the button stays at half opacity and the tap sends nothing,
		// as the next two lines check.
		tap(submit);
		assertFalse(AppTestRunner.logSince(mark).contains("/Teamauth/submitAuth"));
		assertEquals(0.5f, submit.getAlpha(), 0.01f);

		((EditText) auth.findViewById(R.id.et_phone)).setText("13800138000");
		tap(submit);
		String log = AppTestRunner.logSince(mark);
		// The uploaded picture's name is generated, so only its "Audit/" prefix is fixed. The
		// remaining fields appear in the order the request logs them.
		assertTrue(log, log.matches("(?s).*/Teamauth/submitAuth \\{tid=1001, img=Audit/\\w+, cname=上海启航商务咨询有限公司, addr=上海市浦东新区世纪大道100号, "
				+ "uname=张伟, ceoname=张伟, orgcode=91310115MA1K000000, uphone=13800138000, desc=企业客户拓展服务, user_id=10001.*"));
		assertTrue(auth.isFinishing());
	}
}
