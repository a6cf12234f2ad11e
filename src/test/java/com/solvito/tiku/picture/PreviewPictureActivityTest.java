package com.solvito.tiku.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.zaojia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import uk.co.senab.photoview.PhotoViewAttacher;

@RunWith(RobolectricTestRunner.class)
public class PreviewPictureActivityTest {

	private static ActivityController<PreviewPictureActivity> start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPictureActivity.class)
				.putExtra("previewURL", url);
		return Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup();
	}

	/** Runs the main looper while the loader works, until the view has a touch listener or time is up. */
	private static PhotoViewAttacher waitForAttacher(ImageView view, long millis) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			looper.idle();
			if (shadowOf(view).getOnTouchListener() != null) break;
		}
		return (PhotoViewAttacher) shadowOf(view).getOnTouchListener();
	}

	@Test
	public void showsThePictureZoomsAndClosesOnATap() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String url = "file://" + png.getAbsolutePath();
		ActivityController<PreviewPictureActivity> controller = start(url);
		PreviewPictureActivity activity = controller.get();
		ImageView photo = activity.findViewById(R.id.iv_photo);

		PhotoViewAttacher attacher = waitForAttacher(photo, 10000);
		assertNotNull("attacher set once loaded", attacher);
		assertNotNull(photo.getDrawable());
		assertFalse("loaded with Utils.options into the memory cache", MemoryCacheUtils
				.findCachedBitmapsForImageUri(url, ExamApplication.imageLoader.getMemoryCache()).isEmpty());

		attacher.setScale(2f);
		assertEquals(attacher.getDisplayRect().toString(),
				((TextView) activity.findViewById(R.id.tv_current_matrix)).getText().toString());

		// a tap outside the wide picture's rect is a view tap
		long now = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.animation, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.animation_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

		controller.destroy();
		assertNull("cleanup detaches the attacher", shadowOf(photo).getOnTouchListener());
	}

	@Test
	public void aMissingFileLeavesThePreviewOpenWithoutAPicture() throws Exception {
		PreviewPictureActivity activity = start("file:///no/such/picture.png").get();
		ImageView photo = activity.findViewById(R.id.iv_photo);

		assertNull(waitForAttacher(photo, 1500));
		assertNull(photo.getDrawable());
		assertFalse(activity.isFinishing());
	}
}
