/*
 * Shows a connected touch device's status on one screen. Device state reports, settings, runtime
 * readings and error codes arrive through the package-level on* methods, which draw into the views
 * found in onCreateView and pass the connection state on to the MiniView. The latest status and
 * settings are kept in fields so that a view created later can replay them, status first.
 * onDisconnect and device state 3 drop that cached data, and resetUI blanks the badges, dials and
 * buttons.
 */
package com.galrerio.zinframepanel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GeneralFragment  extends Fragment
{
	protected MiniView m_miniView;
	protected TextView m_textID;
	private ImageView m_imageErrType;
	/**
	 * Badge slots: slot 0 holds the version mark, slot 1 the points mark, and slots 2 to 5 the
	 * feature marks laid out by onDeviceSettings.
	 */
	private ImageView []m_imageDash = new ImageView[6];
	private ImageView []m_imageNums = new ImageView[2];
	/**
	 * Dials in index order: environment X, environment Y, the two brightness readings, then
	 * performance; onRuntimeInfo sets them by these indices.
	 */
	private RotateImageView []m_imageEnvs = new RotateImageView[5];
	private Button m_btnCali;
	private Button m_btnSettings;
	private TextView m_textErr;
	
	//data buffers
	private BulkStrucks.DEVICE_SIMPLE_INFO m_sinfo;
	private BulkStrucks.DEVICE_SETTINGS m_settings;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View ret = inflater.inflate(R.layout.fragment_general, container, false);
		if (ret == null)
			return ret;
		
		m_miniView = (MiniView)ret.findViewById(R.id.miniview);
		m_textID = (TextView)ret.findViewById(R.id.productID);
		m_imageDash[0] = (ImageView)ret.findViewById(R.id.imageView1);
		m_imageDash[1] = (ImageView)ret.findViewById(R.id.imageView2);
		m_imageDash[2] = (ImageView)ret.findViewById(R.id.imageView3);
		m_imageDash[3] = (ImageView)ret.findViewById(R.id.imageView4);
		m_imageDash[4] = (ImageView)ret.findViewById(R.id.imageView5);
		m_imageDash[5] = (ImageView)ret.findViewById(R.id.imageView6);
		m_imageNums[0] = (ImageView)ret.findViewById(R.id.imageViewNum1);
		m_imageNums[1] = (ImageView)ret.findViewById(R.id.imageViewNum2);
		m_imageEnvs[0] = (RotateImageView)ret.findViewById(R.id.imageViewEnvx);
		m_imageEnvs[1] = (RotateImageView)ret.findViewById(R.id.imageViewEnvy);
		m_imageEnvs[2] = (RotateImageView)ret.findViewById(R.id.imageViewRobustx);
		m_imageEnvs[3] = (RotateImageView)ret.findViewById(R.id.imageViewRobusty);
		m_imageEnvs[4] = (RotateImageView)ret.findViewById(R.id.imageViewPerformance);
		m_btnCali = (Button)ret.findViewById(R.id.buttonCali);
		m_btnSettings = (Button)ret.findViewById(R.id.buttonSettings);
		m_imageErrType = (ImageView)ret.findViewById(R.id.imageViewErrType);
		m_textErr = (TextView)ret.findViewById(R.id.textViewErr);
		
		// Settings are replayed only when a status is also cached, and always after it.
		if (m_sinfo!=null)
		{
			onDeviceStatChange(m_sinfo);
			if (m_settings!=null)
			{
				onDeviceSettings(m_settings);
			}
		}
		
		return ret;
	}
	
	void onDeviceStatChange(BulkStrucks.DEVICE_SIMPLE_INFO data)
	{
		m_sinfo = data;
		
		final int drawables[]=
		{
			R.drawable.num0,
			R.drawable.num1, 
			R.drawable.num2,
			R.drawable.num3,
			R.drawable.num4,
			R.drawable.num5,
			R.drawable.num6,
			R.drawable.num7,
			R.drawable.num8,
			R.drawable.num9
		};
		if (m_textID!=null)
		{
			// The product ID bytes are widened to chars one at a time, stopping at 16 or at the
			// end of the array. Unfilled slots stay zero, and only the first 15 chars are shown.
			char text[] = new char[16];
			for (int i = 0;i < text.length && i < data.ucaPrdID.length;i++)
			{
				text[i] = (char)data.ucaPrdID[i];
			}
			m_textID.setText(text, 0, 15);
			
			if (m_imageDash[0]!=null)
			{
				// The second ID character picks the version badge: 'C' gives v3, and anything else
				// gives v5.
				if (text[1] == 'C')
				{
					m_imageDash[0].setBackgroundResource(R.drawable.v3);
				}
				else
				{
					m_imageDash[0].setBackgroundResource(R.drawable.v5);
				}
			}

			m_imageDash[1].setBackgroundResource(R.drawable.pts);
			{
				//max contacts number, two digits
				final int tens = data.ucMaxContacts % 100 / 10;
				final int ones = data.ucMaxContacts % 10;
				if (tens!=0)
				{
					m_imageNums[0].setBackgroundResource(drawables[tens]);
				}
				m_imageNums[1].setBackgroundResource(drawables[ones]);
			}
		}
		
		switch (data.cDeviceState)
		{
		case 0:
			if (m_btnSettings!=null)
			{
				m_btnSettings.setEnabled(true);
			}
			if (m_btnCali!=null)
			{
				m_btnCali.setEnabled(true);
			}
			break;
		// State 3 also clears the ID and forgets the cached status, then falls through to state
		// 1's reset. States other than 0, 1 and 3 change no controls here.
		case 3:
			if (m_textID!=null)
			{
				m_textID.setText("");
			}
			m_sinfo = null;
		case 1:
			resetUI();
			break;
		}
		if (m_miniView!=null)
		{
			// Only state 0 counts as connected for the MiniView.
			m_miniView.onConnected(data.cDeviceState == 0);
		}
	}
	
	void onErrorInfo(int category, int errIndex)
	{
		switch (category)
		{
		case 0:
			m_imageErrType.setBackgroundResource(R.drawable.blue);
			break;
		case 1:
			m_imageErrType.setBackgroundResource(R.drawable.yellow);
			break;
		case 2:
			m_imageErrType.setBackgroundResource(R.drawable.red);
			break;
		}
		
		// Error codes start at 400, so 403 picks entry 3 of ErrMsgIndex. Codes outside the table
		// leave the message as it was, and categories other than 0 to 2 leave the colour as it
		// was.
		errIndex -= 400;
		if (errIndex>=0 && errIndex<BulkEnum.ErrMsgIndex.length)
		{
			CharSequence text = this.getText(BulkEnum.ErrMsgIndex[errIndex]);
			m_textErr.setText(text);
		}
	}
	
	void onDeviceSettings(BulkStrucks.DEVICE_SETTINGS settings)
	{
		// Before the view exists the settings are only kept, for onCreateView to show.
		m_settings = settings;
		if (m_imageDash[2]==null)
		{
			return;
		}
		// Enabled features fill consecutive slots from 2, in the order HID, TUIO, Flash, large
		// contacts. With HID off and TUIO on, the TUIO mark lands in slot 2. The four checks reach
		// slot 5 at most. Slots not filled here keep their earlier image until resetUI clears
		// them.
		int index = 2;
		if (settings.bIsSupportHID!=0)
		{
			m_imageDash[index++].setBackgroundResource(R.drawable.win8);
		}
		if (settings.bIsSupportTUIO!=0)
		{
			m_imageDash[index++].setBackgroundResource(R.drawable.tuio);
		}
		if (settings.bIsSupportFlash!=0)
		{
			m_imageDash[index++].setBackgroundResource(R.drawable.flash);
		}
		if (settings.fMaxContactSize>=0.3)
		{
			m_imageDash[index++].setBackgroundResource(R.drawable.pb);
		}
	}
	
	void onRuntimeInfo(BulkStrucks.RUNTIME_INFO rinfo)
	{
		m_imageEnvs[0].setDegree(rinfo.ucEnvX, false);
		m_imageEnvs[1].setDegree(rinfo.ucEnvY, false);
		m_imageEnvs[2].setDegree(rinfo.ucBrightX*8, true);
		m_imageEnvs[3].setDegree(rinfo.ucBrightY*8, true);

		// Performance maps the ratio of real to hardware frame rate onto the dial: 30 of 60 fps
		// gives 0.5 * 200 + 40 = 140. A zero hardware rate leaves the dial as it was.
		float perf = rinfo.usRealFps;
		if (rinfo.usHardwareFps != 0)
		{
			perf = perf/rinfo.usHardwareFps * 200 + 40;
			m_imageEnvs[4].setDegree(perf, true);
		}
	}
	
	void resetUI()
	{
		//reset the fragment
		for (int i = 0;i < 6;i++)
		{
			if (m_imageDash[i]!=null)
			{
				// Resource id 0 removes the background image.
				m_imageDash[i].setBackgroundResource(0);
			}
		}
		for (int i = 0;i < 2;i++)
		{
			if (m_imageNums[i]!=null)
			{
				m_imageNums[i].setBackgroundResource(0);
			}
		}
		
		for (int i = 0;i < 5;i++)
		{
			if (m_imageEnvs[i]!=null)
			{
				m_imageEnvs[i].setDegree(1000, false);
			}
		}
		if (m_btnSettings!=null)
		{
			m_btnSettings.setEnabled(false);
		}
		if (m_btnCali!=null)
		{
			m_btnCali.setEnabled(false);
		}
	}
	
	void onDisconnect()
	{
		m_textID.setText("");
		resetUI();
		m_miniView.onConnected(false);
		// Dropping the cached data keeps a later onCreateView from replaying a device that has
		// disconnected.
		m_settings = null;
		m_sinfo = null;
	}
}
