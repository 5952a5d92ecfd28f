/*
 * Exercises tools classes directly, without screens: TimeUtil formatting, ImageOptimizer on
 * generated PNGs, the AsyncImageLoader and AsyncImageTask downloads, a room request against a
 * local JDK HttpServer, and Readxml parsing of inline XML. Only the tests that download images or
 * fetch hotel info call App.server() first.
 */
package com.sysazo.zhuna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ImageOptimizer;
import com.sysazo.zhuna.tools.Readxml;
import com.sysazo.zhuna.tools.TimeUtil;
import com.sysazo.zhuna.tools.download.AsyncImageLoader;
import com.sysazo.zhuna.tools.download.AsyncImageTask;
import com.sysazo.zhuna.tools.download.FileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** tools 包中不经界面的部分：时长文字、图片压缩与下载、房型回答、XML 与文本的读取 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void durationsShowTheirWholeTime() {
		// 3600 seconds reads 60分钟, while 7261 seconds is 2.017 hours, shown rounded to 2.02小时.
		assertEquals("60分钟", TimeUtil.gettime(3600));
		assertEquals("2.02小时", TimeUtil.gettime(2 * 3600 + 61));
	}

	@Test
	public void largeImagesAreCompressedAndSmallOnesKeepTheirAddress() throws Exception {
		File dir = Files.createTempDirectory("opt").toFile(), large = new File(dir, "large.png"), small = new File(dir, "small.png");
		BufferedImage noise = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		// Random pixels from a fixed seed barely compress, so the PNG reliably exceeds KB_100
		// before compressing.
		for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) noise.setRGB(x, y, random.nextInt());
		ImageIO.write(noise, "png", large);
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", small);
		assertTrue(large.length() > ImageOptimizer.Quality.KB_100);
		assertNotNull(new ImageOptimizer(large).compress(ImageOptimizer.Quality.KB_100));
		ImageOptimizer optimizer = new ImageOptimizer(small);
		assertTrue(optimizer.compress(new File(dir, "out.png").getPath(), ImageOptimizer.Quality.KB_100));
		// A file already under the limit keeps the source file as its destination URI.
		assertEquals(Uri.fromFile(small), optimizer.getDestUri());
	}

	@Test
	public void failedImageDownloadLeavesNoCacheFile() throws Exception {
		App.server();
		File cached = new File(FileUtils.SYSTEMPATH + "downloadimg/missing.png");
		// Any leftover from an earlier run is deleted so that the absence check below means
		// something.
		cached.delete();
		ImageView view = new ImageView(App.app());
		new AsyncImageLoader(view, "http://img.hotels.example/none/missing.png", 0).loadImage();
		// A drawable is set even after the failed download, and the test uses it as the sign that
		// the attempt has finished.
		App.waitFor(() -> view.getDrawable() != null);
		assertFalse(cached.exists());
	}

	@Test
	public void imageWhoseNameHasNoDotIsSaved() throws Exception {
		App.server();
		File dir = Files.createTempDirectory("img").toFile();
		// The last URL segment has no dot, and the file must be saved under exactly that name in
		// the chosen directory.
		AsyncImageTask task = new AsyncImageTask(new ImageView(App.app()), "http://img.hotels.example/pic/h1002");
		task.setImageDir(dir.getPath() + "/");
		// run() executes on the calling thread, so the file exists once it returns.
		task.run();
		assertTrue(new File(dir, "h1002").length() > 0);
	}

	@Test
	public void roomAnswerIsReadAsUtf8AndAnEmptyOneFails() throws Exception {
		// A long title of multi-byte characters checks that the whole body is decoded as UTF-8.
		String title = "豪华大床房".repeat(100);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] out = ex.getRequestURI().getPath().equals("/rooms") ? ("[{\"rooms\":[{\"title\":\"" + title + "\"}]}]").getBytes(StandardCharsets.UTF_8) : new byte[0];
			// A length of -1 tells HttpServer that no body follows, so /empty answers with an
			// empty response.
			ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			String at = "http://127.0.0.1:" + server.getAddress().getPort();
			// The parsed rooms are read back through Configs.getRoominfo().
			App.request(at + "/rooms", 6);
			assertEquals(title, Configs.getRoominfo().rooms.get(0).title);
			App.request(at + "/empty", 6);
			List<Intent> sent = shadowOf(App.app()).getBroadcastIntents();
			// The empty answer must end with THREAD_FAIL as the latest broadcast.
			assertEquals(Connection.THREAD_FAIL, sent.get(sent.size() - 1).getAction());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void emptyDescriptionsAndLineBreaksAreRead() throws Exception {
		// Tabs and newlines are removed and every other character is kept.
		assertEquals("abc/tmp/new", Readxml.replaceAll("a\tb\nc/tmp/new"));
		Readxml readxml = new Readxml();
		List<Hotel> list = readxml.readhotel(xml("<list totalput=\"1\" PageSize=\"10\"><hotel ID=\"1\" Name=\"A\" xingji=\"2\" mjiage=\"100\">"
				+ "<Address v=\"a\"/><cityinfo cityid=\"53\"/><shangyequ v=\"s\"/><Picture v=\"p\"/><Traffic/><Service/><Canyin/><Card/>"
				+ "<haoping v=\"90\"/><Content/></hotel></list>"));
		// An empty Content element makes readhotel return 暂无信息!.
		assertEquals("暂无信息!", list.get(0).getContent());
		App.server();
		// The fetched hotel's Content text is replaced by an empty element, for which
		// readHotelInfo gives 暂无信息 with no exclamation mark.
		String info = App.get("http://m.api.hotels.example/utf-8/hotelinfo.asp?hid=1002").replaceAll("<Content>[^<]*</Content>", "<Content/>");
		assertEquals("暂无信息", readxml.readHotelInfo(xml(info)).getContent());
		// One city holding one hotel gives a single entry in its MHotellist.
		assertEquals(1, readxml.readMyHotel(xml("<hotels><city id=\"53\" name=\"北京\"><hotel><ID>1</ID><hotelid>1002</hotelid><HotelName>A</HotelName>"
				+ "<Address>a</Address><Content/><Picture>p</Picture><Xingji>2</Xingji><hnum>1</hnum></hotel></city></hotels>")).get(0).getMHotellist().size());
	}

	private static ByteArrayInputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}
}
