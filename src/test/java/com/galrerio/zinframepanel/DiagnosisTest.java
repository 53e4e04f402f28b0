package com.galrerio.zinframepanel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DiagnosisTest extends StandInTest {
	TextView info;

	/** opens the Diagnose tab */
	void openDiagnose() throws Exception {
		launch();
		selectTab(1);
		info = (TextView) panel.findViewById(R.id.textViewDiagInfo);
	}

	boolean enabled(int id) {
		return panel.findViewById(id).isEnabled();
	}

	/** the progress runs for 10 s, then the report is asked for and the answer shown */
	void waitForTheEnd(int message) throws Exception {
		// The info text is the only sign of the end that the test waits on, compared with the
		// resolved string resource.
		waitFor("the end of the diagnosis", () -> info.getText().toString().equals(panel.getString(message)));
	}

	/** the progress has stopped: 11 s on, no report has been asked for */
	void assertNoEnd() throws Exception {
		// Spins the main looper for 11 s of real time, one second past the 10 s run, so any report
		// that came late would show in the info text.
		for (long end = System.currentTimeMillis() + 11000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("", info.getText().toString());
		assertFalse(enabled(R.id.buttonSend));
		assertEquals(0, ((ProgressBar) panel.findViewById(R.id.progressBarDiagnose)).getProgress());
	}

	@Test
	public void diagnosisRecordsTouchesAndGeneratesTheReport() throws Exception {
		openDiagnose();
		EditText comment = (EditText) panel.findViewById(R.id.editTextComment);
		comment.setText("misses touches");
		panel.findViewById(R.id.buttonStart).performClick();
		String text = comment.getText().toString();
		// Start adds a Device Info block after a blank line; the checks look for the input device
		// node, the idc file and the product model.
		assertTrue(text, text.startsWith("misses touches\n\nDevice Info:\n") && text.contains("dev/uinput") && text.contains("zaagMT.idc") && text.contains("Product Model: "));
		assertFalse(enabled(R.id.buttonStart));
		assertTrue(enabled(R.id.buttonCancel));
		waitFor("the start", () -> stub.isDiagnosing());
		// A single touch is enough to make the progress bar move.
		stub.touch(1, 0.5f, 0.5f, TouchStructs.TOUCH_STATUS.TOUCH_POINT_ADD);
		ProgressBar progress = (ProgressBar) panel.findViewById(R.id.progressBarDiagnose);
		waitFor("the progress", () -> progress.getProgress() > 0);

		waitForTheEnd(R.string.Report_has_been_generated_);
		assertTrue(enabled(R.id.buttonSend));
		assertEquals(44, new File(panel.getFilesDir(), ID + ".ZD").length());
		assertTrue(new File(panel.getFilesDir(), ID + ".ini").exists());
	}

	@Test
	public void cancelStopsTheDiagnosis() throws Exception {
		openDiagnose();
		panel.findViewById(R.id.buttonStart).performClick();
		waitFor("the start", () -> stub.isDiagnosing());
		panel.findViewById(R.id.buttonCancel).performClick();
		assertTrue(enabled(R.id.buttonStart));
		assertFalse(enabled(R.id.buttonCancel) || enabled(R.id.buttonSend));
		waitFor("the cancel", () -> !stub.isDiagnosing());
		assertNoEnd();
	}

	@Test
	public void aFailedStartRollsBack() throws Exception {
		openDiagnose();
		// State 1 is the stopped state that GeneralTest waits on, so the diagnosis cannot start
		// and the buttons roll back.
		stub.setState(1);
		panel.findViewById(R.id.buttonStart).performClick();
		waitFor("the roll-back", () -> enabled(R.id.buttonStart) && !enabled(R.id.buttonCancel));
		assertNoEnd();
	}

	@Test
	public void sendMailsTheCommentAndTheReportFiles() throws Exception {
		openDiagnose();
		((EditText) panel.findViewById(R.id.editTextIM)).setText("12345");
		((EditText) panel.findViewById(R.id.editTextComment)).setText("see the report");
		// Each file holds its own name as bytes, so its length later shows which file an
		// attachment is.
		for (String name : new String[] { ID + ".ZD", "zRuntime.log" }) {
			FileOutputStream out = new FileOutputStream(new File(panel.getFilesDir(), name));
			out.write(name.getBytes());
			out.close();
		}
		panel.findViewById(R.id.buttonSend).performClick();
		Intent chooser = shadowOf(panel).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(ID, mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		// Expected body: the comment after a Comment: header, then the IM number labelled QQ, then
		// the sign-off.
		assertEquals("Comment:\nsee the reportQQ: 12345\n\nfrom Android", mail.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		// The log is attached from its path under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "zRuntime.log").getPath(), files.get(1).getPath());
		// The name ID + ".ZD" is ID.length() + 3 bytes long, so the first attachment has the
		// report's contents.
		assertEquals(ID.length() + 3, new File(files.get(0).getPath()).length());
	}
}
