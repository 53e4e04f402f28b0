/*
 * Drives the diagnosis screen. onStartDiagnose gathers a device listing through a root shell into
 * the comment field, starts a ten-second progress thread and sends DIAGNOSE_START to SDKClient.
 * Progress steps reach the UI through MyHandler; step 100 calls onEndDiagnose, which sends
 * DIAGNOSE_END. onCancelDiagnose stops the thread and sends DIAGNOSE_CANCEL. onDiagnoseResult
 * reacts to results: a failed start cancels, and a successful end enables Send. The enabled state
 * of the three buttons marks which step is allowed next.
 */
package com.galrerio.zinframepanel;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class DiagnosisFragment extends Fragment {
	public static final int UPDATE_PROGRESS = 1;
	/**
	 * Spinner entries; entry 0 is used when nothing is selected.
	 */
	private static final String[] IMStr = new String[] { "QQ", "MSN", "SKYPE" };
	private ProgressBar m_progressBar;
	private Button m_btnDiagnose;
	private Button m_btnCancel;
	private Button m_btnSend;
	private TextView m_textView;
	EditText m_textIM;
	EditText m_textComment;
	Spinner m_spinnerIM;
	/**
	 * Label of the selected spinner entry; it stays null until the listener first fires.
	 */
	String m_strImInfo;
	/** the running progress thread; cancel interrupts it */
	private Thread m_progressThread;

	private ArrayAdapter<String> adapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View ret = inflater.inflate(R.layout.fragment_diagnosis, container,
				false);
		m_btnDiagnose = (Button) ret.findViewById(R.id.buttonStart);
		m_btnCancel = (Button) ret.findViewById(R.id.buttonCancel);
		m_btnSend = (Button) ret.findViewById(R.id.buttonSend);
		m_progressBar = (ProgressBar) ret.findViewById(R.id.progressBarDiagnose);
		m_textView = (TextView) ret.findViewById(R.id.textViewDiagInfo);

		 m_textIM= (EditText) ret.findViewById(R.id.editTextIM);
		 m_textComment= (EditText) ret.findViewById(R.id.editTextComment);

		 m_spinnerIM=(Spinner) ret.findViewById(R.id.spinnerIM);
		 // Kept in a field so the listener can look up the selected label by position.
		 adapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, IMStr);
	        //设置下拉列表的样式
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        //给spinner添加适配器
	        m_spinnerIM.setAdapter(adapter);
	        //选择变化时记录当前选中的文字
	        m_spinnerIM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	            public void onItemSelected(AdapterView<?> arg0, View arg1,
	                    int arg2, long arg3) {
	                //得到文本信息
	                m_strImInfo=adapter.getItem(arg2);
	            	arg0.setVisibility(View.VISIBLE);
	            }

	            public void onNothingSelected(AdapterView<?> arg0) {
	            	m_strImInfo= adapter.getItem(0);
	            	arg0.setVisibility(View.VISIBLE);
	            }
	        });

		return ret;
	}

	void onStartDiagnose() {
		m_btnDiagnose.setEnabled(false);
		m_btnSend.setEnabled(false);
		m_btnCancel.setEnabled(true);
		try {
			// Starts a root shell and writes commands to its input. The final "exit" ends the
			// shell so the read loop below sees end of stream. This all runs on the calling
			// thread, which waits until the shell exits.
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("ls /dev/uinput*\n");
			os.writeBytes("ls -l /data/system/devices/idc/\n");
			os.writeBytes("ls -l /system/usr/idc/\n");
			os.writeBytes("exit\n");
			os.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			StringBuffer output = new StringBuffer();
			int read;
			char[] buffer = new char[4096];

			// read returns -1 at end of stream, which ends the loop.
			while ((read = reader.read(buffer)) > 0) {
				output.append(buffer, 0, read);
			}

			// Appends to the user's own comment text: the shell output, then model, SDK level,
			// release and the os.version property.
			String comment = m_textComment.getText().toString();
			comment += "\n\n";
			comment+="Device Info:\n"+output+"\nVersion:\n";
			comment+= "Product Model: "+Build.MODEL+", "+Build.VERSION.SDK_INT+", "+Build.VERSION.RELEASE+", "+System.getProperty("os.version")+"\n";
			m_textComment.setText(comment);

		} catch (IOException e) {
			e.printStackTrace();
			// If the shell cannot be run, the error message is appended and the diagnosis still
			// starts.
			m_textComment.append(e.getMessage());
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 100 steps of 100 ms each take about ten seconds. An interrupt during sleep
				// throws, and the catch ends the thread.
				for (int i = 1; i <= 100; i++) {
					try {
						Thread.sleep(100);
						Message msg = new Message();
						msg.what = UPDATE_PROGRESS;
						msg.arg1 = i;
						mHandler.sendMessage(msg);
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}
				}
			}
		}) {

		};
		thread.start();
		// Kept so onCancelDiagnose can interrupt it; onCancelDiagnose needs this set, so a start
		// must come first.
		m_progressThread = thread;
		m_textView.setText(this.getText(R.string.Please_move_your_touches_within_the_area_where_it_is_not_working_well_));

		Message msg = new Message();
		msg.what = SDKClient.HANDLER_MSG.DIAGNOSIS;
		msg.arg1 = SDKStructs.SDK_CMD.CMD_DIAGNOSE_START;
		SDKClient.getInstance().HandleMsg(msg);
	}

	void onCancelDiagnose() {
		m_btnDiagnose.setEnabled(true);
		m_btnSend.setEnabled(false);
		m_btnCancel.setEnabled(false);
		// Stops the progress, so that no end of the diagnosis follows the cancel.
		m_progressThread.interrupt();
		// Drops progress steps still queued, so the bar is not moved again after being reset to 0
		// below.
		mHandler.removeMessages(UPDATE_PROGRESS);
		m_progressBar.setProgress(0);
		Message msg = new Message();
		msg.what = SDKClient.HANDLER_MSG.DIAGNOSIS;
		msg.arg1 = SDKStructs.SDK_CMD.CMD_DIAGNOSE_CANCEL;
		SDKClient.getInstance().HandleMsg(msg);
		m_textView.setText("");
	}

	void onEndDiagnose() {
		m_btnDiagnose.setEnabled(true);
		m_btnCancel.setEnabled(false);
		m_btnSend.setEnabled(true);
		// Send is enabled here already; onDiagnoseResult enables it again on a successful END.
		m_textView.setText(this.getText(R.string.Generating_report_please_wait));
		Message msg = new Message();
		msg.what = SDKClient.HANDLER_MSG.DIAGNOSIS;
		msg.arg1 = SDKStructs.SDK_CMD.CMD_DIAGNOSE_END;
		SDKClient.getInstance().HandleMsg(msg);
	}


	/**
	 * Only changes which buttons are enabled.
	 */
	void onSendDiagnose() {
		m_btnDiagnose.setEnabled(false);
		m_btnSend.setEnabled(false);
		m_btnCancel.setEnabled(true);
	}

	void onDiagnoseResult(int nState, int nRet) {
		// For END, nRet 0 means the report is ready and any other value means the data is
		// corrupted. For START, any nonzero nRet cancels.
		if (nState == SDKStructs.SDK_CMD.CMD_DIAGNOSE_END) {
			if (nRet == 0) {
				m_textView.setText(this.getText(R.string.Report_has_been_generated_));
				m_btnSend.setEnabled(true);
			} else {
				m_textView.setText(this.getText(R.string.The_diagnosis_data_file_is_corrupted_));
			}
		} else if (nState == SDKStructs.SDK_CMD.CMD_DIAGNOSE_START) {
			if (nRet != 0) {
				onCancelDiagnose();
			}
		}
	}

	/**
	 * Created with the fragment, so it uses the Looper of the constructing thread.
	 */
	MyHandler mHandler = new MyHandler(this);

	static class MyHandler extends Handler {
		WeakReference<DiagnosisFragment> mFragment;

		MyHandler(DiagnosisFragment fragment) {
			mFragment = new WeakReference<DiagnosisFragment>(fragment);
		}

		public void handleMessage(Message msg) {
			DiagnosisFragment theFragment = mFragment.get();
			if (theFragment == null) {
				return;
			}

			switch (msg.what) {
			case UPDATE_PROGRESS: {
				// Step 100 resets the bar and ends the diagnosis about ten seconds after the
				// start.
				if (msg.arg1 == 100) {
					theFragment.m_progressBar.setProgress(0);
					theFragment.onEndDiagnose();
				} else {
					// This checks the handler's own thread, not the progress thread.
					if (!Thread.currentThread().isInterrupted())
						theFragment.m_progressBar.setProgress(msg.arg1);
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


}
