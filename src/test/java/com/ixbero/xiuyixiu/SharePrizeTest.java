/*
 * Drives the share-a-prize flow under Robolectric for user 1's win ("1", "8", "1"). The prize
 * screen's share button starts the sharing screen with the prize's aid. On that screen the test
 * picks a gallery picture, types a title and a text, and commits. The first test checks that 14
 * characters keep the commit off and 15 turn it on. It then checks that the prize screen drops its
 * share button and that the user's share list shows the post. The second test stops the backend
 * before committing and expects an error toast, a closed dialog and an open screen. picture()
 * supplies the file both tests return as the pick result.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.Shaidan_wodeActivity;
import com.ixbero.xiuyixiu.activity.ToShaiDanActivity;
import com.ixbero.xiuyixiu.activity.ZhongjiangmaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 29: sharing a prize (ToShaiDanActivity with HeaderDialog and UploadService), from a redeemed voucher. */
public class SharePrizeTest extends AppTest {

	@Test
	public void pictureAndTextThenUploadAndListed() throws Exception {
		loggedIn("1");
		backend("verifyVoucher", "8", "1");
		ActivityController<ZhongjiangmaActivity> mc = Robolectric.buildActivity(ZhongjiangmaActivity.class,
				tapWin("1", "8", "1").setClass(context(), ZhongjiangmaActivity.class)).setup();
		ZhongjiangmaActivity ma = mc.get();
		// The bill button becoming visible is taken as the sign that the prize screen has loaded,
		// so the share button check right after it does not race the load.
		waitFor(() -> ma.findViewById(R.id.zhangdan_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, ma.findViewById(R.id.saidan_btn).getVisibility());
		ma.findViewById(R.id.saidan_btn).performClick();
		// The sharing screen is built from this intent, so the aid it carries decides which prize
		// the post belongs to.
		Intent share = nextStarted(ma);
		assertEquals("8", share.getStringExtra("aid"));

		ActivityController<ToShaiDanActivity> tc = Robolectric.buildActivity(ToShaiDanActivity.class, share).setup();
		ToShaiDanActivity t = tc.get();
		// a picture from the gallery (HeaderDialog), a title, and a text of 14 characters: 发布 stays off
		t.findViewById(R.id.img1).performClick();
		// The gallery entry starts a pick activity for result, which Robolectric records but does
		// not run. The test answers it itself with receiveResult and a file Uri.
		ShadowDialog.getLatestDialog().findViewById(R.id.header_textView_gallary).performClick();
		Intent pick = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(t).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		((EditText) t.findViewById(R.id.title)).setText("超市卡到手");
		EditText content = (EditText) t.findViewById(R.id.content);
		content.setText("一四个字的晒单内容还差一个字");
		// With 14 characters the counter shows 1, one short of the 15 the commit needs.
		assertEquals("1", text(t.getWindow().getDecorView(), R.id.zishu_num));
		// image() gives the resource id the commit drawable was created from, so fabuno here and
		// fabu later tell the off and on states apart.
		assertEquals(R.drawable.fabuno, image(t, R.id.commit));
		t.findViewById(R.id.commit).performClick();
		// The idle time gives a refused commit the chance to close the screen; it must still be
		// open afterwards.
		idleFor(500);
		assertFalse(t.isFinishing());

		// 15 characters: 发布 turns on, the upload reaches the backend, the screen closes
		content.setText("十五个字的晒单内容正好够十五字");
		assertEquals(R.drawable.fabu, image(t, R.id.commit));
		t.findViewById(R.id.commit).performClick();
		waitFor(() -> t.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// back on the prize: its share button is gone; my shares list the post with its picture
		mc.pause().resume();
		assertEquals(View.GONE, ma.findViewById(R.id.saidan_btn).getVisibility());
		Shaidan_wodeActivity mine = start(Shaidan_wodeActivity.class, null);
		ListView l = (ListView) mine.findViewById(R.id.third_sdjl_list);
		waitFor(() -> l.getCount() > 0);
		// getView with a null convertView builds the first row fresh, so its fields can be read
		// without the list laying out.
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("超市卡到手", text(row, R.id.title_Tv));
		assertEquals("十五个字的晒单内容正好够十五字", text(row, R.id.pinglun_Tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.shaidan1_Img).getVisibility());
		// The backend's record of the win must now carry share_flag "1".
		assertEquals("1", win("1", "8", "1").getString("share_flag"));
	}

	@Test
	public void aFailedUploadIsSaidAndTheScreenStays() throws Exception {
		loggedIn("1");
		File picked = picture();
		ToShaiDanActivity t = Robolectric.buildActivity(ToShaiDanActivity.class,
				new Intent(context(), ToShaiDanActivity.class).putExtra("aid", "8").putExtra("qs", "1")).setup().get();
		t.findViewById(R.id.img1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.header_textView_gallary).performClick();
		shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		((EditText) t.findViewById(R.id.title)).setText("超市卡到手");
		((EditText) t.findViewById(R.id.content)).setText("十五个字的晒单内容正好够十五字");
		// The backend is stopped only after the picture, title and text are in place, so only the
		// upload meets the stopped backend.
		backend("stop");
		t.findViewById(R.id.commit).performClick();
		waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		// The failure must also dismiss the dialog shown for the upload, not just show the toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(t.isFinishing());
	}

	/** A PNG from the backend's image service, saved as a gallery file. */
	private static File picture() throws Exception {
		// The file has a fixed name in the cache directory, so each call overwrites the previous
		// one. The copy runs in 4096-byte chunks until read stops returning data.
		File f = new File(context().getCacheDir(), "pick.png");
		InputStream in = new URL("http://app-server.example/img/pick.png").openStream();
		FileOutputStream out = new FileOutputStream(f);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		out.close();
		in.close();
		return f;
	}

	private static int image(Activity a, int id) {
		// Reads, through Robolectric's drawable shadow, which resource the ImageView's current
		// drawable was created from. A drawable not made from a resource gives no R.drawable id to
		// match.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
