/*
 * Feeds hand-built answer-file text to two models and checks the HTML fragments they produce:
 * paragraphs, hidden step blocks, practice items and knowledge images. JhFileModel reads a file
 * and saves a whole page; DsFileModel parses a string. The knowledge block carries a Base64 copy
 * of the picture array, and each model is expected to write it back unchanged as a numbered .png
 * in the image folder it was given.
 */
package com.lorvaro.filefilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnswerFilesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Only byte-for-byte equality with the saved .png is checked, so these bytes need not form a
	 * decodable image.
	 */
	private final byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	/** An answer file with two answers, sibling tags written directly one after another. */
	private String answerFile(String stepTag, String practice) {
		// The stepTag and practice parameters let one builder serve both models: "step" tags for
		// JhFileModel and "line" tags for DsFileModel. Practice is placed before the knowledge
		// block.
		String knowledge = "<xgzsd><line><knowledge><name>等腰三角形</name><image>"
				+ Base64.getEncoder().encodeToString(picture) + "</image></knowledge></line><line>全等三角形</line></xgzsd>";
		String answer = "<answer><question><line>在△ABC中，AB=AC。</line><line>求证：∠B=∠C。</line></question>"
				+ "<zbts><" + stepTag + ">作AD⊥BC。</" + stepTag + "><" + stepTag + ">证△ABD≌△ACD。</" + stepTag + "></zbts>"
				+ "<xxjd><line>证明略。</line></xxjd><jhfs><line>等腰三角形两底角相等。</line></jhfs>" + practice + knowledge + "</answer>";
		// The answer block appears twice to match answerNum 2, so each model should report two
		// answers.
		return "<filetype>answer</filetype><answers><answerNum>2</answerNum><multType>0</multType>" + answer + answer + "</answers>";
	}

	@Test
	public void geometryAnswerFileBecomesAnHtmlPage() throws Exception {
		File mjw = folder.newFile("a.mjw");
		Files.write(mjw.toPath(), answerFile("step", "<gglx><quest><line>练习一</line></quest><quest><line>练习二</line></quest></gglx>")
				.getBytes(StandardCharsets.UTF_8));
		File images = folder.newFolder("img");
		JhFileModel model = new JhFileModel(mjw, images.getPath());
		File page = new File(folder.getRoot(), "a.html");
		model.saveToHtml(page.getPath());

		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertEquals(2, model.getAnswerList().size());
		assertTrue(html.contains("<p>在△ABC中，AB=AC。</p>\r\n<p>求证：∠B=∠C。</p>"));
		// Steps start hidden: the first step's div is written with display none, and a nextStep
		// call with 2 is attached to reveal the next one.
		assertTrue(html.contains("<div id='step1' style='display: none'>"));
		assertTrue(html.contains("onclick='nextStep(this,2)'"));
		assertTrue(html.contains("练习一") && html.contains("练习二"));
		assertTrue(html.contains("<p>全等三角形</p>"));
		// The first extracted picture is named 0.png inside the folder passed to the model, and
		// the link uses that full path.
		assertTrue(html.contains("openImg(\"" + images.getPath() + "/0.png\")"));
		assertArrayEquals(picture, Files.readAllBytes(new File(images, "0.png").toPath()));
	}

	@Test
	public void algebraFilesGiveTheQuestionAndEachAnswersParts() throws Exception {
		String images = new File(folder.getRoot(), "ds").getPath();
		// Each question line becomes a <p> paragraph followed by CRLF, including the last line.
		DsFileModel question = new DsFileModel(images, "<filetype>question</filetype><question><line>解方程：2x+3=7。</line><line>求x。</line></question>");
		assertEquals("<p>解方程：2x+3=7。</p>\r\n<p>求x。</p>\r\n", question.getQuestionConText());

		DsFileModel answers = new DsFileModel(images, answerFile("line", "<gglx><line>练习一</line><line>练习二</line></gglx>"));
		DsAnswerModel second = answers.getAnswerList().get(1);
		assertTrue(second.getGonggulianxiContext().contains("练习一") && second.getGonggulianxiContext().contains("练习二"));
		assertTrue(second.getZbutishiContext().contains("<div id='step1'  style='display: none'>"));
		// The second answer's picture is expected as 2.png in the ds folder that both DsFileModel
		// instances share.
		assertTrue(second.getXiangguanzhishidianContext().contains("openImg(\"" + images + "/2.png\")"));
		assertArrayEquals(picture, Files.readAllBytes(new File(images, "2.png").toPath()));
	}
}
