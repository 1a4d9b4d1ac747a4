/*
 * Checks that UpLoadFile.uploadForRecognition, given a photo, a user name and an MD5 password,
 * returns the text of the bank question hx3001. The photo is made from the bank's own image at
 * half its width and height and saved as JPEG, so recognition has to survive both scaling and
 * lossy compression. setUp starts StandIn and registers the user before each case.
 */
package com.lorvaro.net.upload;

import static org.junit.Assert.assertEquals;

import com.lorvaro.StandIn;
import com.lorvaro.Util.MD5;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpLoadFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The password is passed as the MD5 string of the plain password that setUp registers.
	 */
	private final String password = new MD5().getMD5ofStr("ocr123");

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.register("ocruser01", "ocr123");
	}

	/** A photo of the bank's question hx3001, taken at half the size of the bank's photo. */
	private File photoOfQuestion() throws Exception {
		BufferedImage bank = ImageIO.read(new File("stubs/server/data/bank/hx3001-photo.png"));
		// Integer division drops half a pixel on odd sizes; for example, a width of 401 becomes
		// 200.
		Image small = bank.getScaledInstance(bank.getWidth() / 2, bank.getHeight() / 2, Image.SCALE_SMOOTH);
		BufferedImage photo = new BufferedImage(bank.getWidth() / 2, bank.getHeight() / 2, BufferedImage.TYPE_INT_RGB);
		// Drawing the scaled image into an RGB buffer leaves no alpha channel before the JPEG
		// write.
		photo.createGraphics().drawImage(small, 0, 0, null);
		File file = folder.newFile("photo.jpg");
		ImageIO.write(photo, "jpg", file);
		return file;
	}

	@Test
	public void recognisesTheQuestionOnAPhoto() throws Exception {
		assertEquals("写出水通电分解的化学方程式。", UpLoadFile.uploadForRecognition(photoOfQuestion(), "ocruser01", password));
	}
}
